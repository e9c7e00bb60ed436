/*
 * The class setup registers once through the ad screen. Each test then starts the MIDlet again in
 * the same emulator, presses Fire on the splash and works the timer form's Start, Stop and Exit
 * commands.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

public class RegisteredUserTest {

    /**
     * Registers the way a user does: a key on the ad screen. No ad server answers, so the ad
     * screen shows its free ad.
     */
    @BeforeClass
    public static void register() throws Exception {
        // Binding port 0 and closing the socket at once leaves a port with no listener, so the ad
        // request fails and the ad screen falls back to its free ad.
        ServerSocket closed = new ServerSocket(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        closed.close();
        Phone.paintUntil(Phone.adScreen(), "Free software");
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        Phone.display(midlet).keyPressed(Canvas.KEY_NUM5);
        assertTrue(Phone.destroyed(midlet));
    }

    private static DisplayAccess timerForm() throws InterruptedException {
        DisplayAccess display = Phone.start();
        SplashCanvas splash = (SplashCanvas) Phone.waitFor(display, SplashCanvas.class);
        // keyPressed takes a raw key code, so the Fire game action is first mapped to this
        // device's code for it.
        display.keyPressed(splash.getKeyCode(Canvas.FIRE));
        Phone.waitFor(display, TimerForm.class);
        return display;
    }

    @Test
    public void registeredStartShowsTheSplashAndFireOpensTheTimerForm() throws Exception {
        assertTrue(timerForm().getCurrent() instanceof TimerForm);
    }

    @Test
    public void startCountsSecondsStopHoldsThemAndExitShowsTheAdScreen() throws Exception {
        DisplayAccess display = timerForm();
        TextField seconds = (TextField) ((TimerForm) display.getCurrent()).get(0);
        Phone.command(display, "Start");
        Thread.sleep(2500);
        Phone.command(display, "Stop");
        Thread.sleep(1200);
        String counted = seconds.getString();
        // 2.5 s between Start and Stop leaves room for at least two whole seconds to be counted.
        // The value read 1.2 s after Stop must then stay the same for two more seconds.
        assertTrue(counted, Integer.parseInt(counted) >= 2);
        Thread.sleep(2000);
        assertEquals(counted, seconds.getString());

        Phone.command(display, "Exit");
        assertTrue(Phone.waitFor(display, AdCanvas.class) instanceof AdCanvas);
    }
}
