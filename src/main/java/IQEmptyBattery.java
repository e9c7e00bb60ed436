/*
 * MIDlet that picks the first screen from the stored registration state: unregistered users see a
 * sponsor alert followed by the ad canvas, and registered users see the splash screen. From there
 * the screens lead from the splash to the timer form to the ad screen, where a key press or Exit
 * ends the app. Each show method calls doCleanup first, so only the screen just built stays
 * referenced.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class IQEmptyBattery extends MIDlet{

    public Display display;
    private AdCanvas adCanvas;
    private SplashCanvas aboutCanvas;
    private TimerForm timerForm;
    private boolean registered;

    public void startApp(){
        display = Display.getDisplay(this);
        // isRegistered reads the RMS record and is true when its stored status is anything but -1.
        registered = Registration.isRegistered();
        System.out.println("IS REG: " + registered);
        if(!registered) {
            showAdScreen("The first time you open the application you must visit our sponsor, after that you can use the full application.");
        } else {
            showAboutScreen();
        }
    }

    public void forceReg() {
        Registration.sendCode();
        System.out.println("FORCED REG:");
    }

    public void exit(){
        display = null;
        timerForm = null;
        notifyDestroyed();
        destroyApp(false);
    }

    public void doCleanup(){
        timerForm = null;
        adCanvas = null;
        aboutCanvas = null;
    }
     
    public void showTimerForm(){
        doCleanup();
        timerForm = new TimerForm(this);
        display.setCurrent(timerForm);
    }

    public void showAdScreen(){
        doCleanup();
        adCanvas = new AdCanvas(this);
        display.setCurrent(adCanvas);
    }

        public void showAdScreen(String msg){
        doCleanup();
        adCanvas = new AdCanvas(this);


        Alert alert = new Alert("IQ Empty Battery");
            alert.setString("The first time you open the application you must visit our sponsor, after that you can use the full application.");
        alert.setTimeout(Alert.FOREVER);
        // The alert stays until the user dismisses it, after which the display switches to the ad
        // canvas.
        display.setCurrent(alert, adCanvas);
    }

    /**
     * SplashCanvas.start starts the drawing thread and reads the screen size, so it runs after the
     * canvas is made current.
     */
    public void showAboutScreen(){
        doCleanup();
        aboutCanvas = new SplashCanvas(this);
        display.setCurrent(aboutCanvas);
        aboutCanvas.start();
    }
    
    public void pauseApp(){
    }

    public void destroyApp(boolean conditional){}

}
