import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class GameScreen extends BaseScreen {
    public static final String[] SPRITE_KEYS = {"zhxsg_0", "zhxsg_1", "zhxsg_2"};
    private static String[] textLines;
    private static Animation focusSprite;
    private static Animation leftArrowSprite;
    private static Animation rightArrowSprite;
    private static Animation upArrowSprite;
    private static Animation bottomPanel;
    private static Animation infoPanel;
    private static Animation bossEffect;
    private static Effect iconSprites;
    private static Effect itemSprites;
    static Effect headSprite;
    private static Effect effectSprite0;
    private static Effect effectSprite1;
    private static Effect effectSprite2;
    private static Effect dialogSkin;
    private static Effect badgeSkin;
    private static Effect leftHandSprite;
    private static Effect rightHandSprite;
    private static Effect altSprite;
    private static Image backgroundImage;
    static Image loadingBarBack;
    static Image loadingBarFront;
    private static int[] panelBounds = new int[4];
    private static int[] spriteMetrics = new int[6];
    private static String[] helpTexts = {"\u64cd\u4f5c+\u65b9\u5411\u952e\uff0c\u79fb\u52a8\u89d2\u8272\u3002+\u529f\u80fd\u952e\uff0c\u786e\u5b9a/\u9009\u4e2d/\u5bf9\u8bdd+\u5de6\u8f6f\u952e\uff0c\u4e3b\u83dc\u5355/\u9009\u4e2d+D\u952e\u53ef\u4fee\u70bc\u5929\u773c+A\u952e\u53ef\u67e5\u770b\u4efb\u52a1+C\u952e\u53ef\u5207\u6362\u5fa1\u795e\u517d\u98de\u884c++",
            "\u5173\u4e8e\u4ea7\u54c1++\u5185\u5bb9\u63d0\u4f9b:+(\u793a\u4f8b\u5f00\u53d1\u56e2\u961f)+\u793a\u4f8b\u53d1\u884c\u5546\u4ee3\u7406\u53d1\u884c+\u7535\u8bdd:+000-00000000+email:+service@mail.example++"};
    private static Dialog dialogBox;
    private static EquipmentCell equipmentCell;
    private static boolean dialogPending;
    private static String description;
    static boolean messageShown;
    private static String promptText;
    private static String[] actionNames = new String[8];
    private static byte[] itemActions = new byte[8];
    private static int category;
    private static int itemCount;
    private static int itemOffset;
    private static int[] itemBounds = new int[6];
    static int pageIndex;
    private static int lastAction;
    private static boolean active;
    private static int cursorX;
    private static int cursorY;
    private static boolean facingLeft;
    static boolean isVisible;
    private static int worldX;
    private static int worldY;
    static int energy;
    static boolean isLocked;
    private static int level;
    private static GameData activePlayer;
    static int slotCount;
    static int slotOffset;
    private static int attackPower;
    private static int defensePower;
    private static int critPower;
    private static int critRate;
    private static int menuIndex;
    private static boolean idle;
    private static boolean actionDone;
    static int currentState = 23;
    private static int hitCount;
    private static String[] mainMenuLabels = {"\u65b0\u6e38\u620f", "\u7ee7\u7eed\u6e38\u620f", "\u66f4\u591a\u6e38\u620f",
            "\u58f0\u97f3", "\u5e2e\u52a9", "\u5173\u4e8e", "\u9000\u51fa"};
    public static boolean isDebug = false;
    static boolean inSkipPrompt = false;
    static boolean isFullscreen = false;
    static int MODE_NEW = 0;
    static int MODE_LOAD = 1;
    static int MODE_IDLE = 0;
    static int MODE_BATTLE = 2;
    private static boolean isFirstRun = true;
    public static Image logoImage;
    public static String[] creditLines;
    public static int creditOffset;
    public static int creditPhase = 0;
    public static boolean captureBackground = false;
    private static int noSelection = Integer.MIN_VALUE;
    private static int scaleDivisor = 1774;
    private static short[][] rainDrops = new short[100][4];
    static boolean dimBackground = false;
    private Image[] birdImages;
    private Image birdSheet;
    private int[][] birdX;
    private int[][] birdY;
    private int birdCount = 3;
    private int birdRows = 2;
    private Random birdRandom;
    private int birdDrift;
    static int[] screenBuffer;
    private static String[] tabNames = {"\u89d2\u8272", "\u5929\u773c", "\u88c5\u5907", "\u7269\u54c1", "\u4efb\u52a1",
            "\u7cfb\u7edf"};
    private static boolean mapDirty = false;
    private static String[] equipTabNames = {"\u88c5\u5907", "\u6280\u80fd"};
    private int selectedCategory = 0;
    private int[] categoryCursors = new int[5];
    private int cursorSlot;
    private boolean detailOpen = false;
    private int selectedItemIndex;
    private boolean infoOpen = false;
    private static String[] menuLabels = {"\u4fdd\u5b58\u6e38\u620f", "\u8bfb\u53d6\u6e38\u620f", "\u58f0\u97f3",
            "\u56de\u4e3b\u83dc\u5355"};
    private static int optionCursor;
    /**
     * keyCodes, dirDx and dirDy are parallel arrays of four directions, each step moving 64 units.
     * They must stay the same length and order.
     */
    private static int[] keyCodes = {41, 44, 43, 42};
    private static int[] dirDx = {0, 64, 0, -64};
    private static int[] dirDy = {-64, 0, 64, 0};
    private static int frameCounter = 0;
    /**
     * Holds ten (x, y) pairs, so the length must stay even.
     */
    private static int[] pathOffsets = {0, -35, 19, -28, 32, -11, 32, 11, 20, 27, 0, 33, -20, 27, -32, 11, -32, -11, -19, -27};
    private static String[] viewModeLabels = {"\u5185\u89c6", "\u6dfb\u52a0\u4eba\u7269\u9632\u5fa1\u529b", "\u9065\u89c6",
            "\u6dfb\u52a0\u4eba\u7269\u66b4\u51fb\u529b", "\u900f\u89c6", "\u6dfb\u52a0\u4eba\u7269\u653b\u51fb\u529b",
            "\u5fae\u89c6", "\u6dfb\u52a0\u4eba\u7269\u66b4\u51fb\u7387"};
    private static int addChoice;
    private static String[] statLabels = {"\u9632\u5fa1\u529b", "\u66b4\u51fb\u529b", "\u653b\u51fb\u529b",
            "\u66b4\u51fb\u7387"};
    private static int[] statGainPercent = {3, 3, 5, 1};
    private static GameData activeDialog = null;
    private static int hoverIndex;
    private static boolean isOpen = false;
    private static int[] tutorialThresholds = {5, 9, 12, 14, 25, 30, 35, 40, 45, 50, 50};
    private static int itemsPerPage = 10;
    private static boolean suppressPrompt;
    private static boolean equipMode;
    private static int listTopIndex;
    private static int listCursor;
    private int targetCursor;
    private GameData selectedHero = null;
    private static boolean inSubMenuB = false;
    private static boolean browsing = false;
    private static boolean detailView = false;
    private static int multiplier = 1;
    private static boolean isFirstOpen = true;
    private String[] purchaseLabels = {"\u8d2d\u4e70\u91d1\u94b1", "\u8d2d\u4e70\u7b49\u7ea7\u5361",
            "\u53cc\u500d\u7ecf\u9a8c\u5361", "\u89e3\u9664\u7b49\u7ea7\u4e0a\u9650", "\u8d2d\u4e70\u98de\u884c",
            "\u8d2d\u4e70\u6253\u6298\u5361"};
    public static int expMultiplier = 1;
    public static byte lastKey = -1;
    public static boolean discountEnabled = false;
    private static int[] enemyIds;
    private Image logoPartA = null;
    private Image bottomIcon = null;
    private Image gameLogo;
    private Image portraitImage;
    private Player bgmPlayer;
    private Image menuBackground = null;
    private Image[] iconImages;
    private static int rowHeight = 40;
    private int[] columnOffsets = {35, 88, 140};
    private int[] yOffsets = {16, 14, 5, 1, -3, -2, 2};
    private int[] iconTypes;
    private int[][] layoutGrid;
    private int scrollOffset;
    private static int layoutIndex = 0;
    private int blinkTimer;
    private static int lastColor = 0;
    private static String[] shopMenuLabels = {"\u4e70\u5165", "\u5356\u51fa", "\u6280\u80fd", "\u4f7f\u7528",
            "\u6218\u6597\u5546\u5e97", "\u5e2e\u52a9", "\u5173\u4e8e"};
    private static String[] actionLabels = {"\u8d2d\u4e70", "\u5356\u51fa", "\u4f7f\u7528", "\u6280\u80fd", "\u53d6\u6d88",
            "\u653b\u51fb", "\u9003\u8dd1", "\u9632\u5fa1"};
    private static short[][] actionTable = {{0, 4, 4, 0}, {1, 5, 4, 0}, {5, 6, 3, 7, 2, 8, 0, 12, 6, 10, 7, 9, 0, 11}};
    private static boolean hintShown = true;
    private static int[] directions = new int[4];
    private static int[] equipSlots = new int[4];
    private static boolean isEquipping = false;
    private static short[] angleTable;
    static boolean isFast = false;
    static boolean isSlow = false;
    private static int spawnCount = 0;
    private static int endPage = 0;
    private static boolean battleStarted = false;
    private static int lowHpTick;
    private static int endFrames;
    private static boolean firstRound = true;
    private static int[] widths = {0, 18, 18, 24, 24, 18, 30, 16, 0};
    private static String[][] labelTable = {{"[ ", "] ", "{ ", "} "}, {"\u6b66\u5668", "\u76d4\u7532", "\u5750\u9a91"}};
    static int activeEvent = -1;
    private static int animFrame;

    public GameScreen() {
        int[] offsets = {16, 12, 2, -8, -12};
        this.iconTypes = new int[]{18, 15, -2, 0};
        // Each row holds seven values, except rows 3 and 10, which carry an eighth. The last value
        // of a seven-value row is a row height taken from rowHeight, or 500 and 1000 in the first
        // and last rows.
        this.layoutGrid = new int[][]{{2, this.yOffsets[6], 0, this.yOffsets[6], 1, this.yOffsets[6], 500}, {2, this.yOffsets[2], 0, this.yOffsets[2], 1, this.yOffsets[2], rowHeight}, {2, this.yOffsets[1], 0, this.yOffsets[1], 1, this.yOffsets[1], rowHeight}, {2, this.yOffsets[0], 0, this.yOffsets[0], 1, this.yOffsets[0], rowHeight, 2}, {-1, this.iconTypes[0], -1, this.iconTypes[0], -1, this.iconTypes[0], rowHeight}, {-1, this.iconTypes[0], 5, this.iconTypes[0], -1, this.iconTypes[0], rowHeight}, {-1, this.iconTypes[0], 5, this.iconTypes[1], -1, this.iconTypes[0], rowHeight}, {-1, this.iconTypes[0], 5, this.iconTypes[2], -1, this.iconTypes[0], rowHeight}, {-1, this.iconTypes[0], 5, this.iconTypes[3], -1, this.iconTypes[0], rowHeight}, {-1, this.iconTypes[0], 5, this.iconTypes[0], -1, this.iconTypes[0], rowHeight}, {-1, this.iconTypes[0], 5, this.iconTypes[1], 5, this.iconTypes[0], rowHeight, 1}, {-1, this.iconTypes[0], 5, this.iconTypes[2], 5, this.iconTypes[1], rowHeight}, {5, this.iconTypes[0], 5, this.iconTypes[3], 5, this.iconTypes[2], rowHeight}, {5, this.iconTypes[1], 5, this.iconTypes[0], 5, this.iconTypes[3], rowHeight}, {5, this.iconTypes[2], 5, this.iconTypes[1], 5, this.iconTypes[0], rowHeight}, {5, this.iconTypes[3], 5, this.iconTypes[2], 5, this.iconTypes[1], rowHeight}, {5, this.iconTypes[0], 5, this.iconTypes[3], 5, this.iconTypes[2], rowHeight}, {5, this.iconTypes[1], 5, this.iconTypes[0], 5, this.iconTypes[3], rowHeight}, {5, this.iconTypes[2], 2, this.yOffsets[0], 5, this.iconTypes[0], rowHeight}, {5, this.iconTypes[3], 2, this.yOffsets[1], 5, this.iconTypes[1], rowHeight}, {5, this.iconTypes[0], 2, this.yOffsets[2], 5, this.iconTypes[2], rowHeight}, {5, this.iconTypes[1], 2, this.yOffsets[3], 5, this.iconTypes[3], rowHeight}, {5, this.iconTypes[2], 2, this.yOffsets[4], 5, this.iconTypes[0], rowHeight}, {5, this.iconTypes[3], 2, this.yOffsets[5], 5, this.iconTypes[1], rowHeight}, {3, this.yOffsets[0], 2, this.yOffsets[6], 5, this.iconTypes[2], rowHeight}, {3, this.yOffsets[1], 2, this.yOffsets[6], 5, this.iconTypes[3], rowHeight}, {3, this.yOffsets[2], 2, this.yOffsets[6], 5, this.iconTypes[0], rowHeight}, {3, this.yOffsets[3], 2, this.yOffsets[6], 5, this.iconTypes[1], rowHeight}, {3, this.yOffsets[4], 2, this.yOffsets[6], 5, this.iconTypes[2], rowHeight}, {3, this.yOffsets[5], 2, this.yOffsets[6], 5, this.iconTypes[3], rowHeight}, {4, this.yOffsets[0], 2, this.yOffsets[6], 3, this.yOffsets[6], rowHeight}, {4, this.yOffsets[1], 2, this.yOffsets[6], 3, this.yOffsets[6], rowHeight}, {4, this.yOffsets[2], 2, this.yOffsets[6], 3, this.yOffsets[6], rowHeight}, {4, this.yOffsets[6], 2, this.yOffsets[6], 3, this.yOffsets[6], 1000}};
        this.scrollOffset = 0;
        this.blinkTimer = 0;
        // 每度一项的正弦表，放大 1024 倍
        angleTable = new short[360];
        int cosine = 1024 * 57;
        int sine = 0;
        // The update order matters: cosine is updated before sine, and sine then uses the new
        // cosine. This keeps the rotation from spiralling outward over 360 steps.
        for (int i = 0; i < 360; i++) {
            int value = sine / 57;
            angleTable[i] = (short) value;
            cosine -= value;
            sine += cosine / 57;
        }
        // The recurrence drifts slightly over the full turn, so the two axis points are pinned to
        // their exact values.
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

        // Drops are created lazily, so setting rainDrops to null makes the next frame rebuild all
        // 100 drops. Per drop, index 0 is x, 1 is y, 2 is streak length and 3 is fall speed.
        if (rainDrops == null) {
            rainDrops = new short[100][4];

            for (int i = 0; i < rainDrops.length; i++) {
                // Drops can start up to 50 pixels past the right edge, because every drop drifts 3
                // pixels left each frame and would otherwise leave the right side empty.
                rainDrops[i][0] = (short) MathUtil.randomRange(20, GameCanvas.screenWidth + 50);
                rainDrops[i][1] = (short) MathUtil.randomRange(0, GameCanvas.screenHeight);
                rainDrops[i][2] = (short) MathUtil.randomRange(1, 10);
                rainDrops[i][3] = (short) MathUtil.randomRange(1, 8);
            }
        }

        for (int i = 0; i < rainDrops.length; i++) {
            // A drop that has fallen below the screen or drifted past the left edge is respawned
            // just above the top, at y = -10. It gets a new length of 1..15 and a speed of 3..10,
            // so respawned drops fall faster than the first batch.
            if (rainDrops[i][1] > GameCanvas.screenHeight || rainDrops[i][0] < 0) {
                rainDrops[i][0] = (short) MathUtil.randomRange(20, GameCanvas.screenWidth + 50);
                rainDrops[i][1] = -10;
                rainDrops[i][2] = (short) MathUtil.randomRange(1, 15);
                rainDrops[i][3] = (short) MathUtil.randomRange(3, 10);
            }

            rainDrops[i][1] += rainDrops[i][3];
            rainDrops[i][0] -= 3;
            graphics.setColor(16777215);
            // The streak slants left by (length << 10) / scaleDivisor pixels. For example, a
            // length of 10 gives 10240 / 1774 = 5 pixels across for 10 down.
            graphics.drawLine(rainDrops[i][0], rainDrops[i][1],
                    rainDrops[i][0] - (rainDrops[i][2] << 10) / scaleDivisor,
                    rainDrops[i][1] + rainDrops[i][2]);
        }
    }

    /**
     * 绘制飘落的花瓣。
     */
    private void drawBirds(Graphics graphics) {
        // The petal sheet is loaded only once. If it fails to load, the method draws nothing and
        // tries again on every later call.
        if (this.birdSheet == null) {
            this.birdSheet = GameCanvas.loadImage("/res/huaban.png");
        }

        if (this.birdImages == null && this.birdSheet != null) {
            // There are three petal frames, one per birdCount entry. birdImages[i] is indexed by
            // i, so birdCount must not exceed 3.
            this.birdImages = new Image[3];
            this.birdImages[0] = Image.createImage(this.birdSheet, 0, 0, 11, 6, 0);
            this.birdImages[1] = Image.createImage(this.birdSheet, 14, 0, 3, 5, 0);
            this.birdImages[2] = Image.createImage(this.birdSheet, 0, 7, 14, 7, 0);
            this.birdX = new int[this.birdCount][this.birdRows];
            this.birdY = new int[this.birdCount][this.birdRows];
            this.birdRandom = new Random();

            for (int i = 0; i < this.birdCount; i++) {
                for (int j = 0; j < this.birdRows; j++) {
                    this.birdX[i][j] = GameData.nextRandom(GameCanvas.centerX) + GameCanvas.centerX;
                    // Random.nextInt() % centerY can be negative, so the starting y falls anywhere
                    // from just above 0 to just below the full height. A value below 0 is
                    // respawned by the bounds check on the first frame.
                    this.birdY[i][j] = this.birdRandom.nextInt() % GameCanvas.centerY + GameCanvas.centerY;
                }
            }
        }

        if (this.birdImages != null) {
            // nextInt() % 2 is -1, 0 or 1, so every petal moves 0 to 2 pixels left this frame. All
            // petals share the same drift.
            this.birdDrift = this.birdRandom.nextInt() % 2;

            for (int i = 0; i < this.birdCount; i++) {
                for (int j = 0; j < this.birdRows; j++) {
                    // Anchor 20 is TOP | LEFT, so the position is the image's upper-left corner.
                    graphics.drawImage(this.birdImages[i], this.birdX[i][j], this.birdY[i][j], 20);
                    this.birdX[i][j] += -1 + this.birdDrift;
                    this.birdY[i][j]++;
                    // A petal leaving on either side, or off the top or bottom, is put back at a
                    // random point in the upper-right quarter of the screen.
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
        // The metrics of sprite 30 give the corner size: rect[2] is used as the tile width and
        // rect[3] as the tile height. All edge tiles are assumed to match these sizes.
        int[] rect = new int[6];
        iconSprites.getMetrics(rect, 30);
        graphics.setColor(16246985);
        graphics.fillRect(x + rect[2], y + rect[3], width - 2 * rect[2], height - (rect[3] << 1));

        // Ceiling division, so the last edge tile may overhang rather than leave a gap. For
        // example, a 240-wide panel with 8-pixel tiles gives 224 / 8 = 28 tiles, and a 230-wide
        // one gives 214 / 8 rounded up to 27. A tile width of 0 would throw an
        // ArithmeticException.
        int midCount = (width - 2 * rect[2]) % rect[2] == 0 ? (width - 2 * rect[2]) / rect[2] : (width - 2 * rect[2]) / rect[2] + 1;
        for (int i = 0; i < midCount; i++) {
            iconSprites.drawSprite(graphics, 37, x + rect[2] + i * rect[2], y + rect[2] + 1, false);
            iconSprites.drawSprite(graphics, 36, x + rect[2] + i * rect[2], y + height, false);
        }

        int sideCount = (height - (rect[3] << 1)) % rect[3] == 0 ? (height - (rect[3] << 1)) / rect[3] : (height - (rect[3] << 1)) / rect[3] + 1;
        for (int i = 0; i < sideCount; i++) {
            iconSprites.drawSprite(graphics, 34, x, y + (rect[3] << 1) + rect[3] * i, false);
            iconSprites.drawSprite(graphics, 35, x + width - rect[2], y + (rect[3] << 1) + rect[3] * i, false);
        }

        iconSprites.drawSprite(graphics, 30, x, y + rect[3], false);
        iconSprites.drawSprite(graphics, 32, x + width - rect[2], y + rect[3], false);
        iconSprites.drawSprite(graphics, 31, x, y + height, false);
        iconSprites.drawSprite(graphics, 33, x + width - rect[2], y + height, false);

        if (withBadge) {
            // The corner width must be saved here because the next getMetrics call overwrites
            // rect.
            int capW = rect[2];
            iconSprites.getMetrics(rect, 2);
            // The badge is placed against the right screen edge, not the panel's own right edge.
            // It therefore lines up only with full-width panels.
            iconSprites.drawSprite(graphics, 2, GameCanvas.screenWidth - capW, y + rect[3] + 9, false);
        }
    }

    /**
     * 绘制主界面背景：底色、顶部栏与主面板。
     */
    private static void drawMainScreen(Graphics graphics) {
        drawFilledRect(graphics, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 3410434);
        drawFramePanel(graphics, 0, 0, GameCanvas.screenWidth, 25, false); // 顶部栏
        // The main panel fills the space between the 25-pixel top bar and an 18-pixel strip left
        // free at the bottom.
        drawFramePanel(graphics, 0, 25, GameCanvas.screenWidth, GameCanvas.screenHeight - 25 - 18, true); // 主面板，带标记
    }

    /**
     * 绘制顶部栏选项卡
     */
    private static void drawTabs(Graphics graphics) {
        // Draws six tabs, which must match the length of tabNames. They are spaced 39 pixels
        // apart, so six tabs need about 234 pixels of width.
        for (int i = 0; i < 6; i++) {
            // The tab at menuIndex is drawn with labelItems[4], and every other tab with
            // labelItems[5].
            if (i == menuIndex) {
                labelItems[4].drawLabel(tabNames[i], graphics, 5 + i * 39, labelItems[0].getHeight() + 5, 20);
            } else {
                labelItems[5].drawLabel(tabNames[i], graphics, 5 + i * 39, labelItems[0].getHeight() + 5, 20);
            }
        }
    }
}
