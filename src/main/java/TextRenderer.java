import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws text in one colour with the canvas font, as an image font would: the Graphics' colour is
 * left as it was. The y given is the bottom of the text; the anchor picks the horizontal
 * placement, and VCENTER centres the text on y instead. The image font's glyphs 'j' and 'a' are
 * the plus and minus signs of the floating numbers.
 */
public final class TextRenderer {
    private int color;
    private Font font;

    public TextRenderer(int color, Font font) {
        this.color = color;
        this.font = font;
    }

    public void drawString(String text, Graphics graphics, int x, int y, int anchor) {
        // Every 'j' and 'a' turns into a sign, so text given here must carry them only as signs.
        text = text.replace('j', '+').replace('a', '-');
        // With height 16 and y 100 the top is 84, or 92 when centred.
        int top = (anchor & Graphics.VCENTER) != 0 ? y - (font.getHeight() >> 1) : y - font.getHeight();
        int horizontal = anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT);
        // The caller's colour is put back after drawing.
        int saved = graphics.getColor();
        graphics.setColor(color);
        // MIDP needs a horizontal bit beside TOP, so LEFT fills in when none was given.
        graphics.drawString(text, x, top, Graphics.TOP | (horizontal == 0 ? Graphics.LEFT : horizontal));
        graphics.setColor(saved);
    }

    public int getHeight() {
        return font.getHeight();
    }

    public int stringWidth(String text) {
        return font.stringWidth(text);
    }
}
