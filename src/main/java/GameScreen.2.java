import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends BaseScreen {
    private Image[] images;
    private static Effect cursorSprite;
    private static int critPower;
    private static int cursorY;
    private static boolean browsing;
    private int selectedCategory = 0;
    private int[] categoryCursors = new int[5];
    private int cursorSlot;
    private boolean detailOpen = false;
    private static boolean isFirstOpen = true;
    private int selectedSlot;
    private int scrollOffset;
    static Effect cursorSkin;
    private static Effect2 leftArrowSprite;
    private static Effect2 bottomPanel;
    private static Effect2 infoPanel;
    private static Effect charmIcon;

    /**
     * Draws one party member's summary at vertical offset y: a portrait from one of three sprite
     * sets, the name, level, three stat bars, crit, attack, defence and the gold bar.
     */
    private static void drawPlayerDetail(Graphics graphics, int x, int y, boolean useInfoPanel, GameData unit, int panelType) {
        if (useInfoPanel) {
            // Info-panel portraits are offset by 4 from the role id, while the other two sprite
            // sets take the role id directly.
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
        // Stat 8 indexes the name label; stats 10/11 are current and maximum stamina, 15/16
        // current and maximum qi, stat 1 experience and stat 0 level.
        textRenderers[0].drawString(labels[unit.getStat(8)], graphics, 33, y + 55 + textRenderers[0].getHeight(), 17);
        graphics.setColor(14794359);
        graphics.fillRect(56, y + 10 + textRenderers[0].getHeight() - 8, 161, 8);
        textRenderers[0].drawString(new StringBuffer().append("等级").append(unit.getStat(0)).append("级").toString(), graphics, 58, y + 10 + textRenderers[0].getHeight(), 20);
        textRenderers[1].drawString(new StringBuffer().append("").append(unit.getStat(0)).toString(), graphics, 86, y + 12 + textRenderers[1].getHeight(), 20);
        graphics.fillRect(56, y + 6 + 18 + textRenderers[0].getHeight() - 8, 161, 8);
        textRenderers[0].drawString("体力", graphics, 58, y + 6 + 18 + textRenderers[0].getHeight(), 20);
        textRenderers[1].drawString(new StringBuffer().append(unit.getStat(10)).append("/").append(unit.getStat(11)).toString(), graphics, 86, y + 8 + 18 + textRenderers[1].getHeight(), 20);
        // Draws a 62-pixel bar one pixel per step, so filled length = 62 * current / max. For
        // example, 30/120 stamina fills 62*30/120 = 15 pixels. The division uses integers, so a
        // maximum of 0 throws ArithmeticException.
        for (int barIndex = 0; barIndex < 62; barIndex++) {
            if (barIndex < 62 * unit.getStat(10) / unit.getStat(11)) {
                cursorSprite.drawFrame(graphics, 23, 86 + barIndex * 1, y + 8 + 18 + textRenderers[1].getHeight() + 3, false);
            }
        }
        graphics.fillRect(56, y + 2 + 36 + textRenderers[0].getHeight() - 8, 161, 8);
        textRenderers[0].drawString("真气", graphics, 58, y + 2 + 36 + textRenderers[0].getHeight(), 20);
        textRenderers[1].drawString(new StringBuffer().append(unit.getStat(15)).append("/").append(unit.getStat(16)).toString(), graphics, 86, y + 4 + 36 + textRenderers[1].getHeight(), 20);
        for (int barIndex = 0; barIndex < 62; barIndex++) {
            if (barIndex < 62 * unit.getStat(15) / unit.getStat(16)) {
                cursorSprite.drawFrame(graphics, 24, 86 + barIndex * 1, y + 4 + 36 + textRenderers[1].getHeight() + 3, false);
            }
        }
        graphics.fillRect(56, y - 2 + 54 + textRenderers[0].getHeight() - 8, 161, 8);
        textRenderers[0].drawString("经验", graphics, 58, y - 2 + 54 + textRenderers[0].getHeight(), 20);
        // A level at or past the end of expTable shows 0 as the next-level target.
        textRenderers[1].drawString(new StringBuffer().append(unit.getStat(1)).append("/").append(unit.getStat(0) >= ItemTable.expTable.length ? 0 : (int) ItemTable.expTable[unit.getStat(0)]).toString(), graphics, 86, y + 54 + textRenderers[1].getHeight(), 20);
        for (int barIndex = 0; barIndex < 62; barIndex++) {
            // At a level at or past the end of expTable, the divisor becomes 0 and this integer
            // division throws.
            if (barIndex < 62 * unit.getStat(1) / (unit.getStat(0) >= ItemTable.expTable.length ? (short) 0 : ItemTable.expTable[unit.getStat(0)])) {
                cursorSprite.drawFrame(graphics, 25, 86 + barIndex * 1, y + 54 + textRenderers[1].getHeight() + 3, false);
            }
        }
        graphics.fillRect(5, y + 90, GameCanvas.screenWidth - 10, 2);
        textRenderers[0].drawString("暴击", graphics, 154, y + 10 + textRenderers[0].getHeight(), 20);
        // Crit total is the crit field (11) of the three items held in stats 2, 4 and 6, plus
        // bonusStats[3].
        textRenderers[1].drawString(new StringBuffer().append("").append(ItemTable.itemData[unit.getStat(2) * 13 + 11] + ItemTable.itemData[unit.getStat(4) * 13 + 11] + ItemTable.itemData[unit.getStat(6) * 13 + 11] + unit.bonusStats[3]).toString(), graphics, 189, y + 13 + textRenderers[1].getHeight(), 20);

        textRenderers[0].drawString("攻击", graphics, 154, y + 24 + textRenderers[0].getHeight(), 20);
        textRenderers[1].drawString(new StringBuffer().append("").append(unit.getStat(20)).toString(), graphics, 189, y + 27 + textRenderers[1].getHeight(), 20);

        textRenderers[0].drawString("防御", graphics, 154, y + 38 + textRenderers[0].getHeight(), 20);
        textRenderers[1].drawString(new StringBuffer().append("").append(unit.getStat(25)).toString(), graphics, 189, y + 41 + textRenderers[1].getHeight(), 20);
        drawGoldBar(graphics);
    }

    private static void drawGoldBar(Graphics graphics) {
        cursorSprite.drawFrame(graphics, 5, 80, GameCanvas.screenHeight - 10, false);
        textRenderers[1].drawString(new StringBuffer().append("").append(GameData.money).toString(), graphics, 100, GameCanvas.screenHeight - 11, 20);
    }

    private static void drawTwoButtons(Graphics graphics, String leftLabel, String rightLabel, int width, int height) {
        int[] sizes = new int[6];
        cursorSprite.getFrameInfo(sizes, 3);
        // Centres a width x height box on the screen; top is the box's bottom edge, where the
        // button frames sit. For example, on a 176-pixel-high screen with height 180, top = 176 -
        // (-4>>1) = 178.
        int left = GameCanvas.screenWidth - width >> 1;
        int top = GameCanvas.screenHeight - (GameCanvas.screenHeight - height >> 1);
        int right = left + width;
        if (leftLabel != null && !"".equals(leftLabel)) {
            cursorSprite.drawFrame(graphics, 3, left, top, false);
            textRenderers[5].drawString(leftLabel, graphics, left + 2, top - 4, 20);
        }
        if (rightLabel != null && !"".equals(rightLabel)) {
            // The right button is placed by its frame width, read into sizes[2], so it ends
            // exactly at the box's right edge.
            cursorSprite.drawFrame(graphics, 4, right - sizes[2], top, false);
            textRenderers[5].drawString(rightLabel, graphics, right - 2, top - 4, 24);
        }
    }

    /**
     * Counts owned ids that map to an equipment type. Id 0 is skipped, the same as in
     * drawEquipScreen.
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
     * Draws the equipment bag and also handles its input each frame. browsing selects grid
     * navigation; detailOpen shows the party picker used to equip the highlighted item.
     */
    private void drawEquipScreen(Graphics graphics) {
        drawTabs(graphics);
        for (int slot = 0; slot < 84; slot++) {
            graphics.setColor(12679230);
            graphics.fillRect(27 + slot % 12 * 17, 35 + slot / 12 * 18, 16, 16);
            graphics.setColor(14794102);
            graphics.fillRect(28 + slot % 12 * 17, 36 + slot / 12 * 18, 14, 14);
        }
        textRenderers[0].drawString("武", graphics, 10, 37 + textRenderers[0].getHeight(), 20);
        textRenderers[0].drawString("防", graphics, 10, 73 + textRenderers[0].getHeight(), 20);
        textRenderers[0].drawString("饰", graphics, 10, 109 + textRenderers[0].getHeight(), 20);
        textRenderers[0].drawString("帽", graphics, 10, 127 + textRenderers[0].getHeight(), 20);
        textRenderers[0].drawString("鞋", graphics, 10, 145 + textRenderers[0].getHeight(), 20);
        // Item ids grouped by equipment type; index 24 of each row holds the row's count
        int[][] slotsByType = new int[5][25];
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
        // Only one step forward is taken here, so when the selected type is empty the next type
        // may be empty too; the right-key handler below instead loops over every empty type.
        if (selectedCategory <= 4 && slotsByType[selectedCategory][24] == 0) {
            selectedCategory++;
        }
        // Wraps the category back to 0 after stepping past the last of the five types.
        if (selectedCategory > 4) {
            selectedCategory = 0;
        }

        for (int type = 0; type < slotsByType.length; type++) {
            for (int index = 0; index < slotsByType[type][24]; index++) {
                if (selectedCategory == type && browsing) {
                    graphics.setColor(16711680);
                    // Row offset per type: types 0 to 2 start 2*type rows down (rows 0, 2, 4),
                    // types 3 and 4 start type+2 rows down (rows 5, 6). So weapons and armour get
                    // two 12-slot rows each, and the last three types get one row each, matching
                    // the seven grid rows and the side labels.
                    graphics.drawRect(26 + this.categoryCursors[type] % 12 * 17, 34 + (type <= 2 ? type << 1 : (type << 1) - (type - 2)) * 18 + this.categoryCursors[type] / 12 * 18, 17, 17);
                    graphics.setColor(0);
                    // Each item has 13 shorts in ItemTable.itemData, so field f of item id is at
                    // id*13+f. Field 4 indexes the name label, 2 is attack, 3 is defence, 11 is
                    // crit, 10 is crit rate, 5 indexes a description label and 12 is the required
                    // level.
                    graphics.drawString(labels[ItemTable.itemData[slotsByType[type][this.categoryCursors[type]] * 13 + 4]], 12, 166, 20);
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
                    String info = new StringBuffer().append(text).append(",").append(labels[ItemTable.itemData[slotsByType[type][this.categoryCursors[type]] * 13 + 5]]).toString();
                    // Wraps to the screen width less a 10-pixel margin on each side; each wrapped
                    // line is drawn 16 pixels below the one before it.
                    String[] lines = wrapText(new StringBuffer().append(info).append(",所需等级:").append(ItemTable.itemData[slotsByType[type][this.categoryCursors[type]] * 13 + 12]).toString(), GameCanvas.screenWidth - 20, GameCanvas.font);
                    for (int line = 0; line < lines.length; line++) {
                        graphics.drawString(lines[line], 12, 166 + 16 * (line + 1), 20);
                    }
                    // The highlighted item's id is kept for the equip panel and the confirm
                    // handler, which read its fields on later frames.
                    cursorSlot = slotsByType[type][this.categoryCursors[type]];
                }
                // Icon and count use the same row formula as the highlight, so all three stay
                // aligned; the count is right-anchored at the cell's lower-right corner.
                cursorSkin.drawFrame(graphics, ItemTable.itemData[slotsByType[type][index] * 13 + 8], 29 + 17 * (index % 12), 37 + (type <= 2 ? type << 1 : (type << 1) - (type - 2)) * 18 + index / 12 * 18, false);
                textRenderers[1].drawString(new StringBuffer().append(GameData.itemCounts[slotsByType[type][index]]).append("").toString(), graphics, 41 + 17 * (index % 12), 49 + (type <= 2 ? type << 1 : (type << 1) - (type - 2)) * 18 + index / 12 * 18, 24);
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
            for (int slot = 0; slot < GameData.partySizes[0]; slot++) {
                GameData hero;
                if ((hero = GameData.getMember(0, slot)) != null) {
                    int atkCmp = 0;
                    int defCmp = 0;
                    int atkDiff = 0;
                    int defDiff = 0;
                    short statType;
                    // Field 6 is the item's equipment type 0 to 4, which maps to hero stat type+2
                    // for the equipped item's id. Each branch compares the equipped item's attack
                    // and defence with the candidate's: cmp 1 means better, 2 means worse, 0 means
                    // equal, and diff is the absolute gap.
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
                        // Arrows and differences are shown only for the highlighted member, and
                        // only when field 9 of the item allows that member's role.
                        if (canEquip(GameData.getMember(0, selectedSlot).roleId, ItemTable.itemData[cursorSlot * 13 + 9])) {
                            graphics.setColor(0);
                            if (atkCmp == 1) {
                                cursorSprite.drawFrame(graphics, 19, panelX + 93, panelY + 72 + slot * 26, false);
                                if (atkDiff > 0) {
                                    graphics.drawString(new StringBuffer().append("").append(atkDiff).toString(), panelX + 103, panelY + 58 + slot * 26, 20);
                                }
                            }
                            if (atkCmp == 2) {
                                cursorSprite.drawFrame(graphics, 18, panelX + 93, panelY + 72 + slot * 26, false);
                                if (atkDiff > 0) {
                                    graphics.drawString(new StringBuffer().append("").append(atkDiff).toString(), panelX + 103, panelY + 58 + slot * 26, 20);
                                }
                            }
                            if (defCmp == 1) {
                                cursorSprite.drawFrame(graphics, 19, panelX + 119, panelY + 72 + slot * 26, false);
                                if (defDiff > 0) {
                                    graphics.drawString(new StringBuffer().append("").append(defDiff).toString(), panelX + 129, panelY + 58 + slot * 26, 20);
                                }
                            }
                            if (defCmp == 2) {
                                cursorSprite.drawFrame(graphics, 18, panelX + 119, panelY + 72 + slot * 26, false);
                                if (defDiff > 0) {
                                    graphics.drawString(new StringBuffer().append("").append(defDiff).toString(), panelX + 129, panelY + 58 + slot * 26, 20);
                                }
                            }
                        }
                    }
                    textRenderers[0].drawString(labels[hero.getStat(8)], graphics, panelX + 24, panelY + 72 + slot * 26, 0);
                }
            }
            for (int row = 0; row < 3; row++) {
                graphics.setColor(12152111);
                graphics.drawLine(panelX + 24, panelY + 73 + row * 26, panelX + 170 - 24, panelY + 73 + row * 26);
            }
            textRenderers[0].drawString("给谁使用:", graphics, panelX + 24, panelY + 32, 0);
            if (GameCanvas.consumeKey(16388) || GameCanvas.consumeKey(16389) || GameCanvas.consumeKey(53)) {
                short statType;
                switch (statType = ItemTable.itemData[cursorSlot * 13 + 6]) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        GameData hero;
                        // Saved before it is cleared so the old item can be returned to the bag.
                        int equippedId = (hero = GameData.getMember(0, selectedSlot)).getStat(statType + 2);
                        if (!canEquip(hero.roleId, ItemTable.itemData[cursorSlot * 13 + 9])) {
                            showMessage("请选择此人对应的装备");
                            return;
                        } else if (hero.getStat(0) < ItemTable.itemData[cursorSlot * 13 + 12]) {
                            showMessage("等级不够,无法装备");
                            return;
                        } else {
                            // Order matters here. The old item is unequipped and returned, and
                            // stats are refreshed, before the new item is set and removed from the
                            // bag. Stats are then refreshed again so they reflect only the new
                            // item.
                            GameData.getMember(0, selectedSlot).setStat(statType + 2, 0);
                            GameData.addItem(equippedId, 1);
                            GameData.getMember(0, selectedSlot).refreshStats(true);
                            GameData.getMember(0, selectedSlot).setStat(statType + 2, cursorSlot);
                            GameData.addItem(cursorSlot, -1);
                            GameData.getMember(0, selectedSlot).refreshStats(true);
                            // Steps the cursor back when the last copy is used up, so it does not
                            // point past the row, which now has one fewer item on the next frame;
                            // it is clamped at 0.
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
            // Up and down wrap through the party's members.
            if (GameCanvas.consumeKey(16384)) {
                selectedSlot--;
                if (selectedSlot < 0) {
                    selectedSlot = GameData.partySizes[0] - 1;
                }
            }
            if (GameCanvas.consumeKey(16385)) {
                selectedSlot++;
                if (selectedSlot > GameData.partySizes[0] - 1) {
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
                while (selectedCategory <= 4 && slotsByType[selectedCategory][24] == 0) {
                    selectedCategory++;
                }
                if (selectedCategory > 4) {
                    selectedCategory = 0;
                }
                // All five aliases point to the same array; together they reset every category's
                // cursor to 0.
                int[] cursors = this.categoryCursors;
                int[] cursors1 = this.categoryCursors;
                int[] cursors2 = this.categoryCursors;
                int[] cursors3 = this.categoryCursors;
                this.categoryCursors[4] = 0;
                cursors3[3] = 0;
                cursors2[2] = 0;
                cursors1[1] = 0;
                cursors[0] = 0;
            }
            if (GameCanvas.consumeKey(16384)) {
                selectedCategory--;
                while (selectedCategory >= 0 && slotsByType[selectedCategory][24] == 0) {
                    selectedCategory--;
                }
                // Stepping left past the first non-empty category leaves browsing mode instead of
                // wrapping.
                if (selectedCategory < 0) {
                    selectedCategory = 0;
                    browsing = false;
                    isFirstOpen = true;
                }
                int[] cursors = this.categoryCursors;
                int[] cursors1 = this.categoryCursors;
                int[] cursors2 = this.categoryCursors;
                int[] cursors3 = this.categoryCursors;
                this.categoryCursors[4] = 0;
                cursors3[3] = 0;
                cursors2[2] = 0;
                cursors1[1] = 0;
                cursors[0] = 0;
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
                int[] cursors = this.categoryCursors;
                int[] cursors1 = this.categoryCursors;
                int[] cursors2 = this.categoryCursors;
                int[] cursors3 = this.categoryCursors;
                this.categoryCursors[4] = 0;
                cursors3[3] = 0;
                cursors2[2] = 0;
                cursors1[1] = 0;
                cursors[0] = 0;
                selectedCategory = 0;
            }
            // The picker opens only when the current category holds items, so cursorSlot then
            // names an item that is actually owned.
            if ((GameCanvas.consumeKey(16389) || GameCanvas.consumeKey(16388)) && slotsByType[selectedCategory][24] > 0) {
                detailOpen = true;
                selectedSlot = 0;
            }
        }
        if (!detailOpen) {
            drawGoldBar(graphics);
        }
    }
}
