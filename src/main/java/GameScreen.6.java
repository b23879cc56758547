import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class GameScreen extends BaseScreen {
    public static final String[] SPRITE_KEYS = {"zhxsg_0", "zhxsg_1", "zhxsg_2"};
    private static String[] labels;
    private static Sprite focusSprite;
    private static Sprite leftArrowSprite;
    private static Sprite bottomPanel;
    static SpriteAnimation mainAnimation;
    private static SpriteAnimation effectSprite0;
    private static SpriteAnimation armorIcon;
    private static SpriteAnimation effectSprite2;
    private static SpriteAnimation bootIcon;
    private static SpriteAnimation dialogSkin;
    private static SpriteAnimation badgeSkin;
    private static SpriteAnimation amuletIcon;
    private static SpriteAnimation charmIcon;
    private static Image backgroundImage;
    static Image loadingBarBack;
    static Image cursorImage;
    private static TextBox dialogBox;
    private static ListBox font;
    private static boolean suspended;
    static boolean inTransition;
    private static String[] actionNames = new String[8];
    private static int[] bounds = new int[6];
    private static int pendingAction;
    private static boolean active;
    private static int cursorX;
    private static int cursorY;
    private static boolean facingLeft;
    static boolean autoSaveEnabled;
    private static int equipStep;
    static int energy;
    static boolean isLocked;
    private static int itemSlot;
    private static Actor activePlayer;
    private static int attackPower;
    private static int defensePower;
    private static int critPower;
    private static int critRate;
    private static int menuIndex;
    private static boolean actionPending;
    private static boolean idle;
    /**
     * The first frame runs state 23, the startup sequence. That sequence ends by going to state 4.
     */
    static int currentState = 23;
    private static int hitCount;
    private static String[] mainMenuLabels = {"\u65b0\u6e38\u620f", "\u7ee7\u7eed\u6e38\u620f", "\u66f4\u591a\u6e38\u620f",
            "\u58f0\u97f3", "\u5e2e\u52a9", "\u5173\u4e8e", "\u9000\u51fa"};
    public static boolean isDebug = false;
    static boolean inSkipPrompt = false;   // True when showing skip prompt during opening credits
    static boolean isFullscreen = false;
    /**
     * MODE_NEW, MODE_LOAD, MODE_IDLE and MODE_BATTLE are mutable. The letterbox code in state 6
     * uses them as a frame count, a scroll speed, a bar height and a per-frame step.
     */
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
    /**
     * This is Integer.MIN_VALUE, 0x80000000. As ARGB it is black at alpha 0x80, so a buffer filled
     * with it dims the screen by about half.
     */
    private static int noSelection = Integer.MIN_VALUE;
    private static short[][] rainDrops = new short[100][4];
    static boolean dimBackground = false;
    private Image[] effectImages;
    static int[] screenBuffer;
    private static boolean inMainMenu = false;
    private int pendingCount;
    private static int optionCursor;
    private static int holdTicks;
    private static int cursorRow;
    private static boolean inSubMenuB = false;
    private static boolean equipMenuOpen = false;
    private static boolean browsing = false;
    private static boolean isFirstOpen = true;
    public static byte lastKey = -1;
    public static boolean discountEnabled = false;
    private static int[] enemyIds;
    private Image logoPartA = null;
    private Image bottomIcon = null;
    private Image gameLogo;
    private Image portraitImage;
    private Player bgmPlayer;
    private Image backgroundImage2 = null;
    private Image[] iconImages;
    private int[][] layoutGrid;   // Animated transition layout grid
    private int scrollOffset;
    private static int layoutIndex = 0;           // Current layout step index for animated transition
    private int blinkTimer;
    private static boolean isEquipping = false;
    private static boolean firstRound = true;
    static int activeEvent = -1;

    /**
     * Draws one frame of the current screen and handles that screen's input. It switches on
     * currentState and always returns true. Each state moves on by calling setState rather than
     * returning a value.
     */
    public final boolean drawState(Graphics graphics) {
        graphics.setFont(GameCanvas.font);
        // attackPower goes up by one every frame, whatever the state. State 5 reads it as loading
        // progress, and the state 5 exit tests for exactly 110, so any change to this step must
        // still let it land on 110.
        attackPower++;
        switch (currentState) {
            case 4: {
                // hitCount indexes mainMenuLabels, which has seven entries. It must stay in the
                // range 0..6.
                hitCount = stepSelection(hitCount, 0, 7, 3);
                graphics.drawImage(backgroundImage, GameCanvas.centerX, 0, 17);
                drawBirds(graphics);
                GameCanvas.setClipArea(graphics);
                blinkTimer--;
                // blinkTimer falls by one per frame and wraps to 0 once it passes minus
                // screenWidth. It therefore cycles over screenWidth + 2 values.
                if (blinkTimer < -GameCanvas.screenWidth) {
                    blinkTimer = 0;
                }
                String menuLabel = mainMenuLabels[hitCount];
                // Entry 3 toggles sound, so its label gets one of two suffixes depending on
                // soundEnabled.
                if (hitCount == 3) {
                    menuLabel += (soundEnabled ? "\u5f00\u542f" : "\u5173\u95ed");
                }
                // Entry 2 is drawn as arrowImage instead of text. Its height is subtracted so it
                // sits above the same 25 px bottom margin as the text entries.
                if (hitCount == 2) {
                    graphics.drawImage(arrowImage, 250, GameCanvas.screenHeight - arrowImage.getHeight() - 25, 17);
                } else {
                    menuCells[0].drawText(menuLabel, graphics, 250, GameCanvas.screenHeight - 25, 17);
                }
                // consumeKey takes the press, so a single press runs exactly one menu action.
                if (GameCanvas.consumeKey(32772)) {
                    switch (hitCount) {
                        case 0:
                            // Starting a new game sets isFirstRun. Because of that, the first
                            // state 6 frame is covered in black.
                            handleState(-3, 0);
                            SaveManager.flush();
                            Actor.resetPending = true;
                            isFirstRun = true;
                            captureBackground = false;
                            firstRound = true;
                            break;
                        case 1:
                            setState(19);
                            optionCursor = 1;
                            break;
                        case 2:
                            // choiceOption picks the wording and button order in state 12. Value 0
                            // is the channel prompt; any other value is the exit prompt.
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
                // The bar is clipped to attackPower percent of its width. For example, with a 200
                // px image and attackPower 50, 100 px show. From 100 to 110 the clip is wider than
                // the image, so the bar stays full for ten frames before the state changes.
                attackPower = advanceLoading(cursorIndex, attackPower);
                GameCanvas.fillBackground(15061923);
                graphics.drawImage(loadingBarBack, GameCanvas.centerX, (GameCanvas.screenHeight << 1) / 3 - 20, 17);
                // Subtraction binds tighter than the shift, so this is (screenWidth - width) / 2.
                // For example, (240 - 200) >> 1 = 20 centers the bar.
                graphics.setClip(GameCanvas.screenWidth - loadingBarBack.getWidth() >> 1,
                        (GameCanvas.screenHeight << 1) / 3 - 20, attackPower * loadingBarBack.getWidth() / 100,
                        loadingBarBack.getHeight());
                graphics.drawImage(cursorImage, GameCanvas.centerX, (GameCanvas.screenHeight << 1) / 3 - 20, 17);
                GameCanvas.setClipArea(graphics);
                graphics.setColor(0);
                for (int i = 0; i < labels.length; i++) {
                    drawColoredText(graphics, labels[i], GameCanvas.screenHeight / 2 + i * 25);
                }
                // This is an equality test. The state only moves to 6 if the counter lands on
                // exactly 110.
                if (attackPower == 110) {
                    Scene.update();
                    setState(6);
                }
                break;
            case 6:
                if (!inMainMenu && !inMainMenu) {
                    if (!inSkipPrompt) {
                        if (activeEvent >= 0) {
                            GameCanvas.resetKeys();
                        }
                        Scene.draw(graphics);
                        if (isFullscreen) {
                            // The cinematic letterbox grows by MODE_BATTLE per frame until the top
                            // bar is 60 px. The bottom bar is always twice the top, which matches
                            // the fixed 60/120 bars drawn once the growth is done.
                            if (MODE_IDLE < 60) {
                                // A negative step shrinks the bars. Once the height drops below
                                // zero, the letterbox is turned off.
                                if ((MODE_IDLE += MODE_BATTLE) < 0) {
                                    isFullscreen = false;
                                }
                                graphics.setColor(0);
                                graphics.fillRect(0, 0, GameCanvas.screenWidth, MODE_IDLE);
                                graphics.fillRect(0, GameCanvas.screenHeight - (MODE_IDLE << 1), GameCanvas.screenWidth,
                                        MODE_IDLE << 1);
                                // The clip is limited to the bottom bar, less 5 px, so the credit
                                // text further down can only appear inside that bar.
                                graphics.setClip(0, GameCanvas.screenHeight - (MODE_IDLE << 1) + 5,
                                        GameCanvas.screenWidth, (MODE_IDLE << 1) - 5);
                            } else {
                                // MODE_NEW counts frames after the bars are fully open. Line i is
                                // drawn at screenHeight + 25*i - MODE_NEW*MODE_LOAD, so the text
                                // rises MODE_LOAD px per frame.
                                MODE_NEW++;
                                graphics.setColor(0);
                                graphics.fillRect(0, 0, GameCanvas.screenWidth, 60);
                                graphics.fillRect(0, GameCanvas.screenHeight - 120, GameCanvas.screenWidth, 120);
                                graphics.setClip(0, GameCanvas.screenHeight - 120 + 5, GameCanvas.screenWidth, 115);
                                graphics.setColor(16777215);
                                if (creditLines != null) {
                                    for (int i = 0; i < creditLines.length; i++) {
                                        drawOutlinedText(graphics, creditLines[i], GameCanvas.centerX,
                                                GameCanvas.screenHeight + i * 25 - MODE_NEW * MODE_LOAD, 14794359,
                                                3674113, 17);
                                    }
                                }
                                // This resets the clip to the band between the 60 px top bar and
                                // the 120 px bottom bar.
                                graphics.setClip(0, 60, GameCanvas.screenWidth, GameCanvas.screenHeight - 60 - 120);
                            }
                        }
                        if (captureBackground) {
                            // The full-screen ARGB buffer is allocated lazily, at width*height
                            // ints, and drawn with alpha processing on.
                            if (screenBuffer == null) {
                                screenBuffer = new int[GameCanvas.screenWidth * GameCanvas.screenHeight];
                                for (int i = 0; i < GameCanvas.screenWidth * GameCanvas.screenHeight; i++) {
                                    screenBuffer[i] = noSelection;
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
                                    // 1429209088 is 0x55300000. As ARGB that is a dark red at
                                    // alpha 0x55.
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
                        if (active) {
                            // Each dialog record spans 5 entries: speaker/flags, frame, text, actor, animation
                            if (getRecord(cursorX)[cursorY] >= 0) {
                                SpriteAnimation portrait;
                                // The low byte of the first entry picks one of eight portrait
                                // animations. Any other value falls back to effectSprite0.
                                switch (getRecord(cursorX)[cursorY] & 0xff) {
                                    case 0:
                                        portrait = effectSprite0;
                                        break;
                                    case 1:
                                        portrait = armorIcon;
                                        break;
                                    case 2:
                                        portrait = effectSprite2;
                                        break;
                                    case 3:
                                        portrait = bootIcon;
                                        break;
                                    case 4:
                                        portrait = dialogSkin;
                                        break;
                                    case 5:
                                        portrait = badgeSkin;
                                        break;
                                    case 6:
                                        portrait = amuletIcon;
                                        break;
                                    case 7:
                                        portrait = charmIcon;
                                        break;
                                    default:
                                        portrait = effectSprite0;
                                        break;
                                }
                                portrait.update(new int[6], 1);
                                if (facingLeft) {
                                    // When facingLeft is set, the portrait is drawn at the left
                                    // edge. Otherwise it is drawn at bounds[0] + bounds[2] with
                                    // the last flag set. In both cases it sits 75 px above
                                    // bounds[3].
                                    portrait.draw(graphics, getRecord(cursorX)[cursorY + 1], 0, bounds[3] - 75, false);
                                } else {
                                    portrait.draw(graphics, getRecord(cursorX)[cursorY + 1], bounds[0] + bounds[2],
                                            bounds[3] - 75, true);
                                }
                            }
                            drawFrame(graphics, 0, GameCanvas.screenHeight - 80, GameCanvas.screenWidth, 80, true);
                            graphics.setColor(0);
                            dialogBox.draw(graphics, true);
                            GameCanvas.setClipArea(graphics);
                            // The continue marker shows while text is still typing or while more
                            // records follow. The last record starts at length - 5.
                            if (!dialogBox.isDone() || cursorY < getRecord(cursorX).length - 5) {
                                Entity focusActor = focusSprite;
                                // This centers focusSprite on the screen horizontally and on
                                // bounds[3] vertically. The shift gives the midpoint of the
                                // sprite's own box, which removes its offset.
                                focusActor.setPosition(
                                        focusActor.posX - (focusActor.bounds[0] + focusActor.bounds[2] >> 1)
                                                + GameCanvas.centerX,
                                        focusActor.posY - (focusActor.bounds[1] + focusActor.bounds[3] >> 1)
                                                + bounds[3],
                                        true);
                                focusActor.render(graphics, 0, 0);
                            }
                            if (GameCanvas.consumeKey(32769) || GameCanvas.consumeKey(32772)) {
                                // The first press finishes the typing through skip(1). Only a
                                // press made after the text is done advances to the next record.
                                if (dialogBox.isDone()) {
                                    // On the last record the dialog closes, the scene is asked to
                                    // exit, and the normal key hit areas come back.
                                    if (cursorY == getRecord(cursorX).length - 5) {
                                        active = false;
                                        Scene.exitRequested = true;
                                        GameCanvas.hitAreas = GameCanvas.keyAreas;
                                    } else {
                                        cursorY += 5;
                                        dialogBox.reset();
                                        dialogBox.textOffsetY = dialogBox.lineHeight << 1;
                                        dialogBox.autoAdvance = false;
                                        // facingLeft is true when bit 0x400 of the first entry is
                                        // clear.
                                        facingLeft = (getRecord(cursorX)[cursorY] & 0x400) == 0;
                                        bounds[0] = 6;
                                        bounds[2] = GameCanvas.screenWidth - 6;
                                        // The text area is two lines of font tall. It starts 4 px
                                        // right of bounds[0] and 8 px below bounds[3] - bounds[5].
                                        dialogBox.setArea(bounds[0] + 4, bounds[3] - bounds[5] + 8, bounds[2] - 16,
                                                font.lineHeight << 1, 0);
                                        dialogBox.setText(dialogTexts[getRecord(cursorX)[cursorY + 2]], false);
                                        Actor speaker;
                                        // An actor id of -1 means no speaker. An id that matches
                                        // no actor is skipped in the same way.
                                        if (getRecord(cursorX)[cursorY + 3] != -1
                                                && (speaker = (Actor) Actor.findById(getRecord(cursorX)[cursorY + 3])) != null) {
                                            speaker.setAnimation(178, getRecord(cursorX)[cursorY + 4], false, true);
                                        }
                                    }
                                } else {
                                    dialogBox.skip(1);
                                }
                            }
                        }
                        if (autoSaveEnabled) {
                            drawAutoSave(graphics);
                        }
                        if (inTransition && !inSkipPrompt) {
                            paintPopup(graphics);
                        }
                        if (activeEvent >= 0) {
                            drawScrollTransition(graphics);
                        }
                        // When the scene ends, a selection in 0..optionCount-2 loads that level
                        // through state 5, -2 goes to state 11, and anything else returns to the
                        // title.
                        if (Scene.finished) {
                            dimBackground = false;
                            Scene.reset();
                            if (Scene.selected >= 0 && Scene.selected < optionCount - 1) {
                                cursorIndex = Scene.selected;
                                setState(5);
                            } else if (Scene.selected == -2) {
                                setState(11);
                            } else {
                                isDebug = false;
                                setState(4);
                            }
                        } else if (!autoSaveEnabled && !inTransition && !Actor.dialogOpen && !dimBackground) {
                            if (GameCanvas.consumeKey(16389)) {
                                setState(7);
                                // Every menu entry key resets enemyIds to the identity order
                                // 0..n-1, sized to purchaseLabels.
                                enemyIds = new int[purchaseLabels.length];
                                for (int i = 0; i < enemyIds.length; i++) {
                                    enemyIds[i] = i;
                                }
                            } else if (GameCanvas.consumeKey(55)) {
                                setState(7);
                                enemyIds = new int[purchaseLabels.length];
                                for (int i = 0; i < enemyIds.length; i++) {
                                    enemyIds[i] = i;
                                }
                                holdTicks = 0;
                                cursorRow = 0;
                                menuIndex = 4;
                            } else if (GameCanvas.consumeKey(35)) {
                                setState(7);
                                enemyIds = new int[purchaseLabels.length];
                                for (int i = 0; i < enemyIds.length; i++) {
                                    enemyIds[i] = i;
                                }
                                holdTicks = 0;
                                cursorRow = 0;
                                menuIndex = 1;
                            } else if (GameCanvas.consumeKey(42) && Actor.player.canAct) {
                                // lastKey gates key 42. Value 0 allows item use, -1 shows a
                                // message, and any other value ignores the key.
                                if (lastKey == 0) {
                                    int slot = cursorIndex;
                                    // A slot index of -1 sends the player to state 20 to pick a
                                    // landing point. Any other index uses the item in that slot
                                    // directly.
                                    if (slotIndexes[slot] != -1) {
                                        pickingTarget = false;
                                        changeState(itemIds[slotIndexes[cursorIndex]]);
                                    } else {
                                        pickingTarget = true;
                                        Actor.player.setAction(9);
                                        showingTarget = false;
                                        Actor.player.confirmed = false;
                                        setState(20);
                                    }
                                } else if (lastKey == -1) {
                                    showMessage("\u5267\u60c5\u672a\u5f00\u542f\uff01");
                                }
                            } else if (Actor.pendingKey != null
                                    && (GameCanvas.consumeKey(32772) || Actor.pendingKey.isTriggered(Actor.lastInput))) {
                                // Kind 179 runs Actor.interact. Any other kind turns the player
                                // toward the target and runs its script.
                                switch (Actor.pendingKey.kind) {
                                    case 179:
                                        Actor.interact(Actor.pendingKey);
                                        break;
                                    default:
                                        Actor.player.face(Actor.pendingKey);
                                        runScript(Actor.pendingKey.getScriptId());
                                        break;
                                }
                            }
                        }
                        // The first frame after a new game or load is covered in black, which
                        // hides that frame.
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
                    // The credits rise 2 px per frame. Each phase clamps creditOffset at its own
                    // resting point.
                    creditOffset -= 2;
                    switch (creditPhase) {
                        case 0:
                            if (logoImage != null) {
                                // Phase 0 stops when the last line reaches the bottom, at offset
                                // screenHeight - lines*25.
                                if (creditOffset < GameCanvas.screenHeight - creditLines.length * 25) {
                                    creditOffset = GameCanvas.screenHeight - creditLines.length * 25;
                                }
                            } else if (creditOffset < GameCanvas.screenHeight - creditLines.length * 25) {
                                creditOffset = GameCanvas.screenHeight - creditLines.length * 25;
                            }
                            // Once the text has come to rest, a single confirm button ends the
                            // prompt. While it is still moving, only the skip button is shown.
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
                            // In phase 1, text shorter than the screen stops at offset 25. Taller
                            // text stops as in phase 0.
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
                            // In phase 2, short text stops vertically centered. For example, with
                            // screenHeight 320 and 8 lines, the offset is 160 - 100 = 60.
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
                            // Only lines whose slot falls inside 0..screenHeight are drawn, each
                            // shifted 35 px up.
                            if (creditOffset + i * 25 <= GameCanvas.screenHeight && creditOffset + i * 25 >= 0) {
                                drawOutlinedText(graphics, creditLines[i], GameCanvas.centerX, creditOffset + i * 25 - 35,
                                        14794359, 3674113, 17);
                            }
                        }
                    }
                    // The logo band is painted last, so credit lines scrolling under it are
                    // covered.
                    if (logoImage != null) {
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, GameCanvas.screenWidth, logoImage.getHeight() + 20);
                        graphics.drawImage(logoImage, GameCanvas.screenWidth / 2, logoImage.getHeight() / 2 + 10, 3);
                    }
                    break;
                }
                if (inMainMenu) {
                    renderState(graphics, menuIndex);
                    if (isFirstOpen && !browsing) {
                        // The in-game menu tabs wrap around 0..5. Changing tab resets the row and
                        // the hold counter.
                        if (GameCanvas.consumeKey(16386)) {
                            if (--menuIndex < 0) {
                                menuIndex = 5;
                            }
                            cursorRow = 0;
                            holdTicks = 0;
                        }
                        if (GameCanvas.consumeKey(16387)) {
                            if (++menuIndex > 5) {
                                menuIndex = 0;
                            }
                            cursorRow = 0;
                            holdTicks = 0;
                        }
                        if (GameCanvas.consumeKey(16385) || GameCanvas.consumeKey(16389) || GameCanvas.consumeKey(16388)) {
                            // Only tabs 2 and 3 open a submenu, and only when they have at least
                            // one item to list.
                            switch (menuIndex) {
                                case 2:
                                    if (countEquippableItems() != 0) {
                                        equipMenuOpen = true;
                                        isFirstOpen = false;
                                    }
                                    break;
                                case 3:
                                    if (countSelectableItems() > 0) {
                                        inSubMenuB = true;
                                        isFirstOpen = false;
                                        pendingCount = 0;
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
                TextBox shop = font;
                // While a key is held, the text scrolls 4 px per frame. These are held checks, not
                // consumed presses.
                if (GameCanvas.isKeyPressed(32768)) {
                    shop.scroll(-4);
                } else if (GameCanvas.isKeyPressed(32769)) {
                    shop.scroll(4);
                }
                drawShop(graphics, currentState == 8 ? 5 : 6);
                if (!GameCanvas.consumeKey(16389) && !GameCanvas.consumeKey(32772) && !GameCanvas.consumeKey(16390)) {
                    break;
                }
                // Closing the screen returns to the state stored in defensePower.
                setState(defensePower);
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
                        GameCanvas.screenHeight - 5 - 5 - GameCanvas.font.getHeight(), 33);
                graphics.setColor(16777215);
                if (choiceOption == 0) {
                    graphics.drawString("\u786e\u5b9a\u8bbf\u95ee\u6e38\u620f\u9891\u9053", GameCanvas.centerX,
                            GameCanvas.centerY, 33);
                    graphics.drawString("\u5e76\u9000\u51fa\u6e38\u620f\u5417\uff1f", GameCanvas.centerX,
                            GameCanvas.centerY + 2, 17);
                    graphics.drawString("\u786e\u5b9a", GameCanvas.centerX - buttonImage.getWidth() / 2,
                            GameCanvas.screenHeight - 5, 36);
                    graphics.drawString("\u8fd4\u56de", GameCanvas.centerX + buttonImage.getWidth() / 2,
                            GameCanvas.screenHeight - 5, 40);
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
                        GameCanvas.screenHeight - 5, 36);
                graphics.drawString("\u662f", GameCanvas.centerX + buttonImage.getWidth() / 2,
                        GameCanvas.screenHeight - 5, 40);
                graphics.drawString("\u662f\u5426\u9000\u51fa", GameCanvas.centerX, GameCanvas.centerY, 17);
                if (GameCanvas.consumeKey(16389)) {
                    setState(4);
                    break;
                }
                if (GameCanvas.consumeKey(16390)) {
                    setState(24);
                }
                break;
            case 14:
                drawShop(graphics, critRate);
                if (inTransition) {
                    paintPopup(graphics);
                    break;
                }
                switch (critRate) {
                    case 0:
                    case 1: {
                        int selection;
                        if (!GameCanvas.consumeKey(32772) && !GameCanvas.consumeKey(16389)
                                || (selection = font.getSelection(0)) <= 0) {
                            handleShopInput(font, critRate);
                            break;
                        }
                        if (critRate == 1) {
                            openActionMenu(1, selection, ItemTable.itemData[selection + 4]);
                            break;
                        }
                        // The selection is an offset into itemData with 13 entries per item, so
                        // selection / 13 is the bag index. A bag holds at most 99 of one item.
                        if (Actor.bagCounts[selection / 13] >= 99) {
                            showMessage("\u5305\u4e2d\u8be5\u7269\u54c1\u5df2\u6ee1");
                            break;
                        }
                        // The discount price is price * 8 / 10 in integer math. For example, 125
                        // becomes 1000 / 10 = 100, and 7 becomes 56 / 10 = 5.
                        if ((discountEnabled ? (ItemTable.itemData[selection + 7] << 3) / 10
                                : (int) ItemTable.itemData[selection + 7]) <= Actor.gold) {
                            openActionMenu(0, selection, ItemTable.itemData[selection + 4]);
                            break;
                        }
                        showMessage("\u91d1\u94b1\u4e0d\u8db3");
                        // This records the current state so a later return comes back to the shop.
                        defensePower = currentState;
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
                // The tab index is clamped to the range 0..2.
                critRate = MathUtil.clamp(++critRate, 0, 2);
                actionPending = true;
                idle = true;
                break;
            case 15: {
                drawShop(graphics, critRate);
                if (inTransition) {
                    paintPopup(graphics);
                    break;
                }
                handleShopInput(font, critRate);
                if (!GameCanvas.consumeKey(32772) && !GameCanvas.consumeKey(16389)) {
                    if (GameCanvas.consumeKey(16390)) {
                        setState(6);
                        equipStep = 0;
                        isEquipping = false;
                    }
                    break;
                }
                if (critRate == 2) {
                    isEquipping = true;
                }
                // energy holds the itemData offset of the selection. A negative value means
                // nothing is selected.
                if ((energy = font.getSelection(0)) < 0) {
                    equipStep = 0;
                    break;
                }
                Actor member = Actor.findAt(0, pickedId);
                // Tab 2 needs the picked member's stat 15 to be at least entry +7, and gold to be
                // at least entry +9.
                if (critRate == 2 && (member.getStat(15) < ItemTable.itemData[energy + 7]
                        || Actor.gold < ItemTable.itemData[energy + 9])) {
                    showMessage("\u771f\u6c14\u4e0d\u8db3");
                    break;
                }
                // Entry +10 values 1, 2 and 3 each need at least one party member with status 0, 1
                // or 2 respectively.
                if (critRate == 3 && ItemTable.itemData[energy + 10] != 0) {
                    if (ItemTable.itemData[energy + 10] == 1 && !Actor.hasStatus(0, (byte) 0)) {
                        showMessage("\u65e0\u4eba\u6b7b\u4ea1");
                        break;
                    }
                    if (ItemTable.itemData[energy + 10] == 2 && !Actor.hasStatus(0, (byte) 1)) {
                        showMessage("\u65e0\u4eba\u4e2d\u6bd2");
                        break;
                    }
                    if (ItemTable.itemData[energy + 10] == 3 && !Actor.hasStatus(0, (byte) 2)) {
                        showMessage("\u65e0\u4eba\u660f\u7761");
                        break;
                    }
                }
                if (critRate == 2) {
                    pendingAction = 7;
                } else if (critRate == 3) {
                    pendingAction = 8;
                }
                if (critRate == 4 && Actor.gold - (discountEnabled ? (ItemTable.itemData[energy + 7] << 3) / 10
                        : (int) ItemTable.itemData[energy + 7]) >= 0) {
                    if (Actor.bagCounts[energy / 13] >= 99) {
                        showMessage("\u5305\u4e2d\u8be5\u7269\u54c1\u5df2\u6ee1");
                        break;
                    }
                    // The same discount rule applies here. The item is added only after the gold
                    // is deducted.
                    Actor.gold -= discountEnabled ? (ItemTable.itemData[energy + 7] << 3) / 10
                            : (int) ItemTable.itemData[energy + 7];
                    Actor.addItem(energy / 13, 1);
                    break;
                }
                if (critRate == 4 && Actor.gold - (discountEnabled ? (ItemTable.itemData[energy + 7] << 3) / 10
                        : (int) ItemTable.itemData[energy + 7]) < 0) {
                    defensePower = currentState;
                    showMessage("\u91d1\u94b1\u4e0d\u8db3");
                    break;
                }
                equipStep = 2;
                // isLocked sends the action to side 1, through findIndex(1, 5). Otherwise the
                // target is a member with the matching status, or the picked member.
                if (pendingAction == 8) {
                    isLocked = false;
                } else if (ItemTable.itemData[energy] > 0) {
                    isLocked = false;
                } else if (ItemTable.itemData[energy] == 0
                        && (ItemTable.itemData[energy + 11] == 1 || ItemTable.itemData[energy + 11] == 2)) {
                    isLocked = false;
                } else {
                    isLocked = true;
                }
                if (isLocked) {
                    itemSlot = Actor.findIndex(1, (byte) 5);
                    activePlayer = Actor.findAt(1, itemSlot);
                } else if (critRate == 3 && ItemTable.itemData[energy + 10] != 0) {
                    if (ItemTable.itemData[energy + 10] == 1 && Actor.hasStatus(0, (byte) 0)) {
                        itemSlot = Actor.findIndex(0, (byte) 0);
                        activePlayer = Actor.findAt(0, itemSlot);
                    }
                    if (ItemTable.itemData[energy + 10] == 2 && Actor.hasStatus(0, (byte) 1)) {
                        itemSlot = Actor.findIndex(0, (byte) 1);
                        activePlayer = Actor.findAt(0, itemSlot);
                    }
                    if (ItemTable.itemData[energy + 10] == 3 && Actor.hasStatus(0, (byte) 2)) {
                        itemSlot = Actor.findIndex(0, (byte) 2);
                        activePlayer = Actor.findAt(0, itemSlot);
                    }
                } else {
                    itemSlot = pickedId;
                    activePlayer = Actor.findAt(0, itemSlot);
                }
                setState(6);
                break;
            }
            case 16:
                drawTitleDialog(graphics,
                        "\u786e\u5b9a\u8fd4\u56de\u4e3b\u83dc\u5355\u5417\uff1f\u672a\u4fdd\u5b58\u7684\u6e38\u620f\u6570\u636e\u5c06\u4f1a\u4e22\u5931\u3002",
                        "\u662f", "\u5426", true);
                if (GameCanvas.consumeKey(16389)) {
                    Scene.reset();
                    equipMenuOpen = false;
                    inSubMenuB = false;
                    isFirstOpen = true;
                    setState(4);
                    break;
                }
                if (GameCanvas.consumeKey(16390)) {
                    setState(6);
                }
                break;
            case 19:
                paintRecords(graphics);
                if (GameCanvas.consumeKey(16388) || GameCanvas.consumeKey(16389)) {
                    // Cursor 0 names the slot, writes it, stores it and reads it back. Cursor 1
                    // loads the slot, unless its stored name is the literal "null".
                    if (optionCursor == 0) {
                        saveNames[saveSlot] = buildSaveName();
                        writeSaveSlots();
                        Actor.writeSave(SPRITE_KEYS[saveSlot], 2);
                        storeSlot(SPRITE_KEYS[saveSlot]);
                        Actor.readSave(SPRITE_KEYS[saveSlot]);
                    } else if (optionCursor == 1 && !saveNames[saveSlot].equals("null")) {
                        clearSlot(SPRITE_KEYS[saveSlot]);
                        Actor.deleteSave(SPRITE_KEYS[saveSlot]);
                        handleState(-2, 0);
                        SaveManager.flush();
                        Actor.resetPending = true;
                        firstRound = false;
                        inMainMenu = false;
                    }
                }
                if (GameCanvas.consumeKey(16390)) {
                    // Backing out returns to play only when the screen was opened from the in-game
                    // menu.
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
                    paintPopup(graphics);
                }
                if (captureBackground) {
                    if (screenBuffer == null) {
                        screenBuffer = new int[GameCanvas.screenWidth * GameCanvas.screenHeight];
                        for (int i = 0; i < GameCanvas.screenWidth * GameCanvas.screenHeight; i++) {
                            screenBuffer[i] = noSelection;
                        }
                    }
                    graphics.drawRGB(screenBuffer, 0, GameCanvas.screenWidth, 0, 0, GameCanvas.screenWidth,
                            GameCanvas.screenHeight, true);
                } else if (screenBuffer != null) {
                    screenBuffer = null;
                }
                if (GameCanvas.consumeKey(42)) {
                    // Positions are shifted by 4, so tiles are 16 px. A landing point is accepted
                    // only if its tile is not 10 and the player's box is not blocked.
                    if (Scene.tileAt(0, Actor.player.posX >> 4, Actor.player.posY >> 4) != 10
                            && !Scene.isBlocked(Actor.player.bounds)) {
                        pickingTarget = false;
                        showingTarget = true;
                        Actor.player.setAction(1);
                        Actor.player.confirmed = true;
                        setState(6);
                        break;
                    }
                    pickingTarget = true;
                    showMessage("\u8bf7\u9009\u62e9\u6b63\u786e\u7684\u964d\u843d\u70b9.");
                }
                break;
            case 23:
                // scrollOffset steps through startup. Step 0 loads images. Steps 1 and 2 each show
                // the logo and block the paint thread for 2 s. Step 3 asks about sound. Step 4
                // plays the layout animation.
                switch (scrollOffset) {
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
                            // A load failure is only printed. Any image that failed stays null for
                            // the later steps.
                            System.out.println("there is a error when init");
                        }
                        scrollOffset++;
                        break;
                    case 1:
                    case 2:
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                        graphics.drawImage(gameLogo, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 3);
                        try {
                            Thread.sleep(2000L);
                        } catch (InterruptedException interruptedException) {
                            interruptedException.printStackTrace();
                        }
                        scrollOffset++;
                        break;
                    case 3:
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                        graphics.drawImage(gameLogo, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 3);
                        graphics.drawImage(portraitImage, GameCanvas.screenWidth / 2, GameCanvas.screenHeight, 33);
                        if (GameCanvas.consumeKey(16389)) {
                            try {
                                // The music is only realized here. It starts at the first layout
                                // step, and only if sound was chosen.
                                bgmPlayer = Manager.createPlayer(getClass().getResourceAsStream("/logo/sound1.mid"),
                                        "audio/midi");
                                bgmPlayer.realize();
                                VolumeControl control;
                                if ((control = (VolumeControl) bgmPlayer.getControl("VolumeControl")) != null) {
                                    // The volume level uses the 0..100 scale, so 60 is a little
                                    // over half.
                                    control.setLevel(60);
                                }
                            } catch (Exception exception) {
                            }
                            soundEnabled = true;
                            scrollOffset++;
                        }
                        if (GameCanvas.consumeKey(16390)) {
                            soundEnabled = false;
                            scrollOffset++;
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
                                    bgmPlayer.close();
                                    bgmPlayer = null;
                                }
                            } catch (Exception exception) {
                            }
                        }
                        try {
                            // Each layout step blocks for layoutGrid[step][6] ms.
                            Thread.sleep(layoutGrid[layoutIndex][6]);
                        } catch (InterruptedException interruptedException) {
                            interruptedException.printStackTrace();
                        }
                        // After the last layout row, the title screen follows.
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
                        GameCanvas.screenHeight - 5 - 5 - GameCanvas.font.getHeight(), 33);
                graphics.drawImage(bannerImage, GameCanvas.centerX, GameCanvas.centerY, 3);
                graphics.setColor(16777215);
                graphics.drawString("\u66f4\u591a\u7cbe\u5f69\u6e38\u620f", GameCanvas.centerX,
                        GameCanvas.centerY - (GameCanvas.font.getHeight() + 4) * 3 / 2, 17);
                graphics.drawString("\u5c3d\u5728\u6e38\u620f\u9891\u9053", GameCanvas.centerX,
                        GameCanvas.centerY - (GameCanvas.font.getHeight() + 4) * 3 / 2 + (GameCanvas.font.getHeight() + 4),
                        17);
                graphics.drawString("wap.publisher.example", GameCanvas.centerX,
                        GameCanvas.centerY - (GameCanvas.font.getHeight() + 4) * 3 / 2
                                + (GameCanvas.font.getHeight() + 4 << 1), 17);
                graphics.drawString("\u786e\u8ba4", GameCanvas.centerX - buttonImage.getWidth() / 2,
                        GameCanvas.screenHeight - 5, 36);
                graphics.drawString("\u9000\u51fa", GameCanvas.centerX + buttonImage.getWidth() / 2,
                        GameCanvas.screenHeight - 5, 40);
                if (GameCanvas.consumeKey(16390)) {
                    // Clearing running ends the main loop.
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
}
