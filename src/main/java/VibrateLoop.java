/*
 * Thread started by the constructor that vibrates for a second, ticks the form and sleeps a
 * second, repeating until stop clears running.
 */
import javax.microedition.lcdui.Display;

public final class VibrateLoop implements Runnable {
    public TimerForm form;
    public Display display;
    public boolean running = true;

    public VibrateLoop(TimerForm form, Display display) {
        this.form = form;
        this.display = display;
        new Thread(this).start();
    }

    public final void run() {
        while (running) {
            display.vibrate(1000);
            form.tick();
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
                System.out.println("Cannot sleep");
            }
        }
    }

    public final void stop() {
        // The loop sees this only at its next check, so one more tick can still follow.
        running = false;
    }
}
