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
        Emulator.newGame();
    }

    private static int phase() throws Exception {
        return ((Integer) Emulator.read(GameScreen.class, null, "phase")).intValue();
    }

    /** Makes every roll of the game come out as value. */
    private static void rolls(final int value) throws Exception {
        java.lang.reflect.Field field = GameData.class.getDeclaredField("random");
        field.setAccessible(true);
        field.set(null, new Random() {
            public int nextInt() {
                return value;
            }
        });
    }

    /** Talks to the fighter at (7, 4) and waits for the command wheel's turn; the enemies get hp HP. */
    private static void fight(int hp) throws Exception {
        Emulator.faceFromBelow(7, 4);
        Emulator.press(Emulator.FIRE);
        assertTrue(GameScreen.isVisible);
        for (int i = 0; i < GameData.unitCounts[1]; i++) {
            GameData.units[1][i].setStat(10, hp);
            GameData.units[1][i].setStat(11, hp);
        }
    }

    private static void waitForTurn() throws Exception {
        for (int i = 0; i < 200 && GameScreen.isVisible && (phase() != 0 || GameScreen.inTransition); i++) {
            Emulator.frames(1);
        }
    }

    /** Opens the wheel, moves it with the given keys and confirms. */
    private static void command(int[] moves) throws Exception {
        waitForTurn();
        Emulator.press(Emulator.FIRE);
        assertTrue(GameScreen.inTransition);
        int[] directions = (int[]) Emulator.read(GameScreen.class, null, "directions");
        int slot = GameData.getMember(0, GameScreen.pointerX).slot;
        int[][] toCentre = {{}, {Emulator.RIGHT}, {Emulator.UP}, {Emulator.DOWN}, {Emulator.LEFT}, {Emulator.UP, Emulator.UP}, {Emulator.DOWN, Emulator.DOWN}};
        int[] back = toCentre[directions[slot]];
        for (int i = 0; i < back.length; i++) {
            Emulator.press(back[i]);
        }
        assertEquals(0, directions[slot]);
        for (int i = 0; i < moves.length; i++) {
            Emulator.press(moves[i]);
        }
        Emulator.press(Emulator.FIRE);
    }

    private static void attackUntilWon() throws Exception {
        for (int i = 0; i < 12 && GameScreen.isVisible && phase() < 7; i++) {
            command(new int[0]);
            Emulator.press(Emulator.FIRE);
            Emulator.frames(12);
        }
    }

    private static void waitForMap() throws Exception {
        for (int i = 0; i < 300 && GameScreen.isVisible; i++) {
            Emulator.frames(1);
        }
        assertFalse(GameScreen.isVisible);
    }

    @Test
    public void step1AnAttackHurtsTheEnemyWhoHitsBackAndTheFirstWinEnds() throws Exception {
        fight(60);
        GameData enemy = GameData.units[1][0];
        command(new int[0]);
        assertEquals(2, phase());
        Emulator.press(Emulator.FIRE);
        assertTrue(enemy.getStat(10) < 60);
        int party = 0;
        for (int i = 0; i < 3; i++) {
            party += GameData.getMember(0, i).getStat(10);
        }
        for (int i = 0; i < 3; i++) {
            waitForTurn();
            if (GameScreen.pointerX == 0) {
                break;
            }
            command(new int[0]);
            Emulator.press(Emulator.FIRE);
        }
        waitForTurn();
        int after = 0;
        for (int i = 0; i < 3; i++) {
            after += GameData.getMember(0, i).getStat(10);
        }
        assertTrue(after < party);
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
        int exp = GameData.getMember(0, 0).getStat(1) + GameData.getMember(0, 0).getStat(0) * 1000;
        int potions = GameData.itemCounts[7];
        fight(1);
        attackUntilWon();
        assertEquals(7, phase());
        for (int i = 0; i < 12 && GameScreen.isVisible; i++) {
            Emulator.press(Emulator.FIRE);
        }
        waitForMap();
        assertEquals(money + 80, GameData.money);
        assertEquals(potions + 1, GameData.itemCounts[7]);
        assertTrue(GameData.getMember(0, 0).getStat(1) + GameData.getMember(0, 0).getStat(0) * 1000 > exp);
    }

    @Test
    public void step3SkillsItemsAndTheBattleShop() throws Exception {
        fight(60);
        GameData hero = GameData.getMember(0, 0);
        command(new int[] {Emulator.LEFT});
        Emulator.waitState(15, 2000);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Emulator.waitState(6, 2000);
        int mp = hero.getStat(15);
        Emulator.press(Emulator.FIRE);
        assertEquals(mp - 8, hero.getStat(15));
        assertEquals(60 - 60 * 30 / 100, GameData.units[1][0].getStat(10));
        waitForTurn();
        GameData healer = GameData.getMember(0, GameScreen.pointerX);
        healer.setStat(10, 10);
        command(new int[] {Emulator.LEFT});
        Emulator.waitState(15, 2000);
        Emulator.press(Emulator.FIRE);
        Emulator.waitState(6, 2000);
        Emulator.press(Emulator.FIRE);
        assertTrue(healer.getStat(10) > 10);
        waitForTurn();
        GameData drinker = GameData.getMember(0, GameScreen.pointerX);
        drinker.setStat(10, 10);
        int potions = GameData.itemCounts[7];
        command(new int[] {Emulator.DOWN});
        Emulator.waitState(15, 2000);
        Emulator.press(Emulator.FIRE);
        Emulator.waitState(6, 2000);
        Emulator.press(Emulator.FIRE);
        assertEquals(potions - 1, GameData.itemCounts[7]);
        assertTrue(drinker.getStat(10) > 10);
        waitForTurn();
        int money = GameData.money;
        int revives = GameData.itemCounts[9];
        command(new int[] {Emulator.UP});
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
        fight(60);
        int first = GameScreen.pointerX;
        command(new int[] {Emulator.DOWN, Emulator.DOWN});
        Emulator.frames(2);
        assertTrue(GameScreen.pointerX != first || phase() == 100);
        rolls(50);
        waitForTurn();
        command(new int[] {Emulator.RIGHT});
        assertEquals("\u9003\u8dd1\u5931\u8d25", ((String[]) Emulator.read(GameScreen.class, null, "actionNames"))[0]);
        rolls(5);
        waitForTurn();
        command(new int[] {Emulator.RIGHT});
        waitForMap();
    }

    private static void castSkill(int downs) throws Exception {
        command(new int[] {Emulator.LEFT});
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
        rolls(0);
        fight(200);
        command(new int[] {Emulator.DOWN, Emulator.DOWN});
        waitForTurn();
        castSkill(1);
        GameData sleeper = GameData.units[1][0];
        assertTrue(sleeper.stunned);
        waitForTurn();
        castSkill(0);
        assertTrue(GameData.units[1][1].poisoned);
        int hp = GameData.units[1][1].getStat(10);
        for (int i = 0; i < 30 && (sleeper.stunned || GameData.hasStatus(1, (byte) 1)); i++) {
            command(new int[] {Emulator.DOWN, Emulator.DOWN});
        }
        assertFalse(sleeper.stunned);
        assertFalse(GameData.hasStatus(1, (byte) 1));
        assertEquals(hp - 20 - 18 - 16, GameData.units[1][1].getStat(10));
    }

    @Test
    public void step6ALostBattleAsksToLoadAndNoGoesToTheTitle() throws Exception {
        for (int i = 0; i < 3; i++) {
            GameData.getMember(0, i).setStat(10, 1);
        }
        for (int i = 0; i < 6; i++) {
            waitForTurn();
            if (!GameScreen.isVisible) {
                break;
            }
            command(new int[] {Emulator.DOWN, Emulator.DOWN});
        }
        Emulator.waitState(11, 5000);
        assertFalse(GameScreen.isVisible);
        Emulator.press(Emulator.RSK);
        Emulator.waitState(4, 2000);
    }
}
