import java.io.InputStream;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One ad from the ad service: a text ad, or a graphical banner whose image is loaded from its URL
 * the first time it is drawn.
 */
public final class Advert {
    public int id;
    public int width;
    public AdManager adManager;

    private String image;
    private String text;
    private int offset;
    private int color;
    private Image banner;
    private boolean loadScheduled = false;
    private Canvas canvas;

    /**
     * One Timer thread runs every banner load and every repaint task in turn, so a slow image load
     * holds back the repaints queued behind it.
     */
    private static Timer timer = new Timer();
    /**
     * The one repeating repaint, for the canvas an ad was last drawn on with refresh set.
     */
    private static RepaintTask refresher;

    public Advert(int id, String image, String text) {
        this.id = id;
        this.image = image;
        this.text = text;
    }

    public String getText() {
        return text;
    }

    /**
     * 2 for a graphical banner, 1 for a text ad.
     */
    public int getType() {
        return image.equals("") ? 1 : 2;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Fills the box at (x, y + offset) and draws the banner, or the text wrapped to the box in the
     * Graphics' font and colour, which is left as it was found.
     */
    public void draw(Canvas canvas, Graphics g, int x, int y, boolean refresh) {
        this.canvas = canvas;
        // Keeps one repeating repaint only: drawing again on the same canvas adds none, and
        // drawing on another canvas cancels the old task before starting one for the new canvas.
        if (refresh && (refresher == null || refresher.canvas != canvas)) {
            if (refresher != null) {
                refresher.cancel();
            }
            refresher = new RepaintTask(1, canvas);
            timer.schedule(refresher, 1000, 1000);
        }
        // The caller's colour is used for the text and put back at the end.
        int textColor = g.getColor();
        y += offset;
        if (banner != null) {
            g.setColor(color);
            // The box is the image height plus a 2 pixel margin above and below; width >> 1 is the
            // box's centre for the image.
            g.fillRect(x, y, width, banner.getHeight() + 4);
            g.drawImage(banner, x + (width >> 1), y + 2, Graphics.TOP | Graphics.HCENTER);
        } else {
            // loadScheduled lets each banner schedule one load until release(); until the image
            // arrives, the banner's text is drawn as a text ad.
            if (getType() == 2 && !loadScheduled) {
                loadScheduled = true;
                timer.schedule(new RepaintTask(2, this), 0);
            }
            Font font = g.getFont();
            // 2 pixels of margin on each side, so a box 100 wide allows lines of 96.
            Vector lines = wrap(font, width - 4);
            g.setColor(color);
            // For example, 3 lines in a 12 pixel font give a box 40 pixels tall.
            g.fillRect(x, y, width, lines.size() * font.getHeight() + 4);
            g.setColor(textColor);
            for (int i = 0; i < lines.size(); i++) {
                g.drawString((String) lines.elementAt(i), x + 2, y + 2 + i * font.getHeight(),
                             Graphics.TOP | Graphics.LEFT);
            }
        }
        g.setColor(textColor);
    }

    /**
     * Splits the text at spaces into lines no wider than maxWidth; a longer word keeps a line.
     */
    private Vector wrap(Font font, int maxWidth) {
        Vector lines = new Vector();
        String line = "";
        String[] words = AdRequest.split(text, " ", 0);
        for (int i = 0; i < words.length; i++) {
            String joined = line.equals("") ? words[i] : line + " " + words[i];
            // A line's first word is never moved on, so a word wider than maxWidth stands alone on
            // its line.
            if (!line.equals("") && font.stringWidth(joined) > maxWidth) {
                lines.addElement(line);
                line = words[i];
            } else {
                line = joined;
            }
        }
        // The last line is always added, so empty text still gives one line.
        lines.addElement(line);
        return lines;
    }

    /**
     * Loads the banner image on the timer's thread, then repaints; dismisses the ad when the image
     * can't be had.
     */
    public void update() {
        InputConnection c = null;
        InputStream is = null;
        try {
            c = (InputConnection) Connector.open(image);
            is = c.openInputStream();
            // Any failure, such as a bad URL, an error answer or bytes that are not an image,
            // leaves banner null, and the ad is dismissed below.
            banner = Image.createImage(is);
        } catch (Exception e) {/**/}
        finally {
            try { if (is != null) is.close(); } catch (Exception e) {/**/}
            try { if (c != null) c.close(); } catch (Exception e) {/**/}
        }
        if (banner == null) {
            // canvas is the one this ad was last drawn on.
            adManager.dismissAd(canvas);
        } else {
            canvas.repaint();
        }
    }

    /**
     * Drops the image, so the banner loads again when it is shown again.
     */
    public void release() {
        banner = null;
        loadScheduled = false;
    }
}
