/**
 * Whether the map takes the player's keys: not while a dialogue shows or a battle runs.
 */
public final class Hud {
    static boolean shown = true;

    public static void setActive(boolean active) {
        // Active means a dialogue or battle holds the keys, so the map loses them.
        shown = !active;
    }
}
