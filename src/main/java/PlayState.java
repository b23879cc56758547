/**
 * Whether the map is being played: cleared while the in-game menu is open, set again when the
 * map takes the keys back.
 */
public final class PlayState {
    /**
     * Scene.update sets it true again every time a stage is built.
     */
    static boolean active = true;
}
