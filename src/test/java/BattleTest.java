import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Battles: the command wheel, attacks, skills, items, the battle shop, defence, flight, states, rewards, defeat. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleTest {
    @BeforeClass
    public static void start() throws Exception {
        // Runs once for the class, so the steps share one game; running a step alone or in another
        // order changes what it sees.
        Emulator.newGame();
    }


    /** Makes every roll of the game come out as value. */
    private static void rolls(final int value) throws Exception {
        // Swaps GameData's private static random through reflection for the rest of the run. Only
        // the no-argument nextInt is fixed, so other Random methods still vary.
        java.lang.reflect.Field field = GameData.class.getDeclaredField("random");
        field.setAccessible(true);
        field.set(null, new Random() {
            public int nextInt() {
                return value;
            }
        });
    }

    private static void attackUntilWon() throws Exception {
        // Runs up to 12 rounds of the default command, which step1 shows is the attack, each
        // confirmed on the first target. Stops once the battle closes or reaches phase 7, the
        // result phase that step2 checks.
        for (int i = 0; i < 12 && GameScreen.isVisible && Emulator.phase() < 7; i++) {
            Emulator.command(new int[0]);
            Emulator.press(Emulator.FIRE);
            Emulator.frames(12);
        }
    }

    private static void waitForMap() throws Exception {
        // Waits at most 300 frames, then fails rather than hanging if the battle never closes.
        for (int i = 0; i < 300 && GameScreen.isVisible; i++) {
            Emulator.frames(1);
        }
        assertFalse(GameScreen.isVisible);
    }

    @Test
    public void step1AnAttackHurtsTheEnemyWhoHitsBackAndTheFirstWinEnds() throws Exception {
        Emulator.fight(60);
        GameData enemy = GameData.units[1][0];
        Emulator.command(new int[0]);
        assertEquals(2, Emulator.phase());
        Emulator.press(Emulator.FIRE);
        assertTrue(enemy.getStat(10) < 60);
        int party = 0;
        // Sums the party's stat 10 before the enemies act, so a drop proves they hit back.
        for (int i = 0; i < 3; i++) {
            party += GameData.getMember(0, i).getStat(10);
        }
        // Lets the other members attack until the turn returns to member 0, with three passes as
        // the bound.
        for (int i = 0; i < 3; i++) {
            Emulator.waitForTurn();
            if (GameScreen.memberIndex == 0) {
                break;
            }
            Emulator.command(new int[0]);
            Emulator.press(Emulator.FIRE);
        }
        Emulator.waitForTurn();
        int after = 0;
        for (int i = 0; i < 3; i++) {
            after += GameData.getMember(0, i).getStat(10);
        }
        assertTrue(after < party);
        // Both enemies are left at 1 HP so the attacks end the fight; this first win must give no
        // money.
        GameData.units[1][0].setStat(10, 1);
        GameData.units[1][1].setStat(10, 1);
        int money = GameData.money;
        attackUntilWon();
        waitForMap();
        assertEquals(money, GameData.money);
    }

    @Test
    public void step2ALaterWinGivesExpGoldAndTheItem() throws Exception {
        int money = GameData.money;
        // Stat 0 counts 1000 times stat 1, so the total still rises if stat 1 falls back when stat
        // 0 goes up.
        int exp = GameData.getMember(0, 0).getStat(1) + GameData.getMember(0, 0).getStat(0) * 1000;
        int potions = GameData.itemCounts[7];
        Emulator.fight(1);
        attackUntilWon();
        assertEquals(7, Emulator.phase());
        // Presses through the result screens, at most 12 times.
        for (int i = 0; i < 12 && GameScreen.isVisible; i++) {
            Emulator.press(Emulator.FIRE);
        }
        waitForMap();
        // This win pays 80 gold and one of item 7 on top of the exp.
        assertEquals(money + 80, GameData.money);
        assertEquals(potions + 1, GameData.itemCounts[7]);
        assertTrue(GameData.getMember(0, 0).getStat(1) + GameData.getMember(0, 0).getStat(0) * 1000 > exp);
    }

    @Test
    public void step3SkillsItemsAndTheBattleShop() throws Exception {
        Emulator.fight(60);
        GameData hero = GameData.getMember(0, 0);
        // LEFT on the wheel opens the skill list (state 15). One DOWN picks the second skill, FIRE
        // goes to targeting (state 6), and the next FIRE casts.
        Emulator.command(new int[] {Emulator.LEFT});
        Emulator.waitState(15, 2000);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Emulator.waitState(6, 2000);
        int mp = hero.getStat(15);
        Emulator.press(Emulator.FIRE);
        // The cast costs 8 MP and takes 30% of the enemy's 60, so 60 - 18 = 42, matching
        // ItemTable's id 15 row of cost 8 and -30.
        assertEquals(mp - 8, hero.getStat(15));
        assertEquals(60 - 60 * 30 / 100, GameData.units[1][0].getStat(10));
        Emulator.waitForTurn();
        GameData healer = GameData.getMember(0, GameScreen.memberIndex);
        // HP is set to 10 first, so the first skill's healing shows as a rise.
        healer.setStat(10, 10);
        Emulator.command(new int[] {Emulator.LEFT});
        Emulator.waitState(15, 2000);
        Emulator.press(Emulator.FIRE);
        Emulator.waitState(6, 2000);
        Emulator.press(Emulator.FIRE);
        assertTrue(healer.getStat(10) > 10);
        Emulator.waitForTurn();
        GameData drinker = GameData.getMember(0, GameScreen.memberIndex);
        drinker.setStat(10, 10);
        int potions = GameData.itemCounts[7];
        // DOWN opens the items; the first entry is item 7, whose count drops by one.
        Emulator.command(new int[] {Emulator.DOWN});
        Emulator.waitState(15, 2000);
        Emulator.press(Emulator.FIRE);
        Emulator.waitState(6, 2000);
        Emulator.press(Emulator.FIRE);
        assertEquals(potions - 1, GameData.itemCounts[7]);
        assertTrue(drinker.getStat(10) > 10);
        Emulator.waitForTurn();
        int money = GameData.money;
        int revives = GameData.itemCounts[9];
        // UP opens the battle shop. The third entry is item 9, bought for 100, and the screen
        // stays in state 15 until RSK leaves it.
        Emulator.command(new int[] {Emulator.UP});
        Emulator.waitState(15, 2000);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        assertEquals(15, GameScreen.currentState);
        assertEquals(revives + 1, GameData.itemCounts[9]);
        assertEquals(money - 100, GameData.money);
        Emulator.press(Emulator.RSK);
        Emulator.waitState(6, 2000);
        GameData.units[1][0].setStat(10, 1);
        GameData.units[1][1].setStat(10, 1);
        attackUntilWon();
        for (int i = 0; i < 12 && GameScreen.isVisible; i++) {
            Emulator.press(Emulator.FIRE);
        }
        waitForMap();
    }

    @Test
    public void step4DefendPassesTheTurnAndFleeingCanFail() throws Exception {
        Emulator.fight(60);
        int first = GameScreen.memberIndex;
        Emulator.command(new int[] {Emulator.DOWN, Emulator.DOWN});
        Emulator.frames(2);
        // Defending passes the turn at once: either another member is up or the phase is 100.
        assertTrue(GameScreen.memberIndex != first || Emulator.phase() == 100);
        // With every roll at 50 fleeing fails, and the screen's first action name must equal the
        // expected text; at 5 the same command ends the battle.
        rolls(50);
        Emulator.waitForTurn();
        Emulator.command(new int[] {Emulator.RIGHT});
        assertEquals("\u9003\u8dd1\u5931\u8d25", ((String[]) Emulator.read(GameScreen.class, null, "actionNames"))[0]);
        rolls(5);
        Emulator.waitForTurn();
        Emulator.command(new int[] {Emulator.RIGHT});
        waitForMap();
    }

    private static void castSkill(int downs) throws Exception {
        Emulator.command(new int[] {Emulator.LEFT});
        Emulator.waitState(15, 2000);
        for (int i = 0; i < downs; i++) {
            Emulator.press(Emulator.DOWN);
        }
        Emulator.press(Emulator.FIRE);
        Emulator.waitState(6, 2000);
        Emulator.press(Emulator.FIRE);
    }

    @Test
    public void step5PoisonAndSleepTakeHoldAndWearOff() throws Exception {
        // With rolls fixed at 0, both states take hold; 200 HP keeps the enemies alive through the
        // ticks.
        rolls(0);
        Emulator.fight(200);
        // The first member defends so that the next two turns cast: the second skill puts enemy 0
        // to sleep and the first poisons enemy 1.
        Emulator.command(new int[] {Emulator.DOWN, Emulator.DOWN});
        Emulator.waitForTurn();
        castSkill(1);
        GameData sleeper = GameData.units[1][0];
        assertTrue(sleeper.stunned);
        Emulator.waitForTurn();
        castSkill(0);
        assertTrue(GameData.units[1][1].poisoned);
        int hp = GameData.units[1][1].getStat(10);
        // Defends round after round, at most 30 times, until both the sleep and status 1 on team 1
        // have ended.
        for (int i = 0; i < 30 && (sleeper.stunned || GameData.hasStatus(1, (byte) 1)); i++) {
            Emulator.command(new int[] {Emulator.DOWN, Emulator.DOWN});
        }
        assertFalse(sleeper.stunned);
        assertFalse(GameData.hasStatus(1, (byte) 1));
        // Poison hits three times, 20, then 18, then 16, 54 HP in all, before wearing off.
        assertEquals(hp - 20 - 18 - 16, GameData.units[1][1].getStat(10));
    }

    @Test
    public void step6ALostBattleAsksToLoadAndNoGoesToTheTitle() throws Exception {
        Emulator.loseBattle();
        assertFalse(GameScreen.isVisible);
        // RSK answers no to the load prompt; state 4, the title by the test's name, must follow.
        Emulator.press(Emulator.RSK);
        Emulator.waitState(4, 2000);
    }
}
