import javax.microedition.lcdui.Graphics;

/**
 * An animation placed in the world on one of the loaded sheets. The animation number is the
 * first frame it shows; a running animation steps through its frames and either loops or stops
 * on the last. bounds holds the frame's box in world coordinates: left, top, right, bottom.
 */
public class Effect2 {
    Effect sprite;
    int posX;
    int posY;
    int[] bounds = new int[4];
    /**
     * This scratch array is shared by every instance. setPosition reads it right after filling it.
     */
    private static int[] metrics = new int[6];
    private int animation = -1;
    private int step;
    private int length = 1;
    private boolean looping;
    private boolean flipped;
    private Effect overlay;
    private int overlayStep;
    private boolean overlayLoop;

    public static Effect2 create(int sheetId, int anim, int x, int y) {
        Effect2 effect = new Effect2();
        // The sheet id must be one of the loaded sheets. Otherwise indexOf gives -1 and this
        // lookup throws.
        effect.sprite = GameScreen.sprites[indexOf(sheetId)];
        effect.animation = anim;
        effect.setPosition(x, y);
        return effect;
    }

    public static int indexOf(int sheetId) {
        for (int i = 0; i < GameScreen.sprites.length; i++) {
            if (GameScreen.sprites[i].id == sheetId) {
                return i;
            }
        }
        return -1;
    }

    public void setPosition(int x, int y) {
        setPosition(x, y, false);
    }

    /**
     * Moves the animation so its frame's bottom-left corner is at (x, y); flip mirrors it.
     */
    public void setPosition(int x, int y, boolean flip) {
        posX = x;
        posY = y;
        flipped = flip;
        int[] frame = metrics;
        // Without a sprite the size stays 0, so bounds shrink to the point (x, y).
        frame[2] = frame[3] = 0;
        if (sprite != null) {
            // A hidden animation (-1) is measured on frame 0. Every frame of a sheet has the same
            // size.
            sprite.getFrameData(frame, Math.max(animation, 0));
        }
        bounds[0] = flip ? x - frame[2] : x;
        bounds[1] = y - frame[3];
        bounds[2] = bounds[0] + frame[2];
        bounds[3] = y;
    }

    /**
     * Shows animation anim. The flags' low nibble is the number of frames it runs through
     * (0 = one), and bit 0x400 makes it loop.
     */
    public void setAnimation(int anim, int flags) {
        animation = anim;
        step = 0;
        // For example, flags 0x404 run 4 frames and loop, and flags 0 show one still frame.
        length = Math.max(1, flags & 0xF);
        looping = (flags & 0x400) != 0;
    }

    /**
     * Plays sheet anim over this animation from frame on, once or looping; visible false leaves
     * it hidden until the next start.
     */
    public void start(int anim, int frame, boolean loop, boolean visible) {
        int index = indexOf(anim);
        // A sheet that is not loaded, or visible false, leaves no overlay.
        overlay = visible && index >= 0 ? GameScreen.sprites[index] : null;
        overlayStep = frame;
        overlayLoop = loop;
    }

    public void stop(boolean hide) {
        overlay = null;
        if (hide) {
            animation = -1;
        }
    }

    public void paint(Graphics graphics, int dx, int dy) {
        draw(graphics, posX - dx, posY - dy);
    }

    /**
     * Draws the current frame with its bottom-left corner at (x, y) and steps the animation.
     */
    public void draw(Graphics graphics, int x, int y) {
        if (sprite != null && animation >= 0) {
            // drawFrame takes width off a flipped frame, so the width is added here first to keep
            // the left edge at x.
            sprite.drawFrame(graphics, animation + step, flipped ? x + bounds[2] - bounds[0] : x, y, flipped);
            if (++step >= length) {
                // A non-looping animation holds its last frame.
                step = looping ? 0 : length - 1;
            }
        }
        if (overlay != null) {
            overlay.drawFrame(graphics, overlayStep, x, y, false);
            // The overlay always runs 4 frames, whatever the length of its sheet.
            if (++overlayStep >= 4) {
                overlayStep = 0;
                if (!overlayLoop) {
                    overlay = null;
                }
            }
        }
    }
}
