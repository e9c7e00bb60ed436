/*
 * Checks a first start against an ad server that accepts connections but never replies. The
 * new-user alert comes first, and after it the ad screen keeps showing its loading text. Exit on
 * that screen ends the MIDlet. The class setup points the proxy at this server before any test
 * starts the emulator.
 */
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import javax.microedition.lcdui.Alert;
import javax.microedition.midlet.MIDlet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

public class FirstStartTest {
    private static ServerSocket silentServer;

    /**
     * An ad server that takes the request and never answers keeps the ad screen loading.
     */
    @BeforeClass
    public static void silentAdServer() throws IOException {
        // Loopback with a backlog of 5 lets the phone's connection complete without accept ever
        // being called, so its request waits for an answer that never comes.
        silentServer = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(silentServer.getLocalPort()));
    }

    @AfterClass
    public static void stopServer() throws IOException {
        silentServer.close();
    }

    @Test
    public void newUserSeesTheAlertThenTheLoadingAd() throws Exception {
        DisplayAccess display = Phone.start();
        Alert alert = (Alert) display.getCurrent();
        assertTrue(alert.getString().startsWith("The first time you open the application"));

        display.commandAction(Alert.DISMISS_COMMAND, alert);
        AdCanvas canvas = (AdCanvas) Phone.waitFor(display, AdCanvas.class);
        String drawn = Phone.paint(canvas);
        assertTrue(drawn, drawn.startsWith("Please wait.. Loading..\n"));
    }

    @Test
    public void exitOnTheAdScreenDestroysTheMidlet() throws Exception {
        Phone.adScreen();
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        Phone.command(Phone.display(midlet), "Exit");
        assertTrue(Phone.destroyed(midlet));
    }
}
