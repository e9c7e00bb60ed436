/*
 * Counts seconds while the phone vibrates. Start builds a VibrateLoop whose thread calls tick
 * about once a second, and the count shows in the read-only field. Stop ends that thread and swaps
 * the Stop command back to Start. Exit stops and moves to the ad screen.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class TimerForm extends Form implements CommandListener{

   public IQEmptyBattery app;
   private long seconds = 0;
   private boolean running = false;
   private Command startCommand = new Command("Start", Command.SCREEN, 1);
   private Command stopCommand = new Command("Stop", Command.SCREEN, 2);
   private Command exitCommand = new Command("Exit", Command.EXIT, 3);
   private TextField secondsField = new TextField("Seconds:", "0", 1000, TextField.ANY | TextField.UNEDITABLE);

   private VibrateLoop vibrator;

   public TimerForm(IQEmptyBattery app) {
      super("IQ Empty Battery");
      this.app = app;
      addCommand(startCommand);
      addCommand(exitCommand);
      append(secondsField);
      setCommandListener(this);
   }

   private void startTimer() {
      removeCommand(startCommand);
      addCommand(stopCommand);
      running = true;
      vibrator = new VibrateLoop(this, app.display);
   }

   public final void tick() {
      seconds++;
      // Wraps the count to zero instead of letting it reach Long.MAX_VALUE.
      if (seconds == Long.MAX_VALUE) {
         seconds = 0;
      }
      secondsField.setString(String.valueOf(seconds));
   }

   private void stopTimer() {
      if (running){
      vibrator.stop();
      }
      removeCommand(stopCommand);
      addCommand(startCommand);
   }

   public final void commandAction(Command c, Displayable d) {
      if (c == exitCommand){
         // Stops the vibration thread before leaving, otherwise it would keep running behind the
         // ad screen.
         stopTimer();
         app.showAdScreen();

      } else if (c == startCommand) {
         startTimer();
      } else {
         // Any command other than Exit and Start lands here, which in practice is Stop.
         stopTimer();
      }
   }
}
