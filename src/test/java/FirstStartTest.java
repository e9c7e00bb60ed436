import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;

import javax.microedition.lcdui.Alert;

import org.junit.Test;
import org.microemu.DisplayAccess;

public class FirstStartTest {

    @Test
    public void newUserSeesTheAlertThenTheLoadingAd() throws Exception {
        // An ad server that takes the request and never answers keeps the ad screen loading.
        ServerSocket silentServer = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(silentServer.getLocalPort()));
        DisplayAccess display = Phone.start();
        Alert alert = (Alert) display.getCurrent();
        assertTrue(alert.getString().startsWith("The first time you open the application"));

        display.commandAction(Alert.DISMISS_COMMAND, alert);
        AdCanvas canvas = (AdCanvas) Phone.waitFor(display, AdCanvas.class);
        String drawn = Phone.paint(canvas);
        assertTrue(drawn, drawn.startsWith("Please wait.. Loading..\n"));
        silentServer.close();
    }
}
