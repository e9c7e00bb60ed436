/*
 * About screen on a full-screen GameCanvas, driven by its own thread. start must run after the
 * canvas is current: it reads the size into static fields and starts run, which redraws every 100
 * ms and polls the key state. The first pressed key hands over to the timer form, ends the loop
 * and drops the references the canvas holds.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/*
 * simple about screen canvas, closed by any key
 *
 */
public final class SplashCanvas extends GameCanvas implements Runnable{
    private boolean running = false;
    private Graphics graphics;

    private static Font font;
    private int lineHeight;
    private int textY;
    private static int screenWidth;
    private static int screenHeight;
    private static int centerX;
    private static int anchor;
    private IQEmptyBattery app;
    private int keyStates = getKeyStates();

    public SplashCanvas(IQEmptyBattery app){
        // Passing true suppresses ordinary key events, so keys are seen only through getKeyStates
        // polling.
        super(true);
        this.app = app;
        graphics = super.getGraphics();
        font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    }


    public void start() {
        this.setFullScreenMode(true);
        graphics = super.getGraphics();
        this.lineHeight = font.getHeight();
        screenWidth = this.getWidth();
        screenHeight = this.getHeight();
        centerX = screenWidth >> 1;
        anchor = Graphics.BASELINE | Graphics.HCENTER;
        this.running = true;
        new Thread(this).start();
    }

    private void drawSplash(){
        graphics.setColor(0x00000000);
        graphics.fillRect(0, 0, screenWidth, screenHeight);

        graphics.setColor(0x0000FFFF);
        graphics.setFont(font);
        // Centres a six-line block. With screenHeight 320 and lineHeight 20, textY is (320 - 120)
        // / 2 = 100, so the first baseline lands at 120.
        textY = (screenHeight - (lineHeight * 6)) / 2;
        textY += lineHeight;
        graphics.drawString("IQ Empty Battery", centerX, textY, anchor);
        textY += lineHeight;
        graphics.drawString("1.0", centerX, textY, anchor);
        textY += lineHeight;
        graphics.drawString("English", centerX, textY, anchor);
        textY += lineHeight;
        graphics.drawString("Sample Apps", centerX, textY, anchor);
        textY += lineHeight;
        graphics.drawString("www.sampleapps.example", centerX, textY, anchor);
        this.flushGraphics();
    }

    private void checkKeys(){
        keyStates = this.getKeyStates();
        // getKeyStates reports game keys only (directions, fire, game A to D), latched since the
        // previous call.
        if(keyStates != 0) {          
            // showTimerForm runs before release because release sets app to null.
            app.showTimerForm();
            running = false;
            this.release();
        }
    }

    private void release(){
        this.app = null;
        this.graphics = null;
        font = null;
    }

    public final void run(){
        while (running) {
            drawSplash();
            checkKeys();

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }   
}
