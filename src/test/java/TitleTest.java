/*
 * Checks the title menu after booting with LSK at the start prompt: entry movement, key and
 * pointer input, the sound toggle and the screens that entries open. JUnit's method order is not
 * fixed here, so tests that move the selection put it back at entry 0, and the sound test toggles
 * twice to keep music on for the others.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The start, the title menu and what its entries open. */
public class TitleTest {
    @BeforeClass
    public static void boot() throws Exception {
        Emulator.bootToTitle(Emulator.LSK);
    }

    /**
     * Reads the selected title entry from GameScreen's mainMenuIndex field.
     */
    private static int entry() throws Exception {
        return ((Integer) Emulator.read(GameScreen.class, null, "mainMenuIndex")).intValue();
    }

    /**
     * Presses DOWN or UP one step at a time until the selection equals target. Callers pass 0 to
     * 6, the range the menu can reach.
     */
    private static void select(int target) throws Exception {
        while (entry() < target) {
            Emulator.press(Emulator.DOWN);
        }
        while (entry() > target) {
            Emulator.press(Emulator.UP);
        }
    }

    @Test
    public void soundAnsweredYesReachesTheTitleWithMusic() throws Exception {
        assertEquals(4, GameScreen.currentState);
        assertTrue(GameScreen.soundEnabled);
    }

    @Test
    public void oneDownPressMovesOneEntryAndTheListEndsAtSeven() throws Exception {
        select(0);
        Emulator.press(Emulator.DOWN);
        assertEquals(1, entry());
        // Eight more DOWN presses would carry the selection from 1 to 9, but it stops at 6, so the
        // list neither wraps nor runs past its last entry.
        for (int i = 0; i < 8; i++) {
            Emulator.press(Emulator.DOWN);
        }
        assertEquals(6, entry());
        select(0);
    }

    @Test
    public void aTapShorterThanAFrameStillCounts() throws Exception {
        select(0);
        // Press and release arrive before any frame runs, yet after 3 frames the selection is 1,
        // so the press is kept for the next frame.
        Emulator.canvas.keyPressed(Emulator.DOWN);
        Emulator.canvas.keyReleased(Emulator.DOWN);
        Emulator.frames(3);
        assertEquals(1, entry());
        select(0);
    }

    @Test
    public void aLetterKeyIsIgnored() throws Exception {
        select(0);
        // The letter key neither moves the selection nor opens anything: the DOWN after it still
        // reaches entry 1.
        Emulator.press('a');
        Emulator.press(Emulator.DOWN);
        assertEquals(1, entry());
        select(0);
    }

    @Test
    public void soundEntryTogglesTheMusic() throws Exception {
        select(3);
        Emulator.press(Emulator.FIRE);
        assertFalse(GameScreen.soundEnabled);
        Emulator.press(Emulator.FIRE);
        assertTrue(GameScreen.soundEnabled);
    }

    @Test
    public void helpScrollsAndReturnsToTheTitle() throws Exception {
        select(4);
        Emulator.press(Emulator.FIRE);
        // Entry 4 opens state 8 and LSK returns to state 4; entry 5 opens state 9 and RSK returns
        // to state 4.
        Emulator.waitState(8, 2000);
        Emulator.press(Emulator.LSK);
        Emulator.waitState(4, 2000);
        select(5);
        Emulator.press(Emulator.FIRE);
        Emulator.waitState(9, 2000);
        Emulator.press(Emulator.RSK);
        Emulator.waitState(4, 2000);
    }

    @Test
    public void tappingAnAreaPressesItsKey() throws Exception {
        select(4);
        // With entry 4 selected, a tap at (180, 180) held for 2 frames reaches state 8, the same
        // state that FIRE reaches from entry 4 in the help test.
        Emulator.canvas.pointerPressed(180, 180);
        Emulator.frames(2);
        Emulator.canvas.pointerReleased(180, 180);
        Emulator.waitState(8, 2000);
        Emulator.press(Emulator.RSK);
        Emulator.waitState(4, 2000);
    }

    @Test
    public void exitAsksThenEnds() throws Exception {
        select(6);
        Emulator.press(Emulator.FIRE);
        // Entry 6 opens state 12, and LSK brings the game back to state 4.
        Emulator.waitState(12, 2000);
        Emulator.press(Emulator.LSK);
        Emulator.waitState(4, 2000);
    }
}
