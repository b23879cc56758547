/*
 * Hiding and then showing the canvas leaves it paused with no music player. While paused, DOWN
 * does not move the title cursor, and '*' resumes the game and creates the music player again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Hiding the game pauses it until C; a screen that is not square waits for a key first. */
public class PauseTest {
    private static boolean paused() throws Exception {
        return ((Boolean) Emulator.read(GameCanvas.class, null, "paused")).booleanValue();
    }

    @Test
    public void hidingPausesUntilCResumesTheMusic() throws Exception {
        Emulator.bootToTitle(Emulator.LSK);
        Emulator.canvas.hideNotify();
        Emulator.canvas.showNotify();
        Emulator.frames(3);
        assertTrue(paused());
        assertTrue(Emulator.read(GameScreen.class, null, "bgmPlayer") == null);
        // mainMenuIndex still at 0 shows that the key was ignored during the pause.
        Emulator.press(Emulator.DOWN);
        assertEquals(0, ((Integer) Emulator.read(GameScreen.class, null, "mainMenuIndex")).intValue());
        Emulator.press('*');
        assertFalse(paused());
        assertTrue(Emulator.read(GameScreen.class, null, "bgmPlayer") != null);
    }
}
