/**
 * A map action waiting for its key: cleared whenever a popup opens, so a key pressed for the
 * previous screen is not applied after it.
 */
public final class Controller {
    static boolean actionPending;
}
