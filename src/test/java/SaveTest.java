/*
 * One new game serves the steps in name order; x and money keep what step1 saved, so the loads in
 * step2 and step3 can be checked against it. An empty slot's name in saveNames is the string
 * "null".
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Saving and loading the game in the three slots. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveTest {
    private static int x;
    private static int money;

    @BeforeClass
    public static void start() throws Exception {
        Emulator.newGame();
    }

    private static String[] names() throws Exception {
        return GameScreen.saveNames;
    }

    /** 系统 → 保存游戏 (row 0) or 读取游戏 (row 1). */
    private static void systemRow(int row, int state) throws Exception {
        // Opens the menu only if it is closed, goes to the system tab (menuIndex 5) and moves
        // optionCursor to row before confirming: row 0 saves, row 1 loads and row 3 leads to state
        // 16.
        if (!((Boolean) Emulator.read(GameScreen.class, null, "inMainMenu")).booleanValue()) {
            Emulator.press(Emulator.LSK);
        }
        for (int i = 0; i < 6 && ((Integer) Emulator.read(GameScreen.class, null, "menuIndex")).intValue() != 5; i++) {
            Emulator.press(Emulator.RIGHT);
        }
        for (int i = 0; i < 4 && ((Integer) Emulator.read(GameScreen.class, null, "optionCursor")).intValue() != row; i++) {
            Emulator.press(Emulator.DOWN);
        }
        Emulator.press(Emulator.FIRE);
        Emulator.waitState(state, 2000);
    }

    @Test
    public void step1SavingNamesTheSlot() throws Exception {
        // Each change here must come back on load: two of item 10, task 0 and the position.
        GameData.addItem(10, 2);
        GameData.taskList.addElement(new Integer(0));
        GameData.player.setPosition(8 * 16, 11 * 16 + 16);
        x = GameData.player.posX;
        money = GameData.money;
        systemRow(0, 19);
        assertEquals("null", names()[0]);
        Emulator.press(Emulator.FIRE);
        assertTrue(names()[0].startsWith("\u5c0f\u6751 \u7b49\u7ea71t"));
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        assertTrue(names()[1].indexOf('t') > 0);
        assertEquals("null", names()[2]);
        Emulator.press(Emulator.RSK);
        Emulator.waitState(6, 2000);
    }

    @Test
    public void step2ContinueLoadsTheSlotAsSavedAndAnEmptySlotDoesNothing() throws Exception {
        // Spoils money, items and position so that the load below has to restore them.
        GameData.money = 1;
        GameData.addItem(10, -2);
        GameData.player.setPosition(32, 128);
        systemRow(1, 19);
        Emulator.press(Emulator.RSK);
        Emulator.waitState(6, 2000);
        systemRow(3, 16);
        Emulator.press(Emulator.LSK);
        Emulator.waitState(4, 2000);
        // Clearing the cached names and then opening the load list from the title refills slot 0's
        // name, which shows that the list rereads the saves.
        names()[0] = "null";
        names()[1] = "null";
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Emulator.waitState(19, 2000);
        assertTrue(names()[0].indexOf('t') > 0);
        // Slot 2 is empty, so FIRE there stays in state 19; the next DOWN and FIRE load a saved
        // slot.
        while (GameScreen.saveSlot != 2) {
            Emulator.press(Emulator.DOWN);
        }
        Emulator.press(Emulator.FIRE);
        assertEquals(19, GameScreen.currentState);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Emulator.waitState(6, 5000);
        assertEquals(0, GameScreen.stageIndex);
        assertEquals(x, GameData.player.posX);
        assertEquals(money, GameData.money);
        assertEquals(2, GameData.itemCounts[10]);
        assertEquals(1, GameData.taskList.size());
        assertEquals(3, GameData.unitCounts[0]);
    }

    @Test
    public void step3ALostBattleOffersTheSaveAndLoadsIt() throws Exception {
        Emulator.faceFromBelow(7, 4);
        Emulator.press(Emulator.FIRE);
        assertTrue(GameScreen.isVisible);
        Emulator.loseBattle();
        // After the lost battle, LSK opens the load list with optionCursor at 1; loading from
        // there puts back the saved money and member 0's HP of 120 in place of the 1 that
        // loseBattle set.
        Emulator.press(Emulator.LSK);
        Emulator.waitState(19, 2000);
        assertEquals(1, ((Integer) Emulator.read(GameScreen.class, null, "optionCursor")).intValue());
        Emulator.press(Emulator.FIRE);
        Emulator.waitState(6, 5000);
        assertEquals(money, GameData.money);
        assertEquals(120, GameData.getMember(0, 0).getStat(10));
    }
}
