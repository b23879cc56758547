/*
 * One new game serves the five steps, run in name order, so each step starts where the last one
 * left off. Positions are in pixels, 16 per tile, and setPosition moves the player to each spot
 * before the step checks walking, what people start, flight or the stage exit.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A new game, the loading screen, walking on the map, what the people on it start, and flight. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MapTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.newGame();
    }

    private static void talkTo(int tx, int ty) throws Exception {
        Emulator.faceFromBelow(tx, ty);
        Emulator.press(Emulator.FIRE);
    }

    @Test
    public void step1NewGameLoadsTheFirstStageWithATip() throws Exception {
        assertEquals(0, GameScreen.stageIndex);
        assertTrue(((String[]) Emulator.read(GameScreen.class, null, "textLines")).length > 0);
        assertNotNull(GameData.player);
        assertEquals(3, GameData.unitCounts[0]);
    }

    @Test
    public void step2WalkingMovesThePlayerAndWallsStopHim() throws Exception {
        GameData.player.setPosition(32, 144);
        Emulator.hold(Emulator.RIGHT, 60);
        assertTrue(GameData.player.posX > 200);
        // The camera keeps the player at centerX, so cameraX is posX minus that offset.
        assertEquals(GameData.player.posX - GameCanvas.centerX, Camera.cameraX);
        GameData.player.setPosition(304, 144);
        Emulator.hold(Emulator.DOWN, 40);
        // The walls stop the player's box at 192 (tile 12) below, and at 16 on the left and at the
        // top.
        assertEquals(12 * 16, GameData.player.bounds[3]);
        GameData.player.setPosition(304, 144);
        Emulator.hold(Emulator.LEFT, 80);
        assertEquals(16, GameData.player.bounds[0]);
        Emulator.hold(Emulator.UP, 80);
        assertEquals(16, GameData.player.bounds[1]);
        // A tap on the right arrow's area walks while the finger is down, and so does a slide from
        // it onto the left arrow's; after the lift the player stands still.
        int[] slideTo = {330, 270};
        for (int i = 0; i < slideTo.length; i++) {
            GameData.player.setPosition(160, 144);
            Emulator.canvas.pointerPressed(330, 330);
            Emulator.frames(2);
            Emulator.canvas.pointerDragged(slideTo[i], 330);
            Emulator.frames(2);
            Emulator.canvas.pointerReleased(slideTo[i], 330);
            Emulator.frames(3);
            int x = GameData.player.posX;
            // The first check shows that the player walked while the finger was down; the second,
            // ten frames on, shows that walking stopped with the lift.
            assertTrue(x != 160);
            Emulator.frames(10);
            assertEquals(x, GameData.player.posX);
        }
    }

    @Test
    public void step3PeopleStartTheirScripts() throws Exception {
        talkTo(4, 4);
        assertTrue(((Boolean) Emulator.read(GameScreen.class, null, "dialogueOpen")).booleanValue());
        // The loop stops at 20 presses, so a dialogue that stays open cannot hang the test.
        for (int i = 0; i < 20 && ((Boolean) Emulator.read(GameScreen.class, null, "dialogueOpen")).booleanValue(); i++) {
            Emulator.press(Emulator.FIRE);
        }
        talkTo(10, 4);
        Emulator.waitState(14, 2000);
        Emulator.press(Emulator.RSK);
        Emulator.waitState(6, 2000);
        // Talking at (4, 9) opens a transition and adds one task; talking at (7, 9) opens one that
        // a single FIRE closes.
        talkTo(4, 9);
        assertTrue(GameScreen.inTransition);
        assertEquals(1, GameData.taskList.size());
        Emulator.press(Emulator.FIRE);
        talkTo(7, 9);
        assertTrue(GameScreen.inTransition);
        Emulator.press(Emulator.FIRE);
        assertFalse(GameScreen.inTransition);
        // Talking at (21, 2) starts a wipe that, after 70 frames, has put the player at x 32 with
        // the camera scroll done.
        talkTo(21, 2);
        assertTrue(GameScreen.wipeOffset >= 0);
        Emulator.frames(70);
        assertEquals(32, GameData.player.posX);
        assertTrue(Camera.scrollDone);
        // Talking at (24, 9) twice shows the letterbox and then hides it; 40 frames let each
        // change play out.
        talkTo(24, 9);
        assertTrue(GameScreen.letterboxShown);
        Emulator.frames(40);
        talkTo(24, 9);
        Emulator.frames(40);
        assertFalse(GameScreen.letterboxShown);
        talkTo(21, 9);
        assertTrue(GameScreen.dimBackground);
        Emulator.frames(110);
        assertFalse(GameScreen.dimBackground);
    }

    @Test
    public void step4FlightOpensWithTheStoryAndLandsOnlyOnGround() throws Exception {
        // Before the person at (27, 9) is spoken to, '*' only opens a transition that FIRE closes;
        // afterwards flightState is 0 and '*' enters flight, state 20.
        GameData.player.setPosition(32, 128);
        Emulator.press('*');
        assertTrue(GameScreen.inTransition);
        Emulator.press(Emulator.FIRE);
        talkTo(27, 9);
        assertEquals(0, GameScreen.flightState);
        Emulator.press(Emulator.FIRE);
        Emulator.press('*');
        Emulator.waitState(20, 2000);
        GameData.player.setPosition(4 * 16, 3 * 16 + 16);
        // Over this spot '*' opens a transition and the state stays 20, so the player does not
        // land; after moving down, the player lands in state 6 on a box that Scene does not block.
        Emulator.press('*');
        assertTrue(GameScreen.inTransition);
        assertEquals(20, GameScreen.currentState);
        Emulator.press(Emulator.FIRE);
        Emulator.hold(Emulator.DOWN, 12);
        Emulator.press('*');
        Emulator.waitState(6, 2000);
        assertFalse(Scene.isBlocked(GameData.player.bounds));
    }

    @Test
    public void step5TheExitLeadsToTheSecondStageWhosePeopleTalk() throws Exception {
        GameData.player.setPosition(26 * 16, 6 * 16 + 16);
        Emulator.hold(Emulator.RIGHT, 12);
        Emulator.waitState(5, 2000);
        Emulator.waitState(6, 5000);
        assertEquals(1, GameScreen.stageIndex);
        assertEquals(1, GameScreen.mapId);
        int x = GameData.player.posX;
        Emulator.hold(Emulator.RIGHT, 4);
        assertTrue(GameData.player.posX > x);
        Emulator.hold(Emulator.UP, 40);
        assertEquals(16, GameData.player.bounds[1]);
        // Each row holds a tile x, a tile y and the recordIndex that talking there must select.
        int[][] people = {{5, 2, 2}, {12, 5, 1}, {16, 2, 3}};
        for (int i = 0; i < people.length; i++) {
            talkTo(people[i][0], people[i][1]);
            assertEquals(people[i][2], ((Integer) Emulator.read(GameScreen.class, null, "recordIndex")).intValue());
            for (int j = 0; j < 20 && ((Boolean) Emulator.read(GameScreen.class, null, "dialogueOpen")).booleanValue(); j++) {
                Emulator.press(Emulator.FIRE);
            }
        }
        int[] pixel = new int[1];
        // Reads one pixel 10 px left of the right edge at centerY from the last painted frame; the
        // mask drops alpha, so only the RGB part must be 0.
        Emulator.screen.getRGB(pixel, 0, 1, GameCanvas.screenWidth - 10, GameCanvas.centerY, 1, 1);
        assertEquals(0, pixel[0] & 0xFFFFFF);
    }
}
