import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import org.microemu.EmulatorContext;
import org.microemu.app.Headless;
import org.microemu.app.ui.DisplayRepaintListener;
import org.microemu.device.DeviceFactory;
import org.microemu.device.MutableImage;
import org.microemu.device.j2se.J2SEDeviceDisplay;

/**
 * Starts the game in MicroEmulator's headless mode, in this JVM (each test class gets a JVM of its
 * own), and plays it through the canvas as a player would: key presses of a few frames, counted
 * as the emulator paints them.
 */
final class Emulator {
    /**
     * Key codes as the canvas receives them: the game keys are negative, while '*', '#' and digits
     * are passed as their characters.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LSK = -6, RSK = -7;
    static GameCanvas canvas;
    /** The frames painted so far, and the screen the last one left. */
    static volatile int painted;
    static MutableImage screen;

    /** Starts the MIDlet on a width x height screen and waits for its canvas. */
    static void launch(final int width, final int height) throws Exception {
        // Headless.main runs on a thread of its own so this one can go on polling for the canvas.
        new Thread() {
            public void run() {
                // With the system class loader the MIDlet's classes are the ones the tests see, so
                // statics such as CMidlet.m and GameScreen.currentState are shared; memory record
                // stores leave every test class without saves.
                Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "--resizableDevice",
                        String.valueOf(width), String.valueOf(height), "CMidlet"});
            }
        }.start();
        // Polls at most 600 times 50 ms, 30 s, and falls through without failing, so a canvas that
        // never came shows up as a null canvas later.
        for (int i = 0; i < 600 && (CMidlet.m == null || read(CMidlet.class, CMidlet.m, "canvas") == null); i++) {
            Thread.sleep(50);
        }
        canvas = (GameCanvas) read(CMidlet.class, CMidlet.m, "canvas");
        // The display's context is private and is read by reflection only to hook the repaint
        // listener below.
        EmulatorContext context = (EmulatorContext) read(J2SEDeviceDisplay.class, DeviceFactory.getDevice().getDeviceDisplay(), "context");
        context.getDisplayComponent().addDisplayRepaintListener(new DisplayRepaintListener() {
            public void repaintInvoked(MutableImage image) {
                screen = image;
                // Only this listener writes painted, on the emulator's thread; it is volatile so
                // the polling in frames() sees each count.
                painted++;
            }
        });
    }

    /** Starts the game and answers the sound question with key answer, holding it until the title shows. */
    static void bootToTitle(int answer) throws Exception {
        launch(360, 360);
        // Nothing is pressed before the stage field reaches 6, so the answer is not taken by an
        // earlier screen.
        while (((Integer) read(GameCanvas.class, canvas, "stage")).intValue() < 6) {
            frames(1);
        }
        // The key stays down through the whole wait for state 4, so whichever frame reads it finds
        // it pressed.
        canvas.keyPressed(answer);
        waitState(4, 20000);
        canvas.keyReleased(answer);
        frames(3);
    }

    /** From the title: 新游戏, then waits for the map of the first stage. */
    static void newGame() throws Exception {
        bootToTitle(RSK);
        press(FIRE);
        waitState(6, 20000);
        frames(2);
    }

    /**
     * Holds a key for n frames, then waits until the canvas has taken the release: a key left
     * unread stays down a frame more.
     */
    static void hold(int key, int n) throws Exception {
        canvas.keyPressed(key);
        frames(n);
        canvas.keyReleased(key);
        frames(3);
    }

    /** Puts the player just below tile (tx, ty), then steps up to face whoever stands there. */
    static void faceFromBelow(int tx, int ty) throws Exception {
        // Puts the player 40 px, two and a half 16 px tiles, below the tile's top edge; three
        // frames of UP close that gap and turn him to face it.
        GameData.player.setPosition(tx * 16, ty * 16 + 40);
        hold(UP, 3);
    }

    static void press(int key) throws Exception {
        hold(key, 2);
    }

    /** Waits until the game has painted n more frames, at most a second each (it paints none once ended). */
    static void frames(int n) throws Exception {
        int target = painted + n;
        // The limit grows with n, so frames(60) waits at most 60 s; it ends quietly on time-out,
        // and callers check the game's state themselves.
        long end = System.currentTimeMillis() + 1000L * n;
        while (painted < target && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
    }

    static void waitState(int state, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (GameScreen.currentState != state && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // Checked again after the loop so a time-out fails with both the state found and the one
        // expected.
        if (GameScreen.currentState != state) {
            throw new AssertionError("state " + GameScreen.currentState + ", not " + state);
        }
    }

    /** A private static field of the game, read as a player would see it on screen. */
    static Object read(Class owner, Object instance, String name) throws Exception {
        // getDeclaredField sees only fields declared on owner itself, so owner must be the
        // declaring class; static fields take a null instance.
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(instance);
    }

    static int phase() throws Exception {
        return ((Integer) read(GameScreen.class, null, "phase")).intValue();
    }

    /** Waits in a battle until the command wheel may be opened, or the battle is over. */
    static void waitForTurn() throws Exception {
        // At most 200 frames, and it stops early once the battle screen is gone.
        for (int i = 0; i < 200 && GameScreen.isVisible && (phase() != 0 || GameScreen.inTransition); i++) {
            frames(1);
        }
    }

    /** Opens the wheel, turns it back to the centre, moves it with the given keys and confirms. */
    static void command(int[] moves) throws Exception {
        waitForTurn();
        press(FIRE);
        assertTrue(GameScreen.inTransition);
        int[] directions = (int[]) read(GameScreen.class, null, "directions");
        int slot = GameData.getMember(0, GameScreen.memberIndex).slot;
        // Indexed by the slot's current direction: the keys that bring the wheel from there back
        // to 0, so 5 takes UP twice and 1 takes RIGHT.
        int[][] toCentre = {{}, {RIGHT}, {UP}, {DOWN}, {LEFT}, {UP, UP}, {DOWN, DOWN}};
        int[] back = toCentre[directions[slot]];
        for (int i = 0; i < back.length; i++) {
            press(back[i]);
        }
        // The array read above is the game's own, so it shows the presses made since, as long as
        // the game keeps that array.
        assertEquals(0, directions[slot]);
        for (int i = 0; i < moves.length; i++) {
            press(moves[i]);
        }
        press(FIRE);
    }


    /** Talks to the fighter at (7, 4); the enemies get hp HP. */
    static void fight(int hp) throws Exception {
        faceFromBelow(7, 4);
        press(FIRE);
        assertTrue(GameScreen.isVisible);
        for (int i = 0; i < GameData.unitCounts[1]; i++) {
            GameData.units[1][i].setStat(10, hp);
            GameData.units[1][i].setStat(11, hp);
        }
    }

    /** The party, down to 1 HP each, defends until the enemies beat it; the game asks to load. */
    static void loseBattle() throws Exception {
        for (int i = 0; i < 3; i++) {
            GameData.getMember(0, i).setStat(10, 1);
        }
        // At most six turns, leaving early once the battle screen closes.
        for (int i = 0; i < 6; i++) {
            waitForTurn();
            if (!GameScreen.isVisible) {
                break;
            }
            command(new int[] {DOWN, DOWN});
        }
        waitState(11, 5000);
    }
}
