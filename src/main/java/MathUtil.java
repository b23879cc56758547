import java.util.Random;

/**
 * Small integer helpers shared by the screens.
 */
public final class MathUtil {
    private static Random random = new Random();

    /**
     * Whether (x, y) lies in the rectangle x, y, width, height stored at a[off..off+3].
     */
    public static boolean inRange(short[] a, int off, int x, int y) {
        // Right and bottom edges are excluded, so width 16 from x 0 covers 0..15.
        return x >= a[off] && x < a[off] + a[off + 2] && y >= a[off + 1] && y < a[off + 1] + a[off + 3];
    }

    /**
     * A random value from lo to hi, both included.
     */
    public static int randomRange(int lo, int hi) {
        // The mask clears the sign bit so the remainder is never negative. hi must not be below
        // lo.
        return lo + (random.nextInt() & 0x7fffffff) % (hi - lo + 1);
    }

    /**
     * Holds v inside min..max-1.
     */
    public static int limit(int v, int min, int max) {
        if (v < min) {
            return min;
        }
        // Max itself is out of range, so limit(9, 0, 9) gives 8.
        return v >= max ? max - 1 : v;
    }

    /**
     * Wraps v into lo..hi-1, so stepping past either end comes round to the other.
     */
    public static int clamp(int v, int lo, int hi) {
        int span = hi - lo;
        // Adding span keeps negative steps positive: clamp(-1, 0, 5) gives 4.
        return lo + ((v - lo) % span + span) % span;
    }
}
