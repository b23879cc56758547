/**
 * The map's status strip: hidden while a dialogue shows, and switched to battle mode while a
 * battle runs.
 */
public final class Hud {
    static boolean shown = true;
    static boolean battle;

    public static void setActive(boolean active) {
        battle = active;
        shown = !active;
    }
}
