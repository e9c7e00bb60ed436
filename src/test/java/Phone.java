import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in the emulator's headless mode and looks at its screens.
 */
class Phone {

    static DisplayAccess start() {
        Headless.main(new String[] {"--usesystemclassloader", "IQEmptyBattery"});
        return MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess();
    }

    /**
     * Waits up to five seconds for a screen of the given class to be current.
     */
    static Displayable waitFor(DisplayAccess display, Class screen) throws InterruptedException {
        for (int i = 0; i < 50 && !screen.isInstance(display.getCurrent()); i++) {
            Thread.sleep(100);
        }
        return (Displayable) screen.cast(display.getCurrent());
    }

    /**
     * The strings one paint of the ad screen draws, one a line.
     */
    static String paint(AdCanvas canvas) {
        RecordingGraphics g = new RecordingGraphics(240, 320);
        canvas.paint(g);
        return g.strings.toString();
    }
}
