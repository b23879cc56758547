/**
 * The story flags that a save keeps. flush clears them for a new game or before a load fills them
 * again; flags[2] switches the artifact shop to its advanced stock.
 */
public final class SaveManager {
    /**
     * Fixed at eight flags; flush clears them in place and keeps the same array.
     */
    static boolean[] flags = new boolean[8];

    public static void flush() {
        for (int i = 0; i < flags.length; i++) {
            flags[i] = false;
        }
    }
}
