/*
 * One new game serves the steps, run in name order, and items, money and stats carry over from
 * step to step. Each step returns to the map so that the next can open the menu afresh. Stats are
 * read by index through getStat, with stat 10 as HP as in the Emulator helpers. The last step
 * leaves the game at the title.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The shop and the in-game menu's tabs: 角色, 天眼, 装备, 物品 and 系统. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PartyTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.newGame();
    }

    private static Object screen(String name) throws Exception {
        return Emulator.read(GameScreen.class, null, name);
    }

    private static String message() throws Exception {
        return ((String[]) screen("actionNames"))[0];
    }

    /** Opens the menu with the left soft key and steps right to tab. */
    private static void openTab(int tab) throws Exception {
        // Steps right at most six times, and the assert fails if the tab is never reached.
        Emulator.press(Emulator.LSK);
        for (int i = 0; i < 6 && ((Integer) screen("menuIndex")).intValue() != tab; i++) {
            Emulator.press(Emulator.RIGHT);
        }
        assertEquals(tab, ((Integer) screen("menuIndex")).intValue());
    }

    private static void closeMenu() throws Exception {
        Emulator.press(Emulator.RSK);
        assertFalse(((Boolean) screen("inMainMenu")).booleanValue());
    }

    @Test
    public void step1TheShopBuysAndSells() throws Exception {
        Emulator.faceFromBelow(10, 4);
        Emulator.press(Emulator.FIRE);
        Emulator.waitState(14, 2000);
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.FIRE);
        // The first purchase leaves 400 money and one of item 1; after the next item, 100 money
        // and two held, and a further FIRE is refused.
        assertEquals(400, GameData.money);
        assertEquals(1, GameData.itemCounts[1]);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.FIRE);
        assertEquals(100, GameData.money);
        assertEquals(2, GameData.itemCounts[2]);
        Emulator.press(Emulator.FIRE);
        assertEquals("\u91d1\u94b1\u4e0d\u8db3", message());
        Emulator.press(Emulator.FIRE);
        // RIGHT turns the shop to selling (listMode 1); item 1's description starts with its sell
        // price, and selling it gives 100 + 50 = 150 and leaves none.
        Emulator.press(Emulator.RIGHT);
        assertEquals(1, ((Integer) screen("listMode")).intValue());
        assertTrue(((String) screen("description")).startsWith("\u5356\u4ef7:50"));
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.FIRE);
        assertEquals(150, GameData.money);
        assertEquals(0, GameData.itemCounts[1]);
        EquipmentCell list = (EquipmentCell) screen("equipmentCell");
        assertEquals(2 * 13, list.getValue(0, 0));
        Emulator.press(Emulator.RIGHT);
        assertEquals(0, ((Integer) screen("listMode")).intValue());
        // Leaves the shop and adds back one of item 1, the one just sold, so later steps still
        // hold it.
        Emulator.press(Emulator.RSK);
        Emulator.waitState(6, 2000);
        GameData.addItem(1, 1);
    }

    @Test
    public void step2HeroTabEquipsByLevelAndCastsAHeal() throws Exception {
        GameData hero = GameData.getMember(0, 0);
        openTab(0);
        // The first FIRE opens the hero's detail, the second the equipment list, and the third
        // equips the first entry: stat 2 becomes 1 and stat 20 rises by 10.
        Emulator.press(Emulator.FIRE);
        assertTrue(((Boolean) screen("heroDetailOpen")).booleanValue());
        Emulator.press(Emulator.FIRE);
        assertTrue(((Boolean) screen("equipListOpen")).booleanValue());
        int attack = hero.getStat(20);
        Emulator.press(Emulator.FIRE);
        assertEquals(1, hero.getStat(2));
        assertEquals(attack + 10, hero.getStat(20));
        // The next entry is refused with a level message, and stat 2 stays 1.
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        assertEquals("\u7b49\u7ea7\u4e0d\u591f,\u65e0\u6cd5\u88c5\u5907", message());
        Emulator.press(Emulator.FIRE);
        assertEquals(1, hero.getStat(2));
        Emulator.press(Emulator.RSK);
        Emulator.press(Emulator.RIGHT);
        // HP is set to 20 before the heal so the gain can be traced: 20 + 120 * 40 / 100 = 20 + 48
        // = 68.
        hero.setStat(10, 20);
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.FIRE);
        assertEquals(20 + 120 * 40 / 100, hero.getStat(10));
        assertEquals(30, hero.getStat(15));
        Emulator.press(Emulator.RSK);
        Emulator.press(Emulator.RSK);
        closeMenu();
    }

    @Test
    public void step3HeavenEyeSpendsPointsUntilTheStatLevelsUp() throws Exception {
        GameData hero = GameData.getMember(0, 0);
        Emulator.press('#');
        assertEquals(1, ((Integer) screen("menuIndex")).intValue());
        Emulator.press(Emulator.LSK);
        Emulator.press(Emulator.LSK);
        assertEquals(2, ((Integer) screen("sideViewMode")).intValue());
        // Each LSK spends points: the first leaves progress[0] at 1 with 7 points left, after
        // RIGHT one costs 4 (7 to 3), the next raises levels[0] to 1 and resets progress[0], and
        // the last is refused.
        Emulator.press(Emulator.LSK);
        assertEquals(1, hero.progress[0]);
        assertEquals(7, GameData.latentPoints);
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.LSK);
        assertEquals(3, GameData.latentPoints);
        Emulator.press(Emulator.LSK);
        assertEquals(1, hero.levels[0]);
        assertEquals(0, hero.progress[0]);
        Emulator.press(Emulator.LSK);
        assertEquals("\u6f5c\u80fd\u70b9\u4e0d\u591f", message());
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.RSK);
        Emulator.press(Emulator.RSK);
        closeMenu();
    }

    @Test
    public void step4EquipTabGivesAnItemOnlyToARoleThatMayWearIt() throws Exception {
        openTab(2);
        Emulator.press(Emulator.FIRE);
        assertTrue(((Boolean) screen("browsing")).booleanValue());
        // cursorSlot is read from the canvas's gameLogic instance, not from a static field; DOWN
        // moves it to slot 4 in at most five presses.
        for (int i = 0; i < 5 && ((Integer) Emulator.read(GameScreen.class, Emulator.read(GameCanvas.class, Emulator.canvas, "gameLogic"), "cursorSlot")).intValue() != 4; i++) {
            Emulator.press(Emulator.DOWN);
        }
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.FIRE);
        assertEquals("\u8bf7\u9009\u62e9\u6b64\u4eba\u5bf9\u5e94\u7684\u88c5\u5907", message());
        Emulator.press(Emulator.FIRE);
        // Member 0 may not wear the item, so stat 4 stays 0; member 1, one row down, takes it as
        // stat 4 = 4, and the bag's count of item 4 falls to 0.
        assertEquals(0, GameData.getMember(0, 0).getStat(4));
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        assertEquals(4, GameData.getMember(0, 1).getStat(4));
        assertEquals(0, GameData.itemCounts[4]);
        Emulator.press(Emulator.RSK);
        closeMenu();
    }

    @Test
    public void step5ItemTabUsesAPotionRefusesARevivalAndTeachesABook() throws Exception {
        GameData hero = GameData.getMember(0, 1);
        hero.setStat(10, 10);
        hero.setStat(15, 7);
        openTab(3);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        // The potion raises HP by 90 * 30 / 100 = 27, from 10 to 37, leaves stat 15 at 7, and two
        // of item 7 remain.
        assertEquals(10 + 90 * 30 / 100, hero.getStat(10));
        assertEquals(7, hero.getStat(15));
        assertEquals(2, GameData.itemCounts[7]);
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.FIRE);
        assertEquals("\u6218\u6597\u4e2d\u4f7f\u7528\u7684\u7269\u54c1", message());
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.FIRE);
        assertTrue(GameData.getMember(0, 0).hasSkill(17));
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.UP);
        closeMenu();
    }

    @Test
    public void step6SystemTabTogglesSoundAndReturnsToTheTitle() throws Exception {
        openTab(5);
        // Two DOWNs reach the sound row, whose FIRE flips soundEnabled; the row below leads to
        // state 16, and LSK there returns to the title, state 4.
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.DOWN);
        boolean sound = GameScreen.soundEnabled;
        Emulator.press(Emulator.FIRE);
        assertEquals(!sound, GameScreen.soundEnabled);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Emulator.waitState(16, 2000);
        Emulator.press(Emulator.LSK);
        Emulator.waitState(4, 2000);
    }
}
