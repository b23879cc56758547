/**
 * The map view: its top-left corner follows the player, a flash colour covers the screen for a
 * few frames, and scrollDone tells whether a screen wipe has finished.
 */
public final class Camera {
    static int cameraX;
    static int cameraY;
    static boolean scrollDone = true;
    static int flashColor = -1;
    static int flashFrames;

    public static void setFlashColor(int color) {
        flashColor = color;
        // A flash lasts 6 frames. reset ends it at once and puts back -1 for no colour.
        flashFrames = 6;
    }

    public static void reset() {
        flashColor = -1;
        flashFrames = 0;
    }

    /**
     * Centres the view on (x, y), kept inside a map of the given size in pixels.
     */
    static void follow(int x, int y, int mapWidth, int mapHeight) {
        // The upper bound is mapWidth - screenWidth + 1. Math.max keeps it at least 1 when the map
        // is narrower than the screen.
        cameraX = MathUtil.limit(x - GameCanvas.centerX, 0, Math.max(1, mapWidth - GameCanvas.screenWidth + 1));
        cameraY = MathUtil.limit(y - GameCanvas.centerY, 0, Math.max(1, mapHeight - GameCanvas.screenHeight + 1));
    }
}
