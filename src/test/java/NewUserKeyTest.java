import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class NewUserKeyTest {

    @Test
    public void keyOnTheAdScreenRegistersReportsTheAdAndExits() throws Exception {
        AdService service = new AdService(new File("stubs/ads.txt"));
        try {
            AdCanvas canvas = Phone.adScreen();
            Phone.paintUntil(canvas, "Battery tips");
            MIDlet midlet = MIDletBridge.getCurrentMIDlet();
            Phone.display(midlet).keyPressed(Canvas.KEY_NUM5);
            service.waitForLine("new user: IQ Empty Bat:Battery tips from our sponsor: get more hours out of every charge");
            assertTrue(Phone.destroyed(midlet));
            assertFalse(Phone.start().getCurrent() instanceof Alert);
        } finally {
            service.stop();
        }
    }
}
