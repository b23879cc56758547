import javax.microedition.lcdui.Graphics;

public final class GameScreen extends BaseScreen {
    private static String[] labels;
    private static Effect cursorSprite;
    static Effect cursorSkin;
    private static int frameCounter;
    static boolean isVisible;
    private static boolean inMainMenu;
    private static String[] menuLabels;
    private static int actionMode;
    private static int holdTicks;
    private static int cursorRow;
    private static boolean inSubMenuB;
    private static boolean isFirstOpen;
    static {
        inMainMenu = false;
        menuLabels = new String[]{"\u4fdd\u5b58\u6e38\u620f", "\u8bfb\u53d6\u6e38\u620f", "\u58f0\u97f3", "\u56de\u4e3b\u83dc\u5355"};
        inSubMenuB = false;
        isFirstOpen = true;
    }

    // Each item occupies 13 entries in the item table; entry 6 is the item type.
    private static boolean isUsableItem(int itemIndex) {
        if (ItemTable.itemData[6 + (itemIndex * 13)] == 7 || ItemTable.itemData[6 + (itemIndex * 13)] == 6 || ItemTable.itemData[6 + (itemIndex * 13)] == 5) {
            return true;
        }
        return false;
    }

    private int countUsableItems() {
        int count = 0;
        // Index 0 is skipped, so it never counts as an item.
        for (int index = 1; index < GameData.itemCounts.length; index++) {
            if (GameData.itemCounts[index] > 0 && isUsableItem(index)) {
                count++;
            }
        }
        return count;
    }

    private int pendingCount;
    private int selectedSlot;
    private int scrollOffset;
    private boolean infoOpen = false;

    private void drawItemMenu(Graphics graphics) {
        drawTabs(graphics);
        // A fixed 13 by 3 grid of empty slots is drawn first. Item i sits at column i % 13 and row
        // i / 13, 17 pixels across and 21 down.
        for (int i = 0; i < 39; i++) {
            graphics.setColor(12679230);
            graphics.fillRect(10 + ((i % 13) * 17), 35 + ((i / 13) * 21), 16, 16);
            graphics.setColor(14794102);
            graphics.fillRect(11 + ((i % 13) * 17), 36 + ((i / 13) * 21), 14, 14);
        }
        // The array is sized by the same filter as the loop below, so the two must be kept in step
        // or the fill will overrun or leave gaps.
        int[] filteredItemIndices = new int[countUsableItems()];
        int filteredCount = 0;
        for (int index = 1; index < GameData.itemCounts.length; index++) {
            if (GameData.itemCounts[index] > 0 && isUsableItem(index)) {
                filteredItemIndices[filteredCount++] = index;
            }
        }
        // The detail panel is drawn only for the highlighted slot and only while the sub-menu has
        // focus.
        for (int j = 0; j < filteredItemIndices.length; j++) {
            if (j == pendingCount && inSubMenuB) {
                graphics.setColor(16711680);
                graphics.drawRect(9 + (pendingCount % 13 * 17), 35 - 1 + (pendingCount / 13 * 21), 17, 17);
                graphics.setColor(0);
                graphics.drawString(stringTable[ItemTable.itemData[4 + (filteredItemIndices[pendingCount] * 13)]], 12, 108, 20);
                String text = "";
                String detail;
                // Type 5 items describe their effect. A nonzero field 10 names a status it cures,
                // and otherwise fields 0 and 1 give percentage restores. Other types show their
                // description string from field 5.
                if (ItemTable.itemData[6 + (filteredItemIndices[pendingCount] * 13)] == 5) {
                    short effectType;
                    if ((effectType = ItemTable.itemData[10 + (filteredItemIndices[pendingCount] * 13)]) != 0) {
                        if (effectType == 1) {
                            text = new StringBuffer().append(text).append(" \u89e3\u9664\u4eba\u7269\u6b7b\u4ea1\u72b6\u6001").toString();
                        } else if (effectType == 2) {
                            text = new StringBuffer().append(text).append(" \u89e3\u9664\u4eba\u7269\u4e2d\u6bd2\u72b6\u6001").toString();
                        } else if (effectType == 3) {
                            text = new StringBuffer().append(text).append(" \u89e3\u9664\u4eba\u7269\u660f\u7761\u72b6\u6001").toString();
                        }
                    } else {
                        if (ItemTable.itemData[0 + (filteredItemIndices[pendingCount] * 13)] > 0)
                            text = new StringBuffer().append(text).append(" \u6062\u590d\u8840\u6c14").append(ItemTable.itemData[0 + (filteredItemIndices[pendingCount] * 13)]).append("%").toString();

                        if (ItemTable.itemData[1 + (filteredItemIndices[pendingCount] * 13)] > 0)
                            text = new StringBuffer().append(text).append(" \u6062\u590d\u771f\u6c14").append(ItemTable.itemData[1 + (filteredItemIndices[pendingCount] * 13)]).append("%").toString();
                    }
                    detail = new StringBuffer().append("\u4ef7\u683c:").append(ItemTable.itemData[7 + (filteredItemIndices[pendingCount] * 13)]).append(text).toString();
                } else {
                    detail = new StringBuffer().append(text).append(stringTable[ItemTable.itemData[5 + (filteredItemIndices[pendingCount] * 13)]]).toString();
                }
                String[] lines = wrapText(detail, GameCanvas.screenWidth - 24, GameCanvas.font);
                for (int line = 0; line < lines.length; line++)
                    graphics.drawString(lines[line], 12, 108 + GameCanvas.font.getHeight() * (line + 1), 20);
            }
            cursorSkin.drawFrame(graphics, ItemTable.itemData[8 + (filteredItemIndices[j] * 13)], 12 + (17 * (j % 13)), 37 + (21 * (j / 13)), false);
            textRenderers[1].drawText(new StringBuffer().append("").append(GameData.itemCounts[filteredItemIndices[j]]).toString(), graphics, 24 + (17 * (j % 13)), 49 + (21 * (j / 13)), 24);
        }
        graphics.setColor(14794102);
        graphics.fillRect(5, 103, GameCanvas.screenWidth - 10, 2);
        if (infoOpen) {
            int left = GameCanvas.centerX - 85;
            int top = GameCanvas.centerY - 90;
            drawFilledRect(graphics, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 4737321);
            drawFramePanel(graphics, left, top, 170, 180, false);
            drawTwoButtons(graphics, "\u786e\u5b9a", "\u8fd4\u56de", 170, 180);
            int lockFlag = ItemTable.itemData[pendingCount + 6] == -2 ? 1 : 0;
            // One row per party member in group 0, spaced 26 pixels apart. Members that getMember
            // returns as null are skipped.
            for (int row = 0; row < GameData.memberCounts[0]; row++) {
                GameData member;
                if ((member = GameData.getMember(0, row)) != null) {
                    if (row == selectedSlot || lockFlag != 0)
                        cursorSprite.drawFrame(graphics, 26, left + 10, top + 72 + (row * 26), false);

                    textRenderers[0].drawText(stringTable[member.getStat(8)], graphics, left + 24, top + 72 + (row * 26), 0);
                    drawSliderBar(graphics, left + 85, top + 63 + 9 + (row * 26), 50);
                    drawSliderBar(graphics, left + 85, top + 62 + (row * 26), 50);
                    for (int col = 0; col < 50; col++) {
                        // The bars are 50 columns wide. A column is drawn while it lies below
                        // current * 50 / maximum, so 30 of 120 fills 12 columns. A maximum of zero
                        // would throw.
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
            textRenderers[0].drawText("\u7ed9\u8c01\u4f7f\u7528\uff1a", graphics, left + 24, top + 32, 0);
            if (GameCanvas.consumeKey(16390))
                infoOpen = false;

            if (GameCanvas.consumeKey(16384) && --selectedSlot < 0)
                selectedSlot = GameData.memberCounts[0] - 1;

            if (GameCanvas.consumeKey(16385) && ++selectedSlot > GameData.memberCounts[0] - 1)
                selectedSlot = 0;

            if (GameCanvas.consumeKey(16389) || GameCanvas.consumeKey(16388) || GameCanvas.consumeKey(53)) {
                // One unit of the item is spent before its effect is applied to the chosen member.
                GameData.itemCounts[filteredItemIndices[pendingCount]]--;
                int maxHp;
                // Gains are a percentage of the member's maximum: stat 11 with field 0, and stat
                // 16 with field 1. For example, a maximum of 250 with field 0 at 40 gives 250 * 40
                // / 100 = 100.
                int hpGain = (maxHp = GameData.getMember(0, selectedSlot).getStat(11)) * ItemTable.itemData[0 + (filteredItemIndices[pendingCount] * 13)] / 100;
                int maxMp;
                int mpGain = (maxMp = GameData.getMember(0, selectedSlot).getStat(16)) * ItemTable.itemData[1 + (filteredItemIndices[pendingCount] * 13)] / 100;
                GameData.getMember(0, selectedSlot).setStat(10, hpGain);
                GameData.getMember(0, selectedSlot).setStat(15, mpGain);
                if (GameData.itemCounts[filteredItemIndices[pendingCount]] <= 0 && pendingCount == countUsableItems()) {
                    --pendingCount;
                    if (pendingCount < 0) {
                        infoOpen = false;
                        inSubMenuB = false;
                        isFirstOpen = true;
                    }
                }
                infoOpen = false;
            }
        }
        if (inSubMenuB && !infoOpen) {
            // Left and right wrap the highlight around the usable-item count, which is recounted
            // on each key press.
            if (GameCanvas.consumeKey(16386) && --pendingCount < 0)
                pendingCount = countUsableItems() - 1;

            if (GameCanvas.consumeKey(16387) && ++pendingCount > countUsableItems() - 1)
                pendingCount = 0;

            if (GameCanvas.consumeKey(16384) || GameCanvas.consumeKey(16390)) {
                inSubMenuB = false;
                isFirstOpen = true;
            }
            // Type 6 items and items with a nonzero field 10 are refused here. Type 7 teaches the
            // skill in field 9 to member 0, unless that member already has it. Any other item
            // opens the member picker.
            if (GameCanvas.consumeKey(16389) || GameCanvas.consumeKey(16388))
                if (ItemTable.itemData[6 + (filteredItemIndices[pendingCount] * 13)] == 6) {
                    showMessage("\u7279\u6b8a\u7269\u54c1,\u4e0d\u80fd\u4f7f\u7528");
                } else if (ItemTable.itemData[10 + (filteredItemIndices[pendingCount] * 13)] != 0) {
                    showMessage("\u6218\u6597\u4e2d\u4f7f\u7528\u7684\u7269\u54c1");
                } else if (ItemTable.itemData[6 + (filteredItemIndices[pendingCount] * 13)] == 7 && GameData.getMember(0, 0).hasSkill(ItemTable.itemData[9 + (filteredItemIndices[pendingCount] * 13)])) {
                    showMessage("\u4e3b\u89d2\u5df2\u7ecf\u4e60\u5f97\u6b64\u6280\u80fd");
                } else if (ItemTable.itemData[6 + (filteredItemIndices[pendingCount] * 13)] == 7) {
                    GameData.itemCounts[filteredItemIndices[pendingCount]]--;
                    GameData.getMember(0, 0).learnSkill(ItemTable.itemData[9 + (filteredItemIndices[pendingCount] * 13)]);
                    showMessage(new StringBuffer().append("\u4e3b\u89d2\u4e60\u5f97").append(stringTable[ItemTable.itemData[4 + (filteredItemIndices[pendingCount] * 13)]]).toString());
                    if (GameData.itemCounts[filteredItemIndices[pendingCount]] <= 0 && pendingCount == countUsableItems()) {
                        --pendingCount;
                        if (pendingCount < 0) {
                            inSubMenuB = false;
                            isFirstOpen = true;
                        }
                    }
                } else {
                    // The picker always starts on the first member.
                    infoOpen = true;
                    selectedSlot = 0;
                }
        }
        // The gold bar is hidden while the member picker covers the screen.
        if (!infoOpen) {
            drawGoldBar(graphics);
        }
    }

    private static void drawOptionsMenu(Graphics graphics) {
        drawTabs(graphics);
        for (int i = 0; i < menuLabels.length; i++) {
            String label = menuLabels[i];
            if (i == 2) {
                label = new StringBuffer().append(label).append(soundEnabled ? "\u5f00\u542f" : "\u5173\u95ed").toString();
            }
            textRenderers[0].drawText(label, graphics, GameCanvas.centerX, 40 + textRenderers[0].getLineHeight() + (i * 25), 17);
            if (i == actionMode) {
                cursorSprite.drawFrame(graphics, 60, GameCanvas.centerX - 30, 40 + textRenderers[0].getLineHeight() + (i * 25), false);
                cursorSprite.drawFrame(graphics, 61, GameCanvas.centerX + 30, 40 + textRenderers[0].getLineHeight() + (i * 25), false);
            }
        }
        drawTwoButtons(graphics, "\u786e\u5b9a", "\u8fd4\u56de", GameCanvas.screenWidth, GameCanvas.screenHeight);
        drawGoldBar(graphics);
        // Leaving the menu flags the camera to redraw the scene underneath.
        if (GameCanvas.consumeKey(16390)) {
            inMainMenu = false;
            Camera.redrawNeeded = true;
        }
        if (GameCanvas.consumeKey(16389) || GameCanvas.consumeKey(16388)) {
            switch (actionMode) {
                case 0:
                case 1:
                    int effectId = 19;
                    playEffect(effectId);
                    break;
                case 2:
                    // Toggling sound off stops the music. Toggling it on restarts the music only
                    // while isVisible is false.
                    if (!(soundEnabled = !soundEnabled)) {
                        stopMusic();
                        break;
                    }
                    if (!isVisible) {
                        startMusic();
                    }
                    break;
                case 3:
                    effectId = 16;
                    playEffect(effectId);
                    break;
                default:
                    break;
            }
        }
        // Up and down wrap the cursor across the four options.
        if (GameCanvas.consumeKey(16385) && ++actionMode >= menuLabels.length)
            actionMode = 0;

        if (GameCanvas.consumeKey(16384) && --actionMode < 0)
            actionMode = menuLabels.length - 1;

    }

    private static void drawSpriteSlider(Effect effect, Graphics graphics, int x, int y, int height, int max, int value) {
        int[] capSize = new int[6];
        effect.getFrameData(capSize, 14);
        effect.drawFrame(graphics, 14, x, y + capSize[3], false);
        effect.drawFrame(graphics, 16, x, y + height, false);
        int[] barSize = new int[6];
        effect.getFrameData(barSize, 15);
        // The middle segment is drawn one pixel at a time to fill the height left between the two
        // caps.
        for (int k = 0; k < height - 2 * capSize[3]; k++) {
            effect.drawFrame(graphics, 15, x, y + capSize[3] + barSize[3] + k, false);
        }
        int filled = value;
        // Values at or above max are clamped, so the thumb stops at the end of the track.
        if (value >= max)
            filled = max;

        effect.getFrameData(barSize, 17);
        // The thumb offset is filled * (track length) / (max - 1), so max must be above 1. For
        // example, height 100, a cap of 5, a thumb of 6, max 10 and value 9 give 9 * 84 / 9 = 84
        // pixels below the top cap.
        effect.drawFrame(graphics, 17, x + 2, y + barSize[3] + capSize[3] + (filled * (height - 2 * capSize[3] - barSize[3]) / (max - 1)), false);
    }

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
        for (int index = holdTicks; index < holdTicks + 3; index++) {
            if (index < GameData.taskList.size())
                graphics.drawString(stringTable[248 + (Integer.parseInt(GameData.taskList.elementAt(index).toString()) << 1)], 33, 50 + (line * 23), 36);

            line++;
        }
        graphics.setColor(14794102);
        graphics.fillRect(5, 109, GameCanvas.screenWidth - 10, 2);
        graphics.setColor(0);
        if (GameData.taskList.size() > 0) {
            // Each task's description string sits right after its title, at 249 + 2 * id. The
            // selected task is the one at the scroll offset plus the cursor row.
            String text = stringTable[249 + (Integer.parseInt(GameData.taskList.elementAt(holdTicks + cursorRow).toString()) << 1)];
            int lineCount = 0;
            // Wrapping assumes every character has the width of one sample wide glyph, so
            // charsPerLine is a fixed count, not a measured width.
            int charsPerLine = (GameCanvas.screenWidth - 30) / GameCanvas.font.charWidth('\u60c5');
            for (int c = 0; c < text.length(); c++) {
                if (c % charsPerLine == 0 && c != 0) {
                    lineCount++;
                }
                graphics.drawChar(text.charAt(c), 15 + (c % charsPerLine * GameCanvas.font.charWidth('\u60c5')), 119 + (lineCount * GameCanvas.font.getHeight()), 20);
            }
        }
        if (GameCanvas.consumeKey(16384)) {
            // Scrolling up moves the window only when the cursor is on the top row, and the offset
            // never drops below 0.
            if (cursorRow == 0 && --holdTicks < 0)
                holdTicks = 0;
            if (--cursorRow < 0)
                cursorRow = 0;
        }
        if (GameCanvas.consumeKey(16385)) {
            // Scrolling down moves the window only when the cursor is on the last row. The offset
            // is capped at size - 3 and never goes below 0.
            if (cursorRow == 2 && ++holdTicks > GameData.taskList.size() - 3)
                if ((holdTicks = GameData.taskList.size() - 3) < 0)
                    holdTicks = 0;

            if (++cursorRow > 2)
                cursorRow = 2;

            // The cursor stays within the task count, so with fewer than three tasks it cannot
            // land on an empty row.
            if (cursorRow > GameData.taskList.size() - 1) {
                cursorRow = GameData.taskList.size() - 1;
                if (cursorRow < 0)
                    cursorRow = 0;
            }
        }
        drawGoldBar(graphics);
    }

}
