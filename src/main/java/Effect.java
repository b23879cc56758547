import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A sprite sheet: one image holding frames of one size side by side, frame i at x = i * width.
 * SHEETS lists each sheet as {id, frames, width, height}; the image is /res/s<id>.png.
 */
public final class Effect {
    static final short[][] SHEETS = {
            {205, 62, 8, 8}, {204, 12, 24, 32}, {174, 8, 24, 32}, {177, 100, 16, 16},
            {183, 12, 40, 60}, {184, 12, 40, 60}, {185, 12, 40, 60}, {186, 12, 40, 60},
            {187, 12, 40, 60}, {188, 12, 40, 60}, {189, 12, 40, 60}, {190, 12, 40, 60},
            {165, 4, 32, 32}, {168, 4, 48, 48}, {169, 4, 48, 48}, {178, 4, 16, 16},
            {206, 2, 135, 135}, {207, 8, 16, 16}};

    int id;
    Image image;
    private int frameCount;
    private int width;
    private int height;
    /** The frame the sheet's own animation shows, advanced by update. */
    int current;

    public Effect(int sheet) {
        short[] row = SHEETS[sheet];
        id = row[0];
        frameCount = row[1];
        width = row[2];
        height = row[3];
        // Sheet 0, for example, loads "/res/s205.png".
        image = GameCanvas.loadImage("/res/s" + id + ".png");
    }

    /**
     * Draws a frame with its bottom-left corner at (x, y); flip mirrors it and puts its
     * bottom-right corner there instead.
     */
    public void drawFrame(Graphics graphics, int frame, int x, int y, boolean flip) {
        // A sheet whose image did not load draws nothing, and neither does a negative frame.
        if (image == null || frame < 0) {
            return;
        }
        // Frames past the sheet's end wrap around, so a running animation never reads outside the
        // image.
        frame %= frameCount;
        if (flip) {
            // Subtracting the width puts the mirrored frame's bottom-right corner at x.
            graphics.drawRegion(image, frame * width, 0, width, height, Sprite.TRANS_MIRROR, x - width, y - height, Graphics.TOP | Graphics.LEFT);
        } else {
            graphics.drawRegion(image, frame * width, 0, width, height, Sprite.TRANS_NONE, x, y - height, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * out[0], out[1] are the frame's offset in the sheet, out[2], out[3] its width and height.
     */
    public void getFrameData(int[] out, int frame) {
        out[0] = (frame % frameCount) * width;
        out[1] = 0;
        out[2] = width;
        out[3] = height;
    }

    /**
     * Draws a frame placed in rect {x, y, w, h}; anchor 3 centres it, anything else puts it at
     * the rect's top-left corner.
     */
    public void draw(Graphics graphics, int frame, int[] rect, int anchor, Object unused) {
        int x = rect[0];
        // drawFrame takes the bottom edge, so the rect's top is moved down by the frame height.
        int y = rect[1] + height;
        if (anchor == (Graphics.HCENTER | Graphics.VCENTER)) {
            // Here ">>" binds looser than "-", so this adds (rect[2] - width) / 2. A 60-wide rect
            // and a 40-wide frame give 10.
            x += rect[2] - width >> 1;
            y += rect[3] - height >> 1;
        }
        drawFrame(graphics, frame, x, y, false);
    }

    /**
     * Advances the sheet's own animation by step frames; scratch receives the frame's metrics.
     */
    public void update(int[] scratch, int step) {
        current = (current + step) % frameCount;
        getFrameData(scratch, current);
    }
}
