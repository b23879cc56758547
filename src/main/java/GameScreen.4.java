import javax.microedition.lcdui.Graphics;

public final class GameScreen extends BaseScreen {
    static int MODE_IDLE = 0;

    private static int sideViewMode = 0;

    /**
     * Ten x,y pairs giving offsets around the character icon, one pair per level dot; entry i uses
     * indices 2i and 2i+1.
     */
    private static int[]    trigVertTable    = {0, -35, 19, -28, 32, -11, 32, 11, 20, 27, 0, 33, -20, 27, -32, 11, -32, -11, -19, -27};
    private static String[] statNames        = {"防御力", "暴击力", "攻击力", "暴击率"};
    private static int[]    statGrowthPerLevel = {3, 3, 5, 1};

    private static int charListCursor;
    private static int scrollPosition;
    private static int[] cursorArrowKeys  = {41, 44, 43, 42};
    private static int[] cursorArrowOffX  = {0, 64, 0, -64};
    private static int[] cursorArrowOffY  = {-64, 0, 64, 0};

    /**
     * Points needed to finish each level, indexed by the current level 0..10; the last entry is
     * read when a stat is already at level 10.
     */
    private static int[]     xpThresholdByLevel          = {5, 9, 12, 14, 25, 30, 35, 40, 45, 50, 50};
    private static int       scrollCharPos         = 10;
    private static boolean   skillConfirmPending   = false;
    private static int       confirmButtonIndex     = 0;
    private static boolean   justOpenedSideView     = true;

    private static GameData gameData        = null;
    private static Effect    portraitSprite;
    private static Effect2   cursorSprite;
    static boolean inTransition;
    private int state;

    private static void paintUpgradeScreen(Graphics g) {
        drawTabs(g);

        int[] spriteBox = new int[6];
        cursorSprite.getSpriteInfo(spriteBox, 39);

        // The icon sits to the right of center, halfway down sprite 39, whose height is read from
        // spriteBox[3]; the separator goes under the full height.
        int charIconX = GameCanvas.centerX + 25;
        int charIconY = 30 + (spriteBox[3] >> 1);
        int separatorY = 30 + spriteBox[3];

        cursorSprite.drawSprite(g, 39, charIconX, charIconY, false);
        g.setColor(0xe1bd76);
        g.fillRect(5, separatorY + 2, GameCanvas.screenWidth - 10, 2);

        drawGoldBar(g);

        // Get currently selected character
        gameData = GameData.getCharacter(0, charListCursor);
        String charName = characterNames[gameData.getNameIndex(8)];

        // Draw character sidebar panel
        g.setColor(0xe3be75);
        g.fillRect(15, 35, 44, 155);

        // Draw all team characters in sidebar
        for (int ci = 0; ci < GameData.counts[0]; ci++) {
            if (ci == charListCursor) {
                cursorSprite.drawSprite(g, 45, 37, 65 + ci * 52, false);
            }
            textRenderers[0].drawText(
                characterNames[GameData.getCharacter(0, ci).getNameIndex(8)],
                g, 24, 80 + ci * 52, 20);
            portraitSprite.sprite.drawSprite(g, 8 + GameData.getCharacter(0, ci).iconId, 37, 60 + ci * 52, false);
        }

        GameData ch = gameData;
        // Draw the upgrade path indicator dots
        for (int di = 0; di < ch.levels[ch.selectedStat] && ch.levels[ch.selectedStat] <= 10; di++) {
            cursorSprite.drawSprite(g, 40, charIconX + trigVertTable[di << 1], charIconY + trigVertTable[(di << 1) + 1], false);
        }
        // At level 10 there is no next slot, so the next-level marker is skipped; below that, the
        // pair at the current level marks it.
        if (ch.levels[ch.selectedStat] < 10) {
            cursorSprite.drawSprite(g, 57, charIconX + trigVertTable[ch.levels[ch.selectedStat] << 1], charIconY + trigVertTable[(ch.levels[ch.selectedStat] << 1) + 1], false);
        }

        // Draw progress bar for selected stat
        int barFill = (ch.progress[ch.selectedStat] * 10) / xpThresholdByLevel[ch.levels[ch.selectedStat]];
        cursorSprite.drawSprite(g, barFill + 46, charIconX, charIconY, false);
        textRenderers[1].drawText(ch.progress[ch.selectedStat] + "/" + xpThresholdByLevel[ch.levels[ch.selectedStat]], g, charIconX, charIconY + (textRenderers[1].getHeight() >> 1), 17);

        // === SUB-SCREEN 0: Stat overview (first page) ===
        if (sideViewMode == 0) {
            g.setColor(0x000000);
            String statusLine = charName + ":内视" + gameData.levels[0]
                + "层, 遥视" + gameData.levels[1]
                + "层, 透视" + gameData.levels[2]
                + "层, 微视" + gameData.levels[3] + "层";
            String[] wrappedLines = wrapText(statusLine, GameCanvas.screenWidth - 20, GameCanvas.font);
            for (int li = 0; li < wrappedLines.length; li++) {
                g.drawString(wrappedLines[li], 10, separatorY + 5 + li * 20, 20);
            }

            drawScrollingText(g, "上下键可选择主角,确定键可查看天眼系统",
                10, GameCanvas.screenHeight - 40, GameCanvas.screenWidth - 30, 20);
            // Both confirm codes open the detail view, and scrollCharPos is reset so the hint text
            // starts again from the right.
            if (GameCanvas.consumeKey(16389) || GameCanvas.consumeKey(16388)) {
                sideViewMode = 1;
                justOpenedSideView = false;
                scrollCharPos = 10;
            }
            if (GameCanvas.consumeKey(16385)) {
                charListCursor = charListCursor + 1;
                // The cursor wraps around the team, whose size is GameData.counts[0].
                if (charListCursor >= GameData.counts[0]) charListCursor = 0;
                scrollCharPos = 10;
            }
            if (GameCanvas.consumeKey(16384)) {
                charListCursor = charListCursor - 1;
                if (charListCursor < 0) charListCursor = GameData.counts[0] - 1;
                scrollCharPos = 10;
            }
            return;
        }

        // === SUB-SCREEN 1: Detail view with stat breakdown ===
        if (sideViewMode == 1) {
            cursorSprite.drawSprite(g, cursorArrowKeys[gameData.selectedStat],
                charIconX + cursorArrowOffX[gameData.selectedStat],
                charIconY + cursorArrowOffY[gameData.selectedStat], false);

            g.setColor(0x000000);
            // statTypeNames is read at even indices, two entries per stat.
            String statDetail = charName + ":" + statTypeNames[gameData.selectedStat << 1]
                + "->" + gameData.levels[gameData.selectedStat]
                + "层,每层能提升" + statNames[gameData.selectedStat]
                + statGrowthPerLevel[gameData.selectedStat] + "%";
            // The total gain is levels times the per-level percentage; for example, 4 levels of
            // attack at 5 gives 20%.
            if (gameData.levels[gameData.selectedStat] > 0) {
                statDetail = statDetail + "共提升了"
                    + (gameData.levels[gameData.selectedStat] * statGrowthPerLevel[gameData.selectedStat]) + "%";
            }

            String[] wrappedLines = wrapText(statDetail, GameCanvas.screenWidth - 20, GameCanvas.font);
            for (int li = 0; li < wrappedLines.length; li++) {
                g.drawString(wrappedLines[li], 10, separatorY + 10 + li * GameCanvas.font.getHeight(), 20);
            }

            drawScrollingText(g, "左右键可选择类型,确定键可分配点数",
                10, GameCanvas.screenHeight - 40, GameCanvas.screenWidth - 20, 20);
            // Going back returns to the overview and resets selectedStat to 0, so the next visit
            // opens on the first stat.
            if (GameCanvas.consumeKey(16390)) {
                sideViewMode = 0;
                justOpenedSideView = true;
                gameData.selectedStat = 0;
                scrollCharPos = 10;
            }
            if (GameCanvas.consumeKey(16388)) {
                sideViewMode = 2;
            }
            if (GameCanvas.consumeKey(16386)) {
                gameData.selectedStat = gameData.selectedStat - 1;
                // selectedStat wraps over the four stats, the length of cursorArrowKeys, which
                // matches the lengths of statNames, statGrowthPerLevel and the arrow offset
                // tables.
                if (gameData.selectedStat < 0) gameData.selectedStat = cursorArrowKeys.length - 1;
            }
            if (GameCanvas.consumeKey(16387)) {
                gameData.selectedStat = gameData.selectedStat + 1;
                if (gameData.selectedStat > cursorArrowKeys.length - 1) gameData.selectedStat = 0;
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

            cursorSprite.drawSprite(g, cursorArrowKeys[gameData.selectedStat], dialogX + 20, dialogY + 25, false);
            textRenderers[0].drawText("" + gameData.levels[gameData.selectedStat] + "层", g, dialogX + 40, dialogY + 33, 20);
            textRenderers[1].drawText("" + gameData.levels[gameData.selectedStat], g, dialogX + 40, dialogY + 30, 20);

            for (int di2 = 0; di2 < 10; di2++) {
                if (gameData.levels[gameData.selectedStat] > di2) {
                    cursorSprite.drawSprite(g, 40, dialogX + 12 + (di2 << 4), dialogY + 58, false);
                } else {
                    cursorSprite.drawSprite(g, 58, dialogX + 12 + (di2 << 4), dialogY + 58, false);
                }
            }

            g.setColor(0xb96d2f);
            g.drawLine(dialogX + 10, dialogY + 70, dialogX + 170 - 20, dialogY + 70);
            textRenderers[0].drawText("当前点数", g, dialogX + 10, dialogY + 90, 20);
            textRenderers[1].drawText("" + gameData.progress[gameData.selectedStat] + "/"
                + xpThresholdByLevel[gameData.levels[gameData.selectedStat]], g, dialogX + 72, dialogY + 88, 20);

            g.drawLine(dialogX + 10, dialogY + 92, dialogX + 170 - 20, dialogY + 92);
            textRenderers[0].drawText("剩余点数", g, dialogX + 10, dialogY + 110, 20);
            textRenderers[1].drawText("" + gameData.freePoints, g, dialogX + 72, dialogY + 108, 20);

            g.drawLine(dialogX + 10, dialogY + 112, dialogX + 170 - 20, dialogY + 112);


            // Draw the upgrade option cursor
            if (confirmButtonIndex == 2) {
                cursorSprite.drawSprite(g, 3, dialogX + 22 + 50 + 70, dialogY + 143, false);
            } else {
                cursorSprite.drawSprite(g, 3, dialogX + 22 + 50 * confirmButtonIndex, dialogY + 143, false);
            }
            textRenderers[0].drawText("加一点", g, dialogX + 22, dialogY + 140, 20);
            textRenderers[0].drawText("加满点", g, dialogX + 22 + 50, dialogY + 140, 20);

            // Success overlay
            if (skillConfirmPending) {
                g.fillRect(GameCanvas.centerX - 80, GameCanvas.centerY - 15, 160, 30);
                g.setColor(0xffffff);
                g.drawString("恭喜您已升级", GameCanvas.centerX, GameCanvas.centerY - (GameCanvas.font.getHeight() >> 1), 17);
                // Confirming resets progress to 0 and raises the level by one, which is the only
                // place a level grows.
                if (GameCanvas.consumeKey(16388)) {
                    gameData.progress[gameData.selectedStat] = 0;
                    gameData.levels[gameData.selectedStat] = gameData.levels[gameData.selectedStat] + 1;
                    skillConfirmPending = false;
                }
                return;
            }

            // Transition overlay
            if (inTransition) {
                paint(g);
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
                // Levels stop at 10; this guard keeps xpThresholdByLevel reads within its range.
                if (gameData.levels[gameData.selectedStat] >= 10) { showMessage("已经满级"); return; }

                switch (confirmButtonIndex) {
                    case 0: // Add 1 point
                        // One point is taken from the character's freePoints when it has any,
                        // otherwise from the shared GameData.latentPoints.
                        if (gameData.freePoints + GameData.latentPoints >= 1) {
                            if (gameData.freePoints >= 1) {
                                gameData.freePoints--;
                            } else {
                                GameData.latentPoints--;
                            }
                            gameData.progress[gameData.selectedStat] = gameData.progress[gameData.selectedStat] + 1;
                            // Reaching the threshold does not level up here; it raises the
                            // overlay, and confirming that resets progress and adds the level.
                            if (gameData.progress[gameData.selectedStat] >= xpThresholdByLevel[gameData.levels[gameData.selectedStat]]) {
                                skillConfirmPending = true;
                            }
                        } else {
                            showMessage("潜能点不够");
                        }
                        break;
                    case 1: // Fill to max
                        // Fill to max needs the gap between threshold and progress, taken from
                        // freePoints first and then from the shared latentPoints. For example,
                        // threshold 12, progress 5, freePoints 3 and latentPoints 10 leave
                        // freePoints at 0 and latentPoints at 6.
                        if (gameData.freePoints + GameData.latentPoints >= xpThresholdByLevel[gameData.levels[gameData.selectedStat]] - gameData.progress[gameData.selectedStat]) {
                            if (gameData.freePoints >= xpThresholdByLevel[gameData.levels[gameData.selectedStat]] - gameData.progress[gameData.selectedStat]) {
                                gameData.freePoints = gameData.freePoints - xpThresholdByLevel[gameData.levels[gameData.selectedStat]] + gameData.progress[gameData.selectedStat];
                            } else {
                                GameData.latentPoints = GameData.latentPoints - xpThresholdByLevel[gameData.levels[gameData.selectedStat]] + gameData.progress[gameData.selectedStat] + gameData.freePoints;
                                gameData.freePoints = 0;
                            }
                            // Progress is set to the threshold, and the level itself is raised
                            // only after the success overlay is confirmed.
                            gameData.progress[gameData.selectedStat] = xpThresholdByLevel[gameData.levels[gameData.selectedStat]];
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
        // The clip is fixed at x 10 and 20 high whatever x and h are given; it is reset afterwards
        // through GameCanvas.setClipArea.
        g.setClip(10, y, w, 20);
        int saved = g.getColor();
        g.setColor(0);
        int tw = GameCanvas.font.stringWidth(text);
        // Each call moves the text 1 pixel left. Once it has fully left the strip, it restarts at
        // the right edge w.
        scrollCharPos--;
        if (scrollCharPos + tw < 0) scrollCharPos = w;
        g.drawString(text, 10 + scrollCharPos, y, 20);
        g.setColor(saved);
        GameCanvas.setClipArea(g);
    }

    // Draws a slider bar with endpoints
    private static void drawSliderBar(Graphics g, int x, int y, int len) {
        // Sprite 13 is repeated once per pixel for the bar body, and end caps 11 and 12 go just
        // outside it.
        for (int i = 0; i < len; i++) {
            cursorSprite.drawSprite(g, 13, x + 3 + i, y - 2, false);
        }
        cursorSprite.drawSprite(g, 11, x, y, false);
        cursorSprite.drawSprite(g, 12, x + 1 + len, y, false);
    }

    // Returns field 6 of the item's 13-value record when it is 0..4, else -1
    private static int getQualityTier(int itemIndex) {
        // Items are stored as 13 ints each in ItemTable.itemData, and field 6 is the tier.
        if (ItemTable.itemData[itemIndex * 13 + 6] == 0) return 0;
        if (ItemTable.itemData[itemIndex * 13 + 6] == 1) return 1;
        if (ItemTable.itemData[itemIndex * 13 + 6] == 2) return 2;
        if (ItemTable.itemData[itemIndex * 13 + 6] == 3) return 3;
        if (ItemTable.itemData[itemIndex * 13 + 6] == 4) return 4;
        return -1;
    }
}
