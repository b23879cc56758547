import javax.microedition.lcdui.Image;

/**
 * What every screen of the game draws from: the string table, the fonts, the sprite sheets, the
 * touch layouts, and the tables the story runs on.
 */
public class BaseScreen {
    /** The string table, loaded from /res/texts.txt ("index=text" lines). */
    static String[] texts;
    static TextRenderer[] textRenderers;
    /**
     * Each Effect loads its image when it is built, so every sheet in this array keeps its image
     * in memory.
     */
    static Effect[] sprites;
    /**
     * Touch layouts, 6 shorts an area: header nibbles (see GameCanvas.scaleCoords), x, y, width,
     * height, the key it presses. [0] is the map and menus, [4] the dialogue.
     */
    static short[][] layers = {
            {0x0200, 0, -60, 60, 60, 16390, 0x0200, 60, -60, 60, 60, 16385, 0x0200, 120, -60, 60, 60, 16384,
             0x1200, -120, -60, 60, 60, 16386, 0x1200, -60, -60, 60, 60, 16387, 0x3400, -60, -60, 120, 120, 16388,
             0x0000, 0, 0, 90, 60, 16389, 0x1000, -90, 0, 90, 60, 16390},
            {}, {}, {},
            {0x0000, 0, 0, 32767, 32767, 16388}};
    /** Loading tips; every 'r' and 'g' switches the colour to red or green. */
    static String[] loadingTips = {"\u6309r7\u952eg\u53ef\u4ee5\u67e5\u770b\u4efb\u52a1", "\u6309r#\u952eg\u53ef\u4ee5\u4fee\u70bc\u5929\u773c",
            "\u6218\u6597\u4e2d\u53ef\u4ee5\u4f7f\u7528\u6280\u80fd\u548c\u7269\u54c1"};
    /** [stage][0] = the stage's map. */
    static int[][] stageTable = {{0}, {1}};
    static int mapId;
    /** Stages plus one: Scene.selected below optionCount - 1 is a stage to load. */
    static int optionCount = 3;
    /** Flight from each stage: -1 picks a landing point, else an index into itemIds. */
    static int[] slotIndexes = {-1, 0};
    /** States that a flight with a fixed destination opens: 5 loads the stage again from its start. */
    static int[] itemIds = {5};
    static int choiceOption;
    static Image arrowImage;
    static Image buttonImage;
    static Image bannerImage;
    static boolean pickingTarget;
    static boolean showingTarget;
    static boolean soundEnabled;
    static int memberIndex;
    static int timer;
    static int saveSlot;
    static String[] saveNames = {"null", "null", "null"};
    /**
     * What each person's script does: {kind, argument}. Kinds: 0 dialogue (record), 1 battle
     * (enemy team), 2 shop (shop), 3 task update (task), 4 choice, 5 message, 6 wipe to the
     * person's own place, 7 credits, 8 rain for a while, 9 letterbox, 10 opens flight,
     * 11 the next stage.
     */
    static int[][] scripts = {{0, 0}, {1, 0}, {2, 0}, {3, 0}, {4, 0}, {5, 0}, {6, 0}, {7, 0}, {8, 0}, {9, 0}, {10, 0}, {1, 1}, {11, 0}, {0, 1}, {0, 2}, {0, 3}};
    /** Enemy teams: {name, level, HP, MP, attack, defence, escape rank, exp, gold, item, quantity} per enemy. */
    static int[][][] enemyTeams = {
            {{3, 1, 60, 0, 10, 3, 2, 30, 50, 7, 1}, {4, 1, 40, 0, 8, 2, 2, 20, 30, 0, 0}},
            {{5, 5, 300, 0, 30, 10, 0, 200, 300, 9, 1}}};
}
