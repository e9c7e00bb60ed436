/*
 * Wraps the emulator's Graphics around an off-screen image, so a test can read back the pixels
 * drawn and every string passed to drawString, in call order.
 */
import java.awt.Graphics2D;

import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * The emulator's Graphics on an off-screen image, keeping each string drawn, one a line.
 */
class RecordingGraphics extends J2SEDisplayGraphics {
    final J2SEMutableImage image;
    final StringBuffer strings = new StringBuffer();

    RecordingGraphics(J2SEMutableImage image) {
        super((Graphics2D) image.getImage().getGraphics(), image);
        this.image = image;
    }

    RecordingGraphics(int width, int height) {
        this(new J2SEMutableImage(width, height));
    }

    public void drawString(String str, int x, int y, int anchor) {
        strings.append(str).append('\n');
        super.drawString(str, x, y, anchor);
    }

    int pixel(int x, int y) {
        // The pixel data is indexed row by row, and the mask drops the alpha byte, leaving
        // 0xRRGGBB to compare with the colour set on the Graphics.
        return image.getData()[y * image.getWidth() + x] & 0xFFFFFF;
    }
}
