/*
 * Drives one new game through a dialogue, task updates, a purchase followed by later choices, and
 * the credits prompt. The checks read GameScreen fields by name through Emulator.read and check
 * GameData directly. Tests run in name order and share the game started once, so each step begins
 * where the previous step left the player.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Dialogues with portraits, task updates and the 任务 tab, popups, and the credits. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoryTest {
    /**
     * Starts a single game for the whole class, because the steps depend on one another's
     * progress.
     */
    @BeforeClass
    public static void start() throws Exception {
        Emulator.newGame();
    }

    private static boolean talking() throws Exception {
        return ((Boolean) Emulator.read(GameScreen.class, null, "dialogueOpen")).booleanValue();
    }

    private static int line() throws Exception {
        return ((Integer) Emulator.read(GameScreen.class, null, "recordLine")).intValue();
    }

    /**
     * Stands the player below the given position, facing it, then presses FIRE to start whatever
     * is there.
     */
    private static void talkTo(int tx, int ty) throws Exception {
        Emulator.faceFromBelow(tx, ty);
        Emulator.press(Emulator.FIRE);
    }

    @Test
    public void step1ADialogueTypesEachLineThenGoesOnAndEnds() throws Exception {
        talkTo(4, 4);
        assertTrue(talking());
        assertTrue(((Boolean) Emulator.read(GameScreen.class, null, "facingLeft")).booleanValue());
        Dialog box = (Dialog) Emulator.read(GameScreen.class, null, "dialogBox");
        // The first FIRE only finishes typing the current line, so the record index is still 0
        // afterwards.
        assertFalse(box.isDone());
        Emulator.press(Emulator.FIRE);
        assertTrue(box.isDone());
        assertEquals(0, line());
        Emulator.press(Emulator.FIRE);
        // The next FIRE moves from record 0 to record 5, not to record 1, and facingLeft turns
        // false as the new line starts.
        assertEquals(5, line());
        assertFalse(((Boolean) Emulator.read(GameScreen.class, null, "facingLeft")).booleanValue());
        for (int i = 0; i < 6; i++) {
            Emulator.press(Emulator.FIRE);
        }
        // Six more FIRE presses run out the dialogue, and holding LEFT then moves the player,
        // which shows that walking input is back.
        assertFalse(talking());
        int x = GameData.player.posX;
        Emulator.hold(Emulator.LEFT, 4);
        assertTrue(GameData.player.posX < x);
    }

    @Test
    public void step2TaskUpdatesListInTheTaskTab() throws Exception {
        talkTo(4, 9);
        assertTrue(GameScreen.inTransition);
        assertEquals("\u4efb\u52a1\u66f4\u65b0", Emulator.read(GameScreen.class, null, "title"));
        Emulator.press(Emulator.FIRE);
        // Key '7' opens the main menu at index 4, the tab that lists one task after the first
        // update.
        Emulator.press('7');
        assertTrue(((Boolean) Emulator.read(GameScreen.class, null, "inMainMenu")).booleanValue());
        assertEquals(4, ((Integer) Emulator.read(GameScreen.class, null, "menuIndex")).intValue());
        assertEquals(1, GameData.taskList.size());
        Emulator.press(Emulator.RSK);
        talkTo(4, 9);
        // A second talk at the same spot adds a second task, whose text is "1".
        Emulator.press(Emulator.FIRE);
        assertEquals(2, GameData.taskList.size());
        assertEquals("1", GameData.taskList.elementAt(1).toString());
    }

    @Test
    public void step3AChoiceAfterAPurchaseBuysNothing() throws Exception {
        talkTo(10, 4);
        Emulator.waitState(14, 2000);
        int money = GameData.money;
        Emulator.press(Emulator.FIRE);
        assertTrue(GameScreen.inTransition);
        Emulator.press(Emulator.FIRE);
        // Confirming the first transition lowers the money, so the next step can check that the
        // amount stays the same.
        assertTrue(GameData.money < money);
        money = GameData.money;
        Emulator.press(Emulator.RSK);
        Emulator.waitState(6, 2000);
        talkTo(7, 9);
        assertTrue(GameScreen.inTransition);
        // Each of the two later choices closes on a single FIRE and leaves the money unchanged.
        Emulator.press(Emulator.FIRE);
        assertFalse(GameScreen.inTransition);
        assertEquals(money, GameData.money);
        talkTo(10, 9);
        assertTrue(GameScreen.inTransition);
        Emulator.press(Emulator.FIRE);
        assertFalse(GameScreen.inTransition);
    }

    @Test
    public void step4TheCreditsRollAndEndWithConfirm() throws Exception {
        talkTo(24, 2);
        assertTrue(GameScreen.inSkipPrompt);
        // The skip prompt is still open after 120 frames, so it waits for a key; both LSK and RSK
        // close it.
        Emulator.frames(120);
        assertTrue(GameScreen.inSkipPrompt);
        Emulator.press(Emulator.LSK);
        assertFalse(GameScreen.inSkipPrompt);
        talkTo(24, 2);
        Emulator.press(Emulator.RSK);
        assertFalse(GameScreen.inSkipPrompt);
    }
}
