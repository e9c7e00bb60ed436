/*
 * Draws one text ad through the emulator's Graphics onto an off-screen image, then checks the box
 * it fills, how the text wraps and the colour it leaves set. The device must be started in the
 * class setup first, because the font used for measuring comes from it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

public class AdvertTest {

    @BeforeClass
    public static void device() {
        // Fonts and images come from the emulator's device.
        Phone.start();
    }

    @Test
    public void textAdFillsItsBoxAndWrapsInsideItsWidth() {
        RecordingGraphics g = new RecordingGraphics(240, 320);
        g.setColor(0x000000);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0x123456);
        Advert ad = new Advert(7, "", "Many short words that cannot all stand on one line of a narrow box");
        ad.width = 100;
        ad.setOffset(5);
        ad.setColor(0xD9F4FF);
        // A null canvas works here because refresh is false and the empty image string makes this
        // a text ad, so draw schedules neither a repaint nor a banner load that would use the
        // canvas.
        ad.draw(null, g, 10, 20, false);

        assertEquals(0x123456, g.getColor());
        // The box starts at y 20 plus offset 5, so row 25 is its first filled row and row 24 still
        // shows the black background.
        assertEquals(0xD9F4FF, g.pixel(10, 25));
        assertEquals(0x000000, g.pixel(10, 24));
        String[] lines = AdRequest.split(g.strings.toString().trim(), "\n", 0);
        assertTrue(lines.length > 2);
        Font font = g.getFont();
        for (int i = 0; i < lines.length; i++) {
            // Each line must fit the width less a 2-pixel margin on each side, which is the
            // maxWidth that draw passes to wrap.
            assertTrue(lines[i], font.stringWidth(lines[i]) <= 100 - 4);
        }
        assertEquals(ad.getText(), g.strings.toString().trim().replace('\n', ' '));
        // The box is as tall as its lines and no taller.
        int bottom = 25 + lines.length * font.getHeight() + 4;
        assertEquals(0xD9F4FF, g.pixel(10, bottom - 1));
        assertEquals(0x000000, g.pixel(10, bottom));
    }
}
