/*
 * Runs every game screen as one per-frame state machine. drawState paints the screen for
 * currentState and reads its keys in the same pass, and setState does each state's entry work and
 * then clears pending keys. Static fields carry cursors, popup and battle state from one frame to
 * the next, so a screen drawn this frame sees what the last frame's keys changed. showMenu opens a
 * popup that paintMenu draws and that applyAction and resetFlags close, and paintBattle steps a
 * battle through phase. Items and skills are 13-entry records in ItemTable.itemData, passed either
 * as an id or as the offset id * 13, and init must run before any state is drawn.
 */
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class GameScreen extends BaseScreen {
    /**
     * Each entry names the record store of one save slot and is picked by saveSlot. The save
     * screen, startGame, writeSaveSlots and initMenu all index it by slot, so it must have at
     * least saveNames.length entries.
     */
    public static final String[] SPRITE_KEYS = {"zhxsg_0", "zhxsg_1", "zhxsg_2"};


    /* ── 加载画面提示文字（按行拆分） ── */
    private static String[] textLines;


    /* ── 动画与精灵 ── */
    private static Effect2 focusSprite;

    /**
     * drawPlayerDetail draws this for the first party card that is not highlighted (panelType 0),
     * using the member's roleId as the animation.
     */
    private static Effect2 leftArrowSprite;

    private static Effect2 rightArrowSprite;

    private static Effect2 upArrowSprite;

    /**
     * drawPlayerDetail draws this for the second card that is not highlighted (panelType 1). Its
     * sprite sheet is also stored as itemSprites.
     */
    private static Effect2 bottomPanel;

    /**
     * Drawn for the highlighted member on the party page. It uses animation roleId + 4 of sheet
     * 204, the sheet bottomPanel also uses.
     */
    private static Effect2 infoPanel;

    /**
     * Set only from choosing action 11 on the battle wheel until phase 11 ends or the mall is left
     * without a purchase. Both of those places stop it and set it to null.
     */
    private static Effect2 bossEffect;

    /**
     * The shared interface sheet: panel borders, bars, pointers and arrows all come from its
     * frames. init sets it and setState(4) sets it again from focusSprite, so every panel drawn in
     * this file needs init to have run.
     */
    private static Effect cursorSprite;

    private static Effect itemSprites;

    /**
     * Item icon sheet (177). Each icon is the frame named by field 8 of the item's record.
     */
    static Effect cursorSkin;

    /**
     * The eight portrait sheets, 183 to 190, are loaded together. Dialogue picks one by the low
     * byte of a line's first entry, and the battle panel picks portrait0 to portrait3 by the
     * acting member's roleId.
     */
    private static Effect portrait0;

    private static Effect portrait2;

    private static Effect portrait4;

    private static Effect portrait5;

    /**
     * Title background. It is loaded when state 4 is entered and set to null when loading (state
     * 5) starts, so each return to the title loads it again.
     */
    private static Image backgroundImage;

    /**
     * Loading bar images. Each is loaded on the first entry to state 5 and kept afterwards, so
     * later loads reuse it.
     */
    static Image loadingBarBack;

    static Image loadingBarFront;

    private static int[] panelBounds = new int[4];

    private static int[] spriteMetrics = new int[6];

    /**
     * Help and about texts, entry 0 for state 8 and entry 1 for state 9. setupShopList sets '+' as
     * the list's line break, so each '+' in a text ends a line.
     */
    private static String[] helpTexts = {"\u64cd\u4f5c+\u65b9\u5411\u952e\uff0c\u79fb\u52a8\u89d2\u8272\u3002+\u529f\u80fd\u952e\uff0c\u786e\u5b9a/\u9009\u4e2d/\u5bf9\u8bdd+\u5de6\u8f6f\u952e\uff0c\u4e3b\u83dc\u5355/\u9009\u4e2d+D\u952e\u53ef\u4fee\u70bc\u5929\u773c+A\u952e\u53ef\u67e5\u770b\u4efb\u52a1+C\u952e\u53ef\u5207\u6362\u5fa1\u795e\u517d\u98de\u884c++",
            "\u5173\u4e8e\u4ea7\u54c1++\u5185\u5bb9\u63d0\u4f9b:+(\u793a\u4f8b\u5f00\u53d1\u56e2\u961f)+\u793a\u4f8b\u53d1\u884c\u5546\u4ee3\u7406\u53d1\u884c+\u7535\u8bdd:+000-00000000+email:+service@mail.example++"};

    /**
     * Text box for story dialogue in state 6 and for the prompts of drawTitleDialog. Each of them
     * sets its bounds and text before using it.
     */
    private static Dialog dialogBox;

    /**
     * The scrolling list behind the shop, skill, medicine and help screens. setState(4) creates it
     * anew on every entry, and its lineHeight also sizes popup rows and dialogue bounds, so state
     * 4 must have been entered before any of those run.
     */
    private static EquipmentCell equipmentCell;

    /**
     * Set on entering states 11, 12 and 16, so that drawTitleDialog sets up its text box once on
     * the next frame and only repaints it after that.
     */
    private static boolean dialogPending;

    /**
     * Text under the shop list. buildItemDescription rebuilds it whenever the selection changes,
     * and drawDescription wraps and draws it.
     */
    private static String description;


    /**
     * True while a popup from showMenu is open. Many screens then paint the popup and skip their
     * own key handling so that the keys reach it. resetFlags clears it when the popup is
     * confirmed.
     */
    static boolean inTransition = false;

    private static String promptText;

    /**
     * Row texts of the current popup; itemActions holds each row's action id at the same index.
     * Both arrays have eight slots, so no popup can list more than eight rows.
     */
    private static String[] actionNames = new String[8];

    private static byte[] itemActions = new byte[8];

    /**
     * In shop popups, the itemData offset of the item being bought or sold. On the battle wheel,
     * the index of the acting party member whose wheel position is read.
     */
    private static int menuSubject;

    /**
     * Number of rows in the current popup. paintMenu draws and selects only rows below it.
     */
    private static int itemCount;

    private static int itemOffset;

    /**
     * Copy of the popup rectangle taken from bounds while the popup is painted. bounds itself is
     * also used for dialogue layout.
     */
    private static int[] itemBounds = new int[6];

    /**
     * Highlighted popup row. showMenu copies its width argument here, so choices (0) start on row
     * 0, while messages (-1) show no highlight, take no up or down keys and apply no action.
     */
    static int pageIndex;

    /**
     * Action id chosen in the last popup, or -1 while one is open. Battle phase 1 waits for it,
     * and the battle list screen sets 7 or 8 directly.
     */
    private static int lastAction;

    /**
     * True while a dialogue record is shown. open sets it, and confirming the record's last line
     * in state 6 clears it.
     */
    private static boolean dialogueOpen;

    /**
     * Index into the record tables as getRecord joins them: main records first, then side records,
     * then extra records.
     */
    private static int recordIndex;

    /**
     * Start of the current line inside the record. Lines are five entries long, so it moves in
     * steps of 5, and the last line starts at length - 5.
     */
    private static int recordLine;

    /**
     * Whether the speaker portrait is drawn at the left edge without mirroring. It is true when
     * bit 0x400 of the line's first entry is clear.
     */
    private static boolean facingLeft;

    /**
     * True while a battle is shown over the map. setFlag sets it and shows or hides the HUD with
     * it.
     */
    static boolean isVisible;

    /**
     * Party slot whose experience reward was shown last. The reward step moves it forward with
     * GameData.tryMove.
     */
    private static int rewardSlot;


    // Battle phase state machine
    private static int phase;

    /**
     * itemData offset (id * 13) of the chosen skill or item, or 0 for a plain attack. Phases 7 and
     * 8 use it as a frame counter instead.
     */
    static int selectedOffset;

    /**
     * Whether the chosen action aims at side 1, the enemies, rather than side 0, the party.
     */
    static boolean targetsEnemies;

    /**
     * Slot of the current target on its side. In phase 7 it counts reward steps instead.
     */
    private static int targetSlot;

    private static GameData targetUnit;

    /**
     * Stage being played, a row of stageTable whose first entry is the map id. Loading and the
     * save name both read it.
     */
    static int stageIndex;

    /**
     * How startGame got its data: -3 for a new game, -2 for loading a slot, -1 for fresh data
     * after a reset.
     */
    static int loadMode;

    /**
     * Progress read by state 5. drawState adds one every frame and advanceLoading adds the rest.
     */
    private static int loadingProgress;

    /**
     * State to return to when the help, about or mall screen closes. Those states store
     * currentState here on entry.
     */
    private static int returnState;

    /**
     * Enemy slot that acts in phases 100, 5 and 6.
     */
    private static int enemyIndex;

    /**
     * Which list states 14 and 15 show through drawShop: 0 the shop stock, 1 the bag for selling,
     * 2 the member's skills, 3 medicines, 4 the battle shop stock.
     */
    private static int listMode;

    /**
     * Open tab of the in-game menu, 0 to 5, which paintPage draws. The tab keys wrap it, and the
     * number keys 7 and # open tabs 4 and 1 from the map.
     */
    private static int menuIndex;

    /**
     * When true, the next list rebuild selects row 0 (or the member's saved skill row).
     * applyAction clears it, so after buying or selling the cursor stays where it was.
     */
    private static boolean resetSelection;

    private static boolean actionDone;

    /**
     * The game starts in state 23, the startup logos and the sound question.
     */
    static int currentState = 23;

    /**
     * Title entry on show. The title shows one entry at a time, and both key pairs step it.
     */
    private static int mainMenuIndex;

    /**
     * The seven title entries, indexed by mainMenuIndex. Entry 3 is drawn with the sound on or off
     * word appended, and entry 2 is drawn as arrowImage instead of text.
     */
    private static String[] mainMenuLabels = {"\u65b0\u6e38\u620f", "\u7ee7\u7eed\u6e38\u620f", "\u66f4\u591a\u6e38\u620f",
            "\u58f0\u97f3", "\u5e2e\u52a9", "\u5173\u4e8e", "\u9000\u51fa"};

    public static boolean isDebug = false;

    /**
     * While true, state 6 draws scrolling credits instead of the map. Script kind 7 sets it, and
     * confirming or skipping the credits clears it.
     */
    static boolean inSkipPrompt = false;

    /** Whether the cinematic letterbox (script kind 9) is shown on the map. */
    static boolean letterboxShown = false;

    /**
     * The letterbox in state 6: a frame count, a scroll speed, a bar height and a per-frame step.
     */
    static int letterboxFrames = 0;

    static int letterboxSpeed = 1;

    static int letterboxHeight = 0;

    static int letterboxStep = 2;

    /**
     * Makes the first map frame after a new game a plain black screen. drawState clears it after
     * that frame.
     */
    private static boolean isFirstRun = true;

    /**
     * Optional image over the top of the credits. While it is set, a black band as tall as the
     * image plus 20 px hides the lines that scroll beneath it.
     */
    public static Image logoImage;

    public static String[] creditLines;

    /**
     * Y of the first credit line. It drops 2 px per frame until it reaches the stop point that
     * creditPhase chooses.
     */
    public static int creditOffset;

    /**
     * Where the credits stop. Phase 0 stops with the last line at the bottom. When all lines fit,
     * phase 1 stops with the first line at y 25 and phase 2 stops centred. Taller lists stop with
     * the last line at the bottom in every phase.
     */
    public static int creditPhase = 0;

    /**
     * While set, states 6 and 20 draw screenBuffer, filled with dimColor, over the whole screen.
     */
    public static boolean captureBackground = false;

    /**
     * Integer.MIN_VALUE is 0x80000000, so drawRGB with alpha processing on draws black at about
     * half opacity.
     */
    private static int dimColor = Integer.MIN_VALUE;

    /**
     * Turns a drop's length into its slant: a drop of length 10 ends (10 << 10) / 1774 = 5 px to
     * the left of its start.
     */
    private static int scaleDivisor = 1774;

    /**
     * Each drop holds x, y, length and fall speed. The array is set to null whenever the rain
     * stops, and drawRain builds it again.
     */
    private static short[][] rainDrops = new short[100][4];

    /**
     * Set by script kind 8. State 6 then dims the map with screenBuffer and draws rain on top, and
     * clears the flag when the scene finishes.
     */
    static boolean dimBackground = false;

    /**
     * Three petal images cut from one sheet. They are made together with the position arrays on
     * the first draw.
     */
    private Image[] birdImages;

    private Image birdSheet;

    /**
     * Positions of birdRows petals for each of the birdCount images; petal [i][j] uses image i, so
     * birdCount must not exceed the three images.
     */
    private int[][] birdX;

    private int[][] birdY;

    private int birdCount = 3;

    private int birdRows = 2;

    private Random birdRandom;

    private int birdDrift;

    /**
     * Full-screen ARGB overlay shared by captureBackground and dimBackground. It is filled only
     * when allocated, so while both flags stay set it keeps the colour of the branch that
     * allocated it. It is dropped once neither flag needs it.
     */
    static int[] screenBuffer;

    /**
     * Labels of the six menu tabs. drawTabs places tab i at x 5 + 39 * i, and menuIndex picks the
     * paintPage page with the same index.
     */
    private static String[] tabNames = {"\u89d2\u8272", "\u5929\u773c", "\u88c5\u5907", "\u7269\u54c1", "\u4efb\u52a1",
            "\u7cfb\u7edf"};

    private static boolean mapDirty = false;

    /**
     * Labels of the two hero detail tabs. currentTab counts from 1, so label currentTab - 1 is the
     * highlighted one.
     */
    private static String[] equipTabNames = {"\u88c5\u5907", "\u6280\u80fd"};

    /**
     * Equipment type row, 0 to 4, that the equipment grid cursor is in. categoryCursors keeps one
     * position per type.
     */
    private int selectedCategory = 0;

    private int[] categoryCursors = new int[5];

    /**
     * Item id under the equipment grid cursor. It is set while the grid is drawn, so the popup and
     * the equip step know which item was chosen.
     */
    private int cursorSlot;

    /**
     * While set, the equipment grid ignores its own keys and the popup picks the member who gets
     * the item.
     */
    private boolean detailOpen = false;

    private int selectedItemIndex;

    /**
     * Popup flag of the bag page; it works like detailOpen does for equipment.
     */
    private boolean infoOpen = false;

    /**
     * Rows of the options page. The save screen also shows entry optionCursor as its title, which
     * is why optionCursor 0 means save and 1 means load there.
     */
    private static String[] menuLabels = {"\u4fdd\u5b58\u6e38\u620f", "\u8bfb\u53d6\u6e38\u620f", "\u58f0\u97f3",
            "\u56de\u4e3b\u83dc\u5355"};

    /**
     * Cursor on the options page. Entering state 19 keeps it, so it tells the save screen whether
     * to save or to load.
     */
    private static int optionCursor;

    /**
     * arrowFrames, dirDx and dirDy are parallel arrays of four directions, each step moving 64 units.
     * They must stay the same length and order.
     */
    private static int[] arrowFrames = {41, 44, 43, 42};

    private static int[] dirDx = {0, 64, 0, -64};

    private static int[] dirDy = {-64, 0, 64, 0};

    private static int frameCounter = 0;

    /**
     * Ten (dx, dy) pairs around the upgrade icon, one per level dot. The upgrade screen reads the
     * pairs for levels 0 to level - 1, plus one more for the next dot, so levels may not pass 10.
     */
    private static int[] pathOffsets = {0, -35, 19, -28, 32, -11, 32, 11, 20, 27, 0, 33, -20, 27, -32, 11, -32, -11, -19, -27};

    /**
     * Two labels per stat: the view name at 2 * stat and its effect text at 2 * stat + 1.
     */
    private static String[] viewModeLabels = {"\u5185\u89c6", "\u6dfb\u52a0\u4eba\u7269\u9632\u5fa1\u529b", "\u9065\u89c6",
            "\u6dfb\u52a0\u4eba\u7269\u66b4\u51fb\u529b", "\u900f\u89c6", "\u6dfb\u52a0\u4eba\u7269\u653b\u51fb\u529b",
            "\u5fae\u89c6", "\u6dfb\u52a0\u4eba\u7269\u66b4\u51fb\u7387"};

    private static int addChoice;

    private static String[] statLabels = {"\u9632\u5fa1\u529b", "\u66b4\u51fb\u529b", "\u653b\u51fb\u529b",
            "\u66b4\u51fb\u7387"};

    /**
     * Percent each level of a stat adds. Four levels of stat 2 add 4 * 5 = 20%.
     */
    static int[] statGainPercent = {3, 3, 5, 1};

    private static GameData activeDialog = null;

    /**
     * Party member highlighted on the party page. The up and down keys wrap it over the party.
     */
    private static int heroIndex;

    private static boolean isOpen = false;


    /**
     * Points needed to finish each level of a stat, indexed by the current level. Its eleven
     * entries cover levels 0 to 10. Level 3 needs 14 points.
     */
    private static int[]     levelThresholds          = {5, 9, 12, 14, 25, 30, 35, 40, 45, 50, 50};

    private static int itemsPerPage = 10;

    /**
     * True while one slot's equipment list is open in the hero detail view.
     */
    private static boolean equipListOpen;

    /**
     * True while the skill tab's popup chooses which member a healing skill targets.
     */
    private static boolean targetSelectOpen;

    /**
     * First visible row of the hero's equipment or skill list. listCursor is the row inside the
     * view, so the selected entry is listTopIndex + listCursor.
     */
    private static int listTopIndex;

    private static int listCursor;

    /**
     * Member chosen as the target in the skill popup.
     */
    private int targetIndex;

    /**
     * Member drawn highlighted on the party list. It is set while that list is painted, so the
     * detail view shows whoever was highlighted when the view was opened.
     */
    private GameData selectedHero = null;

    /**
     * True while the cursor is inside the bag grid rather than on the tab bar.
     */
    private static boolean browsingItems = false;

    /**
     * True while the cursor is inside the equipment grid rather than on the tab bar.
     */
    private static boolean browsing = false;

    /**
     * True while the party page shows one hero's equipment and skill tabs instead of the party
     * list.
     */
    private static boolean heroDetailOpen = false;

    /**
     * Open tab of the hero detail view: 1 for equipment, 2 for skills.
     */
    private static int currentTab = 1;

    /**
     * True while the tab bar has focus. Tabs change only then, and each grid or sub-screen sets it
     * back to true when it is left.
     */
    private static boolean isFirstOpen = true;

    /**
     * The six mall items. An entry's index is what Billing.purchase and applyPurchase receive, so
     * the order must match the cases of applyPurchase.
     */
    private String[] purchaseLabels = {"\u8d2d\u4e70\u91d1\u94b1", "\u8d2d\u4e70\u7b49\u7ea7\u5361",
            "\u53cc\u500d\u7ecf\u9a8c\u5361", "\u89e3\u9664\u7b49\u7ea7\u4e0a\u9650", "\u8d2d\u4e70\u98de\u884c",
            "\u8d2d\u4e70\u6253\u6298\u5361"};

    /**
     * Multiplies battle experience. Mall item 2 sets it to 2.
     */
    public static int expMultiplier = 1;

    /**
     * Stays -1 until flight opens, then becomes 0. The star key reads it, record 3 of a save slot
     * stores it, and clearSlot restores it.
     */
    public static byte flightState = -1;

    /**
     * While set, prices are charged at 8/10 through (price << 3) / 10, so a price of 250 costs
     * 2000 / 10 = 200.
     */
    public static boolean discountEnabled = false;

    /**
     * Display order of the mall rows, as indexes into purchaseLabels. Opening the menu from the
     * map resets it to 0..n-1.
     */
    private static int[] mallOrder = {0, 1, 2, 3, 4, 5};
    private static int mallCursor;
    private static boolean mallBought;

    private Image logoPartA = null;

    private Image bottomIcon = null;

    private Image gameLogo;

    private Image portraitImage;

    /**
     * The single music player. Each new track first closes the previous one through stopSound.
     */
    private static Player bgmPlayer;

    private Image backgroundImage2 = null;

    private Image[] iconImages;

    /**
     * Default delay in ms between rows of the startup animation.
     */
    private static int rowHeight = 40;

    /**
     * X of the three columns of the startup animation inside its 176-px-wide box.
     */
    private int[] columnOffsets = {35, 88, 140};

    /**
     * Y offsets that layoutGrid copies. Entry 6 is the y of columns shown at rest.
     */
    private int[] yOffsets = {16, 14, 5, 1, -3, -2, 2};

    /**
     * Marker values in the second entry of a type-5 column: 18 draws logoPartA, 15 draws
     * iconImages[5], -2 draws bottomIcon, and 0 draws nothing.
     */
    private int[] iconTypes;

    /**
     * Rows of the startup animation. Each row holds three (image, y) pairs, one per column, where
     * -1 marks an empty column and 5 a marker column, and the delay in ms at index 6.
     */
    private int[][] layoutGrid;

   // Animated transition layout grid
    private int startupStep;

    /**
     * Row of layoutGrid on show. paintLayout reads it, and state 23 moves it on after each row's
     * delay.
     */
    private static int layoutIndex = 0;

           // Current layout step index for animated transition
    private int blinkTimer;

    private static int lastColor = 0;


    /* ── 商店/菜单标题 ── */
    private static String[] shopMenuLabels = new String[] {"买入", "卖出", "技能", "使用", "战斗商店", "帮助", "关于"};

    /**
     * Popup row labels. The first entry of each actionTable pair indexes this array.
     */
    private static String[] actionLabels = {"\u8d2d\u4e70", "\u5356\u51fa", "\u4f7f\u7528", "\u6280\u80fd", "\u53d6\u6d88",
            "\u653b\u51fb", "\u9003\u8dd1", "\u9632\u5fa1"};

    // pairs of (label index, action id) for each menu type
    private static short[][] actionTable={

        {0,4,4,0},
        {1,5,4,0},
        {5,6,3,7,2,8,0,12,6,10,7,9,0,11}
    };

    /**
     * Makes the level-cap reward open the mall only once per run; later caps just add their row.
     */
    private static boolean hintShown = true;

    /**
     * Battle wheel position for each party slot. It is kept between turns, so a member's wheel
     * reopens on its last choice. Positions 0 to 6 index itemActions.
     */
    private static int[] directions = new int[4];

    private static int[] equipSlots = new int[4];

    /**
     * True while a skill is being aimed. Phase 2 then scrolls the skill's description across a bar
     * at the top.
     */
    private static boolean skillTargeting = false;

    /**
     * Sine for each whole degree, scaled by 1024, filled in by the constructor.
     */
    private static short[] angleTable;

    /**
     * isFast blocks action 11 and makes a lost battle end through finishBattle. A victory or
     * action 11 clears it and sets isSlow.
     */
    static boolean isFast = false;

    static boolean isSlow = false;

    /**
     * Counts frames of the pause after a failed escape. After eight frames the next member acts.
     */
    private static int spawnCount = 0;

    private static int endPage = 0;

    private static boolean battleStarted = false;

    private static int lowHpTick;

    /**
     * Counts frames of phase 11. The effect ends on the frame after the count passes 9.
     */
    private static int endFrames = 0;

    /**
     * Decides how the next won battle ends. While true, the battle ends through finishBattle
     * without rewards and the flag turns false; after that, initBattle shows rewards. A new game
     * sets it and a load clears it.
     */
    private static boolean firstRound = true;


    // Vertical offsets of the status counters, indexed by the unit's slot
    private static int[] widths = {0, 18, 18, 24, 24, 18, 30, 16, 0};

    /**
     * Row 0 holds the prefixes describeStats writes before the first four stat fields.
     */
    private static String[][] labelTable = {{"[ ", "] ", "{ ", "} "}, {"\u6b66\u5668", "\u76d4\u7532", "\u5750\u9a91"}};

    /**
     * Progress of the scroll wipe in px, or -1 when no wipe runs. While it is not negative, state
     * 6 clears the keys every frame.
     */
    static int wipeOffset = -1;


    /** Scroll step per frame of the sliding transition */
    private static int transitionStep;


    /**
     * Instance initialisers run before this body, so yOffsets, iconTypes and rowHeight are already
     * set when layoutGrid copies their values.
     */
    public GameScreen() {
        this.iconTypes = new int[]{18, 15, -2, 0};
        this.layoutGrid = new int[][]{{2, this.yOffsets[6], 0, this.yOffsets[6], 1, this.yOffsets[6], 500}, {2, this.yOffsets[2], 0, this.yOffsets[2], 1, this.yOffsets[2], rowHeight}, {2, this.yOffsets[1], 0, this.yOffsets[1], 1, this.yOffsets[1], rowHeight}, {2, this.yOffsets[0], 0, this.yOffsets[0], 1, this.yOffsets[0], rowHeight, 2}, {-1, this.iconTypes[0], -1, this.iconTypes[0], -1, this.iconTypes[0], rowHeight}, {-1, this.iconTypes[0], 5, this.iconTypes[0], -1, this.iconTypes[0], rowHeight}, {-1, this.iconTypes[0], 5, this.iconTypes[1], -1, this.iconTypes[0], rowHeight}, {-1, this.iconTypes[0], 5, this.iconTypes[2], -1, this.iconTypes[0], rowHeight}, {-1, this.iconTypes[0], 5, this.iconTypes[3], -1, this.iconTypes[0], rowHeight}, {-1, this.iconTypes[0], 5, this.iconTypes[0], -1, this.iconTypes[0], rowHeight}, {-1, this.iconTypes[0], 5, this.iconTypes[1], 5, this.iconTypes[0], rowHeight, 1}, {-1, this.iconTypes[0], 5, this.iconTypes[2], 5, this.iconTypes[1], rowHeight}, {5, this.iconTypes[0], 5, this.iconTypes[3], 5, this.iconTypes[2], rowHeight}, {5, this.iconTypes[1], 5, this.iconTypes[0], 5, this.iconTypes[3], rowHeight}, {5, this.iconTypes[2], 5, this.iconTypes[1], 5, this.iconTypes[0], rowHeight}, {5, this.iconTypes[3], 5, this.iconTypes[2], 5, this.iconTypes[1], rowHeight}, {5, this.iconTypes[0], 5, this.iconTypes[3], 5, this.iconTypes[2], rowHeight}, {5, this.iconTypes[1], 5, this.iconTypes[0], 5, this.iconTypes[3], rowHeight}, {5, this.iconTypes[2], 2, this.yOffsets[0], 5, this.iconTypes[0], rowHeight}, {5, this.iconTypes[3], 2, this.yOffsets[1], 5, this.iconTypes[1], rowHeight}, {5, this.iconTypes[0], 2, this.yOffsets[2], 5, this.iconTypes[2], rowHeight}, {5, this.iconTypes[1], 2, this.yOffsets[3], 5, this.iconTypes[3], rowHeight}, {5, this.iconTypes[2], 2, this.yOffsets[4], 5, this.iconTypes[0], rowHeight}, {5, this.iconTypes[3], 2, this.yOffsets[5], 5, this.iconTypes[1], rowHeight}, {3, this.yOffsets[0], 2, this.yOffsets[6], 5, this.iconTypes[2], rowHeight}, {3, this.yOffsets[1], 2, this.yOffsets[6], 5, this.iconTypes[3], rowHeight}, {3, this.yOffsets[2], 2, this.yOffsets[6], 5, this.iconTypes[0], rowHeight}, {3, this.yOffsets[3], 2, this.yOffsets[6], 5, this.iconTypes[1], rowHeight}, {3, this.yOffsets[4], 2, this.yOffsets[6], 5, this.iconTypes[2], rowHeight}, {3, this.yOffsets[5], 2, this.yOffsets[6], 5, this.iconTypes[3], rowHeight}, {4, this.yOffsets[0], 2, this.yOffsets[6], 3, this.yOffsets[6], rowHeight}, {4, this.yOffsets[1], 2, this.yOffsets[6], 3, this.yOffsets[6], rowHeight}, {4, this.yOffsets[2], 2, this.yOffsets[6], 3, this.yOffsets[6], rowHeight}, {4, this.yOffsets[6], 2, this.yOffsets[6], 3, this.yOffsets[6], 1000}};
        this.startupStep = 0;
        this.blinkTimer = 0;
        // 每度一项的正弦表，放大 1024 倍
        angleTable = new short[360];
        // Built with a rotation recurrence. Sine and cosine are kept scaled by 1024 * 57, and each
        // step moves each by 1/57 of the other, which turns about one degree; sine / 57 is what is
        // stored. Step 1 stores 1024 / 57 = 17.
        int cosine = 1024 * 57;
        int sine = 0;
        for (int i = 0; i < 360; i++) {
            int value = sine / 57;
            angleTable[i] = (short) value;
            cosine -= value;
            sine += cosine / 57;
        }
        // Rounding drifts over the sweep, so the entries for 180 and 270 degrees are set to their
        // exact values.
        angleTable[180] = 0;
        angleTable[270] = -1024;
    }


    /**
     * 绘制下雨效果。
     */
    private static void drawRain(Graphics graphics) {
        int roll;
        if ((roll = MathUtil.randomRange(0, 100)) > 97 && roll < 4) {
            graphics.setColor(13104378);
            graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        }

        // Drops are made lazily because the array is set to null whenever rain stops. Their x
        // starts up to 50 px past the right edge because drops drift left as they fall.
        if (rainDrops == null) {
            rainDrops = new short[100][4];

            for (int i = 0; i < rainDrops.length; i++) {
                rainDrops[i][0] = (short) MathUtil.randomRange(20, GameCanvas.screenWidth + 50);
                rainDrops[i][1] = (short) MathUtil.randomRange(0, GameCanvas.screenHeight);
                rainDrops[i][2] = (short) MathUtil.randomRange(1, 10);
                rainDrops[i][3] = (short) MathUtil.randomRange(1, 8);
            }
        }

        // A drop that has passed the bottom or the left edge restarts 10 px above the top with a
        // new length and speed. Each frame it falls by its speed and moves 3 px left.
        for (int i = 0; i < rainDrops.length; i++) {
            if (rainDrops[i][1] > GameCanvas.screenHeight || rainDrops[i][0] < 0) {
                rainDrops[i][0] = (short) MathUtil.randomRange(20, GameCanvas.screenWidth + 50);
                rainDrops[i][1] = -10;
                rainDrops[i][2] = (short) MathUtil.randomRange(1, 15);
                rainDrops[i][3] = (short) MathUtil.randomRange(3, 10);
            }

            rainDrops[i][1] += rainDrops[i][3];
            rainDrops[i][0] -= 3;
            graphics.setColor(16777215);
            // Drawn as a line from the drop down to its length below, slanted left by the scaled
            // length.
            graphics.drawLine(rainDrops[i][0], rainDrops[i][1],
                    rainDrops[i][0] - (rainDrops[i][2] << 10) / scaleDivisor,
                    rainDrops[i][1] + rainDrops[i][2]);
        }
    }


    /**
     * 绘制飘落的花瓣。
     */
    private void drawBirds(Graphics graphics) {
        // Loaded on the first call. If loading fails, birdImages stays null and nothing is drawn.
        if (this.birdSheet == null) {
            this.birdSheet = GameCanvas.loadImage("/res/huaban.png");
        }

        if (this.birdImages == null && this.birdSheet != null) {
            this.birdImages = new Image[3];
            this.birdImages[0] = Image.createImage(this.birdSheet, 0, 0, 11, 6, 0);
            this.birdImages[1] = Image.createImage(this.birdSheet, 14, 0, 3, 5, 0);
            this.birdImages[2] = Image.createImage(this.birdSheet, 0, 7, 14, 7, 0);
            this.birdX = new int[this.birdCount][this.birdRows];
            this.birdY = new int[this.birdCount][this.birdRows];
            this.birdRandom = new Random();

            for (int i = 0; i < this.birdCount; i++) {
                for (int j = 0; j < this.birdRows; j++) {
                    // Petals start in the right half. nextInt may be negative, so nextInt() %
                    // centerY + centerY spreads y over almost the whole screen height.
                    this.birdX[i][j] = GameData.nextRandom(GameCanvas.centerX) + GameCanvas.centerX;
                    this.birdY[i][j] = this.birdRandom.nextInt() % GameCanvas.centerY + GameCanvas.centerY;
                }
            }
        }

        if (this.birdImages != null) {
            // One drift for the whole frame. nextInt() % 2 is -1, 0 or 1, so every petal moves 2,
            // 1 or 0 px left while falling 1 px.
            this.birdDrift = this.birdRandom.nextInt() % 2;

            for (int i = 0; i < this.birdCount; i++) {
                for (int j = 0; j < this.birdRows; j++) {
                    graphics.drawImage(this.birdImages[i], this.birdX[i][j], this.birdY[i][j], Graphics.TOP | Graphics.LEFT);
                    this.birdX[i][j] += -1 + this.birdDrift;
                    this.birdY[i][j]++;
                    // A petal that leaves the screen sideways or vertically restarts in the right
                    // half at a y in the upper half.
                    if (this.birdX[i][j] < 0 || this.birdX[i][j] > GameCanvas.screenWidth) {
                        this.birdY[i][j] = GameData.nextRandom(GameCanvas.centerY);
                        this.birdX[i][j] = GameData.nextRandom(GameCanvas.centerX) + GameCanvas.centerX;
                    }

                    if (this.birdY[i][j] < 0 || this.birdY[i][j] >= GameCanvas.screenHeight) {
                        this.birdY[i][j] = GameData.nextRandom(GameCanvas.centerY);
                        this.birdX[i][j] = GameData.nextRandom(GameCanvas.centerX) + GameCanvas.centerX;
                    }
                }
            }
        }
    }


    /**
     * 以指定颜色从左上角起填充 width×height 区域。
     */
    private static void drawFilledRect(Graphics graphics, int x, int y, int width, int height, int color) {
        graphics.setColor(color);
        graphics.fillRect(0, 0, width, height);
    }


    /**
     * 绘制带边框的面板，可选在右侧绘制标记。
     */
    private static void drawFramePanel(Graphics graphics, int x, int y, int width, int height, boolean withBadge) {
        // Entries 2 and 3 of frame 30's data serve as the tile width and height for every edge and
        // for the inset of the filled interior.
        int[] rect = new int[6];
        cursorSprite.getFrameData(rect, 30);
        graphics.setColor(16246985);
        graphics.fillRect(x + rect[2], y + rect[3], width - 2 * rect[2], height - (rect[3] << 1));

        // The edge tile count rounds up, so the last tile may overhang: an inner width of 100 with
        // 8-px tiles takes 13 tiles.
        int midCount = (width - 2 * rect[2]) % rect[2] == 0 ? (width - 2 * rect[2]) / rect[2] : (width - 2 * rect[2]) / rect[2] + 1;
        for (int i = 0; i < midCount; i++) {
            cursorSprite.drawFrame(graphics, 37, x + rect[2] + i * rect[2], y + rect[2] + 1, false);
            cursorSprite.drawFrame(graphics, 36, x + rect[2] + i * rect[2], y + height, false);
        }

        int sideCount = (height - (rect[3] << 1)) % rect[3] == 0 ? (height - (rect[3] << 1)) / rect[3] : (height - (rect[3] << 1)) / rect[3] + 1;
        for (int i = 0; i < sideCount; i++) {
            cursorSprite.drawFrame(graphics, 34, x, y + (rect[3] << 1) + rect[3] * i, false);
            cursorSprite.drawFrame(graphics, 35, x + width - rect[2], y + (rect[3] << 1) + rect[3] * i, false);
        }

        // The corner frames 30 to 33 are drawn after the edges, over their ends.
        cursorSprite.drawFrame(graphics, 30, x, y + rect[3], false);
        cursorSprite.drawFrame(graphics, 32, x + width - rect[2], y + rect[3], false);
        cursorSprite.drawFrame(graphics, 31, x, y + height, false);
        cursorSprite.drawFrame(graphics, 33, x + width - rect[2], y + height, false);

        if (withBadge) {
            // The corner width must be saved here because the next getFrameData call overwrites
            // rect.
            int capW = rect[2];
            cursorSprite.getFrameData(rect, 2);
            cursorSprite.drawFrame(graphics, 2, GameCanvas.screenWidth - capW, y + rect[3] + 9, false);
        }
    }


    /**
     * 绘制主界面背景：底色、顶部栏与主面板。
     */
    private static void drawMainScreen(Graphics graphics) {
        // The background first, then a 25-px top bar and the main panel, which stops 18 px above
        // the bottom for the gold bar and the buttons.
        drawFilledRect(graphics, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 3410434);
        drawFramePanel(graphics, 0, 0, GameCanvas.screenWidth, 25, false); // 顶部栏
        drawFramePanel(graphics, 0, 25, GameCanvas.screenWidth, GameCanvas.screenHeight - 25 - 18, true); // 主面板，带标记
    }


    /**
     * 绘制顶部栏选项卡
     */
    private static void drawTabs(Graphics graphics) {
        for (int i = 0; i < 6; i++) {
            // The tab at menuIndex is drawn with textRenderers[4], and every other tab with
            // textRenderers[5].
            if (i == menuIndex) {
                textRenderers[4].drawString(tabNames[i], graphics, 5 + i * 39, textRenderers[0].getHeight() + 5, Graphics.TOP | Graphics.LEFT);
            } else {
                textRenderers[5].drawString(tabNames[i], graphics, 5 + i * 39, textRenderers[0].getHeight() + 5, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    private Image[] images;

    private int selectedSlot;

    private static Effect portrait7;


    /**
     * Draws one party member's card at y: an animation chosen by useInfoPanel or panelType, the
     * name, then level, HP, MP and experience bars, and the crit, attack and defence totals at the
     * right.
     */
    private static void drawPlayerDetail(Graphics graphics, int x, int y, boolean useInfoPanel, GameData unit, int panelType) {
        if (useInfoPanel) {
            infoPanel.setAnimation(unit.roleId + 4, 1039);
            infoPanel.setPosition(34, y + 50, false);
            infoPanel.paint(graphics, 0, 0);
        } else if (panelType == 0) {
            leftArrowSprite.setAnimation(unit.roleId, 1039);
            leftArrowSprite.setPosition(34, y + 50, false);
            leftArrowSprite.paint(graphics, 0, 0);
        } else if (panelType == 1) {
            bottomPanel.setAnimation(unit.roleId, 1039);
            bottomPanel.setPosition(34, y + 50, false);
            bottomPanel.paint(graphics, 0, 0);
        }
        // Stat 8 is the member's name as an index into texts.
        textRenderers[0].drawString(texts[unit.getStat(8)], graphics, 33, y + 55 + textRenderers[0].getHeight(), Graphics.TOP | Graphics.HCENTER);
        graphics.setColor(14794359);
        graphics.fillRect(56, y + 10 + textRenderers[0].getHeight() - 8, 161, 8);
        textRenderers[0].drawString(new StringBuffer().append("等级").append(unit.getStat(0)).append("级").toString(), graphics, 58, y + 10 + textRenderers[0].getHeight(), Graphics.TOP | Graphics.LEFT);
        textRenderers[1].drawString(new StringBuffer().append("").append(unit.getStat(0)).toString(), graphics, 86, y + 12 + textRenderers[1].getHeight(), Graphics.TOP | Graphics.LEFT);
        graphics.fillRect(56, y + 6 + 18 + textRenderers[0].getHeight() - 8, 161, 8);
        textRenderers[0].drawString("体力", graphics, 58, y + 6 + 18 + textRenderers[0].getHeight(), Graphics.TOP | Graphics.LEFT);
        textRenderers[1].drawString(new StringBuffer().append(unit.getStat(10)).append("/").append(unit.getStat(11)).toString(), graphics, 86, y + 8 + 18 + textRenderers[1].getHeight(), Graphics.TOP | Graphics.LEFT);
        // Each bar has 62 one-pixel segments filled in proportion: 30 HP of 120 fills 62 * 30 /
        // 120 = 15 segments.
        for (int barIndex = 0; barIndex < 62; barIndex++) {
            if (barIndex < 62 * unit.getStat(10) / unit.getStat(11)) {
                cursorSprite.drawFrame(graphics, 23, 86 + barIndex * 1, y + 8 + 18 + textRenderers[1].getHeight() + 3, false);
            }
        }
        graphics.fillRect(56, y + 2 + 36 + textRenderers[0].getHeight() - 8, 161, 8);
        textRenderers[0].drawString("真气", graphics, 58, y + 2 + 36 + textRenderers[0].getHeight(), Graphics.TOP | Graphics.LEFT);
        textRenderers[1].drawString(new StringBuffer().append(unit.getStat(15)).append("/").append(unit.getStat(16)).toString(), graphics, 86, y + 4 + 36 + textRenderers[1].getHeight(), Graphics.TOP | Graphics.LEFT);
        for (int barIndex = 0; barIndex < 62; barIndex++) {
            if (barIndex < 62 * unit.getStat(15) / unit.getStat(16)) {
                cursorSprite.drawFrame(graphics, 24, 86 + barIndex * 1, y + 4 + 36 + textRenderers[1].getHeight() + 3, false);
            }
        }
        graphics.fillRect(56, y - 2 + 54 + textRenderers[0].getHeight() - 8, 161, 8);
        textRenderers[0].drawString("经验", graphics, 58, y - 2 + 54 + textRenderers[0].getHeight(), Graphics.TOP | Graphics.LEFT);
        // The next level's experience is expTable[level], or 0 once the level is past the end of
        // the table.
        textRenderers[1].drawString(new StringBuffer().append(unit.getStat(1)).append("/").append(unit.getStat(0) >= ItemTable.expTable.length ? 0 : ItemTable.expTable[unit.getStat(0)]).toString(), graphics, 86, y + 54 + textRenderers[1].getHeight(), Graphics.TOP | Graphics.LEFT);
        for (int barIndex = 0; barIndex < 62; barIndex++) {
            // At a level at or past the end of expTable there is no next level, and the bar stays
            // empty.
            if (unit.getStat(0) < ItemTable.expTable.length && barIndex < 62 * unit.getStat(1) / ItemTable.expTable[unit.getStat(0)]) {
                cursorSprite.drawFrame(graphics, 25, 86 + barIndex * 1, y + 54 + textRenderers[1].getHeight() + 3, false);
            }
        }
        graphics.fillRect(5, y + 90, GameCanvas.screenWidth - 10, 2);
        textRenderers[0].drawString("暴击", graphics, 154, y + 10 + textRenderers[0].getHeight(), Graphics.TOP | Graphics.LEFT);
        // The crit total is field 11 of the items in equipment stats 2, 4 and 6, plus
        // bonusStats[3].
        textRenderers[1].drawString(new StringBuffer().append("").append(ItemTable.itemData[unit.getStat(2) * 13 + 11] + ItemTable.itemData[unit.getStat(4) * 13 + 11] + ItemTable.itemData[unit.getStat(6) * 13 + 11] + unit.bonusStats[3]).toString(), graphics, 189, y + 13 + textRenderers[1].getHeight(), Graphics.TOP | Graphics.LEFT);

        textRenderers[0].drawString("攻击", graphics, 154, y + 24 + textRenderers[0].getHeight(), Graphics.TOP | Graphics.LEFT);
        textRenderers[1].drawString(new StringBuffer().append("").append(unit.getStat(20)).toString(), graphics, 189, y + 27 + textRenderers[1].getHeight(), Graphics.TOP | Graphics.LEFT);

        textRenderers[0].drawString("防御", graphics, 154, y + 38 + textRenderers[0].getHeight(), Graphics.TOP | Graphics.LEFT);
        textRenderers[1].drawString(new StringBuffer().append("").append(unit.getStat(25)).toString(), graphics, 189, y + 41 + textRenderers[1].getHeight(), Graphics.TOP | Graphics.LEFT);
        drawGoldBar(graphics);
    }


    private static void drawGoldBar(Graphics graphics) {
        cursorSprite.drawFrame(graphics, 5, 80, GameCanvas.screenHeight - 10, false);
        textRenderers[1].drawString(new StringBuffer().append("").append(GameData.money).toString(), graphics, 100, GameCanvas.screenHeight - 11, Graphics.TOP | Graphics.LEFT);
    }


    private static void drawTwoButtons(Graphics graphics, String leftLabel, String rightLabel, int width, int height) {
        int[] sizes = new int[6];
        cursorSprite.getFrameData(sizes, 3);
        // left is the x of a box of this width centred on screen, and top is the bottom edge of a
        // box of this height centred on screen. At full screen size these are 0 and screenHeight,
        // so the buttons sit in the bottom corners.
        int left = GameCanvas.screenWidth - width >> 1;
        int top = GameCanvas.screenHeight - (GameCanvas.screenHeight - height >> 1);
        int right = left + width;
        // A null or empty label leaves that button out; the credits use this to show one button
        // only.
        if (leftLabel != null && !"".equals(leftLabel)) {
            cursorSprite.drawFrame(graphics, 3, left, top, false);
            textRenderers[5].drawString(leftLabel, graphics, left + 2, top - 4, Graphics.TOP | Graphics.LEFT);
        }
        if (rightLabel != null && !"".equals(rightLabel)) {
            cursorSprite.drawFrame(graphics, 4, right - sizes[2], top, false);
            textRenderers[5].drawString(rightLabel, graphics, right - 2, top - 4, Graphics.TOP | Graphics.RIGHT);
        }
    }


    /**
     * Counts bag items from id 1 up whose type is an equipment tier, 0 to 4. The menu refuses to
     * enter the equipment grid when it is 0.
     */
    private int countEquippableItems() {
        int count = 0;
        for (int id = 1; id < GameData.itemCounts.length; id++) {
            if (GameData.itemCounts[id] > 0 && getQualityTier(id) != -1) {
                count++;
            }
        }
        return count;
    }


    /**
     * Paints the equipment tab and handles its keys in the same call: a 12 x 7 grid of 17 x 18 px
     * cells, a description of the item under the cursor, and, while detailOpen, a popup that
     * compares that item with what each member wears and equips it on confirm.
     */
    private void drawEquipScreen(Graphics graphics) {
        drawTabs(graphics);
        for (int slot = 0; slot < 84; slot++) {
            graphics.setColor(12679230);
            graphics.fillRect(27 + slot % 12 * 17, 35 + slot / 12 * 18, 16, 16);
            graphics.setColor(14794102);
            graphics.fillRect(28 + slot % 12 * 17, 36 + slot / 12 * 18, 14, 14);
        }
        textRenderers[0].drawString("武", graphics, 10, 37 + textRenderers[0].getHeight(), Graphics.TOP | Graphics.LEFT);
        textRenderers[0].drawString("防", graphics, 10, 73 + textRenderers[0].getHeight(), Graphics.TOP | Graphics.LEFT);
        textRenderers[0].drawString("饰", graphics, 10, 109 + textRenderers[0].getHeight(), Graphics.TOP | Graphics.LEFT);
        textRenderers[0].drawString("帽", graphics, 10, 127 + textRenderers[0].getHeight(), Graphics.TOP | Graphics.LEFT);
        textRenderers[0].drawString("鞋", graphics, 10, 145 + textRenderers[0].getHeight(), Graphics.TOP | Graphics.LEFT);
        // Item ids grouped by equipment type; index 24 of each row holds the row's count
        int[][] slotsByType = new int[5][25];
        // Ids are sorted by type in bag order. Entry 24 of each row is its count, so a type can
        // hold at most 24 ids.
        for (int itemId = 1; itemId < GameData.itemCounts.length; itemId++) {
            if (GameData.itemCounts[itemId] > 0) {
                if (getQualityTier(itemId) == 0) {
                    slotsByType[0][slotsByType[0][24]++] = itemId;
                    continue;
                }
                if (getQualityTier(itemId) == 1) {
                    slotsByType[1][slotsByType[1][24]++] = itemId;
                    continue;
                }
                if (getQualityTier(itemId) == 2) {
                    slotsByType[2][slotsByType[2][24]++] = itemId;
                    continue;
                }
                if (getQualityTier(itemId) == 3) {
                    slotsByType[3][slotsByType[3][24]++] = itemId;
                    continue;
                }
                if (getQualityTier(itemId) == 4) {
                    slotsByType[4][slotsByType[4][24]++] = itemId;
                }
            }
        }
        // When the current type has no items, the cursor moves on by one type per frame and wraps
        // to 0 past type 4.
        if (selectedCategory <= 4 && slotsByType[selectedCategory][24] == 0) {
            selectedCategory++;
        }
        if (selectedCategory > 4) {
            selectedCategory = 0;
        }

        for (int type = 0; type < slotsByType.length; type++) {
            for (int index = 0; index < slotsByType[type][24]; index++) {
                if (selectedCategory == type && browsing) {
                    graphics.setColor(16711680);
                    // The first row of a type is type <= 2 ? 2 * type : 2 * type - (type - 2), so
                    // types 0, 1 and 2 start at rows 0, 2 and 4 with two rows of twelve each, and
                    // types 3 and 4 get rows 5 and 6.
                    graphics.drawRect(26 + this.categoryCursors[type] % 12 * 17, 34 + (type <= 2 ? type << 1 : (type << 1) - (type - 2)) * 18 + this.categoryCursors[type] / 12 * 18, 17, 17);
                    graphics.setColor(0);
                    graphics.drawString(texts[ItemTable.itemData[slotsByType[type][this.categoryCursors[type]] * 13 + 4]], 12, 166, Graphics.TOP | Graphics.LEFT);
                    String text = "";
                    switch (type) {
                        case 0:
                            text = new StringBuffer().append(text).append("攻击:+").append(ItemTable.itemData[slotsByType[type][this.categoryCursors[type]] * 13 + 2]).append(",暴击:+").append(ItemTable.itemData[slotsByType[type][this.categoryCursors[type]] * 13 + 11]).append(",暴击率:+").append(ItemTable.itemData[slotsByType[type][this.categoryCursors[type]] * 13 + 10]).toString();
                            break;
                        case 1:
                        case 3:
                            text = new StringBuffer().append(text).append("防御:+").append(ItemTable.itemData[slotsByType[type][this.categoryCursors[type]] * 13 + 3]).toString();
                            break;
                        case 2:
                        case 4:
                            text = new StringBuffer().append(text).append("攻击:+").append(ItemTable.itemData[slotsByType[type][this.categoryCursors[type]] * 13 + 2]).append(",防御:+").append(ItemTable.itemData[slotsByType[type][this.categoryCursors[type]] * 13 + 3]).append(",暴击:+").append(ItemTable.itemData[slotsByType[type][this.categoryCursors[type]] * 13 + 11]).append(",暴击率:+").append(ItemTable.itemData[slotsByType[type][this.categoryCursors[type]] * 13 + 10]).toString();
                    }
                    String info = new StringBuffer().append(text).append(",").append(texts[ItemTable.itemData[slotsByType[type][this.categoryCursors[type]] * 13 + 5]]).toString();
                    String[] lines = wrapText(new StringBuffer().append(info).append(",所需等级:").append(ItemTable.itemData[slotsByType[type][this.categoryCursors[type]] * 13 + 12]).toString(), GameCanvas.screenWidth - 20, GameCanvas.font);
                    for (int line = 0; line < lines.length; line++) {
                        graphics.drawString(lines[line], 12, 166 + 16 * (line + 1), Graphics.TOP | Graphics.LEFT);
                    }
                    // The highlighted item id is kept so that the popup below and the equip step
                    // can use it.
                    cursorSlot = slotsByType[type][this.categoryCursors[type]];
                }
                cursorSkin.drawFrame(graphics, ItemTable.itemData[slotsByType[type][index] * 13 + 8], 29 + 17 * (index % 12), 37 + (type <= 2 ? type << 1 : (type << 1) - (type - 2)) * 18 + index / 12 * 18, false);
                textRenderers[1].drawString(new StringBuffer().append(GameData.itemCounts[slotsByType[type][index]]).append("").toString(), graphics, 41 + 17 * (index % 12), 49 + (type <= 2 ? type << 1 : (type << 1) - (type - 2)) * 18 + index / 12 * 18, Graphics.TOP | Graphics.RIGHT);
            }
        }
        graphics.setColor(14794102);
        graphics.fillRect(5, 164, GameCanvas.screenWidth - 10, 2);
        if (detailOpen) {
            int panelX = GameCanvas.centerX - 85;
            int panelY = GameCanvas.centerY - 90;
            drawFilledRect(graphics, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 4737321);
            drawFramePanel(graphics, panelX, panelY, 170, 180, false);
            drawTwoButtons(graphics, "确定", "返回", 170, 180);
            for (int slot = 0; slot < GameData.unitCounts[0]; slot++) {
                GameData hero;
                if ((hero = GameData.getMember(0, slot)) != null) {
                    int atkCmp = 0;
                    int defCmp = 0;
                    int atkDiff = 0;
                    int defDiff = 0;
                    short statType;
                    // For each member, attack (field 2) and defence (field 3) of the chosen item
                    // are compared with the item in the stat slot for the item's type (type t sits
                    // in stat t + 2). A cmp of 1 means the new item is better and 2 worse; diff is
                    // the size of the gap.
                    switch (statType = ItemTable.itemData[cursorSlot * 13 + 6]) {
                        case 0: {
                            int equippedId = hero.getStat(2);
                            short baseAtk = ItemTable.itemData[equippedId * 13 + 2];
                            int equipped = cursorSlot;
                            short newAtk;
                            if ((newAtk = ItemTable.itemData[equipped * 13 + 2]) > baseAtk) {
                                atkCmp = 1;
                                atkDiff = newAtk - baseAtk;
                            } else if (newAtk < baseAtk) {
                                atkCmp = 2;
                                atkDiff = baseAtk - newAtk;
                            }
                            short baseDef = ItemTable.itemData[equippedId * 13 + 3];
                            short newDef;
                            if ((newDef = ItemTable.itemData[cursorSlot * 13 + 3]) > baseDef) {
                                defCmp = 1;
                                defDiff = newDef - baseDef;
                            } else if (newDef < baseDef) {
                                defCmp = 2;
                                defDiff = baseDef - newDef;
                            }
                            break;
                        }

                        case 1:
                        case 3: {
                            int equippedId;
                            if (statType == 1) {
                                equippedId = hero.getStat(3);
                            } else {
                                equippedId = hero.getStat(5);
                            }
                            short baseAtk = ItemTable.itemData[equippedId * 13 + 2];
                            int equipped = cursorSlot;
                            short newAtk;
                            if ((newAtk = ItemTable.itemData[equipped * 13 + 2]) > baseAtk) {
                                atkCmp = 1;
                                atkDiff = newAtk - baseAtk;
                            } else if (newAtk < baseAtk) {
                                atkCmp = 2;
                                atkDiff = baseAtk - newAtk;
                            }
                            short baseDef = ItemTable.itemData[equippedId * 13 + 3];
                            short newDef;
                            if ((newDef = ItemTable.itemData[cursorSlot * 13 + 3]) > baseDef) {
                                defCmp = 1;
                                defDiff = newDef - baseDef;
                            } else if (newDef < baseDef) {
                                defCmp = 2;
                                defDiff = baseDef - newDef;
                            }
                            break;
                        }

                        case 2:
                        case 4: {
                            int equippedId;
                            if (statType == 2) {
                                equippedId = hero.getStat(4);
                            } else {
                                equippedId = hero.getStat(6);
                            }
                            short baseAtk = ItemTable.itemData[equippedId * 13 + 2];
                            int equipped = cursorSlot;
                            short newAtk;
                            if ((newAtk = ItemTable.itemData[equipped * 13 + 2]) > baseAtk) {
                                atkCmp = 1;
                                atkDiff = newAtk - baseAtk;
                            } else if (newAtk < baseAtk) {
                                atkCmp = 2;
                                atkDiff = baseAtk - newAtk;
                            }
                            short baseDef = ItemTable.itemData[equippedId * 13 + 3];
                            short newDef;
                            if ((newDef = ItemTable.itemData[cursorSlot * 13 + 3]) > baseDef) {
                                defCmp = 1;
                                defDiff = newDef - baseDef;
                            } else if (newDef < baseDef) {
                                defCmp = 2;
                                defDiff = baseDef - newDef;
                            }
                            break;
                        }

                        default:
                            break;
                    }
                    if (slot == selectedSlot) {
                        cursorSprite.drawFrame(graphics, 26, panelX + 10, panelY + 72 + slot * 26, false);
                        // Arrows and gaps are drawn only on the highlighted member's row, and only
                        // if that member's role may wear the item.
                        if (canEquip(GameData.getMember(0, selectedSlot).roleId, ItemTable.itemData[cursorSlot * 13 + 9])) {
                            graphics.setColor(0);
                            if (atkCmp == 1) {
                                cursorSprite.drawFrame(graphics, 19, panelX + 93, panelY + 72 + slot * 26, false);
                                if (atkDiff > 0) {
                                    graphics.drawString(new StringBuffer().append("").append(atkDiff).toString(), panelX + 103, panelY + 58 + slot * 26, Graphics.TOP | Graphics.LEFT);
                                }
                            }
                            if (atkCmp == 2) {
                                cursorSprite.drawFrame(graphics, 18, panelX + 93, panelY + 72 + slot * 26, false);
                                if (atkDiff > 0) {
                                    graphics.drawString(new StringBuffer().append("").append(atkDiff).toString(), panelX + 103, panelY + 58 + slot * 26, Graphics.TOP | Graphics.LEFT);
                                }
                            }
                            if (defCmp == 1) {
                                cursorSprite.drawFrame(graphics, 19, panelX + 119, panelY + 72 + slot * 26, false);
                                if (defDiff > 0) {
                                    graphics.drawString(new StringBuffer().append("").append(defDiff).toString(), panelX + 129, panelY + 58 + slot * 26, Graphics.TOP | Graphics.LEFT);
                                }
                            }
                            if (defCmp == 2) {
                                cursorSprite.drawFrame(graphics, 18, panelX + 119, panelY + 72 + slot * 26, false);
                                if (defDiff > 0) {
                                    graphics.drawString(new StringBuffer().append("").append(defDiff).toString(), panelX + 129, panelY + 58 + slot * 26, Graphics.TOP | Graphics.LEFT);
                                }
                            }
                        }
                    }
                    textRenderers[0].drawString(texts[hero.getStat(8)], graphics, panelX + 24, panelY + 72 + slot * 26, 0);
                }
            }
            for (int row = 0; row < 3; row++) {
                graphics.setColor(12152111);
                graphics.drawLine(panelX + 24, panelY + 73 + row * 26, panelX + 170 - 24, panelY + 73 + row * 26);
            }
            textRenderers[0].drawString("给谁使用:", graphics, panelX + 24, panelY + 32, 0);
            if (GameCanvas.consumeKey(16388) || GameCanvas.consumeKey(16389) || GameCanvas.consumeKey(Canvas.KEY_NUM5)) {
                short statType;
                switch (statType = ItemTable.itemData[cursorSlot * 13 + 6]) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        GameData hero;
                        // Equipping clears the slot and returns the old item to the bag, refreshes
                        // stats, then puts in the new item, takes it from the bag and refreshes
                        // again. The role and level checks come first and return without changing
                        // anything.
                        int equippedId = (hero = GameData.getMember(0, selectedSlot)).getStat(statType + 2);
                        if (!canEquip(hero.roleId, ItemTable.itemData[cursorSlot * 13 + 9])) {
                            showMessage("请选择此人对应的装备");
                            return;
                        } else if (hero.getStat(0) < ItemTable.itemData[cursorSlot * 13 + 12]) {
                            showMessage("等级不够,无法装备");
                            return;
                        } else {
                            GameData.getMember(0, selectedSlot).setStat(statType + 2, 0);
                            GameData.addItem(equippedId, 1);
                            GameData.getMember(0, selectedSlot).refreshStats(true);
                            GameData.getMember(0, selectedSlot).setStat(statType + 2, cursorSlot);
                            GameData.addItem(cursorSlot, -1);
                            GameData.getMember(0, selectedSlot).refreshStats(true);
                            // Once the bag has lost the item, the type's cursor steps back by one
                            // (not below 0) if the item ran out or the cursor equals the count
                            // taken at the start of this frame.
                            if (GameData.itemCounts[cursorSlot] <= 0 || this.categoryCursors[selectedCategory] == slotsByType[selectedCategory][24]) {
                                this.categoryCursors[selectedCategory]--;
                                if (this.categoryCursors[selectedCategory] < 0) {
                                    this.categoryCursors[selectedCategory] = 0;
                                }
                            }
                            detailOpen = false;
                            break;
                        }

                    default:
                        break;
                }
            }
            if (GameCanvas.consumeKey(16384)) {
                selectedSlot--;
                if (selectedSlot < 0) {
                    selectedSlot = GameData.unitCounts[0] - 1;
                }
            }
            if (GameCanvas.consumeKey(16385)) {
                selectedSlot++;
                if (selectedSlot > GameData.unitCounts[0] - 1) {
                    selectedSlot = 0;
                }
            }
            if (GameCanvas.consumeKey(16390)) {
                detailOpen = false;
            }
        }
        if (browsing && !detailOpen) {
            if (GameCanvas.consumeKey(16385)) {
                selectedCategory++;
                // Down moves to the next type that holds items, wrapping to 0 past type 4. Every
                // type's cursor goes back to 0 because the rows differ in length.
                while (selectedCategory <= 4 && slotsByType[selectedCategory][24] == 0) {
                    selectedCategory++;
                }
                if (selectedCategory > 4) {
                    selectedCategory = 0;
                }
                // Every category's cursor goes back to 0.
                this.categoryCursors[4] = this.categoryCursors[3] = this.categoryCursors[2] = this.categoryCursors[1] = this.categoryCursors[0] = 0;
            }
            if (GameCanvas.consumeKey(16384)) {
                selectedCategory--;
                while (selectedCategory >= 0 && slotsByType[selectedCategory][24] == 0) {
                    selectedCategory--;
                }
                // Up past the first type that holds items hands focus back to the tab bar.
                if (selectedCategory < 0) {
                    selectedCategory = 0;
                    browsing = false;
                    isFirstOpen = true;
                }
                this.categoryCursors[4] = this.categoryCursors[3] = this.categoryCursors[2] = this.categoryCursors[1] = this.categoryCursors[0] = 0;
            }
            if (GameCanvas.consumeKey(16386)) {
                this.categoryCursors[selectedCategory]--;
                if (this.categoryCursors[selectedCategory] < 0) {
                    this.categoryCursors[selectedCategory] = slotsByType[selectedCategory][24] - 1;
                }
            }
            if (GameCanvas.consumeKey(16387)) {
                this.categoryCursors[selectedCategory]++;
                if (this.categoryCursors[selectedCategory] >= slotsByType[selectedCategory][24]) {
                    this.categoryCursors[selectedCategory] = 0;
                }
            }
            if (GameCanvas.consumeKey(16390)) {
                browsing = false;
                isFirstOpen = true;
                this.categoryCursors[4] = this.categoryCursors[3] = this.categoryCursors[2] = this.categoryCursors[1] = this.categoryCursors[0] = 0;
                selectedCategory = 0;
            }
            if ((GameCanvas.consumeKey(16389) || GameCanvas.consumeKey(16388)) && slotsByType[selectedCategory][24] > 0) {
                detailOpen = true;
                selectedSlot = 0;
            }
        }
        if (!detailOpen) {
            drawGoldBar(graphics);
        }
    }

    private static boolean inMainMenu = false;

    private static int taskTop;

    private static int cursorRow;

    static {
        inMainMenu = false;
        menuLabels = new String[]{"\u4fdd\u5b58\u6e38\u620f", "\u8bfb\u53d6\u6e38\u620f", "\u58f0\u97f3", "\u56de\u4e3b\u83dc\u5355"};
        browsingItems = false;
        isFirstOpen = true;
    }


    // Each item occupies 13 entries in the item table; entry 6 is the item type.
    private static boolean isUsableItem(int itemIndex) {
        if (ItemTable.itemData[6 + (itemIndex * 13)] == 7 || ItemTable.itemData[6 + (itemIndex * 13)] == 6 || ItemTable.itemData[6 + (itemIndex * 13)] == 5) {
            return true;
        }
        return false;
    }


    /**
     * Counts bag items from id 1 up of the usable types. drawItemMenu sizes its id list with it
     * and also clamps its cursor with it.
     */
    private int countUsableItems() {
        int count = 0;
        for (int index = 1; index < GameData.itemCounts.length; index++) {
            if (GameData.itemCounts[index] > 0 && isUsableItem(index)) {
                count++;
            }
        }
        return count;
    }


    private int itemCursor;


    /**
     * Paints the bag tab and handles its keys in the same call: a 13 x 3 grid of usable items
     * (types 5, 6 and 7), a description of the item under the cursor, and a popup that picks which
     * member uses a medicine.
     */
    private void drawItemMenu(Graphics graphics) {
        drawTabs(graphics);
        for (int i = 0; i < 39; i++) {
            graphics.setColor(12679230);
            graphics.fillRect(10 + ((i % 13) * 17), 35 + ((i / 13) * 21), 16, 16);
            graphics.setColor(14794102);
            graphics.fillRect(11 + ((i % 13) * 17), 36 + ((i / 13) * 21), 14, 14);
        }
        // The ids are collected in the same order as countUsableItems counts them, so itemCursor
        // means the same entry in both.
        int[] filteredItemIndices = new int[countUsableItems()];
        int filteredCount = 0;
        for (int index = 1; index < GameData.itemCounts.length; index++) {
            if (GameData.itemCounts[index] > 0 && isUsableItem(index)) {
                filteredItemIndices[filteredCount++] = index;
            }
        }
        for (int j = 0; j < filteredItemIndices.length; j++) {
            if (j == itemCursor && browsingItems) {
                graphics.setColor(16711680);
                graphics.drawRect(9 + (itemCursor % 13 * 17), 35 - 1 + (itemCursor / 13 * 21), 17, 17);
                graphics.setColor(0);
                graphics.drawString(texts[ItemTable.itemData[4 + (filteredItemIndices[itemCursor] * 13)]], 12, 108, Graphics.TOP | Graphics.LEFT);
                String text = "";
                String detail;
                // Medicines (type 5) show their price and either the status they cure (field 10)
                // or the HP and MP percentages they restore (fields 0 and 1). Other types show
                // their text from field 5.
                if (ItemTable.itemData[6 + (filteredItemIndices[itemCursor] * 13)] == 5) {
                    short effectType;
                    if ((effectType = ItemTable.itemData[10 + (filteredItemIndices[itemCursor] * 13)]) != 0) {
                        if (effectType == 1) {
                            text = new StringBuffer().append(text).append(" \u89e3\u9664\u4eba\u7269\u6b7b\u4ea1\u72b6\u6001").toString();
                        } else if (effectType == 2) {
                            text = new StringBuffer().append(text).append(" \u89e3\u9664\u4eba\u7269\u4e2d\u6bd2\u72b6\u6001").toString();
                        } else if (effectType == 3) {
                            text = new StringBuffer().append(text).append(" \u89e3\u9664\u4eba\u7269\u660f\u7761\u72b6\u6001").toString();
                        }
                    } else {
                        if (ItemTable.itemData[0 + (filteredItemIndices[itemCursor] * 13)] > 0)
                            text = new StringBuffer().append(text).append(" \u6062\u590d\u8840\u6c14").append(ItemTable.itemData[0 + (filteredItemIndices[itemCursor] * 13)]).append("%").toString();

                        if (ItemTable.itemData[1 + (filteredItemIndices[itemCursor] * 13)] > 0)
                            text = new StringBuffer().append(text).append(" \u6062\u590d\u771f\u6c14").append(ItemTable.itemData[1 + (filteredItemIndices[itemCursor] * 13)]).append("%").toString();
                    }
                    detail = new StringBuffer().append("\u4ef7\u683c:").append(ItemTable.itemData[7 + (filteredItemIndices[itemCursor] * 13)]).append(text).toString();
                } else {
                    detail = new StringBuffer().append(text).append(texts[ItemTable.itemData[5 + (filteredItemIndices[itemCursor] * 13)]]).toString();
                }
                String[] lines = wrapText(detail, GameCanvas.screenWidth - 24, GameCanvas.font);
                for (int line = 0; line < lines.length; line++)
                    graphics.drawString(lines[line], 12, 108 + GameCanvas.font.getHeight() * (line + 1), Graphics.TOP | Graphics.LEFT);
            }
            cursorSkin.drawFrame(graphics, ItemTable.itemData[8 + (filteredItemIndices[j] * 13)], 12 + (17 * (j % 13)), 37 + (21 * (j / 13)), false);
            textRenderers[1].drawString(new StringBuffer().append("").append(GameData.itemCounts[filteredItemIndices[j]]).toString(), graphics, 24 + (17 * (j % 13)), 49 + (21 * (j / 13)), Graphics.TOP | Graphics.RIGHT);
        }
        graphics.setColor(14794102);
        graphics.fillRect(5, 103, GameCanvas.screenWidth - 10, 2);
        if (infoOpen) {
            int left = GameCanvas.centerX - 85;
            int top = GameCanvas.centerY - 90;
            drawFilledRect(graphics, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 4737321);
            drawFramePanel(graphics, left, top, 170, 180, false);
            drawTwoButtons(graphics, "\u786e\u5b9a", "\u8fd4\u56de", 170, 180);
            // A type of -2 marks every member as a target, so each row gets the marker.
            int lockFlag = ItemTable.itemData[filteredItemIndices[itemCursor] * 13 + 6] == -2 ? 1 : 0;
            for (int row = 0; row < GameData.unitCounts[0]; row++) {
                GameData member;
                if ((member = GameData.getMember(0, row)) != null) {
                    if (row == selectedSlot || lockFlag != 0)
                        cursorSprite.drawFrame(graphics, 26, left + 10, top + 72 + (row * 26), false);

                    textRenderers[0].drawString(texts[member.getStat(8)], graphics, left + 24, top + 72 + (row * 26), 0);
                    drawSliderBar(graphics, left + 85, top + 63 + 9 + (row * 26), 50);
                    drawSliderBar(graphics, left + 85, top + 62 + (row * 26), 50);
                    for (int col = 0; col < 50; col++) {
                        if (col < (member.getStat(10) * 50) / member.getStat(11)) {
                            cursorSprite.drawFrame(graphics, 20, left + 85 + 3 + col, top + 59 + (row * 26), false);
                        }
                        if (col < (member.getStat(15) * 50) / member.getStat(16)) {
                            cursorSprite.drawFrame(graphics, 21, left + 85 + 3 + col, top + 60 + 9 + (row * 26), false);
                        }
                    }
                }
            }
            for (int row = 0; row < 3; row++) {
                graphics.setColor(12152111);
                graphics.drawLine(left + 24, top + 73 + (row * 26), left + 170 - 24, top + 73 + (row * 26));
            }
            textRenderers[0].drawString("\u7ed9\u8c01\u4f7f\u7528\uff1a", graphics, left + 24, top + 32, 0);
            if (GameCanvas.consumeKey(16390))
                infoOpen = false;

            if (GameCanvas.consumeKey(16384) && --selectedSlot < 0)
                selectedSlot = GameData.unitCounts[0] - 1;

            if (GameCanvas.consumeKey(16385) && ++selectedSlot > GameData.unitCounts[0] - 1)
                selectedSlot = 0;

            // Using a medicine takes one from the bag and adds a percentage of the member's
            // maximum HP and MP: 25% of 300 HP adds 75.
            if (GameCanvas.consumeKey(16389) || GameCanvas.consumeKey(16388) || GameCanvas.consumeKey(Canvas.KEY_NUM5)) {
                GameData.itemCounts[filteredItemIndices[itemCursor]]--;
                int maxHp;
                int hpGain = (maxHp = GameData.getMember(0, selectedSlot).getStat(11)) * ItemTable.itemData[0 + (filteredItemIndices[itemCursor] * 13)] / 100;
                int maxMp;
                int mpGain = (maxMp = GameData.getMember(0, selectedSlot).getStat(16)) * ItemTable.itemData[1 + (filteredItemIndices[itemCursor] * 13)] / 100;
                GameData.getMember(0, selectedSlot).addStat(10, hpGain);
                GameData.getMember(0, selectedSlot).addStat(15, mpGain);
                // When the item ran out and the cursor now stands one past the list, the cursor
                // steps back; if nothing is left, focus returns to the tab bar.
                if (GameData.itemCounts[filteredItemIndices[itemCursor]] <= 0 && itemCursor == countUsableItems()) {
                    --itemCursor;
                    if (itemCursor < 0) {
                        infoOpen = false;
                        browsingItems = false;
                        isFirstOpen = true;
                    }
                }
                infoOpen = false;
            }
        }
        if (browsingItems && !infoOpen) {
            if (GameCanvas.consumeKey(16386) && --itemCursor < 0)
                itemCursor = countUsableItems() - 1;

            if (GameCanvas.consumeKey(16387) && ++itemCursor > countUsableItems() - 1)
                itemCursor = 0;

            if (GameCanvas.consumeKey(16384) || GameCanvas.consumeKey(16390)) {
                browsingItems = false;
                isFirstOpen = true;
            }
            // The checks run in order: type 6 cannot be used; an item with a status cure (field
            // 10) is for battle only; a type-7 skill book teaches member 0 unless that member
            // already knows the skill; anything else opens the popup.
            if (GameCanvas.consumeKey(16389) || GameCanvas.consumeKey(16388))
                if (ItemTable.itemData[6 + (filteredItemIndices[itemCursor] * 13)] == 6) {
                    showMessage("\u7279\u6b8a\u7269\u54c1,\u4e0d\u80fd\u4f7f\u7528");
                } else if (ItemTable.itemData[10 + (filteredItemIndices[itemCursor] * 13)] != 0) {
                    showMessage("\u6218\u6597\u4e2d\u4f7f\u7528\u7684\u7269\u54c1");
                } else if (ItemTable.itemData[6 + (filteredItemIndices[itemCursor] * 13)] == 7 && GameData.getMember(0, 0).hasSkill(ItemTable.itemData[9 + (filteredItemIndices[itemCursor] * 13)])) {
                    showMessage("\u4e3b\u89d2\u5df2\u7ecf\u4e60\u5f97\u6b64\u6280\u80fd");
                } else if (ItemTable.itemData[6 + (filteredItemIndices[itemCursor] * 13)] == 7) {
                    GameData.itemCounts[filteredItemIndices[itemCursor]]--;
                    GameData.getMember(0, 0).learnSkill(ItemTable.itemData[9 + (filteredItemIndices[itemCursor] * 13)]);
                    showMessage(new StringBuffer().append("\u4e3b\u89d2\u4e60\u5f97").append(texts[ItemTable.itemData[4 + (filteredItemIndices[itemCursor] * 13)]]).toString());
                    if (GameData.itemCounts[filteredItemIndices[itemCursor]] <= 0 && itemCursor == countUsableItems()) {
                        --itemCursor;
                        if (itemCursor < 0) {
                            browsingItems = false;
                            isFirstOpen = true;
                        }
                    }
                } else {
                    infoOpen = true;
                    selectedSlot = 0;
                }
        }
        if (!infoOpen) {
            drawGoldBar(graphics);
        }
    }


    /**
     * Options tab: the rows of menuLabels with the sound state appended to row 2, plus the close,
     * confirm and cursor keys.
     */
    private static void drawOptionsMenu(Graphics graphics) {
        drawTabs(graphics);
        for (int i = 0; i < menuLabels.length; i++) {
            String label = menuLabels[i];
            if (i == 2) {
                label = new StringBuffer().append(label).append(soundEnabled ? "\u5f00\u542f" : "\u5173\u95ed").toString();
            }
            textRenderers[0].drawString(label, graphics, GameCanvas.centerX, 40 + textRenderers[0].getHeight() + (i * 25), Graphics.TOP | Graphics.HCENTER);
            if (i == optionCursor) {
                cursorSprite.drawFrame(graphics, 60, GameCanvas.centerX - 30, 40 + textRenderers[0].getHeight() + (i * 25), false);
                cursorSprite.drawFrame(graphics, 61, GameCanvas.centerX + 30, 40 + textRenderers[0].getHeight() + (i * 25), false);
            }
        }
        drawTwoButtons(graphics, "\u786e\u5b9a", "\u8fd4\u56de", GameCanvas.screenWidth, GameCanvas.screenHeight);
        drawGoldBar(graphics);
        // Closing the options tab also leaves the whole menu and sets Scene.exitRequested.
        if (GameCanvas.consumeKey(16390)) {
            inMainMenu = false;
            Scene.exitRequested = true;
        }
        // Rows 0 and 1 open the save screen, where optionCursor decides between saving and
        // loading. Row 2 toggles sound and starts the map music when no battle is shown. Row 3
        // asks whether to return to the title.
        if (GameCanvas.consumeKey(16389) || GameCanvas.consumeKey(16388)) {
            switch (optionCursor) {
                case 0:
                case 1:
                    setState(19);
                    break;
                case 2:
                    if (!(soundEnabled = !soundEnabled)) {
                        stopSound();
                        break;
                    }
                    if (!isVisible) {
                        applySound(0, -1);
                    }
                    break;
                case 3:
                    setState(16);
                    break;
                default:
                    break;
            }
        }
        if (GameCanvas.consumeKey(16385) && ++optionCursor >= menuLabels.length)
            optionCursor = 0;

        if (GameCanvas.consumeKey(16384) && --optionCursor < 0)
            optionCursor = menuLabels.length - 1;

    }


    /**
     * Draws a vertical scroll bar: cap frames 14 and 16, track frame 15 repeated down the height,
     * and thumb frame 17 placed by value over max - 1.
     */
    private static void drawSpriteSlider(Effect effect, Graphics graphics, int x, int y, int height, int max, int value) {
        int[] capSize = new int[6];
        effect.getFrameData(capSize, 14);
        effect.drawFrame(graphics, 14, x, y + capSize[3], false);
        effect.drawFrame(graphics, 16, x, y + height, false);
        int[] barSize = new int[6];
        effect.getFrameData(barSize, 15);
        for (int k = 0; k < height - 2 * capSize[3]; k++) {
            effect.drawFrame(graphics, 15, x, y + capSize[3] + barSize[3] + k, false);
        }
        int filled = value;
        // Values at or above max are clamped to max - 1, so the thumb stops at the end of the track.
        if (value >= max)
            filled = max - 1;

        effect.getFrameData(barSize, 17);
        // With height 100, caps 4 px tall, a thumb 6 px tall, max 11 and value 5, the thumb sits 5
        // * (100 - 8 - 6) / 10 = 43 px down the track.
        effect.drawFrame(graphics, 17, x + 2, y + barSize[3] + capSize[3] + (filled * (height - 2 * capSize[3] - barSize[3]) / (max - 1)), false);
    }


    /**
     * Tasks tab: three visible task titles starting from taskTop, a highlight on cursorRow, and
     * the highlighted task's description below. taskList holds task ids.
     */
    private static void drawMessageList(Graphics graphics) {
        drawTabs(graphics);
        for (int row = 0; row < 3; row++) {
            if (row == cursorRow) {
                graphics.setColor(12152111);
                graphics.fillRect(30, 50 + (row * 23) - GameCanvas.font.getHeight(), GameCanvas.screenWidth - 60, GameCanvas.font.getHeight() + 2);
            }
            graphics.setColor(6040576);
            graphics.drawLine(30, 50 + (row * 23), GameCanvas.screenWidth - 31, 50 + (row * 23));
        }
        graphics.setColor(0);
        int line = 0;
        // Task titles and descriptions are stored in pairs starting at string 248.
        for (int index = taskTop; index < taskTop + 3; index++) {
            if (index < GameData.taskList.size())
                graphics.drawString(texts[248 + (Integer.parseInt(GameData.taskList.elementAt(index).toString()) << 1)], 33, 50 + (line * 23), Graphics.BOTTOM | Graphics.LEFT);

            line++;
        }
        graphics.setColor(14794102);
        graphics.fillRect(5, 109, GameCanvas.screenWidth - 10, 2);
        graphics.setColor(0);
        if (GameData.taskList.size() > 0) {
            String text = texts[249 + (Integer.parseInt(GameData.taskList.elementAt(taskTop + cursorRow).toString()) << 1)];
            int lineCount = 0;
            // The description wraps by a fixed character count taken from the width of one
            // reference character: on a 240-px screen with 12-px characters that is 210 / 12 = 17
            // per line.
            int charsPerLine = (GameCanvas.screenWidth - 30) / GameCanvas.font.charWidth('\u60c5');
            for (int c = 0; c < text.length(); c++) {
                if (c % charsPerLine == 0 && c != 0) {
                    lineCount++;
                }
                graphics.drawChar(text.charAt(c), 15 + (c % charsPerLine * GameCanvas.font.charWidth('\u60c5')), 119 + (lineCount * GameCanvas.font.getHeight()), Graphics.TOP | Graphics.LEFT);
            }
        }
        // Up on the top row scrolls the list. Down on the bottom row scrolls, stopping so that the
        // last three tasks fill the view, and the row is kept below the number of tasks.
        if (GameCanvas.consumeKey(16384)) {
            if (cursorRow == 0 && --taskTop < 0)
                taskTop = 0;
            if (--cursorRow < 0)
                cursorRow = 0;
        }
        if (GameCanvas.consumeKey(16385)) {
            if (cursorRow == 2 && ++taskTop > GameData.taskList.size() - 3)
                if ((taskTop = GameData.taskList.size() - 3) < 0)
                    taskTop = 0;

            if (++cursorRow > 2)
                cursorRow = 2;

            if (cursorRow > GameData.taskList.size() - 1) {
                cursorRow = GameData.taskList.size() - 1;
                if (cursorRow < 0)
                    cursorRow = 0;
            }
        }
        drawGoldBar(graphics);
    }


    private static int sideViewMode = 0;


    private static int charListCursor;

    private static int scrollPosition;

    private static int       scrollCharPos         = 10;

    private static boolean   skillConfirmPending   = false;

    private static int       confirmButtonIndex     = 0;


    private static GameData gameData        = null;

    private static Effect2    portraitSprite;

    private int state;


    /**
     * Stat training tab: the party in a sidebar, dots for the selected stat's level around an
     * icon, a progress bar, and three sub-screens chosen by sideViewMode (overview, stat detail,
     * spending dialog), each with its own keys.
     */
    private static void paintUpgradeScreen(Graphics g) {
        drawTabs(g);

        int[] spriteBox = new int[6];
        cursorSprite.getFrameData(spriteBox, 39);

        int charIconX = GameCanvas.centerX + 25;
        int charIconY = 30 + (spriteBox[3] >> 1);
        int separatorY = 30 + spriteBox[3];

        cursorSprite.drawFrame(g, 39, charIconX, charIconY, false);
        g.setColor(0xe1bd76);
        g.fillRect(5, separatorY + 2, GameCanvas.screenWidth - 10, 2);

        drawGoldBar(g);

        // Get currently selected character
        gameData = GameData.getMember(0, charListCursor);
        // gameData is shared with the whole page and reloaded from charListCursor every frame, so
        // moving the sidebar cursor switches the member at once.
        String charName = texts[gameData.getStat(8)];

        // Draw character sidebar panel
        g.setColor(0xe3be75);
        g.fillRect(15, 35, 44, 155);

        // Draw all team characters in sidebar
        for (int ci = 0; ci < GameData.unitCounts[0]; ci++) {
            if (ci == charListCursor) {
                cursorSprite.drawFrame(g, 45, 37, 65 + ci * 52, false);
            }
            textRenderers[0].drawString(
                texts[GameData.getMember(0, ci).getStat(8)],
                g, 24, 80 + ci * 52, Graphics.TOP | Graphics.LEFT);
            // Each sidebar row is 52 px tall, with the pointer frame on the selected member.
            portraitSprite.sprite.drawFrame(g, 8 + GameData.getMember(0, ci).roleId, 37, 60 + ci * 52, false);
        }

        GameData ch = gameData;
        // Draw the upgrade path indicator dots
        for (int di = 0; di < ch.levels[ch.selectedStat] && ch.levels[ch.selectedStat] <= 10; di++) {
            cursorSprite.drawFrame(g, 40, charIconX + pathOffsets[di << 1], charIconY + pathOffsets[(di << 1) + 1], false);
        }
        if (ch.levels[ch.selectedStat] < 10) {
            cursorSprite.drawFrame(g, 57, charIconX + pathOffsets[ch.levels[ch.selectedStat] << 1], charIconY + pathOffsets[(ch.levels[ch.selectedStat] << 1) + 1], false);
        }

        // Draw progress bar for selected stat
        int barFill = (ch.progress[ch.selectedStat] * 10) / levelThresholds[ch.levels[ch.selectedStat]];
        cursorSprite.drawFrame(g, barFill + 46, charIconX, charIconY, false);
        textRenderers[1].drawString(ch.progress[ch.selectedStat] + "/" + levelThresholds[ch.levels[ch.selectedStat]], g, charIconX, charIconY + (textRenderers[1].getHeight() >> 1), Graphics.TOP | Graphics.HCENTER);

        // === SUB-SCREEN 0: Stat overview (first page) ===
        if (sideViewMode == 0) {
            g.setColor(0x000000);
            String statusLine = charName + ":内视" + gameData.levels[0]
                + "层, 遥视" + gameData.levels[1]
                + "层, 透视" + gameData.levels[2]
                + "层, 微视" + gameData.levels[3] + "层";
            String[] wrappedLines = wrapText(statusLine, GameCanvas.screenWidth - 20, GameCanvas.font);
            for (int li = 0; li < wrappedLines.length; li++) {
                g.drawString(wrappedLines[li], 10, separatorY + 5 + li * 20, Graphics.TOP | Graphics.LEFT);
            }

            drawScrollingText(g, "上下键可选择主角,确定键可查看天眼系统",
                10, GameCanvas.screenHeight - 40, GameCanvas.screenWidth - 30, 20);
            if (GameCanvas.consumeKey(16389) || GameCanvas.consumeKey(16388)) {
                sideViewMode = 1;
                isFirstOpen = false;
                scrollCharPos = 10;
            }
            if (GameCanvas.consumeKey(16385)) {
                charListCursor = charListCursor + 1;
                if (charListCursor >= GameData.unitCounts[0]) charListCursor = 0;
                scrollCharPos = 10;
            }
            if (GameCanvas.consumeKey(16384)) {
                charListCursor = charListCursor - 1;
                if (charListCursor < 0) charListCursor = GameData.unitCounts[0] - 1;
                scrollCharPos = 10;
            }
            return;
        }

        // === SUB-SCREEN 1: Detail view with stat breakdown ===
        if (sideViewMode == 1) {
            cursorSprite.drawFrame(g, arrowFrames[gameData.selectedStat],
                charIconX + dirDx[gameData.selectedStat],
                charIconY + dirDy[gameData.selectedStat], false);

            g.setColor(0x000000);
            // viewModeLabels is read at even indices, two entries per stat.
            String statDetail = charName + ":" + viewModeLabels[gameData.selectedStat << 1]
                + "->" + gameData.levels[gameData.selectedStat]
                + "层,每层能提升" + statLabels[gameData.selectedStat]
                + statGainPercent[gameData.selectedStat] + "%";
            if (gameData.levels[gameData.selectedStat] > 0) {
                statDetail = statDetail + "共提升了"
                    + (gameData.levels[gameData.selectedStat] * statGainPercent[gameData.selectedStat]) + "%";
            }

            String[] wrappedLines = wrapText(statDetail, GameCanvas.screenWidth - 20, GameCanvas.font);
            for (int li = 0; li < wrappedLines.length; li++) {
                g.drawString(wrappedLines[li], 10, separatorY + 10 + li * GameCanvas.font.getHeight(), Graphics.TOP | Graphics.LEFT);
            }

            drawScrollingText(g, "左右键可选择类型,确定键可分配点数",
                10, GameCanvas.screenHeight - 40, GameCanvas.screenWidth - 20, 20);
            if (GameCanvas.consumeKey(16390)) {
                sideViewMode = 0;
                isFirstOpen = true;
                gameData.selectedStat = 0;
                scrollCharPos = 10;
            }
            if (GameCanvas.consumeKey(16388) || GameCanvas.consumeKey(16389)) {
                sideViewMode = 2;
            }
            if (GameCanvas.consumeKey(16386)) {
                gameData.selectedStat = gameData.selectedStat - 1;
                // selectedStat wraps over the four stats, the length of arrowFrames, which
                // matches the lengths of statLabels, statGainPercent and the arrow offset
                // tables.
                if (gameData.selectedStat < 0) gameData.selectedStat = arrowFrames.length - 1;
            }
            if (GameCanvas.consumeKey(16387)) {
                gameData.selectedStat = gameData.selectedStat + 1;
                if (gameData.selectedStat > arrowFrames.length - 1) gameData.selectedStat = 0;
            }
            return;
        }

        // === SUB-SCREEN 2: Skill upgrade dialog ===
        if (sideViewMode == 2) {
            int dialogX = GameCanvas.centerX - 85;
            int dialogY = GameCanvas.centerY - 90;

            drawFilledRect(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 0x484929);
            drawFramePanel(g, dialogX, dialogY, 170, 180, false);
            drawTwoButtons(g, "确定", "返回", 170, 180);

            cursorSprite.drawFrame(g, arrowFrames[gameData.selectedStat], dialogX + 20, dialogY + 25, false);
            textRenderers[0].drawString("" + gameData.levels[gameData.selectedStat] + "层", g, dialogX + 40, dialogY + 33, Graphics.TOP | Graphics.LEFT);
            textRenderers[1].drawString("" + gameData.levels[gameData.selectedStat], g, dialogX + 40, dialogY + 30, Graphics.TOP | Graphics.LEFT);

            for (int di2 = 0; di2 < 10; di2++) {
                if (gameData.levels[gameData.selectedStat] > di2) {
                    cursorSprite.drawFrame(g, 40, dialogX + 12 + (di2 << 4), dialogY + 58, false);
                } else {
                    cursorSprite.drawFrame(g, 58, dialogX + 12 + (di2 << 4), dialogY + 58, false);
                }
            }

            g.setColor(0xb96d2f);
            g.drawLine(dialogX + 10, dialogY + 70, dialogX + 170 - 20, dialogY + 70);
            textRenderers[0].drawString("当前点数", g, dialogX + 10, dialogY + 90, Graphics.TOP | Graphics.LEFT);
            textRenderers[1].drawString("" + gameData.progress[gameData.selectedStat] + "/"
                + levelThresholds[gameData.levels[gameData.selectedStat]], g, dialogX + 72, dialogY + 88, Graphics.TOP | Graphics.LEFT);

            g.drawLine(dialogX + 10, dialogY + 92, dialogX + 170 - 20, dialogY + 92);
            textRenderers[0].drawString("剩余点数", g, dialogX + 10, dialogY + 110, Graphics.TOP | Graphics.LEFT);
            textRenderers[1].drawString("" + gameData.freePoints, g, dialogX + 72, dialogY + 108, Graphics.TOP | Graphics.LEFT);

            g.drawLine(dialogX + 10, dialogY + 112, dialogX + 170 - 20, dialogY + 112);


            // Draw the upgrade option cursor
            if (confirmButtonIndex == 2) {
                cursorSprite.drawFrame(g, 3, dialogX + 22 + 50 + 70, dialogY + 143, false);
            } else {
                cursorSprite.drawFrame(g, 3, dialogX + 22 + 50 * confirmButtonIndex, dialogY + 143, false);
            }
            textRenderers[0].drawString("加一点", g, dialogX + 22, dialogY + 140, Graphics.TOP | Graphics.LEFT);
            textRenderers[0].drawString("加满点", g, dialogX + 22 + 50, dialogY + 140, Graphics.TOP | Graphics.LEFT);

            // Success overlay
            if (skillConfirmPending) {
                g.fillRect(GameCanvas.centerX - 80, GameCanvas.centerY - 15, 160, 30);
                g.setColor(0xffffff);
                g.drawString("恭喜您已升级", GameCanvas.centerX, GameCanvas.centerY - (GameCanvas.font.getHeight() >> 1), Graphics.TOP | Graphics.HCENTER);
                // Confirming the success message resets the stat's progress, raises its level by
                // one and refreshes the member's stats. The level goes up only here.
                if (GameCanvas.consumeKey(16388) || GameCanvas.consumeKey(16389)) {
                    gameData.progress[gameData.selectedStat] = 0;
                    gameData.levels[gameData.selectedStat] = gameData.levels[gameData.selectedStat] + 1;
                    gameData.refreshStats(true);
                    skillConfirmPending = false;
                }
                return;
            }

            // Transition overlay
            if (inTransition) {
                paintMenu(g);
                return;
            }

            if (GameCanvas.consumeKey(16386)) {
                confirmButtonIndex = confirmButtonIndex - 1;
                if (confirmButtonIndex < 0) confirmButtonIndex = 1;
            }
            if (GameCanvas.consumeKey(16387)) {
                confirmButtonIndex = confirmButtonIndex + 1;
                if (confirmButtonIndex > 1) confirmButtonIndex = 0;
            }
            if (GameCanvas.consumeKey(16390)) {
                sideViewMode = 1;
                scrollCharPos = 10;
            }

            if (GameCanvas.consumeKey(16389) || GameCanvas.consumeKey(16388)) {
                // Levels stop at 10; this guard keeps levelThresholds reads within its range.
                if (gameData.levels[gameData.selectedStat] >= 10) { showMessage("已经满级"); return; }

                switch (confirmButtonIndex) {
                    case 0: // Add 1 point
                        // Adding one point takes it from the member's freePoints first and from
                        // the shared GameData.latentPoints after that. Reaching the threshold
                        // raises skillConfirmPending, so the next frames show the success message.
                        if (gameData.freePoints + GameData.latentPoints >= 1) {
                            if (gameData.freePoints >= 1) {
                                gameData.freePoints--;
                            } else {
                                GameData.latentPoints--;
                            }
                            gameData.progress[gameData.selectedStat] = gameData.progress[gameData.selectedStat] + 1;
                            if (gameData.progress[gameData.selectedStat] >= levelThresholds[gameData.levels[gameData.selectedStat]]) {
                                skillConfirmPending = true;
                            }
                        } else {
                            showMessage("潜能点不够");
                        }
                        break;
                    case 1: // Fill to max
                        // Filling costs threshold - progress, paid from free points first. With
                        // threshold 12, progress 5, 3 free and 10 latent points, 7 are needed:
                        // latent becomes 10 - 12 + 5 + 3 = 6 and free becomes 0.
                        if (gameData.freePoints + GameData.latentPoints >= levelThresholds[gameData.levels[gameData.selectedStat]] - gameData.progress[gameData.selectedStat]) {
                            if (gameData.freePoints >= levelThresholds[gameData.levels[gameData.selectedStat]] - gameData.progress[gameData.selectedStat]) {
                                gameData.freePoints = gameData.freePoints - levelThresholds[gameData.levels[gameData.selectedStat]] + gameData.progress[gameData.selectedStat];
                            } else {
                                GameData.latentPoints = GameData.latentPoints - levelThresholds[gameData.levels[gameData.selectedStat]] + gameData.progress[gameData.selectedStat] + gameData.freePoints;
                                gameData.freePoints = 0;
                            }
                            gameData.progress[gameData.selectedStat] = levelThresholds[gameData.levels[gameData.selectedStat]];
                            skillConfirmPending = true;
                        } else {
                            showMessage("潜能点不够");
                        }
                        break;
                    case 2:
                        showMessage("潜能点不够");
                        break;
                    default:
                        break;
                }
            }
        }
    }


    // Draws text scrolling leftwards inside a clipped strip, wrapping around when it has left the strip
    private static void drawScrollingText(Graphics g, String text, int x, int y, int w, int h) {
        // scrollCharPos is shared by every caller, so each screen resets it to 10 when its text
        // changes. It moves 1 px left per call, and once the text's right end has passed the left
        // of the strip it restarts at w.
        g.setClip(10, y, w, 20);
        int saved = g.getColor();
        g.setColor(0);
        int tw = GameCanvas.font.stringWidth(text);
        scrollCharPos--;
        if (scrollCharPos + tw < 0) scrollCharPos = w;
        g.drawString(text, 10 + scrollCharPos, y, Graphics.TOP | Graphics.LEFT);
        g.setColor(saved);
        GameCanvas.setClipArea(g);
    }


    // Draws a slider bar with endpoints
    private static void drawSliderBar(Graphics g, int x, int y, int len) {
        // The track is len one-pixel frames, with end caps at x and at x + 1 + len.
        for (int i = 0; i < len; i++) {
            cursorSprite.drawFrame(g, 13, x + 3 + i, y - 2, false);
        }
        cursorSprite.drawFrame(g, 11, x, y, false);
        cursorSprite.drawFrame(g, 12, x + 1 + len, y, false);
    }


    // Returns field 6 of the item's 13-value record when it is 0..4, else -1
    private static int getQualityTier(int itemIndex) {
        if (ItemTable.itemData[itemIndex * 13 + 6] == 0) return 0;
        if (ItemTable.itemData[itemIndex * 13 + 6] == 1) return 1;
        if (ItemTable.itemData[itemIndex * 13 + 6] == 2) return 2;
        if (ItemTable.itemData[itemIndex * 13 + 6] == 3) return 3;
        if (ItemTable.itemData[itemIndex * 13 + 6] == 4) return 4;
        return -1;
    }

  
  private int savedIndex;

  
  static int menuCounter = 0;

  
  /**
   * Draws menu tab page and handles its keys. Pages 0, 2 and 3 paint only the open popup while
   * inTransition is set, and the shared button bar is added at the end.
   */
  private void paintPage(Graphics graphics, int page) {
    switch (page) {
      case 0:
        if (inTransition) {
          paintMenu(graphics);
        } else {
          drawMainScreen(graphics);
          if (!heroDetailOpen) {
            drawTabs(graphics);
            int listIndex = 0;
            // Party cards are 100 px apart. The highlighted card uses infoPanel; the others are
            // numbered 0 and 1 by listIndex, which picks leftArrowSprite or bottomPanel.
            for (int i = 0; i < GameData.unitCounts[0]; i++) {
              GameData gameData = GameData.getMember(0, i);
              if (i == heroIndex) {
                graphics.setColor(14064171);
                graphics.fillRect(5, 46 + i * 100, GameCanvas.screenWidth - 10, 67);
                drawPlayerDetail(graphics, 1, 40 + i * 100, true, gameData, -1);
                this.selectedHero = gameData;
              } else {
                drawPlayerDetail(graphics, 1, 40 + i * 100, false, gameData, listIndex++);
              } 
            } 
          } else {
            for (int tab = 1; tab <= 2; tab++) {
              if (tab == currentTab) {
                textRenderers[4].drawString(equipTabNames[tab - 1], graphics, 12 + 48 * (tab - 1), textRenderers[5].getHeight() + 8, Graphics.TOP | Graphics.LEFT);
              } else {
                textRenderers[5].drawString(equipTabNames[tab - 1], graphics, 12 + 48 * (tab - 1), textRenderers[5].getHeight() + 8, Graphics.TOP | Graphics.LEFT);
              } 
            } 
            // equipment tab
            if (currentTab == 1) {
              if (!equipListOpen) {
                textRenderers[0].drawString(texts[this.selectedHero.getStat(8)], graphics, GameCanvas.centerX, 35 + textRenderers[0].getHeight(), Graphics.TOP | Graphics.HCENTER);
                graphics.setColor(14794102);
                graphics.fillRect(5, 40 + textRenderers[0].getHeight(), GameCanvas.screenWidth - 10, 2);
                for (int i = 0; i < 5; i++) {
                  if (i == listCursor) {
                    graphics.setColor(12152111);
                    graphics.fillRect(67, 65 + i * 23, GameCanvas.screenWidth - 134 + 30, GameCanvas.font.getHeight() + 2);
                  } 
                  graphics.setColor(6040576);
                  graphics.drawLine(67, 87 + i * 23, GameCanvas.screenWidth - 68 + 30, 87 + i * 23);
                } 
                for (int i = 0; i < 5; i++) {
                  graphics.setColor(6040576);
                  graphics.fillRect(33, 66 + i * 23, 20, 20);
                  graphics.setColor(12152111);
                  graphics.fillRect(34, 67 + i * 23, 18, 18);
                } 
                // The five slot icons are fixed frames, one per equipment slot from weapon down.
                cursorSkin.drawFrame(graphics, 0, 37, 70, false);
                cursorSkin.drawFrame(graphics, 30, 37, 93, false);
                cursorSkin.drawFrame(graphics, 45, 37, 116, false);
                cursorSkin.drawFrame(graphics, 81, 37, 139, false);
                cursorSkin.drawFrame(graphics, 82, 37, 162, false);
                graphics.setColor(0);
                for (int i = 0; i < 5; i++) {
                  short nameId;
                  // The slots are stats 2 to 6 of the hero. An item whose name field (4) is -1
                  // draws an empty name.
                  graphics.drawString(((nameId = ItemTable.itemData[this.selectedHero.getStat(i + 2) * 13 + 4]) == -1) ? "" : texts[nameId], 67, 87 + i * 23, Graphics.BOTTOM | Graphics.LEFT);
                } 
                short slotName = ItemTable.itemData[this.selectedHero.getStat(2 + listCursor) * 13 + 4];
                graphics.setColor(14794102);
                graphics.fillRect(5, 181 + textRenderers[0].getHeight(), GameCanvas.screenWidth - 10, 2);
                if (slotName != -1) {
                  graphics.setColor(0);
                  String str = "";
                  switch (listCursor) {
                    case 0: {
                      short attack;
                      if ((attack = ItemTable.itemData[this.selectedHero.getStat(2 + listCursor) * 13 + 2]) != 0)
                        str = str + "攻击+" + attack; 
                      short critPower;
                      if ((critPower = ItemTable.itemData[this.selectedHero.getStat(2 + listCursor) * 13 + 11]) != 0)
                        str = str + "暴击+" + critPower; 
                      short critRate;
                      if ((critRate = ItemTable.itemData[this.selectedHero.getStat(2 + listCursor) * 13 + 10]) != 0)
                        str = str + "暴击率：" + critRate; 
                      break;
                    }
                    case 1:
                    case 3: {
                      short defence;
                      if ((defence = ItemTable.itemData[this.selectedHero.getStat(2 + listCursor) * 13 + 3]) != 0)
                        str = str + "防御+" + defence; 
                      break;
                    }
                    case 2:
                    case 4: {
                      short attack;
                      if ((attack = ItemTable.itemData[this.selectedHero.getStat(2 + listCursor) * 13 + 2]) != 0)
                        str = str + "攻击+" + attack; 
                      short defence;
                      if ((defence = ItemTable.itemData[this.selectedHero.getStat(2 + listCursor) * 13 + 3]) != 0)
                        str = str + "防御+" + defence; 
                      short critPower;
                      if ((critPower = ItemTable.itemData[this.selectedHero.getStat(2 + listCursor) * 13 + 11]) != 0)
                        str = str + "暴击+" + critPower; 
                      short critRate;
                      if ((critRate = ItemTable.itemData[this.selectedHero.getStat(2 + listCursor) * 13 + 10]) != 0)
                        str = str + "暴击率：" + critRate; 
                      break;
                    }
                    default:
                      break;
                  } 
                  drawScrollingText(graphics, str, 10, GameCanvas.screenHeight - 40, GameCanvas.screenWidth - 30, 20);
                } 
                if (GameCanvas.consumeKey(16384) && --listCursor < 0)
                  listCursor = 0; 
                if (GameCanvas.consumeKey(16385) && ++listCursor > 4)
                  listCursor = 4; 
                if (GameCanvas.consumeKey(16388) || GameCanvas.consumeKey(16389)) {
                  equipListOpen = true;
                  // Equipment slot s is stat s + 2 and holds type s, so the list is built for type
                  // listCursor.
                  this.buildItemList(this.selectedHero, listCursor);
                  listTopIndex = 0;
                  listCursor = 0;
                } 
              } else {
                // Rows that fit below the header: a 320-px screen with a 16-px font gives 160 / 20
                // = 8. The loops draw visibleRows + 1 rows.
                int visibleRows = (GameCanvas.screenHeight - 160) / (GameCanvas.font.getHeight() + 4);
                drawFilledRect(graphics, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 3410434);
                drawFramePanel(graphics, 0, 0, GameCanvas.screenWidth, 45, false);
                drawFramePanel(graphics, 0, 45, GameCanvas.screenWidth, GameCanvas.screenHeight - 45 - 18, true);
                graphics.setColor(16777215);
                drawOutlinedText(graphics, "装备列表", GameCanvas.centerX, 5, 14794359, 3674113, Graphics.TOP | Graphics.HCENTER);
                if (this.heroItems != null && this.heroItems.length > 0) {
                  for (int i = listTopIndex; i < listTopIndex + visibleRows + 1; i++) {
                    if (i < this.heroItems.length) {
                      if (listTopIndex + listCursor == i) {
                        graphics.setColor(12152111);
                        graphics.fillRect(10, 50 + (GameCanvas.font.getHeight() + 4) * (i - listTopIndex), GameCanvas.screenWidth - 20, GameCanvas.font.getHeight() + 4);
                      } 
                      graphics.setColor(0);
                      String str = texts[ItemTable.itemData[this.heroItems[i] * 13 + 4]];
                      byte count;
                      if ((count = GameData.itemCounts[this.heroItems[i]]) > 0)
                        graphics.drawString("x " + count + " ", GameCanvas.screenWidth - 10, 50 + (GameCanvas.font.getHeight() + 4) * (i - listTopIndex) + 3, Graphics.TOP | Graphics.RIGHT); 
                      graphics.drawString(str, 10, 50 + (GameCanvas.font.getHeight() + 4) * (i - listTopIndex) + 2, 0);
                      graphics.setColor(6040576);
                      graphics.drawLine(10, 50 + (GameCanvas.font.getHeight() + 4) * (i - listTopIndex + 1) - 2, GameCanvas.screenWidth - 11, 50 + (GameCanvas.font.getHeight() + 4) * (i - listTopIndex + 1) - 2);
                    } 
                  } 
                } 
                drawTwoButtons(graphics, "确定", "返回", GameCanvas.screenWidth, GameCanvas.screenHeight);
                // stats box under the highlighted item
                for (int i = listTopIndex; i < listTopIndex + visibleRows + 1; i++) {
                  if (i < this.heroItems.length && listTopIndex + listCursor == i) {
                    int top = 60 + (GameCanvas.font.getHeight() + 4) * (i - listTopIndex + 1);
                    int itemId = this.heroItems[i];
                    drawFramePanel(graphics, 10, top, GameCanvas.screenWidth - 20, (GameCanvas.font.getHeight() << 1) + 10, false);
                    graphics.setColor(0);
                    short attack;
                    if ((attack = ItemTable.itemData[itemId * 13 + 2]) != 0)
                      graphics.drawString("攻击+" + attack, 15, top + 5, 0); 
                    short defence;
                    if ((defence = ItemTable.itemData[itemId * 13 + 3]) != 0 && attack != 0) {
                      graphics.drawString("防御+" + defence, 15, top + 5 + GameCanvas.font.getHeight(), 0);
                    } else if (defence != 0) {
                      graphics.drawString("防御+" + defence, 15, top + 5, 0);
                    } 
                    short critPower;
                    if ((critPower = ItemTable.itemData[itemId * 13 + 11]) != 0)
                      graphics.drawString("暴击力+" + critPower, GameCanvas.centerX, top + 5, 0); 
                    short critRate;
                    if ((critRate = ItemTable.itemData[itemId * 13 + 10]) != 0 && defence != 0) {
                      graphics.drawString("暴击率+" + critRate, GameCanvas.centerX, top + 5 + GameCanvas.font.getHeight(), 0);
                    } else if (critRate != 0) {
                      graphics.drawString("暴击率+" + critRate, 15, top + 5 + GameCanvas.font.getHeight(), 0);
                    } 
                  } 
                } 
                if ((GameCanvas.consumeKey(16388) || GameCanvas.consumeKey(16389)) && this.heroItems != null && this.heroItems.length > 0) {
                  if (this.selectedHero.getStat(0) < ItemTable.itemData[this.heroItems[listCursor + listTopIndex] * 13 + 12]) {
                    showMessage("等级不够,无法装备");
                    break;
                  } 
                  // Item type t is worn in stat t + 2. The old item goes back to the bag and the
                  // new one leaves it before stats are refreshed.
                  int oldItem = this.selectedHero.getStat(2 + ItemTable.itemData[this.heroItems[listCursor + listTopIndex] * 13 + 6]);
                  GameData.addItem(oldItem, 1);
                  int newItem = this.heroItems[listCursor + listTopIndex];
                  GameData.addItem(newItem, -1);
                  this.selectedHero.setStat(2 + ItemTable.itemData[this.heroItems[listCursor + listTopIndex] * 13 + 6], newItem);
                  this.selectedHero.refreshStats(true);
                  // The list is rebuilt for the slot just filled, and it may now be shorter. The
                  // cursor is then pulled back so that listCursor + listTopIndex stays a valid
                  // index. For example, with 3 items left and listTopIndex 0, a cursor of 3
                  // becomes 2.
                  this.buildItemList(this.selectedHero, ItemTable.itemData[this.heroItems[listCursor + listTopIndex] * 13 + 6]);
                  if (listCursor + listTopIndex > this.heroItems.length - 1)
                    listCursor = this.heroItems.length - 1 - listTopIndex; 
                } 
                if (GameCanvas.consumeKey(16390)) {
                  equipListOpen = false;
                  listTopIndex = 0;
                  listCursor = 0;
                } 
                if (GameCanvas.consumeKey(16384)) {
                  if (listCursor == 0 && --listTopIndex < 0)
                    listTopIndex = 0; 
                  if (--listCursor < 0)
                    listCursor = 0; 
                } 
                if (GameCanvas.consumeKey(16385)) {
                  // Down moves the cursor until row visibleRows and then scrolls the view,
                  // stopping when the last item is on the bottom row.
                  if (listCursor != this.heroItems.length - 1 && listCursor == visibleRows && ++listTopIndex + visibleRows >= this.heroItems.length - 1)
                    listTopIndex = this.heroItems.length - visibleRows - 1; 
                  if (++listCursor > visibleRows)
                    listCursor = visibleRows; 
                  if (listCursor > this.heroItems.length - 1)
                    listCursor = this.heroItems.length - 1; 
                } 
              } 
            } 
            // skill tab
            if (currentTab == 2) {
              // The skill list is rebuilt every frame into heroItems, which the equipment list
              // also uses. Here it holds offsets, not ids, so fields are read as offset + field
              // without * 13.
              this.buildSkillList(this.selectedHero);
              String str = this.selectedHero.getStat(15) + "/" + this.selectedHero.getStat(16);
              textRenderers[1].drawString(str, graphics, GameCanvas.screenWidth - 10, 49, Graphics.TOP | Graphics.RIGHT);
              textRenderers[0].drawString("真气：", graphics, 22, 52, 0);
              drawSliderBar(graphics, 60, 50, 90);
              for (int i = 0; i < 90; i++) {
                if (i < 90 * this.selectedHero.getStat(15) / this.selectedHero.getStat(16))
                  cursorSprite.drawFrame(graphics, 21, 63 + i * 1, 47, false); 
              } 
              graphics.setColor(14794102);
              graphics.fillRect(5, 40 + textRenderers[0].getHeight(), GameCanvas.screenWidth - 10, 2);
              for (int i = 0; i < 3; i++) {
                graphics.setColor(6040576);
                graphics.fillRect(33, 71 + i * 23, 20, 20);
                graphics.setColor(12152111);
                graphics.fillRect(34, 72 + i * 23, 18, 18);
              } 
              cursorSkin.drawFrame(graphics, 78, 37, 75, false);
              cursorSkin.drawFrame(graphics, 78, 37, 98, false);
              cursorSkin.drawFrame(graphics, 78, 37, 121, false);
              for (int i = 0; i < 3; i++) {
                if (i == listCursor) {
                  graphics.setColor(12152111);
                  graphics.fillRect(67, 89 + i * 23 - GameCanvas.font.getHeight(), GameCanvas.screenWidth - 134 + 30, GameCanvas.font.getHeight() + 2);
                } 
                graphics.setColor(6040576);
                graphics.drawLine(67, 90 + i * 23, GameCanvas.screenWidth - 68 + 30, 90 + i * 23);
              } 
              graphics.setColor(0);
              int row = 0;
              int index = listTopIndex;
              while (index < listTopIndex + 3) {
                if (index < this.heroItems.length)
                  graphics.drawString(texts[ItemTable.itemData[this.heroItems[index] + 4]], 67, 89 + row * 24, Graphics.BOTTOM | Graphics.LEFT); 
                index++;
                row++;
              } 
              graphics.setColor(14794102);
              graphics.fillRect(5, 140 + textRenderers[0].getHeight(), GameCanvas.screenWidth - 10, 2);
              graphics.setColor(0);
              if (this.heroItems.length > 0) {
              // The description shows the MP cost (field 7), whether the target is one member
              // (field 6 of -1) or the whole party, and the heal percentage (field 0).
              String description = "耗真气:" + ItemTable.itemData[this.heroItems[listCursor + listTopIndex] + 7];
              description = description + ((ItemTable.itemData[this.heroItems[listCursor + listTopIndex] + 6] == -1) ? "单体加血气" : "全体加血气");
              description = description + ItemTable.itemData[this.heroItems[listCursor + listTopIndex]] + "%";
              // draw the description char by char, wrapping at the panel width
              int line = 0;
              int lineX = 0;
              for (int pos = 0; pos < description.length(); pos++) {
                // Characters are placed at the running width modulo the panel width, and the line
                // advances whenever adding a character wraps that modulo.
                graphics.drawString(String.valueOf(description.charAt(pos)), 23 + lineX % (GameCanvas.screenWidth - 46), 160 + line * GameCanvas.font.getHeight(), Graphics.TOP | Graphics.LEFT);
                if ((lineX += GameCanvas.font.charWidth(description.charAt(pos))) % (GameCanvas.screenWidth - 46) < GameCanvas.font.charWidth(description.charAt(pos)))
                  line++; 
              } 
              }
              // choose which party member the skill is used on
              if (targetSelectOpen) {
                int left = GameCanvas.centerX - 85;
                int top = GameCanvas.centerY - 90;
                drawFilledRect(graphics, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 4737321);
                drawFramePanel(graphics, left, top, 170, 180, false);
                drawTwoButtons(graphics, "确定", "返回", 170, 180);
                // A skill of type -2 heals the whole party, so every row gets the marker.
                boolean healAll = (ItemTable.itemData[this.heroItems[listCursor + listTopIndex] + 6] == -2);
                for (int member = 0; member < GameData.unitCounts[0]; member++) {
                  GameData gameData;
                  if ((gameData = GameData.getMember(0, member)) != null) {
                    if (member == this.targetIndex || healAll)
                      cursorSprite.drawFrame(graphics, 26, left + 10, top + 72 + member * 26, false); 
                    textRenderers[0].drawString(texts[gameData.getStat(8)], graphics, left + 24, top + 72 + member * 26, 0);
                    drawSliderBar(graphics, left + 85, top + 63 + 9 + member * 26, 50);
                    drawSliderBar(graphics, left + 85, top + 62 + member * 26, 50);
                    for (int bar = 0; bar < 50; bar++) {
                      if (bar < gameData.getStat(10) * 50 / gameData.getStat(11))
                        cursorSprite.drawFrame(graphics, 20, left + 85 + 3 + bar, top + 59 + member * 26, false); 
                      if (bar < gameData.getStat(15) * 50 / gameData.getStat(16))
                        cursorSprite.drawFrame(graphics, 21, left + 85 + 3 + bar, top + 60 + 9 + member * 26, false); 
                    } 
                  } 
                } 
                for (int sep = 0; sep < 3; sep++) {
                  graphics.setColor(12152111);
                  graphics.drawLine(left + 24, top + 73 + sep * 26, left + 170 - 24, top + 73 + sep * 26);
                } 
                textRenderers[0].drawString("给谁使用:", graphics, left + 24, top + 32, 0);
                if (GameCanvas.consumeKey(16390))
                  targetSelectOpen = false; 
                if (GameCanvas.consumeKey(16384)) {
                  this.targetIndex--;
                  if (this.targetIndex < 0)
                    this.targetIndex = GameData.unitCounts[0] - 1; 
                } 
                if (GameCanvas.consumeKey(16385)) {
                  this.targetIndex++;
                  if (this.targetIndex > GameData.unitCounts[0] - 1)
                    this.targetIndex = 0; 
                } 
                if (GameCanvas.consumeKey(16389) || GameCanvas.consumeKey(16388) || GameCanvas.consumeKey(Canvas.KEY_NUM5)) {
                  short mpCost = ItemTable.itemData[this.heroItems[listCursor + listTopIndex] + 7];
                  // A skill needs a positive cost and enough MP. The heal is the highlighted
                  // member's maximum HP times field 0 / 100; a party-wide skill adds that same
                  // amount to each member.
                  if (this.selectedHero.getStat(15) >= mpCost && mpCost > 0) {
                    this.selectedHero.addStat(15, -mpCost);
                    int amount = GameData.getMember(0, this.targetIndex).getStat(11) * ItemTable.itemData[this.heroItems[listCursor + listTopIndex]] / 100;
                    if (!healAll) {
                      GameData.getMember(0, this.targetIndex).addStat(10, amount);
                    } else {
                      for (int member = 0; member < GameData.unitCounts[0]; member++)
                        GameData.getMember(0, member).addStat(10, amount); 
                    } 
                    targetSelectOpen = false;
                  } 
                } 
              } else {
                if ((GameCanvas.consumeKey(16388) || GameCanvas.consumeKey(16389)) && this.heroItems.length > 0) {
                  targetSelectOpen = true;
                  this.targetIndex = 0;
                } 
                if (GameCanvas.consumeKey(16384)) {
                  if (listCursor == 0 && --listTopIndex < 0)
                    listTopIndex = 0; 
                  if (--listCursor < 0)
                    listCursor = 0; 
                } 
                if (GameCanvas.consumeKey(16385)) {
                  if (++listCursor > 2)
                    listCursor = 2; 
                  if (listCursor > this.heroItems.length - 1)
                    listCursor = this.heroItems.length - 1; 
                  if (listCursor == 2 && ++listTopIndex > this.heroItems.length - 3)
                    listTopIndex = this.heroItems.length - 3; 
                } 
              } 
            } 
            // The tab and back keys of the detail view work only while no list or popup is open
            // there.
            if (!equipListOpen && !targetSelectOpen) {
              if (GameCanvas.consumeKey(16386)) {
                if (--currentTab < 1)
                  currentTab = 2; 
                listTopIndex = 0;
                listCursor = 0;
              } 
              if (GameCanvas.consumeKey(16387)) {
                if (++currentTab > 2)
                  currentTab = 1; 
                listTopIndex = 0;
                listCursor = 0;
              } 
              if (GameCanvas.consumeKey(16390)) {
                listTopIndex = 0;
                listCursor = 0;
                heroDetailOpen = false;
              } 
            } 
          } 
          // Up and down pick the highlighted member, wrap over the party and reset the list
          // position.
          if (GameCanvas.consumeKey(16384)) {
            if (--heroIndex < 0)
              heroIndex = GameData.unitCounts[0] - 1; 
            listTopIndex = 0;
            listCursor = 0;
          } 
          if (GameCanvas.consumeKey(16385)) {
            if (++heroIndex >= GameData.unitCounts[0])
              heroIndex = 0; 
            listTopIndex = 0;
            listCursor = 0;
          } 
          if (GameCanvas.consumeKey(16388) || GameCanvas.consumeKey(16389))
            heroDetailOpen = true; 
        } 
        break;
      case 1:
        drawMainScreen(graphics);
        paintUpgradeScreen(graphics);
        break;
      case 2:
        if (inTransition) {
          paintMenu(graphics);
        } else {
          drawMainScreen(graphics);
          drawEquipScreen(graphics);
        } 
        break;
      case 3:
        if (inTransition) {
          paintMenu(graphics);
        } else {
          drawMainScreen(graphics);
          drawItemMenu(graphics);
        } 
        break;
      case 4:
        drawMainScreen(graphics);
        drawMessageList(graphics);
        break;
      case 5:
        drawMainScreen(graphics);
        drawOptionsMenu(graphics);
        break;
      default:
        break;
    } 
    // The shared confirm and back bar is hidden whenever a popup or list draws its own buttons, or
    // when sideViewMode is 2.
    if (!equipListOpen && !targetSelectOpen && !this.detailOpen && !this.infoOpen && sideViewMode != 2)
      drawTwoButtons(graphics, "确定", "返回", GameCanvas.screenWidth, GameCanvas.screenHeight); 
  }

    private static Effect portrait1;

    private static Effect portrait3;

    private static Effect portrait6;

    private static int[] bounds = new int[6];


    /* ── 标志位 ── */
    private static boolean listDirty;


    /**
     * Paints one frame of currentState and handles that state's keys in the same pass. It always
     * returns true.
     */
    public final boolean drawState(Graphics graphics) {
        graphics.setFont(GameCanvas.font);
        // loadingProgress goes up by one every frame, whatever the state. State 5 reads it as loading
        // progress, and the state 5 exit tests for exactly 110, so any change to this step must
        // still let it land on 110.
        loadingProgress++;
        switch (currentState) {
            case 4: {
                // mainMenuIndex indexes mainMenuLabels, which has seven entries. It must stay in the
                // range 0..6.
                mainMenuIndex = stepSelection(mainMenuIndex, 0, 7, 3);
                graphics.drawImage(backgroundImage, GameCanvas.centerX, 0, Graphics.TOP | Graphics.HCENTER);
                drawBirds(graphics);
                GameCanvas.setClipArea(graphics);
                blinkTimer--;
                if (blinkTimer < -GameCanvas.screenWidth) {
                    blinkTimer = 0;
                }
                String menuLabel = mainMenuLabels[mainMenuIndex];
                if (mainMenuIndex == 3) {
                    menuLabel += (soundEnabled ? "\u5f00\u542f" : "\u5173\u95ed");
                }
                if (mainMenuIndex == 2) {
                    graphics.drawImage(arrowImage, 250, GameCanvas.screenHeight - arrowImage.getHeight() - 25, Graphics.TOP | Graphics.HCENTER);
                } else {
                    textRenderers[0].drawString(menuLabel, graphics, 250, GameCanvas.screenHeight - 25, Graphics.TOP | Graphics.HCENTER);
                }
                // The 32772 key acts on the title entry on show.
                if (GameCanvas.consumeKey(32772)) {
                    switch (mainMenuIndex) {
                        case 0:
                            // A new game resets the data through startGame(-3), which goes on to
                            // loading. The flags make the first map frame black and let the next
                            // won battle end without rewards.
                            startGame(-3, 0);
                            SaveManager.flush();
                            GameData.resetPending = true;
                            isFirstRun = true;
                            captureBackground = false;
                            firstRound = true;
                            break;
                        case 1:
                            // Continue opens the save screen in load mode.
                            setState(19);
                            optionCursor = 1;
                            break;
                        case 2:
                            choiceOption = 0;
                            setState(12);
                            break;
                        case 3:
                            soundEnabled = !soundEnabled;
                            if (soundEnabled) {
                                applySound(0, -1);
                            } else {
                                stopSound();
                            }
                            break;
                        case 4:
                            setState(8);
                            break;
                        case 5:
                            setState(9);
                            break;
                        case 6:
                            choiceOption = 1;
                            setState(12);
                            break;
                        default:
                            break;
                    }
                }
                break;
            }
            case 5:
                // The bar is clipped to loadingProgress percent of its width. For example, with a 200
                // px image and loadingProgress 50, 100 px show. From 100 to 110 the clip is wider than
                // the image, so the bar stays full for ten frames before the state changes.
                loadingProgress = advanceLoading(stageIndex, loadingProgress);
                GameCanvas.fillBackground(15061923);
                graphics.drawImage(loadingBarBack, GameCanvas.centerX, (GameCanvas.screenHeight << 1) / 3 - 20, Graphics.TOP | Graphics.HCENTER);
                graphics.setClip(GameCanvas.screenWidth - loadingBarBack.getWidth() >> 1,
                        (GameCanvas.screenHeight << 1) / 3 - 20, loadingProgress * loadingBarBack.getWidth() / 100,
                        loadingBarBack.getHeight());
                graphics.drawImage(loadingBarFront, GameCanvas.centerX, (GameCanvas.screenHeight << 1) / 3 - 20, Graphics.TOP | Graphics.HCENTER);
                GameCanvas.setClipArea(graphics);
                graphics.setColor(0);
                for (int i = 0; i < textLines.length; i++) {
                    drawColoredText(graphics, textLines[i], GameCanvas.screenHeight / 2 + i * 25);
                }
                // setState(5) sets the progress to -1, so the first frame reaches 0 and
                // advanceLoading picks the map. After that each frame adds 5 (one here, four
                // there): 4, 9, … 104, 109, then 114 is clamped to 110 and the state changes.
                if (loadingProgress == 110) {
                    Scene.update();
                    setState(6);
                }
                break;
            case 6:
                if (!inMainMenu) {
                    if (!inSkipPrompt) {
                        // While a wipe runs, keys are cleared every frame so the scene takes no
                        // input.
                        if (wipeOffset >= 0) {
                            GameCanvas.clearKeys();
                        }
                        Scene.draw(graphics);
                        if (letterboxShown) {
                            // The cinematic letterbox grows by letterboxStep per frame until the top
                            // bar is 60 px, and shrinks again once the step is negative. The bottom
                            // bar is always twice the top, which matches the fixed 60/120 bars drawn
                            // once the growth is done.
                            if (letterboxHeight < 60 || letterboxStep < 0) {
                                if ((letterboxHeight += letterboxStep) < 0) {
                                    letterboxShown = false;
                                }
                                graphics.setColor(0);
                                graphics.fillRect(0, 0, GameCanvas.screenWidth, letterboxHeight);
                                graphics.fillRect(0, GameCanvas.screenHeight - (letterboxHeight << 1), GameCanvas.screenWidth,
                                        letterboxHeight << 1);
                                graphics.setClip(0, GameCanvas.screenHeight - (letterboxHeight << 1) + 5,
                                        GameCanvas.screenWidth, (letterboxHeight << 1) - 5);
                            } else {
                                // letterboxFrames counts frames after the bars are fully open. Line i is
                                // drawn at screenHeight + 25*i - letterboxFrames*letterboxSpeed, so the text
                                // rises letterboxSpeed px per frame.
                                letterboxFrames++;
                                graphics.setColor(0);
                                graphics.fillRect(0, 0, GameCanvas.screenWidth, 60);
                                graphics.fillRect(0, GameCanvas.screenHeight - 120, GameCanvas.screenWidth, 120);
                                graphics.setClip(0, GameCanvas.screenHeight - 120 + 5, GameCanvas.screenWidth, 115);
                                graphics.setColor(16777215);
                                if (creditLines != null) {
                                    for (int i = 0; i < creditLines.length; i++) {
                                        drawOutlinedText(graphics, creditLines[i], GameCanvas.centerX,
                                                GameCanvas.screenHeight + i * 25 - letterboxFrames * letterboxSpeed, 14794359,
                                                3674113, Graphics.TOP | Graphics.HCENTER);
                                    }
                                }
                                graphics.setClip(0, 60, GameCanvas.screenWidth, GameCanvas.screenHeight - 60 - 120);
                            }
                        }
                        // The overlay buffer is shared with the rain dimming; this branch frees it
                        // when neither flag needs it.
                        if (captureBackground) {
                            if (screenBuffer == null) {
                                screenBuffer = new int[GameCanvas.screenWidth * GameCanvas.screenHeight];
                                for (int i = 0; i < GameCanvas.screenWidth * GameCanvas.screenHeight; i++) {
                                    screenBuffer[i] = dimColor;
                                }
                            }
                            graphics.drawRGB(screenBuffer, 0, GameCanvas.screenWidth, 0, 0, GameCanvas.screenWidth,
                                    GameCanvas.screenHeight, true);
                        } else if (!dimBackground && screenBuffer != null) {
                            screenBuffer = null;
                        }
                        if (dimBackground) {
                            if (screenBuffer == null) {
                                screenBuffer = new int[GameCanvas.screenWidth * GameCanvas.screenHeight];
                                for (int i = 0; i < GameCanvas.screenWidth * GameCanvas.screenHeight; i++) {
                                    screenBuffer[i] = 1429209088;
                                }
                            }
                            graphics.drawRGB(screenBuffer, 0, GameCanvas.screenWidth, 0, 0, GameCanvas.screenWidth,
                                    GameCanvas.screenHeight, true);
                            drawRain(graphics);
                        } else {
                            if (rainDrops != null) {
                                rainDrops = null;
                            }
                            if (!captureBackground && screenBuffer != null) {
                                screenBuffer = null;
                            }
                        }
                        if (dialogueOpen) {
                            // Each dialog record spans 5 entries: speaker/flags, frame, text, actor, animation
                            if (getRecord(recordIndex)[recordLine] >= 0) {
                                Effect portrait;
                                // The low byte of the first entry picks one of eight portrait
                                // animations. Any other value falls back to portrait0.
                                switch (getRecord(recordIndex)[recordLine] & 0xff) {
                                    case 0:
                                        portrait = portrait0;
                                        break;
                                    case 1:
                                        portrait = portrait1;
                                        break;
                                    case 2:
                                        portrait = portrait2;
                                        break;
                                    case 3:
                                        portrait = portrait3;
                                        break;
                                    case 4:
                                        portrait = portrait4;
                                        break;
                                    case 5:
                                        portrait = portrait5;
                                        break;
                                    case 6:
                                        portrait = portrait6;
                                        break;
                                    case 7:
                                        portrait = portrait7;
                                        break;
                                    default:
                                        portrait = portrait0;
                                        break;
                                }
                                portrait.update(new int[6], 1);
                                if (facingLeft) {
                                    portrait.drawFrame(graphics, getRecord(recordIndex)[recordLine + 1], 0, bounds[3] - 75, false);
                                } else {
                                    portrait.drawFrame(graphics, getRecord(recordIndex)[recordLine + 1], bounds[0] + bounds[2],
                                            bounds[3] - 75, true);
                                }
                            }
                            drawFramePanel(graphics, 0, GameCanvas.screenHeight - 80, GameCanvas.screenWidth, 80, true);
                            graphics.setColor(0);
                            dialogBox.paint(graphics, true);
                            GameCanvas.setClipArea(graphics);
                            // The marker shows while the text is still scrolling or more lines
                            // follow.
                            if (!dialogBox.isDone() || recordLine < getRecord(recordIndex).length - 5) {
                                Effect2 focusActor = focusSprite;
                                focusActor.setPosition(
                                        focusActor.posX - (focusActor.bounds[0] + focusActor.bounds[2] >> 1)
                                                + GameCanvas.centerX,
                                        focusActor.posY - (focusActor.bounds[1] + focusActor.bounds[3] >> 1)
                                                + bounds[3],
                                        true);
                                focusActor.paint(graphics, 0, 0);
                            }
                            // The down key (32769) or 32772 moves on. Finished text advances to
                            // the next line, or closes the dialogue on the last line and restores
                            // the key areas saved by open. Text that is still scrolling is skipped
                            // forward instead.
                            if (GameCanvas.consumeKey(32769) || GameCanvas.consumeKey(32772)) {
                                if (dialogBox.isDone()) {
                                    if (recordLine == getRecord(recordIndex).length - 5) {
                                        dialogueOpen = false;
                                        Scene.exitRequested = true;
                                        GameCanvas.hitAreas = GameCanvas.keyAreas;
                                    } else {
                                        // The next line's text, facing and speaker animation are
                                        // set up the same way open sets up the first line.
                                        recordLine += 5;
                                        dialogBox.reset();
                                        dialogBox.scrollHeight = dialogBox.lineHeight << 1;
                                        dialogBox.autoAdvance = false;
                                        facingLeft = (getRecord(recordIndex)[recordLine] & 0x400) == 0;
                                        bounds[0] = 6;
                                        bounds[2] = GameCanvas.screenWidth - 6;
                                        dialogBox.setBounds(bounds[0] + 4, bounds[3] - bounds[5] + 8, bounds[2] - 16,
                                                equipmentCell.lineHeight << 1, 0);
                                        dialogBox.setText(texts[getRecord(recordIndex)[recordLine + 2]], false);
                                        GameData speaker;
                                        if (getRecord(recordIndex)[recordLine + 3] != -1
                                                && (speaker = GameData.findById(getRecord(recordIndex)[recordLine + 3])) != null) {
                                            speaker.start(178, getRecord(recordIndex)[recordLine + 4], false, true);
                                        }
                                    }
                                } else {
                                    dialogBox.skip(1);
                                }
                            }
                        }
                        if (isVisible) {
                            paintBattle(graphics);
                        }
                        if (inTransition && !inSkipPrompt) {
                            paintMenu(graphics);
                        }
                        if (wipeOffset >= 0) {
                            drawScrollTransition(graphics);
                        }
                        if (Scene.finished) {
                            dimBackground = false;
                            Scene.reset();
                            // A finished scene with a valid next stage loads it; -2 asks whether
                            // to load a save; anything else returns to the title.
                            if (Scene.selected >= 0 && Scene.selected < optionCount - 1) {
                                stageIndex = Scene.selected;
                                setState(5);
                            } else if (Scene.selected == -2) {
                                setState(11);
                            } else {
                                isDebug = false;
                                setState(4);
                            }
                        } else if (!isVisible && !inTransition && !GameData.dialogOpen && !dimBackground) {
                            // The menu opens only on the bare map: no battle, popup, NPC dialogue
                            // or rain. Key 16389 keeps the last tab, 7 opens the tasks tab and #
                            // opens the training tab.
                            if (GameCanvas.consumeKey(16389)) {
                                setState(7);
                                // Every menu entry key resets mallOrder to the identity order
                                // 0..n-1, sized to purchaseLabels.
                                mallOrder = new int[purchaseLabels.length];
                                for (int i = 0; i < mallOrder.length; i++) {
                                    mallOrder[i] = i;
                                }
                            } else if (GameCanvas.consumeKey(Canvas.KEY_NUM7)) {
                                setState(7);
                                mallOrder = new int[purchaseLabels.length];
                                for (int i = 0; i < mallOrder.length; i++) {
                                    mallOrder[i] = i;
                                }
                                taskTop = 0;
                                cursorRow = 0;
                                menuIndex = 4;
                            } else if (GameCanvas.consumeKey(Canvas.KEY_POUND)) {
                                setState(7);
                                mallOrder = new int[purchaseLabels.length];
                                for (int i = 0; i < mallOrder.length; i++) {
                                    mallOrder[i] = i;
                                }
                                taskTop = 0;
                                cursorRow = 0;
                                menuIndex = 1;
                            } else if (GameCanvas.consumeKey(Canvas.KEY_STAR) && GameData.player.canAct) {
                                // flightState gates KEY_STAR. Value 0 allows item use, -1 shows a
                                // message, and any other value ignores the key.
                                if (flightState == 0) {
                                    int slot = stageIndex;
                                    // A stage with a slotIndexes entry goes straight to the state
                                    // that itemIds gives for it. Otherwise the player is made to
                                    // pick a landing point in state 20.
                                    if (slotIndexes[slot] != -1) {
                                        pickingTarget = false;
                                        changeState(itemIds[slotIndexes[stageIndex]]);
                                    } else {
                                        pickingTarget = true;
                                        GameData.player.setAction(9);
                                        showingTarget = false;
                                        GameData.player.confirmed = false;
                                        setState(20);
                                    }
                                } else if (flightState == -1) {
                                    showMessage("\u5267\u60c5\u672a\u5f00\u542f\uff01");
                                }
                            } else if (GameData.pendingKey != null
                                    && (GameCanvas.consumeKey(32772) || GameData.pendingKey.isTriggered(GameData.lastInput))) {
                                // Kind 179 runs GameData.interact. Any other kind turns the player
                                // toward the target and runs its script.
                                switch (GameData.pendingKey.kind) {
                                    case 179:
                                        GameData.interact(GameData.pendingKey);
                                        break;
                                    default:
                                        GameData.player.face(GameData.pendingKey);
                                        runScript(GameData.pendingKey.getScriptId());
                                        break;
                                }
                            }
                        }
                        if (isFirstRun) {
                            isFirstRun = false;
                            graphics.setColor(0);
                            graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                        }
                        break;
                    }
                    // Scrolling credits with confirm/skip buttons
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    // Credits scroll 2 px per frame. In phase 0 with four lines on a 320-px screen
                    // they stop at 320 - 100 = 220, fifty frames after they start.
                    creditOffset -= 2;
                    switch (creditPhase) {
                        case 0:
                            if (logoImage != null) {
                                if (creditOffset < GameCanvas.screenHeight - creditLines.length * 25) {
                                    creditOffset = GameCanvas.screenHeight - creditLines.length * 25;
                                }
                            } else if (creditOffset < GameCanvas.screenHeight - creditLines.length * 25) {
                                creditOffset = GameCanvas.screenHeight - creditLines.length * 25;
                            }
                            // Until the stop point is reached only the skip key works; at the stop
                            // point only confirm does.
                            if (creditOffset == GameCanvas.screenHeight - creditLines.length * 25) {
                                if (GameCanvas.consumeKey(16389) || GameCanvas.consumeKey(16388)) {
                                    inSkipPrompt = false;
                                }
                                drawTwoButtons(graphics, "\u786e\u5b9a", null, GameCanvas.screenWidth, GameCanvas.screenHeight);
                                break;
                            }
                            if (GameCanvas.consumeKey(16390)) {
                                inSkipPrompt = false;
                            }
                            drawTwoButtons(graphics, null, "\u8df3\u8fc7", GameCanvas.screenWidth, GameCanvas.screenHeight);
                            break;
                        case 1:
                            if (creditLines.length * 25 < GameCanvas.screenHeight) {
                                if (creditOffset < 25) {
                                    creditOffset = 25;
                                }
                            } else if (creditOffset < GameCanvas.screenHeight - creditLines.length * 25) {
                                creditOffset = GameCanvas.screenHeight - creditLines.length * 25;
                            }
                            if (creditLines.length * 25 < GameCanvas.screenHeight && creditOffset == 25
                                    || creditLines.length * 25 >= GameCanvas.screenHeight
                                    && creditOffset == GameCanvas.screenHeight - creditLines.length * 25) {
                                if (GameCanvas.consumeKey(16389) || GameCanvas.consumeKey(16388)) {
                                    inSkipPrompt = false;
                                }
                                drawTwoButtons(graphics, "\u786e\u5b9a", null, GameCanvas.screenWidth, GameCanvas.screenHeight);
                                break;
                            }
                            if (GameCanvas.consumeKey(16390)) {
                                inSkipPrompt = false;
                            }
                            drawTwoButtons(graphics, null, "\u8df3\u8fc7", GameCanvas.screenWidth, GameCanvas.screenHeight);
                            break;
                        case 2:
                            if (creditLines.length * 25 < GameCanvas.screenHeight) {
                                if (creditOffset < GameCanvas.centerY - creditLines.length * 25 / 2) {
                                    creditOffset = GameCanvas.centerY - creditLines.length * 25 / 2;
                                }
                            } else if (creditOffset < GameCanvas.screenHeight - creditLines.length * 25) {
                                creditOffset = GameCanvas.screenHeight - creditLines.length * 25;
                            }
                            if (creditLines.length * 25 < GameCanvas.screenHeight
                                    && creditOffset == GameCanvas.centerY - creditLines.length * 25 / 2
                                    || creditLines.length * 25 >= GameCanvas.screenHeight
                                    && creditOffset == GameCanvas.screenHeight - creditLines.length * 25) {
                                if (GameCanvas.consumeKey(16389) || GameCanvas.consumeKey(16388)) {
                                    inSkipPrompt = false;
                                }
                                drawTwoButtons(graphics, "\u786e\u5b9a", null, GameCanvas.screenWidth, GameCanvas.screenHeight);
                                break;
                            }
                            if (GameCanvas.consumeKey(16390)) {
                                inSkipPrompt = false;
                            }
                            drawTwoButtons(graphics, null, "\u8df3\u8fc7", GameCanvas.screenWidth, GameCanvas.screenHeight);
                            break;
                        default:
                            break;
                    }
                    if (creditLines != null) {
                        for (int i = 0; i < creditLines.length; i++) {
                            if (creditOffset + i * 25 <= GameCanvas.screenHeight && creditOffset + i * 25 >= 0) {
                                drawOutlinedText(graphics, creditLines[i], GameCanvas.centerX, creditOffset + i * 25 - 35,
                                        14794359, 3674113, Graphics.TOP | Graphics.HCENTER);
                            }
                        }
                    }
                    if (logoImage != null) {
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, GameCanvas.screenWidth, logoImage.getHeight() + 20);
                        graphics.drawImage(logoImage, GameCanvas.screenWidth / 2, logoImage.getHeight() / 2 + 10, Graphics.VCENTER | Graphics.HCENTER);
                    }
                    break;
                }
                // Menu pages are drawn first, then the tab bar's own keys run while it has focus.
                if (inMainMenu) {
                    paintPage(graphics, menuIndex);
                    if (isFirstOpen && !heroDetailOpen) {
                        if (GameCanvas.consumeKey(16386)) {
                            if (--menuIndex < 0) {
                                menuIndex = 5;
                            }
                            cursorRow = 0;
                            taskTop = 0;
                        }
                        if (GameCanvas.consumeKey(16387)) {
                            if (++menuIndex > 5) {
                                menuIndex = 0;
                            }
                            cursorRow = 0;
                            taskTop = 0;
                        }
                        // Down or confirm on tabs 2 and 3 moves focus into their grid, but only
                        // when the bag has items of that kind.
                        if (GameCanvas.consumeKey(16385) || GameCanvas.consumeKey(16389) || GameCanvas.consumeKey(16388)) {
                            switch (menuIndex) {
                                case 2:
                                    if (countEquippableItems() != 0) {
                                        browsing = true;
                                        isFirstOpen = false;
                                    }
                                    break;
                                case 3:
                                    if (countUsableItems() > 0) {
                                        browsingItems = true;
                                        isFirstOpen = false;
                                        itemCursor = 0;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        if (GameCanvas.consumeKey(16390)) {
                            inMainMenu = false;
                            Scene.exitRequested = true;
                        }
                    }
                }
                break;
            case 8:
            case 9: {
                Dialog shop = equipmentCell;
                // Help and about scroll 4 px per frame while up or down is held, not once per
                // press.
                if (GameCanvas.isKeyPressed(32768)) {
                    shop.scroll(-4);
                } else if (GameCanvas.isKeyPressed(32769)) {
                    shop.scroll(4);
                }
                drawShop(graphics, currentState == 8 ? 5 : 6);
                if (!GameCanvas.consumeKey(16389) && !GameCanvas.consumeKey(32772) && !GameCanvas.consumeKey(16390)) {
                    break;
                }
                // Closing the screen returns to the state stored in returnState.
                setState(returnState);
                break;
            }
            case 11:
                drawTitleDialog(graphics, "\u8bfb\u53d6\u4e0a\u6b21\u4fdd\u5b58\u7684\u6e38\u620f\u5417\uff1f", "\u662f",
                        "\u5426", true);
                if (GameCanvas.consumeKey(16390)) {
                    setState(4);
                    break;
                }
                if (GameCanvas.consumeKey(16389)) {
                    setState(19);
                }
                break;
            case 12:
                graphics.setColor(0);
                graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                graphics.drawImage(buttonImage, GameCanvas.centerX,
                        GameCanvas.screenHeight - 5 - 5 - GameCanvas.font.getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
                graphics.setColor(16777215);
                if (choiceOption == 0) {
                    graphics.drawString("\u786e\u5b9a\u8bbf\u95ee\u6e38\u620f\u9891\u9053", GameCanvas.centerX,
                            GameCanvas.centerY, Graphics.BOTTOM | Graphics.HCENTER);
                    graphics.drawString("\u5e76\u9000\u51fa\u6e38\u620f\u5417\uff1f", GameCanvas.centerX,
                            GameCanvas.centerY + 2, Graphics.TOP | Graphics.HCENTER);
                    graphics.drawString("\u786e\u5b9a", GameCanvas.centerX - buttonImage.getWidth() / 2,
                            GameCanvas.screenHeight - 5, Graphics.BOTTOM | Graphics.LEFT);
                    graphics.drawString("\u8fd4\u56de", GameCanvas.centerX + buttonImage.getWidth() / 2,
                            GameCanvas.screenHeight - 5, Graphics.BOTTOM | Graphics.RIGHT);
                    if (GameCanvas.consumeKey(16390)) {
                        setState(4);
                        break;
                    }
                    if (GameCanvas.consumeKey(16389)) {
                        runInBackground("http://gamechannel.example/wap/s.do?j=3channel");
                    }
                    break;
                }
                graphics.drawString("\u5426", GameCanvas.centerX - buttonImage.getWidth() / 2,
                        GameCanvas.screenHeight - 5, Graphics.BOTTOM | Graphics.LEFT);
                graphics.drawString("\u662f", GameCanvas.centerX + buttonImage.getWidth() / 2,
                        GameCanvas.screenHeight - 5, Graphics.BOTTOM | Graphics.RIGHT);
                graphics.drawString("\u662f\u5426\u9000\u51fa", GameCanvas.centerX, GameCanvas.centerY, Graphics.TOP | Graphics.HCENTER);
                if (GameCanvas.consumeKey(16389)) {
                    setState(4);
                    break;
                }
                if (GameCanvas.consumeKey(16390)) {
                    setState(24);
                }
                break;
            case 14:
                drawShop(graphics, listMode);
                if (inTransition) {
                    paintMenu(graphics);
                    break;
                }
                switch (listMode) {
                    case 0:
                    case 1: {
                        int selection;
                        if (!GameCanvas.consumeKey(32772) && !GameCanvas.consumeKey(16389)
                                || (selection = equipmentCell.getSelection(0)) <= 0) {
                            handleListInput(equipmentCell, listMode);
                            break;
                        }
                        if (listMode == 1) {
                            openActionMenu(1, selection, ItemTable.itemData[selection + 4]);
                            break;
                        }
                        // The bag counter for an offset is selection / 13, and a counter may hold
                        // at most 99.
                        if (GameData.itemCounts[selection / 13] >= 99) {
                            showMessage("\u5305\u4e2d\u8be5\u7269\u54c1\u5df2\u6ee1");
                            break;
                        }
                        if ((discountEnabled ? (ItemTable.itemData[selection + 7] << 3) / 10
                                : ItemTable.itemData[selection + 7]) <= GameData.money) {
                            openActionMenu(0, selection, ItemTable.itemData[selection + 4]);
                            break;
                        }
                        showMessage("\u91d1\u94b1\u4e0d\u8db3");
                        returnState = currentState;
                        break;
                    }
                    default:
                        break;
                }
                if (!GameCanvas.consumeKey(16386) && !GameCanvas.consumeKey(16387)) {
                    if (GameCanvas.consumeKey(16390)) {
                        setState(6);
                    }
                    break;
                }
                // Left or right switches between the buying and selling lists; the list is rebuilt
                // with its selection reset.
                listMode = MathUtil.clamp(++listMode, 0, 2);
                listDirty = true;
                resetSelection = true;
                break;
            case 15: {
                drawShop(graphics, listMode);
                if (inTransition) {
                    paintMenu(graphics);
                    break;
                }
                handleListInput(equipmentCell, listMode);
                if (!GameCanvas.consumeKey(32772) && !GameCanvas.consumeKey(16389)) {
                    if (GameCanvas.consumeKey(16390)) {
                        setState(6);
                        phase = 0;
                        skillTargeting = false;
                    }
                    break;
                }
                if (listMode == 2) {
                    skillTargeting = true;
                }
                // selectedOffset holds the itemData offset of the selection. A negative value means
                // nothing is selected.
                if ((selectedOffset = equipmentCell.getSelection(0)) < 0) {
                    phase = 0;
                    break;
                }
                // A skill needs the member's MP to reach field 7 and the money to reach field 9.
                GameData member = GameData.getMember(0, memberIndex);
                if (listMode == 2 && (member.getStat(15) < ItemTable.itemData[selectedOffset + 7]
                        || GameData.money < ItemTable.itemData[selectedOffset + 9])) {
                    showMessage("\u771f\u6c14\u4e0d\u8db3");
                    break;
                }
                // A status-curing item needs at least one party member with the matching status:
                // field 10 of 1, 2 or 3 checks status 0, 1 or 2.
                if (listMode == 3 && ItemTable.itemData[selectedOffset + 10] != 0) {
                    if (ItemTable.itemData[selectedOffset + 10] == 1 && !GameData.hasStatus(0, (byte) 0)) {
                        showMessage("\u65e0\u4eba\u6b7b\u4ea1");
                        break;
                    }
                    if (ItemTable.itemData[selectedOffset + 10] == 2 && !GameData.hasStatus(0, (byte) 1)) {
                        showMessage("\u65e0\u4eba\u4e2d\u6bd2");
                        break;
                    }
                    if (ItemTable.itemData[selectedOffset + 10] == 3 && !GameData.hasStatus(0, (byte) 2)) {
                        showMessage("\u65e0\u4eba\u660f\u7761");
                        break;
                    }
                }
                if (listMode == 2) {
                    lastAction = 7;
                } else if (listMode == 3) {
                    lastAction = 8;
                }
                // The battle shop buys one item at once without a popup, and the list stays open.
                if (listMode == 4 && GameData.money - (discountEnabled ? (ItemTable.itemData[selectedOffset + 7] << 3) / 10
                        : ItemTable.itemData[selectedOffset + 7]) >= 0) {
                    if (GameData.itemCounts[selectedOffset / 13] >= 99) {
                        showMessage("\u5305\u4e2d\u8be5\u7269\u54c1\u5df2\u6ee1");
                        break;
                    }
                    GameData.money -= discountEnabled ? (ItemTable.itemData[selectedOffset + 7] << 3) / 10
                            : ItemTable.itemData[selectedOffset + 7];
                    GameData.addItem(selectedOffset / 13, 1);
                    break;
                }
                if (listMode == 4 && GameData.money - (discountEnabled ? (ItemTable.itemData[selectedOffset + 7] << 3) / 10
                        : ItemTable.itemData[selectedOffset + 7]) < 0) {
                    returnState = currentState;
                    showMessage("\u91d1\u94b1\u4e0d\u8db3");
                    break;
                }
                // The chosen skill or item goes on to target picking, which paintBattle runs in
                // phase 2 after returning to state 6.
                phase = 2;
                // targetsEnemies sends the action to side 1, through findSlot(1, 5). Otherwise the
                // target is a member with the matching status, or the picked member.
                if (lastAction == 8) {
                    targetsEnemies = false;
                } else if (ItemTable.itemData[selectedOffset] > 0) {
                    targetsEnemies = false;
                } else if (ItemTable.itemData[selectedOffset] == 0
                        && (ItemTable.itemData[selectedOffset + 11] == 1 || ItemTable.itemData[selectedOffset + 11] == 2)) {
                    targetsEnemies = false;
                } else {
                    targetsEnemies = true;
                }
                if (targetsEnemies) {
                    targetSlot = GameData.findSlot(1, (byte) 5);
                    targetUnit = GameData.getMember(1, targetSlot);
                } else if (listMode == 3 && ItemTable.itemData[selectedOffset + 10] != 0) {
                    if (ItemTable.itemData[selectedOffset + 10] == 1 && GameData.hasStatus(0, (byte) 0)) {
                        targetSlot = GameData.findSlot(0, (byte) 0);
                        targetUnit = GameData.getMember(0, targetSlot);
                    }
                    if (ItemTable.itemData[selectedOffset + 10] == 2 && GameData.hasStatus(0, (byte) 1)) {
                        targetSlot = GameData.findSlot(0, (byte) 1);
                        targetUnit = GameData.getMember(0, targetSlot);
                    }
                    if (ItemTable.itemData[selectedOffset + 10] == 3 && GameData.hasStatus(0, (byte) 2)) {
                        targetSlot = GameData.findSlot(0, (byte) 2);
                        targetUnit = GameData.getMember(0, targetSlot);
                    }
                } else {
                    targetSlot = memberIndex;
                    targetUnit = GameData.getMember(0, targetSlot);
                }
                setState(6);
                break;
            }
            case 16:
                drawTitleDialog(graphics,
                        "\u786e\u5b9a\u8fd4\u56de\u4e3b\u83dc\u5355\u5417\uff1f\u672a\u4fdd\u5b58\u7684\u6e38\u620f\u6570\u636e\u5c06\u4f1a\u4e22\u5931\u3002",
                        "\u662f", "\u5426", true);
                // Returning to the title resets the scene and the grid focus flags first.
                if (GameCanvas.consumeKey(16389)) {
                    Scene.reset();
                    browsing = false;
                    browsingItems = false;
                    isFirstOpen = true;
                    setState(4);
                    break;
                }
                if (GameCanvas.consumeKey(16390)) {
                    setState(6);
                }
                break;
            case 18:
                drawMall(graphics);
                break;
            case 19:
                paintRecords(graphics);
                if (GameCanvas.consumeKey(16388) || GameCanvas.consumeKey(16389)) {
                    if (optionCursor == 0) {
                        // Saving builds this slot's name, writes every slot name, the game data
                        // and the flight state, then reads the slot back.
                        saveNames[saveSlot] = buildSaveName();
                        writeSaveSlots();
                        GameData.writeSave(SPRITE_KEYS[saveSlot], 2);
                        storeSlot(SPRITE_KEYS[saveSlot]);
                        GameData.readSave(SPRITE_KEYS[saveSlot]);
                    } else if (optionCursor == 1 && !saveNames[saveSlot].equals("null")) {
                        clearSlot(SPRITE_KEYS[saveSlot]);
                        GameData.deleteSave(SPRITE_KEYS[saveSlot]);
                        startGame(-2, 0);
                        SaveManager.flush();
                        GameData.resetPending = true;
                        firstRound = false;
                        inMainMenu = false;
                    }
                }
                if (GameCanvas.consumeKey(16390)) {
                    if (inMainMenu) {
                        setState(6);
                        break;
                    }
                    setState(4);
                }
                break;
            case 20:
                Scene.drawOverlay(graphics);
                if (inTransition) {
                    paintMenu(graphics);
                }
                if (captureBackground) {
                    if (screenBuffer == null) {
                        screenBuffer = new int[GameCanvas.screenWidth * GameCanvas.screenHeight];
                        for (int i = 0; i < GameCanvas.screenWidth * GameCanvas.screenHeight; i++) {
                            screenBuffer[i] = dimColor;
                        }
                    }
                    graphics.drawRGB(screenBuffer, 0, GameCanvas.screenWidth, 0, 0, GameCanvas.screenWidth,
                            GameCanvas.screenHeight, true);
                } else if (screenBuffer != null) {
                    screenBuffer = null;
                }
                if (GameCanvas.consumeKey(Canvas.KEY_STAR)) {
                    // The landing point must not be tile 10 on layer 0 of the player's 16-px cell,
                    // and the player's bounds must not be blocked.
                    if (Scene.tileAt(0, GameData.player.posX >> 4, GameData.player.posY >> 4) != 10
                            && !Scene.isBlocked(GameData.player.bounds)) {
                        pickingTarget = false;
                        showingTarget = true;
                        GameData.player.setAction(1);
                        GameData.player.confirmed = true;
                        setState(6);
                        break;
                    }
                    pickingTarget = true;
                    showMessage("\u8bf7\u9009\u62e9\u6b63\u786e\u7684\u964d\u843d\u70b9.");
                }
                break;
            case 23:
                // startupStep steps through startup. Step 0 loads images. Steps 1 and 2 each show
                // the logo and block the paint thread for 2 s. Step 3 asks about sound. Step 4
                // plays the layout animation.
                switch (startupStep) {
                    case 0:
                        try {
                            gameLogo = Image.createImage("/logo/gameLogo.png");
                            portraitImage = Image.createImage("/logo/soundAsk.png");
                            backgroundImage2 = Image.createImage("/logo/bg.png");
                            iconImages = new Image[6];
                            for (int i = 0; i < 6; i++) {
                                iconImages[i] = Image.createImage("/logo/logo" + i + ".png");
                            }
                            logoPartA = Image.createImage("/logo/logo51.png");
                            bottomIcon = Image.createImage("/logo/logo52.png");
                        } catch (Exception exception) {
                            System.out.println("there is a error when init");
                        }
                        startupStep++;
                        break;
                    case 1:
                    case 2:
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                        graphics.drawImage(gameLogo, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
                        try {
                            Thread.sleep(2000L);
                        } catch (InterruptedException interruptedException) {
                            interruptedException.printStackTrace();
                        }
                        startupStep++;
                        break;
                    case 3:
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                        graphics.drawImage(gameLogo, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
                        graphics.drawImage(portraitImage, GameCanvas.screenWidth / 2, GameCanvas.screenHeight, Graphics.BOTTOM | Graphics.HCENTER);
                        if (GameCanvas.consumeKey(16389)) {
                            try {
                                // Creates the startup MIDI player at volume 60. Errors are
                                // dropped, so the game runs on without music.
                                bgmPlayer = Manager.createPlayer(getClass().getResourceAsStream("/logo/sound1.mid"),
                                        "audio/midi");
                                bgmPlayer.realize();
                                VolumeControl control;
                                if ((control = (VolumeControl) bgmPlayer.getControl("VolumeControl")) != null) {
                                    control.setLevel(60);
                                }
                            } catch (Exception exception) {
                            }
                            soundEnabled = true;
                            startupStep++;
                        }
                        if (GameCanvas.consumeKey(16390)) {
                            soundEnabled = false;
                            startupStep++;
                        }
                        break;
                    case 4:
                        paintLayout(graphics);
                        if (layoutIndex == 0) {
                            try {
                                if (soundEnabled) {
                                    if (bgmPlayer != null) {
                                        bgmPlayer.start();
                                    }
                                } else {
                                    // With sound declined, the startup player is closed when the
                                    // animation begins.
                                    bgmPlayer.close();
                                    bgmPlayer = null;
                                }
                            } catch (Exception exception) {
                            }
                        }
                        try {
                            // Each row waits its own delay; the last row waits 1000 ms, and then
                            // the title opens.
                            Thread.sleep(layoutGrid[layoutIndex][6]);
                        } catch (InterruptedException interruptedException) {
                            interruptedException.printStackTrace();
                        }
                        if (++layoutIndex >= layoutGrid.length) {
                            setState(4);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 24:
                graphics.setColor(0);
                graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                graphics.drawImage(buttonImage, GameCanvas.centerX,
                        GameCanvas.screenHeight - 5 - 5 - GameCanvas.font.getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
                graphics.drawImage(bannerImage, GameCanvas.centerX, GameCanvas.centerY, Graphics.VCENTER | Graphics.HCENTER);
                graphics.setColor(16777215);
                graphics.drawString("\u66f4\u591a\u7cbe\u5f69\u6e38\u620f", GameCanvas.centerX,
                        GameCanvas.centerY - (GameCanvas.font.getHeight() + 4) * 3 / 2, Graphics.TOP | Graphics.HCENTER);
                graphics.drawString("\u5c3d\u5728\u6e38\u620f\u9891\u9053", GameCanvas.centerX,
                        GameCanvas.centerY - (GameCanvas.font.getHeight() + 4) * 3 / 2 + (GameCanvas.font.getHeight() + 4),
                        Graphics.TOP | Graphics.HCENTER);
                graphics.drawString("wap.publisher.example", GameCanvas.centerX,
                        GameCanvas.centerY - (GameCanvas.font.getHeight() + 4) * 3 / 2
                                + (GameCanvas.font.getHeight() + 4 << 1), Graphics.TOP | Graphics.HCENTER);
                graphics.drawString("\u786e\u8ba4", GameCanvas.centerX - buttonImage.getWidth() / 2,
                        GameCanvas.screenHeight - 5, Graphics.BOTTOM | Graphics.LEFT);
                graphics.drawString("\u9000\u51fa", GameCanvas.centerX + buttonImage.getWidth() / 2,
                        GameCanvas.screenHeight - 5, Graphics.BOTTOM | Graphics.RIGHT);
                if (GameCanvas.consumeKey(16390)) {
                    // Clearing GameCanvas.running from the exit screen ends the canvas loop.
                    GameCanvas.running = false;
                    break;
                }
                if (GameCanvas.consumeKey(16389)) {
                    runInBackground("http://gamechannel.example/wap/s.do?j=3channel");
                }
                break;
            default:
                break;
        }
        return true;
    }

    private static int[] listBounds = new int[4];

    private static String statusText;

    private static int x;

    private static int y;

    private static int z;

    private static int stepCount;

    private static int stepLimit = 10;

    private static int questStep;

    private static int questStage;

    private int screenMode;

    private static int textColor = 0;

    private static int[] savedSkillSelection = new int[4];


    /* 启动工作线程 */
    private void runInBackground(String key) {
        // The worker gets this screen and the address string and runs on its own thread, so the
        // paint thread does not wait for it.
        WorkerThread worker = new WorkerThread(this, key);
        worker.start();
    }


    /* ── 打印带颜色的字符串（r -> red, g -> green），整体水平居中 ── */
    private static void drawColoredText(Graphics graphics, String text, int y) {
        // Colour markers r and g switch the colour and take no space. Each other character is
        // drawn outlined and advances by its width plus 1 px; the total width computed first
        // centres the line.
        int len = 0;
        int width = 0;

        // 计算不包含颜色标记的文字总宽度（用于居中）
        for (int j = 0; j < text.length(); ++j) {
            if (text.charAt(j) == 'r' || text.charAt(j) == 'g') {
                continue; // skip color marker
            }
            width += GameCanvas.font.charWidth(text.charAt(j)) + 1;
        }

        int index = 0;
        while (index < text.length()) {
            if (text.charAt(index) == 'r') {
                graphics.setColor(255, 0, 0);
            } else if (text.charAt(index) == 'g') {
                graphics.setColor(726029);
            } else {
                textColor = graphics.getColor();
                drawOutlinedText(graphics, String.valueOf(text.charAt(index)),
                        (GameCanvas.screenWidth - width >> 1) + len, y, 14794359, textColor, Graphics.TOP | Graphics.LEFT);
                len += GameCanvas.font.charWidth(text.charAt(index)) + 1;
            }
            ++index;
        }
    }


    /* ── -3 重置数据，-2 读取记录（失败则重置），随后进入状态 5 ── */
    private static void startGame(int mode, int i) {
        // -3 resets at once. -2 loads the slot and goes to loading, or falls back to a reset when
        // the slot cannot be read. After a reset the map comes from stageTable for stage 0.
        loadMode = mode;
        boolean reset = loadMode == -3;
        if (loadMode == -2) {
            if (GameData.loadRecord(SPRITE_KEYS[saveSlot], 2, 1, null)) {
                stageIndex = GameData.loadedValues[1];
                mapId = GameData.loadedValues[2];
                setState(5);
            } else {
                reset = true;
            }
        }

        if (reset) {
            GameData.reset();
            GameData.pendingEvents.removeAllElements();
            stageIndex = 0;
            loadMode = -1;
        }

        if (loadMode == -1) {
            mapId = stageTable[stageIndex][0];
            setState(5);
        }
    }


    /* ── 公共状态切换入口 ── */
    public static void changeState(int newState) {
        // The only public way for other classes to switch states; it does the same entry work as
        // setState.
        setState(newState);
    }


    /* ── 状态切换与资源加载 ── */
    private static void setState(int newState) {
        if (newState == 4 && focusSprite == null) {
            cursorSprite = (focusSprite = Effect2.create(205, -1, 0, 0)).sprite;
            focusSprite.setPosition(38, 15);
            if (bottomPanel == null) {
                bottomPanel = Effect2.create(204, 0, 0, 0);
            }

            if (infoPanel == null) {
                infoPanel = Effect2.create(204, 2, 0, 0);
            }

            if (itemSprites == null) {
                itemSprites = bottomPanel.sprite;
            }

            if (portrait0 == null) {
                // All eight sprites are assigned together under one null check on portrait0, so
                // the other seven are set whenever portrait0 is.
                prepareSprite((portrait0 = sprites[Effect2.indexOf(183)]).image);
                prepareSprite((portrait1 = sprites[Effect2.indexOf(184)]).image);
                prepareSprite((portrait2 = sprites[Effect2.indexOf(185)]).image);
                prepareSprite((portrait3 = sprites[Effect2.indexOf(186)]).image);
                prepareSprite((portrait4 = sprites[Effect2.indexOf(187)]).image);
                prepareSprite((portrait5 = sprites[Effect2.indexOf(188)]).image);
                prepareSprite((portrait6 = sprites[Effect2.indexOf(189)]).image);
                prepareSprite((portrait7 = sprites[Effect2.indexOf(190)]).image);
            }

            if (upArrowSprite == null) {
                leftArrowSprite = Effect2.create(174, 0, 0, 0);
                upArrowSprite = Effect2.create(174, 4, 0, 0);
                rightArrowSprite = Effect2.create(174, 0, 0, 0);
            }

            if (cursorSkin == null) {
                cursorSkin = sprites[Effect2.indexOf(177)];
            }

            prepareSprite(cursorSkin.image);
            // The list is created anew on every entry to state 4, so its selection and contents
            // start fresh each time.
            equipmentCell = new EquipmentCell(128, cursorSprite, textRenderers[1], GameCanvas.font);
            if (dialogBox == null) {
                dialogBox = new Dialog(20, 0, GameCanvas.font);
            }
        }

        switch (newState) {
            case 4: // LOGO状态
                applySound(0, -1);
                if (backgroundImage == null) {
                    backgroundImage = GameCanvas.loadImage("/res/splash.png");
                }
                // Every state entered here uses key area layer 0.
                GameCanvas.hitAreas = layers[0];
                break;

            case 5: // 加载画面
                releaseResources();
                backgroundImage = null;
                if (loadingBarBack == null) {
                    loadingBarBack = GameCanvas.loadImage("/res/loadingB.png");
                }
                if (loadingBarFront == null) {
                    loadingBarFront = GameCanvas.loadImage("/res/loadingF.png");
                }

                String raw = loadingTips[MathUtil.randomRange(0, loadingTips.length - 1)];
                int p = (GameCanvas.screenWidth - 10) / GameCanvas.font.stringWidth("游");
                int k = 0;
                int t = 0;
                while (t < raw.length()) {
                    if (raw.charAt(t) != 'r' && raw.charAt(t) != 'g') {
                        ++k;
                    }
                    ++t;
                }

                int count = 0;
                if ((k % p) == 0) {
                    count = k / p;
                } else {
                    count = k / p + 1;
                }

                String[] labelsArr = new String[count];
                for (int i = 0; i < count; ++i) {
                    if (i < (count - 1)) {
                        labelsArr[i] = raw.substring(i * p, (i + 1) * p);
                    } else {
                        labelsArr[i] = raw.substring(i * p, raw.length());
                    }
                }
                textLines = labelsArr;

                System.gc();
                loadingProgress = -1;
                break;

            case 6:
                // Coming back from state 16 (returning to the title was refused) reopens the
                // in-game menu.
                if (currentState == 16) {
                    inMainMenu = true;
                }
                GameCanvas.hitAreas = layers[0];
                break;

            // Entering the menu sets currentState to 6 itself and returns early, so the usual
            // assignment and the key clearing below are skipped.
            case 7:
                listDirty = true;
                resetSelection = true;
                memberIndex = 0;
                stepCount = 0;
                stepLimit = 10;
                statusText = "";
                GameCanvas.hitAreas = layers[0];
                currentState = 6;
                inMainMenu = true;
                questStage = 0;
                questStep = 0;
                PlayState.active = false;
                return;

            case 8:
            case 9:
                listDirty = true;
                returnState = currentState;
                GameCanvas.hitAreas = layers[0];
                break;

            case 11:
            case 12:
            case 16:
                inMainMenu = false;
                dialogPending = true;
                GameCanvas.hitAreas = layers[0];
                break;

            case 14:
            case 15:
                listMode = 0;
                listDirty = true;
                resetSelection = true;
                break;

            case 18:
                returnState = currentState;
                break;

            case 19:
                returnState = currentState;
                // Entering 19 from state 11 sets optionCursor to 1. It is not cleared here on other
                // entries.
                if (currentState == 11) {
                    optionCursor = 1;
                }
                initMenu();
                GameCanvas.hitAreas = layers[0];
                break;

            default:
                break;
        }

        // The new state is stored only after its entry work, so each case above can still read the
        // state being left.
        currentState = newState;

        GameCanvas.clearKeys();
    }


    /* ── 商店/菜单界面绘制 ── */
    private static void drawShop(Graphics graphics, int index) {
        // Draws a shop, skill, medicine or help list for index, with its header, the list itself,
        // its scroll bar and the description of the selected row.
        drawFilledRect(graphics, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 6040576);
        listBounds[0] = 0;
        listBounds[1] = 0;
        listBounds[2] = GameCanvas.screenWidth;
        listBounds[3] = GameCanvas.screenHeight;
        // On a 240 x 320 screen the lists sit at (10, 65) and are 220 x 140, while help and about
        // get (10, 30) at 220 x 252.
        if (index != 5 && index != 6) {
            listBounds[0] += 10;
            listBounds[1] += 65;
            listBounds[2] -= 20;
            listBounds[3] -= 180;
        } else {
            listBounds[0] += 10;
            listBounds[1] += 30;
            listBounds[2] -= 20;
            listBounds[3] -= 68;
        }

        GameData potion = GameData.getMember(0, memberIndex);
        GameCanvas.setClipArea(graphics);
        drawHeader(graphics);
        switch (index) {
            case 0:
            case 1: {
                for (int i = 0; i < 2; ++i) {
                    if (i == index) {
                        textRenderers[4].drawString(shopMenuLabels[i], graphics, 15 + (GameCanvas.font.stringWidth(shopMenuLabels[i]) + 15) * i, 20, Graphics.TOP | Graphics.LEFT);
                    } else {
                        textRenderers[5].drawString(shopMenuLabels[i], graphics, 15 + (GameCanvas.font.stringWidth(shopMenuLabels[i]) + 15) * i, 20, Graphics.TOP | Graphics.LEFT);
                    }
                }
                if (index == 0) {
                    textRenderers[0].drawString("现有：", graphics, 15, 60, Graphics.TOP | Graphics.LEFT);
                    int selected = equipmentCell.getSelectedIndex();
                    if (selected != -1) {
                        int selectedIndex = equipmentCell.getValue(selected, 0);
                        byte count = GameData.itemCounts[selectedIndex / 13];
                        textRenderers[1].drawString(count + "", graphics, 45, 60, Graphics.TOP | Graphics.LEFT);
                    }
                }

                textRenderers[0].drawString("金钱：" + GameData.money, graphics, GameCanvas.screenWidth - 15, 60, Graphics.TOP | Graphics.RIGHT);
                textRenderers[1].drawString(GameData.money + "", graphics, GameCanvas.screenWidth - 15, 60, Graphics.TOP | Graphics.RIGHT);
            }
                break;

            case 2:
            case 3: {
                textRenderers[0].drawString("真气：", graphics, 15, 60, Graphics.TOP | Graphics.LEFT);
                textRenderers[1].drawString(potion.getStat(15) + "/" + potion.getStat(16), graphics, 45, 60, Graphics.TOP | Graphics.LEFT);
                textRenderers[0].drawString(shopMenuLabels[index], graphics, GameCanvas.centerX, 20, Graphics.TOP | Graphics.HCENTER);
            }
                break;

            case 4: {
                drawOutlinedText(graphics, shopMenuLabels[index], GameCanvas.centerX, 20 - GameCanvas.font.getHeight(), 14794359, 3674113, Graphics.TOP | Graphics.HCENTER);
                textRenderers[0].drawString("现有：", graphics, 15, 60, Graphics.TOP | Graphics.LEFT);
                int selected = equipmentCell.getSelectedIndex();
                if (selected != -1) {
                    int selectedIndex = equipmentCell.getValue(selected, 0);
                    byte count = GameData.itemCounts[selectedIndex / 13];
                    textRenderers[1].drawString(count + "", graphics, 45, 60, Graphics.TOP | Graphics.LEFT);
                }

                textRenderers[0].drawString("金钱：" + GameData.money, graphics, GameCanvas.screenWidth - 15, 60, Graphics.TOP | Graphics.RIGHT);
                textRenderers[1].drawString(GameData.money + "", graphics, GameCanvas.screenWidth - 15, 60, Graphics.TOP | Graphics.RIGHT);
            }
                break;

            case 5:
            case 6: {
                if (index == 5) {
                    textRenderers[0].drawString(shopMenuLabels[index], graphics, GameCanvas.centerX, 20, Graphics.TOP | Graphics.HCENTER);
                } else {
                    textRenderers[0].drawString(shopMenuLabels[index], graphics, GameCanvas.centerX, 20, Graphics.TOP | Graphics.HCENTER);
                }
            }
                break;

            case 7: {
                drawOutlinedText(graphics, "神器商店", GameCanvas.centerX, 20 - GameCanvas.font.getHeight(), 14794359, 3674113, Graphics.TOP | Graphics.HCENTER);
                textRenderers[0].drawString("现有：", graphics, 15, 60, Graphics.TOP | Graphics.LEFT);
                int selected = equipmentCell.getSelectedIndex();
                if (selected != -1) {
                    int selectedIndex = equipmentCell.getValue(selected, 0);
                    byte count = GameData.itemCounts[selectedIndex / 13];
                    textRenderers[1].drawString(count + "", graphics, 45, 60, Graphics.TOP | Graphics.LEFT);
                }

                textRenderers[0].drawString("金钱：" + GameData.money, graphics, GameCanvas.screenWidth - 15, 60, Graphics.TOP | Graphics.RIGHT);
                textRenderers[1].drawString(GameData.money + "", graphics, GameCanvas.screenWidth - 15, 60, Graphics.TOP | Graphics.RIGHT);
            }
                break;

            default:
                break;
        }

        if (index != 5 && index != 6) {
            graphics.setColor(14794102);
            graphics.fillRect(5, GameCanvas.screenHeight - 100 - 11 - 5, GameCanvas.screenWidth - 10, 2);
        }

        drawTwoButtons(graphics, "确定", "返回", GameCanvas.screenWidth, GameCanvas.screenHeight);
        // The list is rebuilt only when marked dirty, so the selection survives frames that merely
        // repaint it.
        if (listDirty) {
            listDirty = false;
            setupShopList(listBounds, index);
        }

        if (index == 2) {
            // The selected skill row is remembered for each party slot, so a member's skill list
            // reopens on its last skill.
            savedSkillSelection[potion.slot] = equipmentCell.getSelectedIndex();
        }

        graphics.setColor(0);
        equipmentCell.paint(graphics, false);
        if (index != 5 && index != 6) {
            if (equipmentCell.scrollable) {
                drawSpriteSlider(cursorSprite, graphics, GameCanvas.screenWidth - 20, listBounds[1] + 2, listBounds[3] - 4, equipmentCell.itemCount, equipmentCell.getSelectedIndex());
            }

            drawDescription(graphics);
        }
    }


    /* ── 设置/填充可选项列表 ── */
    private static void setupShopList(int[] panel, int index) {
        // Fills the list for index and restores the selection; the help and about texts (5 and 6)
        // go in as wrapped text instead of rows.
        if (index != 5 && index != 6) {
            equipmentCell.setBounds(panel, 20);
        } else {
            equipmentCell.setBounds(panel, 0);
        }
        equipmentCell.clear();
        equipmentCell.textMode = false;

        GameData potion = GameData.getMember(0, memberIndex);
        switch (index) {
            case 0:
                equipmentCell.showIcons = false;
                for (int i = 0; i < ItemTable.shopItems[GameData.shopIndex].length; ++i) {
                    // Rows store item offsets (id * 13). Shop rows pass -1 and skill rows -2 where
                    // bag rows pass the count.
                    equipmentCell.setEquipment(ItemTable.shopItems[GameData.shopIndex][i] * 13, -1, true);
                }
                break;

            case 1:
                equipmentCell.showIcons = false;
                for (int i = 1; i < GameData.itemCounts.length; ++i) {
                    // The selling list leaves out type 6 items.
                    if (GameData.itemCounts[i] > 0 && ItemTable.itemData[i * 13 + 6] != 6) {
                        equipmentCell.setEquipment(i * 13, GameData.itemCounts[i], true);
                    }
                }
                break;

            case 2:
                equipmentCell.showIcons = false;
                // attributes[31] is the member's skill count, and the skill ids follow from
                // attributes[32].
                for (int i = 0; i < potion.attributes[31]; ++i) {
                    equipmentCell.setEquipment(potion.attributes[i + 32] * 13, -2, true);
                }
                break;

            case 3:
                equipmentCell.showIcons = false;
                for (int i = 0; i < GameData.itemCounts.length; ++i) {
                    if (GameData.itemCounts[i] > 0 && ItemTable.itemData[i * 13 + 6] == 5) {
                        equipmentCell.setEquipment(i * 13, GameData.itemCounts[i], true);
                    }
                }
                break;

            case 4:
                equipmentCell.showIcons = false;
                for (int i = 0; i < GameData.battleShopItems.length; ++i) {
                    equipmentCell.setEquipment(GameData.battleShopItems[i] * 13, -1, true);
                }
                break;

            case 5:
            case 6: {
                equipmentCell.textMode = true;
                equipmentCell.anchor = 17;
                equipmentCell.setLineBreak('+');
                equipmentCell.setText(helpTexts[index == 5 ? 0 : 1], false);
            }
                break;

            case 7:
                equipmentCell.showIcons = false;
                // SaveManager.flags[2] chooses the advanced artifact stock over the basic one.
                if (!SaveManager.flags[2]) {
                    for (int i = 0; i < GameData.artifactItems.length; ++i) {
                        equipmentCell.setEquipment(GameData.artifactItems[i] * 13, -1, true);
                    }
                } else {
                    for (int i = 0; i < GameData.advancedArtifactItems.length; ++i) {
                        equipmentCell.setEquipment(GameData.advancedArtifactItems[i] * 13, -1, true);
                    }
                }
                break;

            default:
                break;
        }

        equipmentCell.layout();

        if (index != 5 && index != 6) {
            if (index == 2) {
                // With resetSelection set, a skill list goes to the member's saved row and other
                // lists to row 0; otherwise the current row is kept.
                equipmentCell.select(resetSelection ? savedSkillSelection[potion.slot] : equipmentCell.getSelectedIndex());
            } else {
                equipmentCell.select(resetSelection ? 0 : equipmentCell.getSelectedIndex());
            }

            buildItemDescription(equipmentCell, index);
        } else {
            equipmentCell.highlightIndex = -1;
            equipmentCell.scrollTo(0);
        }
    }


    /* ── 交互处理（上下选择） ── */
    private static void handleListInput(Dialog dialogBox, int index) {
        // Up and down move the selection and rebuild the description at once.
        if (GameCanvas.consumeKey(32768)) {
            dialogBox.moveSelection(-1);
            buildItemDescription(dialogBox, index);
        } else if (GameCanvas.consumeKey(32769)) {
            dialogBox.moveSelection(1);
            buildItemDescription(dialogBox, index);
        }
    }

	private static String title;

	private static int menuType;


    
	/**
	 * direction is the list mode of the caller. Skills (type -2 for the party or both sides, -1
	 * for one target) are worded like describeSkill. Equipment shows the price, or the sell price
	 * in list 1, with its stats and required level. Medicines show their cure or restore amounts,
	 * and type 6 shows only its price.
	 */
	private static void buildItemDescription(Dialog itemList,int direction){
       int idx;
       if((idx=itemList.getSelectedIndex())==-1)
       {
           description="";
           return ;
       }
       int base=itemList.getValue(idx, 0);
       int type=ItemTable.itemData[base+6];
       int effect;
       String tempDesc="";
       switch (type)
       {
           case -2:
           
           tempDesc = new StringBuffer().append("\u8017\u771f\u6c14:").append(ItemTable.itemData[base+7]).toString();    
           effect=ItemTable.itemData[base+11];
           if(effect!=0){
               if(effect==1){
                   tempDesc=new StringBuffer().append(tempDesc).append(" \u5df1\u65b9\u5168\u4f53\u589e\u5f3a\u653b\u51fb2\u56de\u5408").toString();  
               }else if(effect==2){
                   tempDesc=new StringBuffer().append(tempDesc).append(" \u5df1\u65b9\u5168\u4f53\u589e\u5f3a\u9632\u5fa12\u56de\u5408").toString();
               }else if(effect==3){
                   switch (ItemTable.itemData[base+12])
                   {
                       case 1:
                       tempDesc = new StringBuffer().append(tempDesc).append(" \u4e13\u95e8\u6280\u80fd,\u4f7f\u5bf9\u65b9\u5168\u4f53\u4e2d\u6bd23\u56de\u5408(\u6210\u529f\u738715%)").toString();         
                       
                       break;
                       case 2:
                       
                        if(ItemTable.itemData[base]>0)
                        {
                         tempDesc = new StringBuffer().append(tempDesc).append(" \u4f7f\u5df1\u65b9\u5168\u4f53\u52a0\u8840").append(ItemTable.itemData[base]).append("%").toString();   
                        }else{
                            tempDesc = new StringBuffer().append(tempDesc).append(" \u4f7f\u5bf9\u65b9\u5168\u4f53\u4f24\u5bb3").append(-ItemTable.itemData[base]).append("%").toString();   
                                   
                        }
                        tempDesc = new StringBuffer().append(tempDesc).append(" \u9644\u52a0\u6280\u80fd,\u4f7f\u5bf9\u65b9\u5168\u4f53\u4e2d\u6bd23\u56de\u5408(\u6210\u529f\u73875%)").toString();
                       
                        break;  
                   default:
                       break;
                   }
                 
               }else if(effect==4){
                switch (ItemTable.itemData[base+12])
                   {
                   case 1:
                       tempDesc = new StringBuffer().append(tempDesc).append(" \u4e13\u95e8\u6280\u80fd,\u4f7f\u5bf9\u65b9\u5168\u4f53\u660f\u77612\u56de\u5408(\u6210\u529f\u738715%)").toString();        
                       
                       break;
                       case 2:
                       
                        if(ItemTable.itemData[base]>0)
                        {
                         tempDesc = new StringBuffer().append(tempDesc).append(" \u4f7f\u5df1\u65b9\u5168\u4f53\u52a0\u8840").append(ItemTable.itemData[base]).append("%").toString();   
                        }else{
                            tempDesc = new StringBuffer().append(tempDesc).append(" \u4f7f\u5bf9\u65b9\u5168\u4f53\u4f24\u5bb3").append(-ItemTable.itemData[base]).append("%").toString();   
                                   
                        }
                        tempDesc = new StringBuffer().append(tempDesc).append(" \u9644\u52a0\u6280\u80fd,\u4f7f\u5bf9\u65b9\u5168\u4f53\u660f\u77612\u56de\u5408(\u6210\u529f\u73875%)").toString();
                       
                        break;  
                   default:
                       break;
               }    
               }
               
              
           }else{
                 
                if(ItemTable.itemData[base]>0)
                {
                 tempDesc = new StringBuffer().append(tempDesc).append(" \u4f7f\u5df1\u65b9\u5168\u4f53\u52a0\u8840").append(ItemTable.itemData[base]).append("%").toString();   
                }else{
                    tempDesc = new StringBuffer().append(tempDesc).append(" \u4f7f\u5bf9\u65b9\u5168\u4f53\u4f24\u5bb3").append(-ItemTable.itemData[base]).append("%").toString();   
                           
                }
               
               
           }
           
           
           break;
           case -1:
           tempDesc = new StringBuffer().append("\u8017\u771f\u6c14:").append(ItemTable.itemData[base+7]).toString();    
           effect=ItemTable.itemData[base+11];
           if(effect!=0){
               if(effect==1){
                   tempDesc=new StringBuffer().append(tempDesc).append(" \u5df1\u65b9\u5355\u4f53\u589e\u5f3a\u653b\u51fb2\u56de\u5408").toString();  
               }else if(effect==2){
                   tempDesc=new StringBuffer().append(tempDesc).append(" \u5df1\u65b9\u5355\u4f53\u589e\u5f3a\u9632\u5fa12\u56de\u5408").toString();
               }else if(effect==3){
                   switch (ItemTable.itemData[base+12])
                   {
                       case 1:
                       tempDesc = new StringBuffer().append(tempDesc).append(" \u4e13\u95e8\u6280\u80fd,\u4f7f\u5bf9\u65b9\u5355\u4f53\u4e2d\u6bd23\u56de\u5408(\u6210\u529f\u738715%)").toString();         
                       
                       break;
                       case 2:
                       
                        if(ItemTable.itemData[base]>0)
                        {
                         tempDesc = new StringBuffer().append(tempDesc).append(" \u4f7f\u5df1\u65b9\u5355\u4f53\u52a0\u8840").append(ItemTable.itemData[base]).append("%").toString();   
                        }else{
                            tempDesc = new StringBuffer().append(tempDesc).append(" \u4f7f\u5bf9\u65b9\u5355\u4f53\u4f24\u5bb3").append(-ItemTable.itemData[base]).append("%").toString();   
                                   
                        }
                        tempDesc = new StringBuffer().append(tempDesc).append(" \u9644\u52a0\u6280\u80fd,\u4f7f\u5bf9\u65b9\u5355\u4f53\u4e2d\u6bd23\u56de\u5408(\u6210\u529f\u73875%)").toString();
                       
                        break;  
                   default:
                       break;
                   }
                 
               }else if(effect==4){
                switch (ItemTable.itemData[base+12])
                   {
                   case 1:
                       tempDesc = new StringBuffer().append(tempDesc).append(" \u4e13\u95e8\u6280\u80fd,\u4f7f\u5bf9\u65b9\u5355\u4f53\u660f\u77612\u56de\u5408(\u6210\u529f\u738715%)").toString();        
                       
                       break;
                       case 2:
                       
                        if(ItemTable.itemData[base]>0)
                        {
                         tempDesc = new StringBuffer().append(tempDesc).append(" \u4f7f\u5df1\u65b9\u5355\u4f53\u52a0\u8840").append(ItemTable.itemData[base]).append("%").toString();   
                        }else{
                            tempDesc = new StringBuffer().append(tempDesc).append(" \u4f7f\u5bf9\u65b9\u5355\u4f53\u4f24\u5bb3").append(-ItemTable.itemData[base]).append("%").toString();   
                                   
                        }
                        tempDesc = new StringBuffer().append(tempDesc).append(" \u9644\u52a0\u6280\u80fd,\u4f7f\u5bf9\u65b9\u5355\u4f53\u660f\u77612\u56de\u5408(\u6210\u529f\u73875%)").toString();
                       
                        break;  
                   default:
                       break;
               }    
               }
               
              
           }else{
                 
                if(ItemTable.itemData[base]>0)
                {
                 tempDesc = new StringBuffer().append(tempDesc).append(" \u4f7f\u5df1\u65b9\u5355\u4f53\u52a0\u8840").append(ItemTable.itemData[base]).append("%").toString();   
                }else{
                    tempDesc = new StringBuffer().append(tempDesc).append(" \u4f7f\u5bf9\u65b9\u5355\u4f53\u4f24\u5bb3").append(-ItemTable.itemData[base]).append("%").toString();   
                           
                }
               
               
           }
           break;
       case 0://\u6b66\u5668
     
           if(direction==1){
               // The sell price is half the price here, and a tenth for medicines, the same
               // amounts applyAction pays.
               tempDesc = new StringBuffer().append("\u5356\u4ef7:").append(ItemTable.itemData[base+7]>>1).toString();
           }else{
        	   tempDesc = new StringBuffer().append("\u4ef7\u683c:").append(ItemTable.itemData[base+7]).toString();
           }
           //\u66b4\u51fb\u7387 \u653b\u51fb \u66b4\u51fb,\u6240\u9700\u7b49\u7ea7
           
           tempDesc=new StringBuffer().append(tempDesc).append(" \u66b4\u51fb\u7387:+").append(ItemTable.itemData[base+10]).append(" \u66b4\u51fb:+").append(ItemTable.itemData[base+11]).append(" \u653b\u51fb:+").append(ItemTable.itemData[base+2]).toString();
           tempDesc=new StringBuffer().append(tempDesc).append(",\u6240\u9700\u7b49\u7ea7:").append(ItemTable.itemData[base+12]).toString();
               
           break;
       case 1:
       case 3 :
       //\u9632\u5177 
           if(direction==1){
               tempDesc = new StringBuffer().append("\u5356\u4ef7:").append(ItemTable.itemData[base+7]>>1).toString();
           }else{
        	   tempDesc = new StringBuffer().append("\u4ef7\u683c:").append(ItemTable.itemData[base+7]).toString();
           }
            
           tempDesc=new StringBuffer().append(tempDesc).append(" \u9632\u5fa1:+").append(ItemTable.itemData[base+3]).toString();
           tempDesc=new StringBuffer().append(tempDesc).append(",\u6240\u9700\u7b49\u7ea7:").append(ItemTable.itemData[base+12]).toString();
            
           break;  
       case 2:
       case 4:
           if(direction==1){
               tempDesc = new StringBuffer().append("\u5356\u4ef7:").append(ItemTable.itemData[base+7]>>1).toString();
           }else{
        	   tempDesc = new StringBuffer().append("\u4ef7\u683c:").append(ItemTable.itemData[base+7]).toString();
           }
            
           //\u66b4\u51fb\u7387 \u653b\u51fb \u66b4\u51fb \u9632\u5fa1,\u6240\u9700\u7b49\u7ea7
           
           tempDesc=new StringBuffer().append(tempDesc).append(" \u66b4\u51fb\u7387:+").append(ItemTable.itemData[base+10]).append(" \u66b4\u51fb:+").append(ItemTable.itemData[base+11]).append(" \u653b\u51fb:+").append(ItemTable.itemData[base+2]).toString();
             tempDesc=new StringBuffer().append(tempDesc).append(" \u9632\u5fa1:+").append(ItemTable.itemData[base+3]).toString();
             tempDesc=new StringBuffer().append(tempDesc).append(",\u6240\u9700\u7b49\u7ea7:").append(ItemTable.itemData[base+12]).toString();
           
           
           
           break;  
       case 5://\u836f\u54c1
       	if(direction==1){
               tempDesc = new StringBuffer().append("\u5356\u4ef7:").append(ItemTable.itemData[base+7]/10).toString();
           }else{
           tempDesc = new StringBuffer().append("\u4ef7\u683c:").append(ItemTable.itemData[base+7]).toString();
           }
       
       // Field 10 of 1 revives, 2 cures poison and 3 cures sleep, as the battle code applies them;
       // 0 means the item restores HP and MP percentages instead.
       effect=ItemTable.itemData[base+10];
       if(effect!=0){
           if(effect==1){
               //\u6b7b\u4ea1
               tempDesc=new StringBuffer().append(tempDesc).append(" \u89e3\u9664\u4eba\u7269\u6b7b\u4ea1\u72b6\u6001").toString();
           }else if(effect==2){
               //\u4e2d\u6bd2
               tempDesc=new StringBuffer().append(tempDesc).append(" \u89e3\u9664\u4eba\u7269\u4e2d\u6bd2\u72b6\u6001").toString();
           }else if(effect==3){
               //\u660f\u7761
               tempDesc=new StringBuffer().append(tempDesc).append(" \u89e3\u9664\u4eba\u7269\u660f\u7761\u72b6\u6001").toString();
           }
        }   else{
            
            if(ItemTable.itemData[base]>0)
            {
             tempDesc =new StringBuffer().append(tempDesc).append(" \u6062\u590d\u8840\u6c14").append(ItemTable.itemData[base]).append("%").toString();
               
            }
            if(ItemTable.itemData[base+1]>0)
            {
               tempDesc = new StringBuffer().append(tempDesc).append(" \u6062\u590d\u771f\u6c14").append(ItemTable.itemData[base+1]).append("%").toString();
               
            }
            
            
        }
            
       
       break;  
       case 6: 
       tempDesc = new StringBuffer().append("\u4ef7\u683c:").append(ItemTable.itemData[base+7]).toString();
       
       break;
       default:
       break;
               
       }
       
       // Only types 0 to 2 add their flavour text from field 5, and only when it is not -1.
       if(type==0||type==1||type==2){
           
           if(ItemTable.itemData[base+5]==-1){
                   
                    description = tempDesc;
                   
                
           }else{
                
               description = new StringBuffer().append(tempDesc).append(" ").append(texts[ItemTable.itemData[base+5]]).toString();
               
               
           }
       }else{
        description=tempDesc;
       }
       
   }

	
    
    /**
     * Wraps by character width in two passes: the first counts lines, the second records where
     * each starts, with the character that overflows starting the next line. Empty or null text
     * gives no lines.
     */
    private static String[] wrapText(String text, int maxWidth, Font textFont) {
        if ((text == null) || text.equals("")) {
            return new String[0];
        } else {

            int widthLimit = maxWidth;
            int currentWidth = 0;
            int lineCount = 1;
            int length = text.length();
            // With 12-px characters and a limit of 50, the fifth character reaches 60 and starts
            // line two, so ten characters split 4, 4, 2.
            for (int i = 0; i < length; i++) {
                currentWidth += textFont.charWidth(text.charAt(i));
                if (currentWidth > widthLimit) {
                    lineCount++;
                    currentWidth = textFont.charWidth(text.charAt(i));
                }
            }
            int[] lineStarts = null;
           
            if (lineCount == 1) {
                String[] lines;
                lines = new String[1];
                lines[0] = text;
                return lines;
            }
            else {
            	String[] lines;
                lines = new String[lineCount];
                lineStarts = new int[lineCount];
                int currentLine = 0;
                currentWidth = 0;

                for (int i = 0; i < length; i++) {
                    currentWidth += textFont.charWidth(text.charAt(i));
                    if (currentWidth > widthLimit) {
                        currentLine++;
                        lineStarts[currentLine] = i;

                        currentWidth = textFont.charWidth(text.charAt(i));
                    }
                }
                for (int i = 0; i < lineCount - 1; i++) {

                    // Line i runs from its start to the next line's start; the last line takes the
                    // rest of the text.
                    lines[i] = text.substring(lineStarts[i], lineStarts[i + 1]);
                }

                lines[lineCount - 1] = text.substring(lineStarts[lineCount - 1]);
                return lines;
            }
          
        }
    }

    
    private static void drawDescription(Graphics g){
    	
    	GameCanvas.setClipArea(g);
    	
    	// The description is drawn from 111 px above the bottom, the space drawShop leaves under
    	// its divider.
    	String[]s=wrapText(description,GameCanvas.screenWidth-20,GameCanvas.font);
    	for(int i=0;i<s.length;i++)
    	{
    		
    		g.drawString(s[i],10, GameCanvas.screenHeight-100-11+i*GameCanvas.font.getHeight(), Graphics.TOP | Graphics.LEFT);
    	}
    	
    }

    
    private static void openActionMenu(int idx, int subject, int titleId){
       
       menuSubject =subject;
       
       int i;
       // Copies the pairs of actionTable row idx into the popup. Row 0 has buy and an action-0
       // row, row 1 sell and an action-0 row, and row 2 the seven battle actions.
       for ( i = 0; i < actionTable[idx].length; i += 2) {
    	   actionNames[i >> 1]=actionLabels[actionTable[idx][i]];
           itemActions[i >> 1] = (byte) actionTable[idx][i + 1];
           
       }
       
           // When the loop ends, i equals the row length, so i >> 1 is the number of actions. A
           // negative titleId means the menu has no title.
           showMenu(i >> 1, titleId >= 0 ? texts[titleId] : null, 0, idx);
       
   }

    /**
     * bounds holds x, y, width and height at 0 to 3, and 4 and 5 are reset to 0. The height allows
     * one row per item plus one for a title, plus 10. For example, 3 items with a title and a row
     * height of 20 give 90, so y is centerY minus 45. A single item is measured with the screen
     * font height instead of equipmentCell.lineHeight.
     */
    private static void showMenu(int count, String titleText, int width, int type){
       // Pending keys are cleared so that the key which opened the popup does not also act on it.
       GameCanvas.clearKeys();
       menuType = type;
       title = titleText;
       itemCount = count;
       if(count==1){
           bounds[3]= ((itemCount)+(titleText!=null?1:0))*GameCanvas.font.getHeight() + 10; 
       }else{
           bounds[3]= ((itemCount)+(titleText!=null?1:0))*equipmentCell.lineHeight + 10; 
       }
       
       // A negative width gives a full-width box, while any other value gives 160 px.
       bounds[2] = width<0?GameCanvas.screenWidth:160;
       bounds[0] = GameCanvas.centerX - (bounds[2] >> 1);
           
        bounds[1] = GameCanvas.centerY - (bounds[3] >> 1);
        bounds[4] = 0;
        bounds[5] = 0;
       inTransition = true;
       pageIndex = width;
       lastAction=-1;
       Controller.actionPending=false;
   }

   
    /**
     * Fills the reward popup: type 0 one member's experience, level-up and new skills; type 1 the
     * battle's money; type 2 a dropped item; type 3 the potential points each member gained. The
     * money and the item are added to the party here.
     */
    private static void showReward(int p_id, int nType) {
       int count=0;
       switch(nType){
           case 0:
           {
           GameData hero=GameData.units[0][p_id];
           title=texts[hero.getStat(8)];
          
           // Experience is split evenly: 90 points over three members gives 30 each, shown as 30*2
           // while the experience card is active.
           int myexp=GameData.battleRewards[0] / GameData.unitCounts[0];
           if(hero.attributes[0] > GameData.levelCap) {
               myexp=0;
           } else if(hero.attributes[0] == GameData.levelCap && GameData.capUnlocked) {
               myexp=0;
           }
           
           // A member at the level cap whose experience would pass the cap's threshold, or who is
           // above the cap, gets no experience. The first time this happens the mall opens.
           if((hero.attributes[0]>= GameData.levelCap && hero.attributes[1] + myexp*expMultiplier > ItemTable.expTable[GameData.levelCap] && !GameData.capUnlocked) || (hero.attributes[0] > GameData.levelCap && !GameData.capUnlocked)) {
               
               if(hintShown)
               {
                   hintShown=false;
                   
                   setState(18);
                   
               }
               actionNames[count++] = "\u8fbe\u7b49\u7ea7\u4e0a\u9650,\u53f3\u8f6f\u952e\u5546\u57ce\u89e3\u9664";
               
               break;  
           }
           actionNames[count++] ="\u83b7\u5f97\u7ecf\u9a8c" +((expMultiplier==2) ?new StringBuffer().append(myexp).append("*").append(expMultiplier).toString():new StringBuffer().append(myexp).append("").toString())+"\u70b9";
           int lev=hero.attributes[0];
           hero.prevPotential = hero.freePoints;
           int newLev;
           // prevPotential is taken before experience is added, so type 3 can list the potential
           // points this level-up gave.
           if((newLev=hero.addExp(myexp*expMultiplier))>0){
               
               actionNames[count++] = new StringBuffer().append("\u5347\u7ea7\u5230").append(newLev).append("\u7ea7").toString();
          
               // New skills are listed until the first 0 entry, each name between the r and g
               // colour markers.
               int[] skills = hero.getLearnedSkills(lev, newLev);
               if(skills!=null&&skills.length!=0)
               {
               for(int i=0,len=skills.length;i<len;i++)
               {
                   if(skills[i] != 0) {
                       actionNames[count++] = new StringBuffer().append("\u5b66\u4f1a\u6280\u80fd:r").append(itemName(skills[i]*13)).append("g").toString();
                   }else{
                       break;
                   }  
               }
               }
               
           }
           
           break;
           }
           case 1:
           
           title=null;
           actionNames[count++] = new StringBuffer().append("\u83b7\u5f97\u91d1\u94b1").append(GameData.battleRewards[1]).append("").append("\u4e24").toString();
           
           GameData.money += GameData.battleRewards[1];
           
           break;
           
           case 2:
           
           title=null;
           // p_id points into battleRewards, with the item id at p_id and the count at p_id + 1;
           // callers pass 2.
           actionNames[count++] = new StringBuffer().append("\u83b7\u5f97:").append(itemName(GameData.battleRewards[p_id]*13)).append("x").append(GameData.battleRewards[p_id+1]).toString();
           
           GameData.addItem(GameData.battleRewards[p_id],GameData.battleRewards[p_id+1]);
           break;
           case 3:
          
           title=null;
           
           int len = GameData.unitCounts[0];
           for(int i = 0; i < len; ++i) {
               int gained=0;
               if((gained=(GameData.getMember(0, i).freePoints-GameData.getMember(0, i).prevPotential))>0)
               {
            	   actionNames[count++]="r"+texts[GameData.getMember(0, i).getStat(8)]+"g\u83b7\u5f97"+gained+"\u70b9\u6f5c\u80fd";
               }
           }
           
           actionNames[count++]="\u6309r1\u952eg\u53ef\u4fee\u70bc\u5185\u529f";
           
           break;
           default:
           break;
       }
       
       // Reward popups are full width with no highlight, and their type -2 is not the wheel's
       // type, so they draw as lists.
       showMenu(count, title, -1, -2);
       
   }

		/**
		 * Shows the title of task idx, from texts[248 + 2 * idx], as a one-row popup with a
		 * heading.
		 */
		public static void showTaskUpdate(int idx)
		{
			   title = "\u4efb\u52a1\u66f4\u65b0";
		        
			 actionNames[0]=texts[248+(idx<<1)];
		        
		        showMenu(1, title, -1, -1);
			
		}

		/**
		 * One full-width row with no selection. Its action is 0, so confirming just closes it.
		 */
		public static void showMessage(String msg){
        actionNames[0] = msg;
        showMenu(1, null, -1, -1);
    }

    /**
     * Two selectable rows that both carry action 0; whoever calls this reads the chosen row from
     * pageIndex.
     */
    public static void showChoice(String title, String op1, String op2){
        actionNames[0] = op1;
        actionNames[1] = op2;
        itemActions[0] = itemActions[1] = 0;
        showMenu(2, title, 0, -1);
    }


	private int MODE_POPUP;

	private static final int MODE_MENU = 2;

	private static String[] menuTexts;

	private static Effect2 altSprite;

	private static Effect background;

	
	/**
	 * Paints the open popup and handles its keys. Type MODE_MENU draws the battle wheel for member
	 * menuSubject; other types draw a framed list.
	 */
	private static void paintMenu(final Graphics graphics)
	{
		GameCanvas.setClipArea(graphics);
		// openActionMenu passes its row index as the type, so row 2, the battle actions, is
		// exactly MODE_MENU.
		if (menuType == MODE_MENU)
		{
			final GameData data = GameData.getMember(0, menuSubject);
			final int centerX = GameCanvas.centerX;
			final int centerY = GameCanvas.centerY;
			background.drawFrame(graphics, 1, centerX, centerY, false);
			// Wheel positions: 0 centre, 1 left, 2 below, 3 above, 4 right, each 45 px away, and 5
			// and 6 90 px below and above. Position p runs itemActions[p]: 0 attacks (6), 1 skills
			// (7), 2 items (8), 3 battle shop (12), 4 escape (10), 5 action 9 and 6 action 11.
			if (directions[data.slot] == 0)
			{
				altSprite.setPosition(centerX, centerY, false);
				altSprite.paint(graphics, 0, 0);
			}
			else if (directions[data.slot] == 1)
			{
				altSprite.setPosition(centerX - 45, centerY, false);
				altSprite.paint(graphics, 0, 0);
			}
			else if (directions[data.slot] == 2)
			{
				altSprite.setPosition(centerX, centerY + 45, false);
				altSprite.paint(graphics, 0, 0);
			}
			else if (directions[data.slot] == 3)
			{
				altSprite.setPosition(centerX, centerY - 45, false);
				altSprite.paint(graphics, 0, 0);
			}
			else if (directions[data.slot] == 4)
			{
				altSprite.setPosition(centerX + 45, centerY, false);
				altSprite.paint(graphics, 0, 0);
			}
			else if (directions[data.slot] == 6)
			{
				altSprite.setPosition(centerX, centerY - 90, false);
				altSprite.paint(graphics, 0, 0);
			}
			else if (directions[data.slot] == 5)
			{
				altSprite.setPosition(centerX, centerY + 90, false);
				altSprite.paint(graphics, 0, 0);
			}
			// move the selection between the positions drawn above
			if (directions[data.slot] == 0)
			{
				if (GameCanvas.consumeKey(32771))
				{
					directions[data.slot] = 4;
				}
				else if (GameCanvas.consumeKey(32770))
				{
					directions[data.slot] = 1;
				}
				else if (GameCanvas.consumeKey(32768))
				{
					directions[data.slot] = 3;
				}
				else if (GameCanvas.consumeKey(32769))
				{
					directions[data.slot] = 2;
				}
			}
			else if (directions[data.slot] == 1)
			{
				if (GameCanvas.consumeKey(32771))
				{
					directions[data.slot] = 0;
				}
				else if (GameCanvas.consumeKey(32770))
				{
					directions[data.slot] = 4;
				}
				else if (GameCanvas.consumeKey(32768))
				{
					directions[data.slot] = 3;
				}
				else if (GameCanvas.consumeKey(32769))
				{
					directions[data.slot] = 2;
				}
			}
			else if (directions[data.slot] == 4)
			{
				if (GameCanvas.consumeKey(32771))
				{
					directions[data.slot] = 1;
				}
				else if (GameCanvas.consumeKey(32770))
				{
					directions[data.slot] = 0;
				}
				else if (GameCanvas.consumeKey(32768))
				{
					directions[data.slot] = 3;
				}
				else if (GameCanvas.consumeKey(32769))
				{
					directions[data.slot] = 2;
				}
			}
			else if (directions[data.slot] == 2)
			{
				if (GameCanvas.consumeKey(32771))
				{
					directions[data.slot] = 4;
				}
				else if (GameCanvas.consumeKey(32770))
				{
					directions[data.slot] = 1;
				}
				else if (GameCanvas.consumeKey(32768))
				{
					directions[data.slot] = 0;
				}
				else if (GameCanvas.consumeKey(32769))
				{
					directions[data.slot] = 5;
				}
			}
			else if (directions[data.slot] == 3)
			{
				if (GameCanvas.consumeKey(32771))
				{
					directions[data.slot] = 4;
				}
				else if (GameCanvas.consumeKey(32770))
				{
					directions[data.slot] = 1;
				}
				else if (GameCanvas.consumeKey(32768))
				{
					directions[data.slot] = 6;
				}
				else if (GameCanvas.consumeKey(32769))
				{
					directions[data.slot] = 0;
				}
			}
			else if (directions[data.slot] == 6 || directions[data.slot] == 5)
			{
				if (GameCanvas.consumeKey(32768))
				{
					directions[data.slot] = 2;
				}
				else if (GameCanvas.consumeKey(32769))
				{
					directions[data.slot] = 3;
				}
			}
			// Confirm runs the action at the member's position and closes the wheel.
			if (GameCanvas.consumeKey(32772))
			{
				if (directions[data.slot] >= 0)
				{
					applyAction(itemActions[directions[data.slot]]);
				}
				resetFlags();
			}
			return;
		}
		// The list box uses the rectangle showMenu worked out.
		drawFramePanel(graphics, bounds[0], bounds[1], bounds[2], bounds[3], false);
		System.arraycopy(bounds, 0, itemBounds, 0, 4);
		final int x = itemBounds[0] + (itemBounds[2] >> 1);
		int y = itemBounds[1] + 5;
		if (title != null)
		{
			drawOutlinedText(graphics, title, x, y, 14794359, 3674113, Graphics.TOP | Graphics.HCENTER);
			y += equipmentCell.lineHeight;
		}
		graphics.setColor(0);
		// Each row is lineHeight below the last, with the highlight behind row pageIndex.
		for (int row = 0; row < itemCount; row++)
		{
			if (pageIndex == row)
			{
				graphics.setColor(12152111);
				graphics.fillRect(itemBounds[0] + 16, y, itemBounds[2] - 32, GameCanvas.font.getHeight());
				graphics.setColor(0);
			}
			drawColoredText(graphics, actionNames[row], y);
			y += equipmentCell.lineHeight;
		}
		// Only a selectable popup takes up and down; a message with pageIndex -1 has no cursor to
		// move.
		if (pageIndex >= 0)
		{
			pageIndex = stepSelection(pageIndex, 0, itemCount, 1);
		}
		// Confirm always closes the popup, but applies the action only when a row is selected and
		// GameData is not busy.
		if (GameCanvas.consumeKey(32772))
		{
			if (pageIndex >= 0 && !GameData.busy)
			{
				applyAction(itemActions[pageIndex]);
			}
			resetFlags();
		}
	}


	/**
	 * The text is drawn four times 1 px off in the highlight colour, then once in place in the
	 * shadow colour, which gives it an outline.
	 */
	public static void drawOutlinedText(final Graphics graphics, final String text, final int x, final int y, final int highlight, final int shadow, final int anchor)
	{
		graphics.setColor(highlight);
		graphics.drawString(text, x - 1, y, anchor);
		graphics.drawString(text, x + 1, y, anchor);
		graphics.drawString(text, x, y - 1, anchor);
		graphics.drawString(text, x, y + 1, anchor);
		graphics.setColor(shadow);
		graphics.drawString(text, x, y, anchor);
	}


	/**
	 * modes bit 1 reads up and down (32768, 32769) and bit 2 reads left and right (32770, 32771);
	 * with both bits, left and right win when both are pressed. A move is passed through
	 * MathUtil.limit with the bounds.
	 */
	private static int stepSelection(int index, final int minimum, final int maximum, final int modes)
	{
		int dir = 0;
		if ((modes & 1) != 0)
		{
			if (GameCanvas.consumeKey(32768))
			{
				dir = -1;
			}
			else if (GameCanvas.consumeKey(32769))
			{
				dir = 1;
			}
		}
		if ((modes & 2) != 0)
		{
			if (GameCanvas.consumeKey(32770))
			{
				dir = -1;
			}
			else if (GameCanvas.consumeKey(32771))
			{
				dir = 1;
			}
		}
		if (dir != 0)
		{
			index = MathUtil.limit(index + dir, minimum, maximum);
		}
		return index;
	}

	
	/**
	 * Records the action, then runs it: buying charges the price, discounted if enabled, and adds
	 * one item; selling pays back part of the price and removes one.
	 */
	private static void applyAction(final int action)
	{
		lastAction = action;
		switch (action)
		{
		case 4: // 4 = buy
		{
			final short cost = ItemTable.itemData[menuSubject + 7];
			if ((discountEnabled ? (cost << 3) / 10 : cost) <= GameData.money)
			{
				GameData.money -= discountEnabled ? (cost << 3) / 10 : cost;
				// menuSubject / 13 picks the counter to change, so 13 consecutive menuSubject values
				// share one counter.
				GameData.addItem(menuSubject / 13, 1);
			}
			break;
		}
		case 5: // 5 = sell
		{
			final short cost = ItemTable.itemData[menuSubject + 7];
			// When entry menuSubject + 6 is 5, a medicine sells back for a tenth of its cost, otherwise
			// for half, as the shop shows; a cost of 250 returns 25 or 125.
			if (ItemTable.itemData[menuSubject + 6] == 5)
			{
				GameData.money += cost / 10;
			}
			else
			{
				GameData.money += cost / 2;
			}
			GameData.addItem(menuSubject / 13, -1);
			break;
		}
		default:
			break;
		}
		// Any real action marks the list dirty so that the counts are redrawn, and keeps the
		// current selection.
		if (action != 0)
		{
			listDirty = true;
			resetSelection = false;
		}
	}


	/**
	 * The three record tables act as one list: with 10 main and 5 side records, index 12 is side
	 * record 2 and index 16 is extra record 1.
	 */
	private static short[] getRecord(final int value)
	{
		if (value < MainRecords.records.length)
		{
			return MainRecords.records[value];
		}
		if (value >= MainRecords.records.length && value < MainRecords.records.length + SideRecords.records.length)
		{
			return SideRecords.records[value - MainRecords.records.length];
		}
		return ExtraRecords.records[value - MainRecords.records.length - SideRecords.records.length];
	}


	/**
	 * Starts dialogue record record at its first line: lays out the text box along the bottom,
	 * sets the first text and the speaker's animation, and swaps in key layer 4, keeping the old
	 * areas for state 6 to restore.
	 */
	public static void open(final int record)
	{
		dialogueOpen = true;
		Hud.shown = false;
		recordIndex = record;
		recordLine = 0;
		bounds[0] = 6;
		bounds[1] = 0;
		bounds[2] = GameCanvas.screenWidth - 6;
		bounds[3] = GameCanvas.screenHeight - 3;
		bounds[4] = 0;
		bounds[5] = (equipmentCell.lineHeight << 1) + 30;
		// facingLeft is set here and then set again from entry 0 further on. The two reads match
		// only while recordLine is 0, which is the value assigned just above.
		facingLeft = (getRecord(recordIndex)[recordLine] & 0x400) == 0;
		// The box sits inside bounds, two text lines tall, ending 8 px below bounds[3] -
		// bounds[5].
		dialogBox.setBounds(bounds[0] + 4, bounds[3] - bounds[5] + 8, bounds[2] - 16, equipmentCell.lineHeight << 1, 0);
		dialogBox.reset();
		dialogBox.scrollHeight = dialogBox.lineHeight << 1;
		dialogBox.autoAdvance = false;
		// Entry 2 of the record indexes texts; entry recordLine + 3 names an actor, with -1 meaning
		// none, and entry recordLine + 4 gives the frame passed to start.
		dialogBox.setText(texts[getRecord(recordIndex)[2]], false);
		facingLeft = (getRecord(recordIndex)[0] & 0x400) == 0;
		GameData data;
		if (getRecord(recordIndex)[recordLine + 3] != -1 && (data = GameData.findById(getRecord(recordIndex)[recordLine + 3])) != null)
		{
			data.start(178, getRecord(recordIndex)[recordLine + 4], false, true);
		}
		GameCanvas.keyAreas = GameCanvas.hitAreas;
		GameCanvas.hitAreas = layers[4];
	}


	/**
	 * Shows or hides the battle and resets the reward slot, phase and timer for a new battle;
	 * index is not read.
	 */
	public static void setFlag(final boolean flag, final int index)
	{
		isVisible = flag;
		Hud.setActive(flag);
		rewardSlot = 0;
		phase = 0;
		timer = 0;
	}

	
	/**
	 * index must be 0 to 359.
	 */
	public static int getAngleEntry(final int index)
	{
		return angleTable[index];
	}


	public static short getRotatedEntry(final int index)
	{
		// Adding 90 degrees turns the sine table into a cosine: entry 0 gives angleTable[90],
		// 1024.
		final int rotated = (index + 90) % 360;
		return angleTable[rotated];
	}


    static int battleMode = 2;



    private static boolean hasWaitingUnit = false;

    private static int shakeAmount;

    private static int scrollX;



    /**
     * Runs one frame of a battle over the map: enemy HP bars, one step of phase, then the bottom
     * panel. Phase 0 waits for the wheel key, 1 for the wheel's choice, 2 picks a target, 3
     * applies the action, 4 waits for its animation, 100, 5 and 6 run one enemy turn, 7 shows
     * rewards, 8 plays the escape, 11 plays action 11 and 17 pauses after a failed escape.
     */
    private static void paintBattle(Graphics graphics) {
        Object playerUnit = null;
        GameData actingUnit = GameData.getMember(0, memberIndex);

        // Enemy HP bars are 18 px inside a 20-px frame: 45 of 90 HP fills 9 px. A dead enemy gets
        // no bar.
        for (int i = 0; i < GameData.units[1].length; i++) {
            GameData enemyUnit;
            if ((enemyUnit = GameData.units[1][i]) != null && enemyUnit.active) {
                graphics.setColor(0);
                int hp = enemyUnit.getStat(10);
                int maxHp = enemyUnit.getStat(11);
                int x = enemyUnit.posX - Camera.cameraX;
                int y = enemyUnit.posY - Camera.cameraY;

                int hpBarX = x - 10;
                int hpBarY = y + 3;
                if (hp != 0) {
                    graphics.drawRect(hpBarX, hpBarY, 20, 3);
                    graphics.setColor(16711680);
                    graphics.fillRect(hpBarX + 1, hpBarY + 1, hp * 18 / maxHp, 2);
                }
            }
        }

        int itemDamage;
        int mpCost;
        switch (phase) {
            case 0: {
                // 等待按键进入行动菜单
                if (GameCanvas.consumeKey(32772)) {
                    openActionMenu(2, memberIndex, actingUnit.getStat(8));
                    phase = 1;
                }
                break;
            }
            case 1: {
                if (!inTransition) {
                    // Dispatches the wheel's action once the popup is closed: 0 cancels, 6 attacks
                    // the first enemy, 7 and 8 open lists, 9 ends the member's turn, 10 tries to
                    // escape, 11 opens the mall and 12 the battle shop.
                    switch (lastAction) {
                        case 0: {
                            phase = 0;
                            break;
                        }
                        case 6: {
                            phase = 2;
                            selectedOffset = 0;
                            targetsEnemies = true;
                            targetSlot = GameData.findSlot(1, (byte) 5);
                            targetUnit = GameData.getMember(1, targetSlot);
                            break;
                        }
                        case 7:
                        case 8: {
                            // Actions 7 and 8 open the skill or item list; listMode records which
                            // list (2 or 3, and 4 for action 12).
                            setState(15);
                            if (lastAction == 7) {
                                listMode = 2;
                            } else {
                                listMode = 3;
                            }
                            phase = 0;
                            break;
                        }
                        case 9: {
                            actingUnit.isDone = true;
                            actingUnit = selectActiveUnit(false);
                            break;
                        }
                        case 10: {
                            // Escape can succeed only when no enemy reports isReady(0, 1) and no
                            // member has status 0. Then a roll from nextRandom(100) strictly
                            // between 0 and 20 wins; every other case shows the failure message
                            // and pauses.
                            boolean hasLiveEnemy = false;
                            int totalEnemies = GameData.unitCounts[1];
                            for (int i = 0; i < totalEnemies; i++) {
                                GameData enemyCheck = GameData.getMember(1, i);
                                if (enemyCheck.isReady(0, 1)) {
                                    hasLiveEnemy = true;
                                    break;
                                }
                            }
                            if (!hasLiveEnemy && !GameData.hasStatus(0, (byte) 0)) {
                                // 约 20% 概率逃跑成功
                                int escapeLimit = 20;
                                int escapeRoll;
                                if ((escapeRoll = GameData.nextRandom(100)) > 0 && escapeRoll < escapeLimit) {
                                    selectedOffset = 0;
                                    phase = 8;
                                    break;
                                }
                            }
                            showMessage("\u9003\u8dd1\u5931\u8d25");
                            phase = 17;
                            break;
                        }
                        case 11: {
                            // While isFast is set, action 11 is refused with a message and the
                            // wheel waits again.
                            if (isFast) {
                                showMessage("\u6b64\u6218\u6597\u4e0d\u53ef\u4f7f\u7528\u201c\u706d\u201d\u529f\u80fd");
                                phase = 0;
                            } else {
                                setState(18);
                                phase = 11;
                                //屏幕闪烁
                                Camera.setFlashColor(16711680);
                                if (bossEffect == null) {
                                    bossEffect = Effect2.create(169, -1, 0, 0);
                                    bossEffect.start(168, 1, false, true);
                                }
                            }
                            break;
                        }
                        case 12: {
                            setState(15);
                            listMode = 4;
                            phase = 0;
                            break;
                        }
                    }
                }
                break;
            }
            case 2: {
                // Both key pairs turn into a step of -1 or +1 from 0 to move the target.
                int dir = stepSelection(0, -2, 2, 3);
                // Side 1 is the enemy group; targetsEnemies is set when entering targeting from action 6
                // so attacks aim at enemies.
                int side = targetsEnemies ? 1 : 0;
                // A curing item moves only among party members with the matching status; anything
                // else moves among units with status 5, going back to the first such unit when no
                // move is possible.
                if (dir != 0) {
                    if (ItemTable.itemData[selectedOffset + 10] != 0) {
                        if ((ItemTable.itemData[selectedOffset + 10] == 1) && GameData.hasStatus(0, (byte) 0)) {
                            int nextUid;
                            if ((nextUid = GameData.tryMove(side, targetSlot, (byte) 0, dir)) == -1) {
                            } else{
                                targetSlot = nextUid;
                            }
                            targetUnit = GameData.getMember(side, targetSlot);
                        }
                        if ((ItemTable.itemData[selectedOffset + 10] == 2) && GameData.hasStatus(0, (byte) 1)) {
                            int nextUid;
                            if ((nextUid = GameData.tryMove(side, targetSlot, (byte) 1, dir)) == -1) {
                            } else{
                                targetSlot = nextUid;
                            }
                            targetUnit = GameData.getMember(side, targetSlot);
                        }
                        if ((ItemTable.itemData[selectedOffset + 10] == 3) && GameData.hasStatus(0, (byte) 2)) {
                            int nextUid;
                            if ((nextUid = GameData.tryMove(side, targetSlot, (byte) 2, dir)) == -1) {
                            } else{
                                targetSlot = nextUid;
                            }
                            targetUnit = GameData.getMember(side, targetSlot);
                        }
                    } else {
                        int nextUid;
                        if ((nextUid = GameData.tryMove(side, targetSlot, (byte) 5, dir)) == -1) {
                            targetSlot = GameData.findSlot(side, (byte) 5);
                        } else{
                            targetSlot = nextUid;
                        }
                        targetUnit = GameData.getMember(side, targetSlot);
                    }
                }
                // Confirm goes on to apply the action and readies the actor; back returns to the
                // wheel and hides the skill text.
                if (!GameCanvas.consumeKey(32772) && !GameCanvas.consumeKey(16389)) {
                    if (GameCanvas.consumeKey(16390)) {
                        phase = 0;
                        skillTargeting = false;
                    }
                } else {
                    phase = 3;
                    actingUnit.prepare();
                }
                break;
            }
            case 3: {
                // The target is fixed before the action: an attack sets damage 0 and action 3, and
                // a damaging skill passes its field-0 value as damage with action 2.
                skillTargeting = false;
                actingUnit.target = targetUnit;
                switch (lastAction) {
                    case 6: {
                        selectedOffset = 0;
                        actingUnit.damage = 0;
                        actingUnit.setAction(3);
                        break;
                    }
                    case 7: {
                        actingUnit.addStat(15, -ItemTable.itemData[selectedOffset + 7]);                    //内力扣除
                        short effectId;
                        // Skills whose field 11 is 1 or 2 apply that effect to the target, or to
                        // every party member for type -2, and play no attack.
                        if (((effectId = ItemTable.itemData[selectedOffset + 11]) == 1) || (effectId == 2)) {
                            if (ItemTable.itemData[selectedOffset + 6] == -2) {     //如果发动目标为全体
                                for (int i = 0; i < GameData.unitCounts[0]; i++) {
                                    GameData target;
                                    (target = GameData.units[0][i]).applyItem(effectId);
                                }
                            } else {
                                targetUnit.applyItem(effectId);
                            }
                            break;
                        }
                        // A skill with a positive field 0 falls through into the item branch
                        // below, which heals without using up a bag item because lastAction is 7.
                        if (ItemTable.itemData[selectedOffset] <= 0) {
                            actingUnit.damage = ItemTable.itemData[selectedOffset];
                            actingUnit.setAction(2);
                            break;
                        }
                    }
                    case 8: {
                        if (lastAction == 8) {
                            GameData.addItem(selectedOffset / 13, -1);
                        }
                        actingUnit.setAction(1);
                        actingUnit.animFrames = 11;                    //设置动画帧数
                        // Party-wide effects act on every living unit of the target side: each
                        // gets animation 165 and HP and MP raised by fields 0 and 1 as percentages
                        // of its maximums.
                        if (ItemTable.itemData[selectedOffset + 6] == -2) {
                            int side = targetsEnemies ? 1 : 0;
                            for (int i = 0; i < GameData.unitCounts[side]; i++) {
                                GameData unit;
                                if ((unit = GameData.units[side][i]).getStat(10) > 0) {
                                    if (unit != actingUnit) {
                                        unit.setAction(8);
                                    }
                                    unit.start(165, 0, false, true);
                                    unit.animFrames = 11;                //设置动画帧数
                                    unit.damage = unit.getStat(11) * ItemTable.itemData[selectedOffset] / 100;
                                    unit.mpDelta = unit.getStat(16) * ItemTable.itemData[selectedOffset + 1] / 100;
                                    unit.addStat(10, unit.damage);
                                    unit.addStat(15, unit.mpDelta);
                                }
                            }
                        } else {    //单体指定目标
                            if (targetUnit != actingUnit) {
                                targetUnit.animFrames = 11;
                                targetUnit.setAction(8);
                            }
                            // On one target, field 10 of 1 revives it, 2 cures poison, 3 cures
                            // sleep, and 0 heals by the percentages.
                            if (ItemTable.itemData[selectedOffset + 10] == 1) {
                                targetUnit.activate();
                            } else if (ItemTable.itemData[selectedOffset + 10] == 2) {
                                targetUnit.poisoned = false;
                                targetUnit.poisonTimer = 0;
                                targetUnit.state = 0;
                            } else {
                                if (ItemTable.itemData[selectedOffset + 10] == 3) {
                                    targetUnit.stunned = false;
                                    targetUnit.stunTimer = 0;
                                    targetUnit.state = 0;
                                } else {
                                    targetUnit.start(165, 0, false, true);
                                    targetUnit.animFrames = 11;        //设置动画帧数
                                    itemDamage = targetUnit.getStat(11);
                                    targetUnit.damage = itemDamage * ItemTable.itemData[selectedOffset] / 100;
                                    mpCost = targetUnit.getStat(16);
                                    targetUnit.mpDelta = mpCost * ItemTable.itemData[selectedOffset + 1] / 100;
                                    targetUnit.addStat(10, targetUnit.damage);
                                    targetUnit.addStat(15, targetUnit.mpDelta);
                                }
                            }
                        }
                        break;
                    }
                }
                phase = 4;
                break;
            }
            case 4: {
                // Numbers are drawn on every unit of the side for party-wide actions, otherwise on
                // the one target; the frame count comes from the target's or the actor's
                // animation.
                if (ItemTable.itemData[selectedOffset + 6] == -2) {
                    int side = targetsEnemies ? 1 : 0;
                    for (int i = 0; i < GameData.unitCounts[side]; i++) {
                        GameData target;
                        drawUnitStatus(graphics, (target = GameData.units[side][i]),
                                lastAction != 8 && ItemTable.itemData[selectedOffset] < 0 ? actingUnit.target.animFrames : actingUnit.animFrames);
                    }
                } else {
                    itemDamage = lastAction != 8 && (ItemTable.itemData[selectedOffset] < 0 || selectedOffset <= 0) ? actingUnit.target.animFrames : actingUnit.animFrames;
                    drawUnitStatus(graphics, actingUnit.target, itemDamage);
                }
                // When the animation is done the actor walks home. Then either the battle is won
                // (checkKey(1, 7)) or the next member acts.
                if (actingUnit.isFinished()) {
                    actingUnit.moveTo(actingUnit.homeX, actingUnit.homeY, false);
                    if (GameData.checkKey(1, (byte) 7)) {
                        isSlow = true;
                        isFast = false;
                        if (firstRound) {
                            firstRound = false;
                            finishBattle();
                        } else {
                            initBattle();
                        }
                    } else {
                        actingUnit = selectActiveUnit(false);
                    }
                }
                break;
            }
            case 5: {
                GameData enemyUnit = GameData.getMember(1, enemyIndex);
                // hasWaitingUnit comes from canAttack in phase 100 and picks the enemy's action: 2
                // hits the whole party, 3 the one target.
                if (hasWaitingUnit) {
                    enemyUnit.setAction(2);
                } else {
                    enemyUnit.setAction(3);
                }
                phase = 6;
                break;
            }
            case 6: {
                GameData enemyUnit = GameData.getMember(1, enemyIndex);
                if (hasWaitingUnit) {
                    for (int i = 0; i < GameData.unitCounts[0]; i++) {
                        GameData allyUnit;
                        if ((allyUnit = GameData.units[0][i]).getStat(10) > 0) {
                            drawUnitStatus(graphics, allyUnit, enemyUnit.target.animFrames);
                        }
                    }
                } else {
                    drawUnitStatus(graphics, enemyUnit.target, enemyUnit.target.animFrames);
                }
                // After the enemy's animation: a lost battle ends through finishBattle while
                // isFast is set, or otherwise ends and offers a load. Else the next ready enemy
                // acts, or, when none is left, the party acts again after stun on the party and
                // poison on the enemies tick.
                if (enemyUnit.isFinished()) {
                    enemyUnit.moveTo(enemyUnit.homeX, enemyUnit.homeY, false);
                    if (GameData.checkKey(0, (byte) 7)) {
                        isSlow = false;
                        if (isFast) {
                            finishBattle();
                            isFast = false;
                            break;
                        }
                        GameData.setBattleOver(true);
                        setState(11);
                        break;
                    }
                    int nextUid;
                    if ((nextUid = GameData.tryMove(1, enemyIndex, (byte) 4, 0)) == -1) {
                        if (GameData.findSlot(0, (byte) 4) == -1) {
                            memberIndex = 0;
                            enemyIndex = GameData.findSlot(1, (byte) 4);
                            phase = 100;
                            tickCooldowns(0);
                            applyDotEffects(1);
                        } else {
                            phase = 0;
                            memberIndex = GameData.findSlot(0, (byte) 4);
                            actingUnit = GameData.getMember(0, memberIndex);
                            GameData.selectUnit(0);
                            tickCooldowns(0);
                            applyDotEffects(1);
                        }
                    } else{
                        enemyIndex = nextUid;
                        phase = 100;
                    }
                    GameData.refreshTeam(0);
                    GameData.refreshTeam(1);
                }
                break;
            }
            case 7: {
                boolean phaseDone = false;
                if (++selectedOffset > 20 || GameCanvas.consumeKey(32772)) {
                    phaseDone = true;
                    selectedOffset = 0;
                }
                // targetSlot is reused here as a step counter through the reward screens: items, then
                // group pending, then reserve, then end at step 4.
                switch (targetSlot) {
                    // Step 0 shows each member's experience in turn; the later steps skip
                    // themselves when they have nothing to show.
                    case 0: {
                        if (phaseDone) {
                            int nextUid;
                            // Each confirm advances to the next item slot beyond rewardSlot;
                            // phaseDone is cleared so the step repeats until items run out.
                            if ((nextUid = GameData.tryMove(0, rewardSlot, (byte) 6, 0)) > rewardSlot) {
                                rewardSlot = nextUid;
                                showReward(nextUid, 0);
                                phaseDone = false;
                            } else{
                                if (GameData.hasEvent) {
                                    showReward(0, 3);
                                } else {
                                    if (GameData.battleRewards[1] > 0) {
                                        showReward(rewardSlot, 1);
                                        ++targetSlot;
                                    } else {
                                        if (GameData.reserve > 0) {
                                            rewardSlot = 2;
                                            showReward(2, 2);
                                            targetSlot += 2;
                                        } else {
                                            targetSlot += 3;
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    }
                    case 1: {
                        if (phaseDone) {
                            if (GameData.battleRewards[1] > 0) {
                                showReward(rewardSlot, 1);
                            } else {
                                if (GameData.reserve > 0) {
                                    rewardSlot = 2;
                                    showReward(2, 2);
                                    ++targetSlot;
                                } else {
                                    targetSlot += 2;
                                }
                            }
                        }
                        break;
                    }
                    case 2: {
                        if (phaseDone) {
                            if (GameData.reserve > 0) {
                                rewardSlot = 2;
                                showReward(2, 2);
                            } else {
                                ++targetSlot;
                            }
                        }
                        break;
                    }
                    case 3:
                        break;
                    case 4: {
                        resetFlags();
                        GameData.setBattleOver(true);
                        GameData.hasEvent = false;
                        break;
                    }
                }
                if (phaseDone) {
                    ++targetSlot;
                }
                break;
            }
            // The escape plays effect 8 for sixteen frames, then the battle ends.
            case 8: {
                GameData.playEffect(0, 8, 0);
                if (++selectedOffset > 15) {
                    GameData.setBattleOver(true);
                }
                break;
            }
            // Action 11 plays its effect three times around GameData.dialogBox, the first enemy,
            // then after eleven frames ends the battle as a win: enemies are switched off, the
            // camera is reset and the effect is dropped.
            case 11: {
                if (bossEffect != null) {
                    bossEffect.draw(graphics, GameData.dialogBox.posX - Camera.cameraX - 120, GameData.dialogBox.posY - Camera.cameraY - 30);
                    bossEffect.draw(graphics, GameData.dialogBox.posX - Camera.cameraX - 70, GameData.dialogBox.posY - Camera.cameraY + 30);
                    bossEffect.draw(graphics, GameData.dialogBox.posX - Camera.cameraX - 85, GameData.dialogBox.posY - Camera.cameraY + 80);
                }
                if (endFrames++ > 9) {
                    endFrames = 0;
                    isSlow = true;
                    isFast = false;
                    if (firstRound) {
                        firstRound = false;
                        finishBattle();
                    } else {
                        initBattle();
                    }

                    for (int i = 0; i < GameData.units[1].length; i++) {
                        if (GameData.units[1][i] != null) {
                            GameData.units[1][i].active = false;
                        }
                    }
                    Camera.reset();
                    GameData.battleActive = false;
                    if (bossEffect != null) {
                        bossEffect.stop(true);
                        bossEffect = null;
                    }
                }
                break;
            }
            // Eight frames after a failed escape, a new round begins with selectActiveUnit(true).
            case 17: {
                if (++spawnCount == 8) {
                    spawnCount = 0;
                    resetFlags();
                    actingUnit = selectActiveUnit(true);
                }
                break;
            }
            // The enemy aims at the party leader. One that cannot attack from its place first
            // walks to 50 px left of its target.
            case 100: {
                targetsEnemies = false;
                GameData enemyUnit;
                (enemyUnit = GameData.getMember(1, enemyIndex)).target = GameData.getLeader(0);
                hasWaitingUnit = enemyUnit.canAttack();
                enemyUnit.prepare();
                if (!hasWaitingUnit) {
                    enemyUnit.moveTo(enemyUnit.target.posX - 50, enemyUnit.target.posY, true);
                }
                phase = 5;
                break;
            }
        }

        // The pointer hangs 50 px above the acting member in phases 0 and 1, and above the target
        // or targets in phase 2.
        if (phase < 3 && isVisible) {
            if (phase != 0 && phase != 1) {
                if (lastAction != 6 && ItemTable.itemData[selectedOffset + 6] == -2) {
                    int side = targetsEnemies ? 1 : 0;
                    for (int i = 0; i < GameData.unitCounts[side]; i++) {
                        GameData unit;
                        if ((unit = GameData.units[side][i]).getStat(10) > 0) {
                            cursorSprite.drawFrame(graphics, 26, unit.posX - Camera.cameraX, unit.posY - Camera.cameraY - 50, false);
                        }
                    }
                } else {
                    cursorSprite.drawFrame(graphics, 26, targetUnit.posX - Camera.cameraX, targetUnit.posY - Camera.cameraY - 50, false);
                }
            } else {
                cursorSprite.drawFrame(graphics, 26, actingUnit.posX - Camera.cameraX, actingUnit.posY - Camera.cameraY - 50, false);
            }
        }

        // The bottom panel takes the lowest 80 px of the screen.
        drawFramePanel(graphics, 0, GameCanvas.screenHeight - 80, GameCanvas.screenWidth, 80, true);
        switch (phase) {
            case 2: {
                // While a skill is aimed, its description scrolls 1 px per frame in a clipped bar
                // at the top and restarts at the right once it has passed out on the left.
                if (skillTargeting) {
                    drawFramePanel(graphics, 0, 0, GameCanvas.screenWidth, 40, false);
                    graphics.setClip(8, 4, GameCanvas.screenWidth - 16, 30);
                    shakeAmount = graphics.getFont().stringWidth(describeSkill(selectedOffset));
                    if (scrollX-- + shakeAmount < 0) {
                        scrollX = GameCanvas.screenWidth - 8;
                    }
                    drawOutlinedText(graphics, describeSkill(selectedOffset), 5 + scrollX, 6, 14794359, 3674113, Graphics.TOP | Graphics.LEFT);
                    GameCanvas.setClipArea(graphics);
                }
                break;
            }
            case 5:
            case 6:
            case 7:
            case 8:
            case 11:
            case 17:
            case 100: {
                // Outside the player's own phases every member gets a 75-px column with HP and MP
                // bars of 50 segments, and the method ends there.
                for (int i = 0; i < GameData.unitCounts[0]; i++) {
                    GameData unit;
                    textRenderers[0].drawString(texts[(unit = GameData.units[0][i]).getStat(8)], graphics, 16 + i * 75, GameCanvas.screenHeight - 53, Graphics.TOP | Graphics.LEFT);
                    drawSliderBar(graphics, 16 + i * 75, GameCanvas.screenHeight - 35, 50);
                    for (int j = 0; j < 50; j++) {
                        if (j < 50 * unit.getStat(10) / unit.getStat(11)) {
                            cursorSprite.drawFrame(graphics, 20, 19 + j * 1 + i * 75, GameCanvas.screenHeight - 35 - 3, false);
                        }
                    }
                    textRenderers[1].drawString(unit.getStat(10) + "/" + unit.getStat(11), graphics, 48 + i * 75, GameCanvas.screenHeight - 46, Graphics.TOP | Graphics.HCENTER);
                    drawSliderBar(graphics, 16 + i * 75, GameCanvas.screenHeight - 17, 50);
                    for (int j = 0; j < 50; j++) {
                        if (j < 50 * unit.getStat(15) / unit.getStat(16)) {
                            cursorSprite.drawFrame(graphics, 21, 19 + j * 1 + i * 75, GameCanvas.screenHeight - 17 - 3, false);
                        }
                    }
                    textRenderers[1].drawString(unit.getStat(15) + "/" + unit.getStat(16), graphics, 48 + i * 75, GameCanvas.screenHeight - 28, Graphics.TOP | Graphics.HCENTER);
                }
                return;
            }
        }

        // During the player's phases only the acting member is shown: a portrait on screens at
        // least 208 px wide, and 90-segment HP and MP bars.
        for (int i = 0; i < GameData.unitCounts[0]; i++) {
            if (memberIndex == i) {
                GameData unit = GameData.units[0][i];
                if (GameCanvas.screenWidth >= 208) {
                    switch (unit.roleId) {
                        case 0: {
                            portrait0.drawFrame(graphics, unit.getStat(9), 0, GameCanvas.screenHeight, false);
                            break;
                        }
                        case 1: {
                            portrait1.drawFrame(graphics, unit.getStat(9), 0, GameCanvas.screenHeight, false);
                            break;
                        }
                        case 2: {
                            portrait2.drawFrame(graphics, unit.getStat(9), 0, GameCanvas.screenHeight, false);
                            break;
                        }
                        case 3: {
                            portrait3.drawFrame(graphics, unit.getStat(9), 0, GameCanvas.screenHeight, false);
                            break;
                        }
                    }
                }

                drawSliderBar(graphics, 120, GameCanvas.screenHeight - 35, 90);
                for (int j = 0; j < 90; j++) {
                    if (j < 90 * unit.getStat(10) / unit.getStat(11)) {
                        cursorSprite.drawFrame(graphics, 20, 123 + j * 1, GameCanvas.screenHeight - 35 - 3, false);
                    }
                }
                textRenderers[1].drawString(unit.getStat(10) + "/" + unit.getStat(11), graphics, 166, GameCanvas.screenHeight - 46, Graphics.TOP | Graphics.HCENTER);

                drawSliderBar(graphics, 120, GameCanvas.screenHeight - 17, 90);
                for (int j = 0; j < 90; j++) {
                    if (j < 90 * unit.getStat(15) / unit.getStat(16)) {
                        cursorSprite.drawFrame(graphics, 21, 123 + j * 1, GameCanvas.screenHeight - 17 - 3, false);
                    }
                }
                textRenderers[1].drawString(unit.getStat(15) + "/" + unit.getStat(16), graphics, 166, GameCanvas.screenHeight - 28, Graphics.TOP | Graphics.HCENTER);
            }
        }

    }


    static int activeAction = 0;


    // ── SKILL DESCRIPTION ─────────────────────────────────────────────────────

    // Human-readable skill description for the action dialog.
    // Includes skill name + costs + effect summary.
    private static String describeSkill(int skillIndex) {
        // Builds the skill name, the MP cost and an effect text from fields 11, 12 and 0; type -2
        // words it for a whole side, -1 for one unit.
        String s = texts[ItemTable.itemData[skillIndex+4]] + "";
        s = s + " 耗真气" + ItemTable.itemData[skillIndex+7];

        switch (ItemTable.itemData[skillIndex+6]) {
            case -2: { // group skills
                int kind = ItemTable.itemData[skillIndex+11];
                if (kind == 0) {
                    int hp = ItemTable.itemData[skillIndex];
                    if (hp > 0) {
                        s = s + " 使己方全体加血"+hp+"%";
                    } else {
                        s = s + " 使对方全体伤害"+(-hp)+"%";
                    }
                } else if (kind == 1) {
                    s = s + " 己方全体增强攻击2回合";
                } else if (kind == 2) {
                    s = s + " 己方全体增强防御2回合";
                } else if (kind == 3) {
                    int subType = ItemTable.itemData[skillIndex+12];
                    if (subType == 1) {
                        s = s + " 专门技能,使对方全体中毒3回合(成功率15%)";
                    } else if(subType == 2) {
                        int hp = ItemTable.itemData[skillIndex];
                        if (hp > 0) {
                            s = s + " 使己方全体加血"+hp+"%";
                        } else {
                            s = s + " 使对方全体伤害"+(-hp)+"%";
                        }
                        s = s + " 附加技能,使对方全体中毒3回合(成功率5%)";
                    }
                } else if (kind == 4) {
                    int subType = ItemTable.itemData[skillIndex+12];
                    if (subType == 1) {
                        s = s + " 专门技能,使对方全体昏睡2回合(成功率15%)";
                    } else if(subType == 2) {
                        int hp = ItemTable.itemData[skillIndex];
                        if (hp > 0) {
                            s = s + " 使己方全体加血"+hp+"%";
                        } else {
                            s = s + " 使对方全体伤害"+(-hp)+"%";
                        }
                        s = s + " 附加技能,使对方全体昏睡2回合(成功率5%)";
                    }
                }
            } break;

            case -1: { // single-target skills
                int kind = ItemTable.itemData[skillIndex+11];
                if (kind == 0) {
                    int hp = ItemTable.itemData[skillIndex];
                    if (hp > 0) {
                        s = s + " 使己方单体加血"+hp+"%";
                    } else {
                        s = s + " 使对方单体伤害"+(-hp)+"%";
                    }
                } else if (kind == 1) {
                    s = s + " 己方单体增强攻击2回合";
                } else if (kind == 2) {
                    s = s + " 己方单体增强防御2回合";
                } else if (kind == 3) {
                    int subType = ItemTable.itemData[skillIndex+12];
                    if (subType == 1) {
                        s = s + " 专门技能,使对方单体中毒3回合(成功率15%)";
                    } else if(subType == 2) {
                        int hp = ItemTable.itemData[skillIndex];
                        if (hp > 0) {
                            s = s + " 使己方单体加血"+hp+"%";
                        } else {
                            s = s + " 使对方单体伤害"+(-hp)+"%";
                        }
                        s = s + " 附加技能,使对方单体中毒3回合(成功率5%)";
                    }
                } else if (kind == 4) {
                    int subType = ItemTable.itemData[skillIndex+12];
                    if (subType == 1) {
                        s = s + " 专门技能,使对方单体昏睡2回合(成功率15%)";
                    } else if(subType == 2) {
                        int hp = ItemTable.itemData[skillIndex];
                        if (hp > 0) {
                            s = s + " 使己方单体加血"+hp+"%";
                        } else {
                            s = s + " 使对方单体伤害"+(-hp)+"%";
                        }
                        s = s + " 附加技能,使对方单体昏睡2回合(成功率5%)";
                    }
                }
            } break;
        }

        return s;
    }


    /**
     * Closes any popup and marks the camera scroll as done.
     */
    private static void resetFlags() {
        inTransition = false;
        Camera.scrollDone = true;
    }


    // ── INITIALIZATION HELPERS ────────────────────────────────────────────────

    private static void initBattle() {
        // Counters are zeroed before showReward so that it receives a rewardSlot of 0.
        phase = 7;
        targetSlot = 0;
        selectedOffset = 0;
        rewardSlot = 0;
        // The party is set up for the reward screens and the battle grid is cleared before the
        // first reward shows.
        GameData.setupTeam(0, 7);
        GameData.resetGrid();
        showReward(rewardSlot, 0);
    }


    /**
     * Ends a battle without rewards: phase 8 plays the ending effect and then the battle is over.
     */
    private static void finishBattle() {
        GameData.clearGrid();
        phase = 8;
        targetSlot = 0;
        selectedOffset = 0;
        rewardSlot = 0;
    }


    // ── UNIT STATUS ───────────────────────────────────────────────────────────

    private static void drawUnitStatus(Graphics graphics, GameData gameData, int team) {
        // The third argument is an animation frame count; with none left, nothing is drawn.
        if (gameData == null || team <= 0) {
            return;
        }

        int baseX   = gameData.posX - Camera.cameraX + (gameData.facingLeft ? -45 : -10);
        // Counts of 9 or more push the numbers 500 px down, off the screen. Below 9, outside day
        // mode, widths lifts them by the count: a count of 3 lifts them 24 px.
        int baseY   = gameData.posY - Camera.cameraY - 50 + ((team >= 9) ? 500 : 0) - widths[!GameData.dayMode && team < 9 ? team % 9 : 0];

        // bonus counter
        if (gameData.damage != 0) {
            // A positive damage value is drawn with renderer 3 after a j prefix, and a negative
            // one with renderer 2 (or 5 in day mode when the count is a multiple of 3) after an a
            // prefix.
            if (gameData.damage > 0) {
                String s = "j" + gameData.damage;
                textRenderers[3].drawString(s, graphics, baseX, baseY, Graphics.TOP | Graphics.LEFT);
            } else if (gameData.damage < 0) {
                String s = "a" + ( -gameData.damage);
                int w = textRenderers[2].stringWidth(s);
                textRenderers[GameData.dayMode && team % 3 == 0 ? 5 : 2].drawString(s, graphics, baseX + (w >> 1), baseY, Graphics.VCENTER | Graphics.HCENTER);
            }
        }

        // penalty counter
        if (gameData.penalty != 0) {
            // The second counter sits 30 px lower and uses renderer 3 with the same prefixes.
            String s = gameData.penalty < 0
                    ? "a" + ( -gameData.penalty)
                    : "j" + gameData.penalty;
            textRenderers[3].drawString(s, graphics, baseX, baseY + 30, Graphics.TOP | Graphics.LEFT);
        }
    }


    /** Picks the next living unit for the active team, skipping dead ones. */
    private static GameData selectActiveUnit(boolean force) {
        // The next party member with status 4 after memberIndex acts next. When none is left, or
        // force is set, a new round starts: the party again if no enemy is ready, otherwise the
        // enemies from phase 100. Either way stun on the enemies and poison on the party tick
        // first.
        int found = GameData.tryMove(0, memberIndex, (byte)4, 0);
        if (force || found == -1) {
            if (GameData.findSlot(1, (byte)4) == -1) {
                memberIndex = GameData.findSlot(0, (byte)4);
                phase     = 0;
                tickCooldowns(1);
                applyDotEffects(0);
            } else {
                memberIndex = 0;
                enemyIndex = GameData.findSlot(1, (byte)4);
                phase     = 100;
                tickCooldowns(1);
                applyDotEffects(0);
            }
        } else {
            phase     = 0;
            memberIndex = found;
        }

        GameData.refreshTeam(1);
        GameData.refreshTeam(0);

        return GameData.getMember(0, memberIndex);
    }


    /**
     * Stun ends on the tick that takes the timer below 0: a timer of 2 lasts three ticks.
     */
    private static void tickCooldowns(int team) {
        for (int i = 0; i < GameData.unitCounts[team]; i++) {
            GameData unit = GameData.getMember(team, i);
            if (unit.stunned) {
                if (--unit.stunTimer < 0) {
                    unit.stunned  = false;
                    unit.state = 0;
                }
            }
        }
    }


    /** Applies poison ticks to all units on a team. */
    private static void applyDotEffects(int team) {
        for (int i = 0; i < GameData.unitCounts[team]; i++) {
            GameData unit = GameData.getMember(team, i);
            if (unit.poisoned) {
                // A timer of 2 deals three ticks and is cured on the fourth. Each tick takes 10%
                // of the current MP and HP, so 250 HP drops to 225.
                if (--unit.poisonTimer >= 0) {
                    unit.addStat(15, -unit.getStat(15) * 10 / 100);  // lose 10% per tick
                    unit.addStat(10, -unit.getStat(10) * 10 / 100);  // lose 10% per tick
                } else {
                    unit.poisoned = false;
                    unit.state     = 0;
                }
            }
        }
    }


    // ── MESSAGE DIALOG ────────────────────────────────────────────────────────

    private static void drawTitleDialog(Graphics graphics, String message, String leftLabel, String rightLabel, boolean isSubDialog) {
        // The text is laid out only on the frame after a state entry, so the box keeps its scroll
        // position while it is repainted.
        if (dialogPending) {
            dialogPending = false;
            if (dialogBox == null) {
                dialogBox = new Dialog(20, 0, GameCanvas.font);
            }
            dialogBox.setBounds(10, 10, GameCanvas.screenWidth - 20,
                    GameCanvas.screenHeight - dialogBox.height - 20,
                    10);
            dialogBox.reset();
            dialogBox.setAlign(Graphics.TOP | Graphics.HCENTER);
            dialogBox.setText(message, false);
        }
        // The labels sit at the bottom left and right, above the box's height from the bottom
        // edge.
        GameCanvas.fillBackground(0);
        graphics.setColor(0xFFFFFF);
        dialogBox.paint(graphics, false);
        GameCanvas.setClipArea(graphics);

        drawOutlinedText(graphics, leftLabel,
                2,
                GameCanvas.screenHeight - dialogBox.height,
                14794359, 3674113,
                Graphics.TOP | Graphics.LEFT);
        drawOutlinedText(graphics, rightLabel,
                GameCanvas.screenWidth - 2,
                GameCanvas.screenHeight - dialogBox.height,
                14794359, 3674113,
                Graphics.TOP | Graphics.RIGHT);
    }



    // ── STATIC HELPERS ────────────────────────────────────────────────────────

    public static String itemName(int offset) {
        // A name id of -1 gives an empty name.
        short nameId = ItemTable.itemData[offset + 4];
        if (nameId == -1) {
            return "";
        }
        return texts[nameId];
    }


    /**
     * Lists the non-zero values of fields 0 to 3, each after its labelTable prefix, with + before
     * positive values: 0, 5, -3, 0 gives prefix 1, "+5", then prefix 2, "-3".
     */
    public static String describeStats(int skillIndex) {
        StringBuffer buf = new StringBuffer(30);
        for (int i = 0; i < 4; i++) {
            short val = ItemTable.itemData[skillIndex + i];
            if (val != 0) {
                buf.append(labelTable[0][i]);
                if (val > 0) buf.append("+");
                buf.append(val);
                buf.append("  ");
            }
        }
        return buf.toString();
    }


    // ── SCROLL TRANSITION ANIMATION ───────────────────────────────────────────

    /**
     * Starts the horizontal scroll wipe transition between screens.
     */
    public static void startScroll() {
        wipeOffset    = 0;
        // The step is 1/16 of the width: on a 240-px screen it is 15, so the screen is covered
        // after 16 frames and the wipe is done after 32.
        transitionStep = GameCanvas.screenWidth >> 4;
        Camera.scrollDone = false;
    }


    /** Draws the horizontal scroll wipe transition. */
    private static void drawScrollTransition(Graphics graphics) {
        // Each frame the wipe edge advances by one step. Even rows slide in from the left and odd
        // rows from the right, so the screen is fully covered once wipeOffset reaches
        // screenWidth.
        wipeOffset += transitionStep;
        GameCanvas.setClipArea(graphics);
        graphics.setColor(0);

        // Rows are 8 px tall with one extra row, so a 320-px screen gets 41 rows covering 328 px.
        int rowCount = (GameCanvas.screenHeight + 8) / 8;
        for (int row = 0; row < rowCount; row++) {
            if ((row & 1) == 0) {
                graphics.fillRect(wipeOffset - GameCanvas.screenWidth, (row << 3), GameCanvas.screenWidth + transitionStep, 8);
            } else {
                graphics.fillRect(GameCanvas.screenWidth - wipeOffset, (row << 3), GameCanvas.screenWidth + transitionStep, 8);
            }
        }

        // The background plays exactly once, on the first frame that wipeOffset lands in
        // [screenWidth, screenWidth + step). The wipe then keeps running until it reaches twice
        // the width, where wipeOffset returns to -1 to mark it idle.
        if (wipeOffset >= GameCanvas.screenWidth) {
            if (wipeOffset < GameCanvas.screenWidth + transitionStep) {
                GameData.background.play();
            } else if (wipeOffset >= (GameCanvas.screenWidth << 1)) {
                wipeOffset = -1;
                Camera.scrollDone = true;
            }
        }
    }

    static int displayMode = 0;


    /**
     * Save slots are 100 px apart, with a highlight on saveSlot. A named slot shows its name in
     * two lines split at the first 't'; an empty one shows a placeholder.
     */
    private static void paintRecords(Graphics g) {
        drawMainScreen(g);
        textRenderers[0].drawString(menuLabels[optionCursor],
                g, GameCanvas.centerX, 20, Graphics.TOP | Graphics.HCENTER);
        drawTwoButtons(g, "确定", "返回", GameCanvas.screenWidth, GameCanvas.screenHeight);
        // saveNames holds "null" for a slot with no name; initMenu writes that value.
        int count = saveNames.length;
        // 画存档记录
        for (int i = 0; i < count; i++) {
            if (i == saveSlot) {
                // 画选中高亮
                g.setColor(14728823);
                g.fillRect(5, 50 + i * 100, GameCanvas.screenWidth - 10, 70);
            }
            g.setColor(0);
            // 有记录时分两行显示，以 "t" 分隔
            if(!saveNames[i].equals("null")) {
                int index = saveNames[i].indexOf("t");
                drawOutlinedText(g,
                        saveNames[i].substring(0, index),
                        30, 50 + i * 100 + 20, 14794359, 3674113, Graphics.TOP | Graphics.LEFT);
                drawOutlinedText(g,
                        saveNames[i].substring(index + 1),
                        30, 50 + i * 100 + 40, 14794359, 3674113, Graphics.TOP | Graphics.LEFT);
            } else {
                drawOutlinedText(g,
                        "暂无记录",
                        GameCanvas.centerX, 40 + i * 100 + (80 - GameCanvas.font.getHeight() >> 1), 14794359, 3674113,
                        Graphics.TOP | Graphics.HCENTER);
            }
            // 画分隔线
            g.setColor(14794102);
            g.fillRect(5, 35 + 100 * (i + 1), GameCanvas.screenWidth - 10, 2);
        }
        // Up and down pick the slot and wrap over all slots.
        if (GameCanvas.consumeKey(16384)) {
            saveSlot--;
            if (saveSlot < 0) {
                saveSlot = count - 1;
            }
        }
        if (GameCanvas.consumeKey(16385)) {
            saveSlot++;
            if (saveSlot > count - 1) {
                saveSlot = 0;
            }
        }
    }


    /**
     * Draws one row of the startup animation inside a 176 x 208 box centred on screen: on 240 x
     * 320 the box starts at (32, 56).
     */
    private void paintLayout(Graphics g) {

        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

        g.drawImage(backgroundImage2, (GameCanvas.screenWidth - 176) / 2, (GameCanvas.screenHeight - 208) / 2, 0);
        for (int i = 0; i < 3; i++) {
            //在此列无布局块内容
            if (layoutGrid[layoutIndex][i << 1] == -1) {
                continue;
            }
            // Column types 3 and 4 take the x of columns 0 and 2; any other type draws image type
            // at its own column.
            int dx = columnOffsets[i];
            // 调整特定列的绘制坐标
            if (this.layoutGrid[layoutIndex][i << 1] == 3) {
                dx = columnOffsets[0];
            } else if (layoutGrid[layoutIndex][i << 1] == 4) {
                dx = columnOffsets[2];
            }
            // 类型 5 按第二个值选择所画的图片
            if (layoutGrid[layoutIndex][i << 1] == 5) {
                // Marker columns shift logoPartA and bottomIcon 1 px left in columns 1 and 2.
                final int[] icon = new int[]{0, -1, -1};
                if (layoutGrid[layoutIndex][(i << 1) + 1] == iconTypes[0]) {
                    g.drawImage(logoPartA, (GameCanvas.screenWidth - 176) / 2 + dx + icon[(i)], (GameCanvas.screenHeight - 208) / 2 + 73, Graphics.TOP | Graphics.HCENTER);
                } else if (layoutGrid[layoutIndex][(i << 1) + 1] == iconTypes[1]) {
                    g.drawImage(iconImages[layoutGrid[layoutIndex][(i << 1)]], (GameCanvas.screenWidth - 176) / 2 + dx, (GameCanvas.screenHeight - 208) / 2 + 100, Graphics.HCENTER | Graphics.VCENTER);
                } else if (layoutGrid[layoutIndex][(i << 1) + 1] == iconTypes[2]) {
                    g.drawImage(bottomIcon, (GameCanvas.screenWidth - 176) / 2 + dx + icon[i], (GameCanvas.screenHeight - 208) / 2 + 72, Graphics.TOP | Graphics.HCENTER);
                }
            } else {
                // A plain column draws image type centred at its column, its y entry plus 100 px
                // down the box.
                g.drawImage(iconImages[layoutGrid[layoutIndex][(i << 1)]], (GameCanvas.screenWidth - 176) / 2 + dx, (GameCanvas.screenHeight - 208) / 2 + layoutGrid[layoutIndex][(i << 1) + 1] + 100, Graphics.HCENTER | Graphics.VCENTER);
            }
        }
    }

    /**
     * Shared by the equipment and skill lists of the hero detail view. The equipment list stores
     * item ids, the skill list item offsets.
     */
    int[] heroItems = new int[0];
    /**
     * Music tracks: index 0 plays on the title and the map, index 1 in battle.
     */
    private static String[] music = {"/logo/sound1.mid", "/res/battle.mid"};

    /**
     * Loads what the screens draw with and sets up the keys: rows 0 to 4 are up, down, left,
     * right and confirm, each the direction key or FIRE and its number key.
     */
    void init() {
        // Every text starts as an empty string, so an index missing from the file still draws.
        texts = new String[260];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = "";
        }
        try {
            java.io.Reader reader = new java.io.InputStreamReader(getClass().getResourceAsStream("/res/texts.txt"), "UTF-8");
            StringBuffer line = new StringBuffer();
            // Each line is "index=text". A line is stored only when its '\n' is read, so the last
            // entry needs a trailing newline; lines without '=' after at least one character are
            // skipped.
            for (int c = reader.read(); c != -1; c = reader.read()) {
                if (c != '\n') {
                    line.append((char) c);
                    continue;
                }
                String entry = line.toString();
                int split = entry.indexOf('=');
                if (split > 0) {
                    texts[Integer.parseInt(entry.substring(0, split))] = entry.substring(split + 1);
                }
                line.setLength(0);
            }
            reader.close();
        } catch (Exception exception) {
            System.out.println("texts not loaded: " + exception);
        }
        // Renderer colours in order: black, brown, red, green, white and orange-brown. Menus draw
        // the selected tab with 4 and the others with 5.
        textRenderers = new TextRenderer[] {new TextRenderer(0, GameCanvas.font), new TextRenderer(0x5c2c00, GameCanvas.font),
                new TextRenderer(0xff0000, GameCanvas.font), new TextRenderer(0x00a000, GameCanvas.font),
                new TextRenderer(0xffffff, GameCanvas.font), new TextRenderer(0x804020, GameCanvas.font)};
        sprites = new Effect[Effect.SHEETS.length];
        for (int i = 0; i < sprites.length; i++) {
            sprites[i] = new Effect(i);
        }
        cursorSprite = sprites[Effect2.indexOf(205)];
        background = sprites[Effect2.indexOf(206)];
        altSprite = Effect2.create(205, 26, 0, 0);
        portraitSprite = Effect2.create(204, 8, 0, 0);
        arrowImage = GameCanvas.loadImage("/res/arrow.png");
        buttonImage = GameCanvas.loadImage("/res/button.png");
        bannerImage = GameCanvas.loadImage("/res/banner.png");
        // The key areas are scaled once to the screen before layer 0 becomes active.
        GameCanvas.scaleCoords(layers);
        GameCanvas.hitAreas = GameCanvas.keyAreas = layers[0];
        GameCanvas.applyRowMask(0, new int[] {16384, '2'});
        GameCanvas.applyRowMask(1, new int[] {16385, '8'});
        GameCanvas.applyRowMask(2, new int[] {16386, '4'});
        GameCanvas.applyRowMask(3, new int[] {16387, '6'});
        GameCanvas.applyRowMask(4, new int[] {16388, '5'});
    }

    /** Reports a sheet whose image could not be loaded; the sheet then draws nothing. */
    private static void prepareSprite(Image image) {
        if (image == null) {
            System.out.println("a sprite sheet image is missing");
        }
    }

    /** Plays music track 0 (map) or 1 (battle) when sound is on; loop -1 repeats it for ever. */
    static void applySound(int track, int loop) {
        if (!soundEnabled) {
            return;
        }
        // The old track is closed first so that only one player exists at a time.
        stopSound();
        try {
            bgmPlayer = Manager.createPlayer(GameScreen.class.getResourceAsStream(music[track]), "audio/midi");
            bgmPlayer.realize();
            // A loop count of -1 repeats the track until it is closed.
            bgmPlayer.setLoopCount(loop);
            bgmPlayer.start();
        } catch (Exception exception) {
            System.out.println("music not played: " + exception);
        }
    }

    static void stopSound() {
        if (bgmPlayer != null) {
            bgmPlayer.close();
            bgmPlayer = null;
        }
    }

    /** One step of loading a stage; the map is picked first, and progress stops at 110. */
    private static int advanceLoading(int stage, int progress) {
        // Progress is 0 only on the first loading frame, because setState(5) sets -1 and drawState
        // adds one before calling.
        if (progress == 0) {
            mapId = stageTable[stage][0];
        }
        return Math.min(progress + 4, 110);
    }

    /** Lets go of the last stage's people and the screen buffers before the next stage loads. */
    private static void releaseResources() {
        // Runs on every entry to state 5, so rain and overlays never carry over into the next
        // stage.
        Scene.reset();
        screenBuffer = null;
        rainDrops = null;
        System.gc();
    }

    /**
     * Same layout as drawMainScreen, with a 40-px top bar for the shop titles.
     */
    private static void drawHeader(Graphics graphics) {
        drawFramePanel(graphics, 0, 0, GameCanvas.screenWidth, 40, false);
        drawFramePanel(graphics, 0, 40, GameCanvas.screenWidth, GameCanvas.screenHeight - 40 - 18, true);
    }

    /** The bag's items of one equipment type that this hero's role may wear. */
    private void buildItemList(GameData hero, int slotType) {
        int count = 0;
        int[] ids = new int[GameData.itemCounts.length];
        // Collects ids from 1 up that are in the bag, have this type and suit the role: slot type
        // 1 lists only type-1 items.
        for (int id = 1; id < GameData.itemCounts.length; id++) {
            if (GameData.itemCounts[id] > 0 && ItemTable.itemData[id * 13 + 6] == slotType
                    && canEquip(hero.roleId, ItemTable.itemData[id * 13 + 9])) {
                ids[count++] = id;
            }
        }
        heroItems = new int[count];
        System.arraycopy(ids, 0, heroItems, 0, count);
    }

    /** The hero's healing skills, as offsets into the item table. */
    private void buildSkillList(GameData hero) {
        int count = 0;
        int[] offsets = new int[8];
        for (int i = 0; i < hero.attributes[31]; i++) {
            int offset = hero.attributes[32 + i] * 13;
            // Only skills with a positive field 0, the healing ones, are kept; the buffer holds at
            // most eight.
            if (ItemTable.itemData[offset] > 0) {
                offsets[count++] = offset;
            }
        }
        heroItems = new int[count];
        System.arraycopy(offsets, 0, heroItems, 0, count);
    }

    /** Field 9 of an item: 0 fits every role, n fits only role n - 1. */
    private static boolean canEquip(int roleId, int role) {
        // A role field of 2 fits only roleId 1; 0 fits everyone.
        return role == 0 || role == roleId + 1;
    }

    /** Runs what the person in front of the player does (BaseScreen.scripts). */
    private static void runScript(int id) {
        // Each script is a kind and an argument: 0 dialogue record, 1 battle with enemyTeams[arg],
        // 2 shop arg, 3 new task, 4 a choice, 5 a message, 6 a background with a wipe, 7 credits,
        // 8 rain, 9 the letterbox, 10 opening flight; any other kind ends the scene towards the
        // next stage.
        int arg = scripts[id][1];
        switch (scripts[id][0]) {
            case 0:
                GameData.dialogOpen = true;
                open(arg);
                break;
            case 1:
                startBattle(enemyTeams[arg]);
                break;
            case 2:
                GameData.shopIndex = arg;
                changeState(14);
                break;
            case 3:
                // A task is added only while there are fewer than two; the newest task is
                // announced either way.
                if (GameData.taskList.size() < 2) {
                    GameData.taskList.addElement(new Integer(GameData.taskList.size()));
                }
                showTaskUpdate(GameData.taskList.size() - 1);
                break;
            case 4:
                showChoice(texts[140], texts[141], texts[142]);
                break;
            case 5:
                showMessage(texts[143]);
                break;
            case 6:
                // The wipe plays this background once it covers the screen.
                GameData.background = new GameData(207, -1, 32, 128);
                startScroll();
                break;
            case 7:
                creditLines = new String[] {texts[150], texts[151], texts[152], texts[153]};
                creditOffset = GameCanvas.screenHeight;
                creditPhase = 0;
                inSkipPrompt = true;
                break;
            case 8:
                dimBackground = true;
                Scene.rainFrames = 100;
                break;
            case 9:
                // A second kind-9 script closes the letterbox by reversing its step.
                if (letterboxShown) {
                    letterboxStep = -2;
                } else {
                    creditLines = new String[] {texts[154], texts[155]};
                    letterboxHeight = 0;
                    letterboxFrames = 0;
                    letterboxStep = 2;
                    letterboxShown = true;
                }
                break;
            case 10:
                flightState = 0;
                showMessage(texts[144]);
                break;
            default:
                Scene.selected = stageIndex + 1;
                Scene.finished = true;
                break;
        }
    }

    /**
     * Puts the party on the left of the battle field and the enemies on the right, fills their
     * rewards, and starts the battle.
     */
    private static void startBattle(int[][] team) {
        // Each enemy row gives six values for createUnit, then kind, experience, money, a drop
        // item id and the drop count. Rewards add up over the team, and the last enemy with a drop
        // decides it.
        GameData.units[1] = new GameData[team.length];
        GameData.unitCounts[1] = team.length;
        for (int i = 0; i < GameData.battleRewards.length; i++) {
            GameData.battleRewards[i] = 0;
        }
        for (int i = 0; i < team.length; i++) {
            int[] row = team[i];
            GameData enemy = GameData.units[1][i] = GameData.createUnit(3, row[0], row[1], row[2], row[3], row[4], row[5]);
            enemy.kind = row[6];
            enemy.facingLeft = true;
            enemy.slot = i;
            GameData.battleRewards[0] += row[7];
            GameData.battleRewards[1] += row[8];
            if (row[9] > 0) {
                GameData.battleRewards[2] = row[9];
                GameData.battleRewards[3] = row[10];
            }
        }
        // reserve holds the drop item id, and the reward steps show the drop only while it is
        // positive.
        GameData.reserve = GameData.battleRewards[2];
        for (int team2 = 0; team2 < 2; team2++) {
            for (int i = 0; i < GameData.unitCounts[team2]; i++) {
                GameData unit = GameData.units[team2][i];
                // The party stands at x 80 and the enemies 80 px from the right, each 60 px below
                // the last from y 110.
                unit.homeX = team2 == 0 ? 80 : GameCanvas.screenWidth - 80;
                unit.homeY = 110 + i * 60;
                unit.moveTo(unit.homeX, unit.homeY, false);
                unit.isDone = false;
                unit.active = true;
            }
        }
        // The first enemy is where action 11's effect is drawn.
        GameData.dialogBox = GameData.units[1][0];
        GameData.battleActive = true;
        memberIndex = GameData.findSlot(0, (byte) 4);
        setFlag(true, 0);
        applySound(1, -1);
    }

    /** A slot's name: where and how far the party is, then its gold, split by a 't'. */
    private static String buildSaveName() {
        // A stage outside stageTable falls back to text 160. The 't' separates the two lines
        // paintRecords shows.
        return texts[stageTable.length > stageIndex ? 160 + stageIndex : 160] + " \u7b49\u7ea7" + GameData.getMember(0, 0).getStat(0)
                + "t\u91d1\u94b1" + GameData.money;
    }

    /** Writes each slot's name into record 1 of its store. */
    private static void writeSaveSlots() {
        // Every slot's name is rewritten, not only the saved one.
        for (int i = 0; i < saveNames.length; i++) {
            byte[] name = saveNames[i].getBytes();
            GameCanvas.readWriteRecord(SPRITE_KEYS[i], true, 1, name, 0, name.length);
        }
    }

    /** Reads the slots' names for the save screen; a store with no name is "null". */
    private static void initMenu() {
        for (int i = 0; i < saveNames.length; i++) {
            byte[] name = new byte[256];
            // Names are read into a 256-byte buffer; a slot with nothing stored becomes "null".
            int length = GameCanvas.readWriteRecord(SPRITE_KEYS[i], false, 1, name, 0, 0);
            saveNames[i] = length > 0 ? new String(name, 0, length) : "null";
        }
    }

    /** Keeps the screen's own story state, whether flight is open, in record 3. */
    private static void storeSlot(String store) {
        // Only flightState goes into record 3; the rest of the save is written by GameData.
        byte[] data = {flightState};
        GameCanvas.readWriteRecord(store, true, 3, data, 0, 1);
    }

    /** Before a load: the screen's story state goes back to a new game's, then takes the slot's record 3. */
    private static void clearSlot(String store) {
        // The buffer starts at -1, so flightState stays -1 unless the read fills it.
        byte[] data = {-1};
        letterboxShown = false;
        dimBackground = false;
        GameCanvas.readWriteRecord(store, false, 3, data, 0, 0);
        flightState = data[0];
    }

    /**
     * State 18, the mall: what purchaseLabels sells, in mallOrder's order, charged through the
     * billing service. Back returns to the state it was entered from; a 灭 that bought nothing
     * goes back to the command wheel.
     */
    private void drawMall(Graphics graphics) {
        drawMainScreen(graphics);
        drawOutlinedText(graphics, "\u5546\u57ce", GameCanvas.centerX, 5, 14794359, 3674113, Graphics.TOP | Graphics.HCENTER);
        // Rows are 30 px apart, listed in mallOrder's order.
        for (int i = 0; i < mallOrder.length; i++) {
            if (i == mallCursor) {
                graphics.setColor(12152111);
                graphics.fillRect(20, 40 + i * 30, GameCanvas.screenWidth - 40, 26);
            }
            textRenderers[0].drawString(purchaseLabels[mallOrder[i]], graphics, GameCanvas.centerX, 60 + i * 30, Graphics.TOP | Graphics.HCENTER);
        }
        drawTwoButtons(graphics, "\u786e\u5b9a", "\u8fd4\u56de", GameCanvas.screenWidth, GameCanvas.screenHeight);
        // While the purchase result message is open, the mall only paints it.
        if (inTransition) {
            paintMenu(graphics);
            return;
        }
        mallCursor = stepSelection(mallCursor, 0, mallOrder.length, 1);
        if (GameCanvas.consumeKey(32772) || GameCanvas.consumeKey(16389)) {
            // A purchase changes the game only after Billing.purchase returns true.
            if (Billing.purchase(mallOrder[mallCursor])) {
                mallBought = true;
                applyPurchase(mallOrder[mallCursor]);
                showMessage("\u8d2d\u4e70\u6210\u529f");
            } else {
                showMessage("\u8d2d\u4e70\u5931\u8d25");
            }
        } else if (GameCanvas.consumeKey(16390)) {
            // Leaving the mall opened by action 11 without buying cancels that action: the battle
            // goes back to the wheel and the effect is stopped.
            if (phase == 11 && !mallBought) {
                phase = 0;
                Camera.reset();
                if (bossEffect != null) {
                    bossEffect.stop(true);
                    bossEffect = null;
                }
            }
            mallBought = false;
            setState(returnState);
        }
    }

    /** What a paid mall item gives: money, a level, double exp, no level cap, flight, a discount. */
    private static void applyPurchase(int item) {
        switch (item) {
            case 0:
                GameData.money += 1000;
                break;
            case 1:
                for (int i = 0; i < GameData.unitCounts[0]; i++) {
                    GameData hero = GameData.getMember(0, i);
                    // The level item adds what is missing to reach the threshold of the current
                    // level: level 3 with 40 of 100 points adds 60.
                    hero.addExp(ItemTable.expTable[Math.min(hero.getStat(0), ItemTable.expTable.length - 1)] - hero.getStat(1));
                }
                break;
            case 2:
                expMultiplier = 2;
                break;
            case 3:
                GameData.capUnlocked = true;
                // With the cap unlocked, the cap becomes the last level in expTable.
                GameData.levelCap = ItemTable.expTable.length - 1;
                break;
            case 4:
                flightState = 0;
                break;
            default:
                discountEnabled = true;
                break;
        }
    }
}
