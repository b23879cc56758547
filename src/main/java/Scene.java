/*
 * Turns the ASCII stage maps into a tile grid and a list of people, then each frame either walks
 * the player over that grid or, during a battle, draws the two teams instead. update must run
 * before draw, drawOverlay, tileAt or isBlocked, since all of them read the tiles it builds. Each
 * frame, walk undoes a blocked step, records the person ahead in GameData.pendingKey, and on an
 * exit tile sets selected and finished. The state is shared through static fields here and in
 * GameData, GameScreen, Camera, PlayState and Hud.
 */
import java.util.Vector;
import javax.microedition.lcdui.Graphics;

/**
 * The stage being played: its tile map, the people on it and the player walking through it.
 * Maps are rows of tiles, 16 px each: '.' ground, '#' wall, '~' water (10: no landing), 'E' the
 * exit to the next stage. PEOPLE rows are {stage, id, kind, tile x, tile y, script}: kind 0 talks
 * when faced, 1 starts when walked into, 179 is an item to pick up (script = item id).
 */
public final class Scene {
    static boolean finished;
    static int selected = -1;
    /**
     * The next draw consumes this: it closes the dialogue and hands the keys back to the map.
     */
    static boolean exitRequested;
    static Vector people = new Vector();
    /** Frames the rain set off by a script still falls. */
    static int rainFrames;
    static String[][] MAPS = {
            {"##############################",
             "#............................#",
             "#..~~~~......................#",
             "#..~~~~......######..........#",
             "#............#....#..........#",
             "#............#....#.........EE",
             "#............######.........EE",
             "#............................#",
             "#............................#",
             "#.............~~~~...........#",
             "#.............~~~~...........#",
             "#............................#",
             "##############################"},
            {"####################",
             "#..................#",
             "#..................#",
             "#.......####.......#",
             "#..................#",
             "#..................#",
             "#..................#",
             "#..................#",
             "####################"}};
    static int[][] PEOPLE = {
            {0, 100, 0, 4, 4, 0}, {0, 101, 0, 7, 4, 1}, {0, 102, 0, 10, 4, 2}, {0, 103, 0, 4, 9, 3},
            {0, 104, 0, 7, 9, 4}, {0, 105, 0, 10, 9, 5}, {0, 106, 0, 21, 2, 6}, {0, 107, 0, 24, 2, 7},
            {0, 108, 0, 21, 9, 8}, {0, 109, 0, 24, 9, 9}, {0, 110, 0, 27, 9, 10}, {0, 111, 0, 27, 2, 11},
            {0, 112, 179, 16, 11, 8}, {0, 114, 0, 27, 11, 12}, {1, 113, 0, 5, 2, 14},
            {1, 115, 0, 12, 5, 13}, {1, 116, 0, 16, 2, 15}};
    private static int[][] tiles;
    /**
     * The start is tile column 2 and 128, the bottom edge of tile row 7. Positions here are a
     * tile's left and bottom edges, which is why walk tests the tile at posX + 8, posY - 8.
     */
    private static int startX = 2 * 16;
    private static int startY = 8 * 16;

    /** Builds the stage of GameScreen.stageIndex, with the player at the start or where a load left him. */
    public static void update() {
        // The tiles come from GameScreen.mapId, but the people come from rows whose stage is
        // GameScreen.stageIndex, so both must be set before this call.
        String[] map = MAPS[GameScreen.mapId];
        tiles = new int[map.length][map[0].length()];
        for (int y = 0; y < map.length; y++) {
            for (int x = 0; x < map[y].length(); x++) {
                // indexOf gives the first match, so '.' is 0, '#' is 2, '~' is 3 and 'E' is 4;
                // code 1 never comes from a map.
                tiles[y][x] = "..#~E".indexOf(map[y].charAt(x));
            }
        }
        // Cleared first so that people from the previous stage never stay on this one.
        people.removeAllElements();
        for (int i = 0; i < PEOPLE.length; i++) {
            if (PEOPLE[i][0] == GameScreen.stageIndex) {
                // Tile y plus 16 puts posY on the bottom edge of the tile, as for the player; row
                // 4, for example, gives 80.
                GameData person = new GameData(207, PEOPLE[i][1], PEOPLE[i][3] * 16, PEOPLE[i][4] * 16 + 16);
                person.kind = PEOPLE[i][2];
                person.scriptId = PEOPLE[i][5];
                people.addElement(person);
            }
        }
        GameData.player = new GameData(207, 0, startX, startY);
        // Only a load (resetPending set and loadMode -2) restores the saved position from
        // loadedValues[3] and [4]; otherwise the player starts at startX, startY.
        if (GameData.resetPending && GameScreen.loadMode == -2) {
            GameData.player.setPosition(GameData.loadedValues[3], GameData.loadedValues[4]);
        }
        // These resets leave the map ready for input: no leftover target, no exit pending, and the
        // map owning the keys.
        GameData.resetPending = false;
        GameData.pendingKey = null;
        finished = false;
        selected = -1;
        PlayState.active = true;
        Hud.shown = true;
    }

    public static int tileAt(int layer, int tx, int ty) {
        // Anything outside the grid reads as wall (2), so the edges block even where the map draws
        // no wall.
        if (ty < 0 || ty >= tiles.length || tx < 0 || tx >= tiles[0].length) {
            return 2;
        }
        // Water is reported as 10, so callers never see code 3; layer is not read.
        return tiles[ty][tx] == 3 ? 10 : tiles[ty][tx];
    }

    /** Whether the box {left, top, right, bottom} touches a wall, water or a person. */
    public static boolean isBlocked(int[] box) {
        // Samples every 15 px from the top-left corner to one step past each far edge, and the
        // Math.min below pulls those samples back to right - 1 and bottom - 1. For example, box
        // {32, 112, 48, 128} gives x 32, 47, 62, read as 32, 47, 47 (tile column 2), and rows read
        // as 7. Because the step is 15 px, under the 16 px tile, no tile column or row is skipped.
        for (int y = box[1]; y <= box[3] + 15; y += 15) {
            for (int x = box[0]; x <= box[2] + 15; x += 15) {
                int tile = tileAt(0, Math.min(x, box[2] - 1) >> 4, Math.min(y, box[3] - 1) >> 4);
                if (tile == 2 || tile == 10) {
                    return true;
                }
            }
        }
        for (int i = 0; i < people.size(); i++) {
            int[] other = ((GameData) people.elementAt(i)).bounds;
            // The comparisons are strict, so boxes that only share an edge do not collide. The
            // player is not in people, so he never collides with himself.
            if (other[0] < box[2] && box[0] < other[2] && other[1] < box[3] && box[1] < other[3]) {
                return true;
            }
        }
        return false;
    }

    /** Leaving the stage: the next load starts from a clean map. */
    public static void reset() {
        finished = false;
        exitRequested = false;
        people.removeAllElements();
        GameData.pendingKey = null;
    }

    /**
     * Draws the map and the people through the camera, or the battle field while a battle runs.
     * While the map is being played the direction keys walk the player, walls stop him, and the
     * person in front of him becomes GameData.pendingKey.
     */
    public static void draw(Graphics graphics) {
        // Handled at the start of the frame, so that closing a dialogue gives the keys back before
        // walking is checked.
        if (exitRequested) {
            exitRequested = false;
            GameData.dialogOpen = false;
            PlayState.active = true;
            Hud.shown = true;
        }
        // The decrement only runs while rain is falling; the frame it reaches zero ends the
        // dimming.
        if (rainFrames > 0 && --rainFrames == 0) {
            GameScreen.dimBackground = false;
        }
        GameData player = GameData.player;
        // During a battle the map is neither walked nor drawn.
        if (GameScreen.isVisible) {
            drawBattle(graphics);
            return;
        }
        // No walking while a menu or dialogue holds the keys, during a transition, or while
        // wipeOffset is 0 or more. Action 9 walks as in the flight view.
        if (PlayState.active && Hud.shown && !GameScreen.inTransition && GameScreen.wipeOffset < 0) {
            walk(player, player.action == 9);
        }
        // The map size is passed in pixels: columns << 4 by rows << 4.
        Camera.follow(player.posX, player.posY, tiles[0].length << 4, tiles.length << 4);
        drawMap(graphics);
        // People are 14 px squares inset by 1 px: yellow for items, blue for the rest. The player
        // is drawn after them, so he stays on top.
        for (int i = 0; i < people.size(); i++) {
            GameData person = (GameData) people.elementAt(i);
            graphics.setColor(person.kind == 179 ? 0xE0C000 : 0x2040C0);
            graphics.fillRect(person.bounds[0] + 1 - Camera.cameraX, person.bounds[1] + 1 - Camera.cameraY, 14, 14);
        }
        graphics.setColor(0xC02020);
        graphics.fillRect(player.bounds[0] + 1 - Camera.cameraX, player.bounds[1] + 1 - Camera.cameraY, 14, 14);
        drawFlash(graphics);
    }

    /** The flight view: the map from above, the player moving freely over it. */
    public static void drawOverlay(Graphics graphics) {
        // Walks in flying mode, so walls and water never stop the player, and no person or exit is
        // checked.
        walk(GameData.player, true);
        Camera.follow(GameData.player.posX, GameData.player.posY, tiles[0].length << 4, tiles.length << 4);
        drawMap(graphics);
        graphics.setColor(0xFFFFFF);
        graphics.drawRect(GameData.player.bounds[0] - Camera.cameraX - 2, GameData.player.bounds[1] - Camera.cameraY - 2, 16, 16);
        graphics.drawString("C\u952e\u964d\u843d", GameCanvas.centerX, 4, Graphics.TOP | Graphics.HCENTER);
    }

    private static void walk(GameData player, boolean flying) {
        int dx = 0;
        int dy = 0;
        // Takes one direction per frame, in the order up, down, left, right, at 4 px a step.
        if (GameCanvas.isKeyPressed(16384)) {
            dy = -4;
        } else if (GameCanvas.isKeyPressed(16385)) {
            dy = 4;
        } else if (GameCanvas.isKeyPressed(16386)) {
            dx = -4;
        } else if (GameCanvas.isKeyPressed(16387)) {
            dx = 4;
        }
        GameData.lastInput = dx != 0 || dy != 0 ? 1 : 0;
        // With no key down nothing else changes, so pendingKey keeps the person found on the last
        // step.
        if (GameData.lastInput == 0) {
            return;
        }
        // Up and down steps clear facingLeft too.
        player.facingLeft = dx < 0;
        int x = player.posX;
        int y = player.posY;
        player.setPosition(x + dx, y + dy);
        // The step is tried first and undone whole if the new bounds touch a wall, water or a
        // person.
        if (!flying && isBlocked(player.bounds)) {
            player.setPosition(x, y);
        }
        if (flying) {
            // limit keeps values below max, so x stays in 0..width*16 - 16 and y in 16..height*16.
            // On the 30 by 13 first map that is 0..464 and 16..208.
            player.setPosition(MathUtil.limit(player.posX, 0, (tiles[0].length << 4) - 15), MathUtil.limit(player.posY, 16, (tiles.length << 4) + 1));
            return;
        }
        GameData.pendingKey = null;
        for (int i = 0; i < people.size(); i++) {
            GameData person = (GameData) people.elementAt(i);
            // Looks 16 px ahead (dx or dy times 4) and takes any person within 16 px of that point
            // on both axes. If several match, the last one in people wins.
            if (Math.abs(person.posX - (player.posX + dx * 4)) < 16 && Math.abs(person.posY - (player.posY + dy * 4)) < 16) {
                GameData.pendingKey = person;
            }
        }
        // Reads the tile under the player's centre, 8 px right of posX and 8 px above posY;
        // selected becomes the next stage index.
        if (tileAt(0, player.posX + 8 >> 4, player.posY - 8 >> 4) == 4) {
            selected = GameScreen.stageIndex + 1;
            finished = true;
        }
    }

    private static void drawMap(Graphics graphics) {
        // Colours are indexed by tile code 0..4, so code 1 shares the ground colour. The screen is
        // cleared black first, so space outside the map stays black.
        int[] colors = {0x70A050, 0x70A050, 0x505050, 0x3070D0, 0xD0D090};
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        for (int y = 0; y < tiles.length; y++) {
            for (int x = 0; x < tiles[y].length; x++) {
                graphics.setColor(colors[tiles[y][x]]);
                graphics.fillRect((x << 4) - Camera.cameraX, (y << 4) - Camera.cameraY, 16, 16);
            }
        }
    }

    private static void drawBattle(Graphics graphics) {
        // The battle field is drawn in screen space, so the camera is zeroed before unit.paint.
        Camera.cameraX = 0;
        Camera.cameraY = 0;
        graphics.setColor(0x405030);
        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        for (int team = 0; team < 2; team++) {
            for (int i = 0; i < GameData.unitCounts[team]; i++) {
                GameData unit = GameData.units[team][i];
                // Only active units whose stat 10, which the battle tests treat as HP, is above
                // zero are drawn. Each gets a 20 by 30 box centred on posX and rising from posY.
                if (unit.active && unit.getStat(10) > 0) {
                    graphics.setColor(team == 0 ? 0xC02020 : 0x202020);
                    graphics.fillRect(unit.posX - 10, unit.posY - 30, 20, 30);
                    unit.paint(graphics, 0, 0);
                }
            }
        }
        drawFlash(graphics);
    }

    private static void drawFlash(Graphics graphics) {
        if (Camera.flashFrames > 0) {
            Camera.flashFrames--;
            // Fills only on even counts, so the flash blinks: flashFrames 4 gives fills on the
            // second and fourth frames.
            if ((Camera.flashFrames & 1) == 0) {
                graphics.setColor(Camera.flashColor);
                graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            }
        }
    }
}
