import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Starts the MIDlet in the emulator's headless mode and looks at its screens. Later starts run in
 * the same emulator, so they see the record stores that earlier ones saved.
 */
class Phone {

    static DisplayAccess start() {
        if (MIDletBridge.getMicroEmulator() == null) {
            // The first call starts the emulator; later calls start the MIDlet again in the same
            // emulator.
            Headless.main(new String[] {"--usesystemclassloader", "IQEmptyBattery"});
        } else {
            ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        }
        return display(MIDletBridge.getCurrentMIDlet());
    }

    /**
     * Starts the MIDlet as a new user and dismisses the alert; returns the ad screen.
     */
    static AdCanvas adScreen() throws InterruptedException {
        DisplayAccess display = start();
        // The alert comes only for a new user.
        Alert alert = (Alert) waitFor(display, Alert.class);
        display.commandAction(Alert.DISMISS_COMMAND, alert);
        return (AdCanvas) waitFor(display, AdCanvas.class);
    }

    static DisplayAccess display(MIDlet midlet) {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /**
     * Waits up to five seconds for a screen of the given class to be current.
     */
    static Displayable waitFor(DisplayAccess display, Class screen) throws InterruptedException {
        for (int i = 0; i < 50 && !screen.isInstance(display.getCurrent()); i++) {
            Thread.sleep(100);
        }
        // Class.cast throws ClassCastException if another screen is still current after five
        // seconds, and returns null if none is.
        return (Displayable) screen.cast(display.getCurrent());
    }

    /**
     * Chooses the current screen's command with the given label, as its soft key does.
     */
    static void command(DisplayAccess display, String label) {
        Vector commands = display.getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++) {
            Command command = ((CommandUI) commands.elementAt(i)).getCommand();
            // The first command with the label is chosen; with no match an AssertionError is
            // thrown.
            if (command.getLabel().equals(label)) {
                display.commandAction(command, display.getCurrent());
                return;
            }
        }
        throw new AssertionError("no command " + label);
    }

    /**
     * Waits up to five seconds for the MIDlet to be destroyed; tells whether it was.
     */
    static boolean destroyed(MIDlet midlet) throws InterruptedException {
        for (int i = 0; i < 50 && MIDletBridge.getCurrentMIDlet() == midlet; i++) {
            Thread.sleep(100);
        }
        // Compares by identity: a new start makes another MIDlet current.
        return MIDletBridge.getCurrentMIDlet() != midlet;
    }

    /**
     * The strings one paint of the ad screen draws, one a line.
     */
    static String paint(AdCanvas canvas) {
        RecordingGraphics g = new RecordingGraphics(240, 320);
        // Paints on the calling thread into fresh graphics, so each result holds only this paint's
        // strings.
        canvas.paint(g);
        return g.strings.toString();
    }

    /**
     * Paints the ad screen until it shows the given text, for up to five seconds; returns the last
     * paint.
     */
    static String paintUntil(AdCanvas canvas, String text) throws InterruptedException {
        String drawn = paint(canvas);
        // Polls every 100 ms, up to 50 tries; a failure returns the last paint for the assertion
        // message.
        for (int i = 0; i < 50 && drawn.indexOf(text) < 0; i++) {
            Thread.sleep(100);
            drawn = paint(canvas);
        }
        return drawn;
    }
}
