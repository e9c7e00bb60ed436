/*
 * Shows one ad full screen and turns any key press into a visit to it. Each paint asks the
 * AdManager for the ad to show, draws it over a white background with a blue border, and prints a
 * two-line prompt near the bottom. A key press marks the app registered, sends the ad's text off
 * through a UrlFetcher thread, opens the ad through the AdManager and exits. The Exit command only
 * exits.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class AdCanvas extends Canvas implements CommandListener{

    public IQEmptyBattery app;

    public Command exitCommand = new Command("Exit", Command.EXIT, 1);
    public int publisherId = 0; // set to your GetJar publisher id
    public int channelId = 0; // set to your GetJar channel id
    public int lineHeight;
    private Advert currentAd = null;
    private AdManager adManager = null;
    public static int screenWidth;
    public static int screenHeight;

    public AdCanvas(IQEmptyBattery app){
        this.app = app;
        addCommand(exitCommand);
        this.setCommandListener(this);

        // With a refresh of 60, nextAd moves on to the next received ad once the shown one is
        // older than 60 seconds, and it checks this only when paint calls it.
        adManager = new AdManager(app, publisherId, channelId, 60);  //publisher id, channel id, refresh ad every 60 seconds
    }

    public final void keyPressed(int keyCode){
        System.out.println("CALLED");
        // forceReg has Registration save a registered status, so the next startApp opens the
        // splash screen instead of this ad.
        app.forceReg();
        UrlFetcher uf = new UrlFetcher();
        uf.fetch("IQ Empty Bat:"+ currentAd.getText());
        adManager.openAd(currentAd);

        app.exit();
    }
    /* paints the current ad in the blue container */
    public final void paint(Graphics graphics) {
        screenWidth = getWidth();
        screenHeight = getHeight();     
        graphics.setColor(255, 255, 255); //RGB red, green, blue                                                          
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.setColor(0, 0, 255); //RGB red, green, blue
        graphics.drawRect(0, 0, screenWidth-1, screenHeight-1);
        graphics.setColor(103, 118, 150); //RGB red, green, blue
        Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        graphics.setFont(smallFont);
        this.lineHeight = smallFont.getHeight();
        screenWidth = getWidth();                                 
        currentAd = adManager.nextAd();
        currentAd.width = screenWidth - 20;
        currentAd.setOffset(0);
        currentAd.setColor(0xD9F4FF);
        currentAd.draw(this,graphics,12,10,true);

        int top = 10;
        // Places the prompt so its two lines end near the bottom. With screenHeight 320 and
        // lineHeight 16, top is 10 + 320 - 48 - 4 = 278, and the second line starts at 296.
        top += screenHeight - 3 * lineHeight - 4;
        graphics.drawString("Press any Key", screenWidth >> 1, top, Graphics.TOP | Graphics.HCENTER);
        top += lineHeight + 2;
        graphics.drawString("for more details", screenWidth >> 1, top, Graphics.TOP | Graphics.HCENTER);
    }

    public final void commandAction(Command c, Displayable d) {
        app.exit();
    }
}
