/*
 * Timer task that either repaints a Canvas (type 1) or updates an Advert (type 2) when run. Each
 * constructor sets only the field its type uses, and other types do nothing.
 */
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;

public final class RepaintTask extends TimerTask {
    public int type;
    public Canvas canvas;
    public Advert advert;

    public RepaintTask(int type, Canvas canvas) {
        this.type = type;
        this.canvas = canvas;
    }

    public RepaintTask(int type, Advert advert) {
        this.type = type;
        this.advert = advert;
    }

    public final void run() {
        switch (type) {
            case 1:
                canvas.repaint();
                break;

            case 2:
                advert.update();
                break;
        }
    }
}
