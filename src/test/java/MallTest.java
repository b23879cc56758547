/*
 * One game, started once, runs through the steps in name order, and each step leaves the state the
 * next relies on: step1 leaves the battle open at phase 0, step2 wins it and a second fight, and
 * step3 starts its own fight. The mall is reached by the wheel's UP, UP entry or by winning with a
 * hero at the level cap. A refused purchase must leave money, level and every unlock as they were.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The mall (state 18): entered by 灭 and by the level cap, and refused by the billing stand-in. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MallTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.newGame();
    }

    /**
     * Walks six rows down from where the cursor stands: FIRE tries the purchase, the refusal
     * message must sit in actionNames[0], a second FIRE dismisses it and DOWN moves on.
     */
    private static void refuseEveryItem() throws Exception {
        for (int i = 0; i < 6; i++) {
            Emulator.press(Emulator.FIRE);
            assertEquals("\u8d2d\u4e70\u5931\u8d25", ((String[]) Emulator.read(GameScreen.class, null, "actionNames"))[0]);
            Emulator.press(Emulator.FIRE);
            Emulator.press(Emulator.DOWN);
        }
    }

    /**
     * These are the values a game with nothing bought holds; the level cap of 10 is also the level
     * step2 gives the hero.
     */
    private static void assertNothingUnlocked() {
        assertEquals(1, GameScreen.expMultiplier);
        assertFalse(GameScreen.discountEnabled);
        assertFalse(GameData.capUnlocked);
        assertEquals(10, GameData.levelCap);
        assertEquals(-1, GameScreen.flightState);
    }

    @Test
    public void step1RefusedDestroyGoesBackToTheWheel() throws Exception {
        Emulator.fight(60);
        int money = GameData.money;
        int level = GameData.getMember(0, 0).getStat(0);
        Emulator.command(new int[] {Emulator.UP, Emulator.UP});
        Emulator.waitState(18, 2000);
        refuseEveryItem();
        assertNothingUnlocked();
        assertEquals(money, GameData.money);
        assertEquals(level, GameData.getMember(0, 0).getStat(0));
        Emulator.press(Emulator.RSK);
        Emulator.waitState(6, 2000);
        Emulator.frames(15);
        assertTrue(GameScreen.isVisible);
        assertEquals(0, Emulator.phase());
        // The enemy still has the 60 HP that fight gave it, so the refused command did no damage.
        assertEquals(60, GameData.units[1][0].getStat(10));
        assertTrue(GameData.units[1][0].active);
    }

    @Test
    public void step2AHeroAtTheCapGetsTheHintAndNoExp() throws Exception {
        GameData.units[1][0].setStat(10, 1);
        GameData.units[1][1].setStat(10, 1);
        for (int i = 0; i < 12 && GameScreen.isVisible && Emulator.phase() < 7; i++) {
            Emulator.command(new int[0]);
            Emulator.press(Emulator.FIRE);
            Emulator.frames(12);
        }
        for (int i = 0; i < 300 && GameScreen.isVisible; i++) {
            Emulator.frames(1);
        }
        GameData hero = GameData.getMember(0, 0);
        // Level 10 with exp one short of expTable[10] means any gain would cross the threshold, so
        // the unchanged exp checked below shows that the capped hero got none.
        hero.setStat(0, 10);
        hero.setStat(1, ItemTable.expTable[10] - 1);
        Emulator.fight(1);
        for (int i = 0; i < 12 && GameScreen.isVisible && Emulator.phase() < 7; i++) {
            Emulator.command(new int[0]);
            Emulator.press(Emulator.FIRE);
            Emulator.frames(12);
        }
        Emulator.waitState(18, 2000);
        assertEquals("\u8fbe\u7b49\u7ea7\u4e0a\u9650,\u53f3\u8f6f\u952e\u5546\u57ce\u89e3\u9664", ((String[]) Emulator.read(GameScreen.class, null, "actionNames"))[0]);
        Emulator.press(Emulator.FIRE);
        refuseEveryItem();
        Emulator.press(Emulator.RSK);
        Emulator.waitState(6, 2000);
        for (int i = 0; i < 12 && GameScreen.isVisible; i++) {
            Emulator.press(Emulator.FIRE);
        }
        assertFalse(GameScreen.isVisible);
        assertEquals(10, hero.getStat(0));
        assertEquals(ItemTable.expTable[10] - 1, hero.getStat(1));
        assertNothingUnlocked();
    }

    @Test
    public void step3APaidAnswerSetsWhatWasBought() throws Exception {
        // The paid answer covers this one purchase; it is set back to false right after the FIRE
        // that buys.
        Billing.answerPaid(true);
        Emulator.fight(60);
        Emulator.command(new int[] {Emulator.UP, Emulator.UP});
        Emulator.waitState(18, 2000);
        for (int i = 0; i < 5; i++) {
            Emulator.press(Emulator.UP);
        }
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Billing.answerPaid(false);
        assertEquals(2, GameScreen.expMultiplier);
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.RSK);
        Emulator.waitState(6, 2000);
        assertEquals(11, Emulator.phase());
    }
}
