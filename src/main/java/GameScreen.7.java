import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends BaseScreen {

    public static final String[] SPRITE_KEYS = new String[] {"zhxsg_0", "zhxsg_1", "zhxsg_2"};

    /* ── 加载画面提示文字（按行拆分） ── */
    private static String[] labels;

    /* ── 动画与精灵 ── */
    private static Effect2 scrollBarAnim;
    private static Effect2 decorAnim;
    private static Effect2 decorAnimCopy;
    private static Effect2 decorAnimFrame4;
    private static Effect2 iconAnim;
    private static Effect2 iconAnimFrame2;
    private static Effect scrollBarSprite;
    private static Effect iconSprite;
    static Effect sprite177;
    private static Effect sprite183;
    private static Effect sprite184;
    private static Effect sprite185;
    private static Effect sprite186;
    private static Effect sprite187;
    private static Effect sprite188;
    private static Effect sprite189;
    private static Effect sprite190;
    private static Image splashImage;
    static Image loadingBackImage;
    static Image loadingFrontImage;
    private static int[] listBounds = new int[4];
    private static Dialog dialog;
    private static EquipmentCell itemList;
    private static boolean menuOpened;
    private static String statusText;
    private static int x;
    private static int y;
    private static int z;
    static int stageIndex;
    static int loadMode;
    private static int cursorY;
    private static int previousState;
    private static int pageIndex;

    /* ── 标志位 ── */
    private static boolean listDirty;
    private static boolean resetSelection;

    /* ── 状态与模式 ── */
    static int currentState = 23;
    static int MODE_NEW = 0;
    static int MODE_LOAD = 1;
    private static boolean sceneVisible = false;
    private static int returnMode;
    private static int stepCount;
    private static int stepLimit = 10;
    private static int questStep;
    private static int questStage;
    private int screenMode;
    private static int textColor = 0;

    /* ── 商店/菜单标题 ── */
    private static String[] menuLabels = new String[] {"买入", "卖出", "技能", "使用", "战斗商店", "帮助", "关于"};
    private static int[] savedSkillSelection = new int[4];

    /* 启动工作线程 */
    private void startWorker(String key) {
        WorkerThread worker = new WorkerThread(this, key);
        worker.start();
    }

    /* ── 打印带颜色的字符串（r -> red, g -> green），整体水平居中 ── */
    private static void drawColoredText(Graphics graphics, String text, int y) {
        int len = 0;
        int width = 0;

        // 计算不包含颜色标记的文字总宽度（用于居中）
        for (int j = 0; j < text.length(); ++j) {
            // Any 'r' or 'g' is a color marker and is never drawn, so text cannot contain those
            // letters as visible characters. Markers take no width.
            if (text.charAt(j) == 'r' || text.charAt(j) == 'g') {
                continue; // skip color marker
            }
            // Each visible character adds its font width plus a 1-pixel gap, matching the advance
            // used when drawing below, so the centering offset uses the same total. Example: three
            // characters 12 pixels wide give a width of 39.
            width += GameCanvas.font.charWidth(text.charAt(j)) + 1;
        }

        int index = 0;
        while (index < text.length()) {
            if (text.charAt(index) == 'r') {
                graphics.setColor(255, 0, 0);
            } else if (text.charAt(index) == 'g') {
                graphics.setColor(726029);
            } else {
                // The color set by the last marker stays in effect for every later character,
                // until the next marker, and is passed on as the fill color of the bordered glyph.
                textColor = graphics.getColor();
                drawBorderedString(graphics, String.valueOf(text.charAt(index)),
                        (GameCanvas.screenWidth - width >> 1) + len, y, 14794359, textColor, 20);
                len += GameCanvas.font.charWidth(text.charAt(index)) + 1;
            }
            ++index;
        }
    }

    /* ── -3 重置数据，-2 读取记录（失败则重置），随后进入状态 5 ── */
    private static void handleState(int start, int i) {
        loadMode = start;
        // -3 always resets. -2 falls back to a reset only when the record cannot be read. The
        // reset then turns loadMode into -1, so the branch below starts a new game from stage 0.
        boolean reset = loadMode == -3;
        if (loadMode == -2) {
            if (GameData.loadRecord(SPRITE_KEYS[saveSlot], 2, 1, null)) {
                stageIndex = GameData.loadedValues[1];
                mapId = GameData.loadedValues[2];
                // A successful load switches state here, and loadMode stays -2, so the -1 branch
                // below does not run a second time.
                setState(5);
            } else {
                reset = true;
            }
        }

        if (reset) {
            GameData.reset();
            // Queued events from an earlier session are cleared together with the data, so nothing
            // carries over into a fresh game.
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
        setState(newState);
    }

    /* ── 状态切换与资源加载 ── */
    private static void setState(int newState) {
        // Shared menu resources are built the first time state 4 is entered. The null checks keep
        // later entries from rebuilding them. itemList is still recreated on each of those
        // entries.
        if (newState == 4 && scrollBarAnim == null) {
            scrollBarSprite = (scrollBarAnim = Effect2.create(205, -1, 0, 0)).sprite;
            scrollBarAnim.setPosition(38, 15);
            if (iconAnim == null) {
                iconAnim = Effect2.create(204, 0, 0, 0);
            }

            if (iconAnimFrame2 == null) {
                iconAnimFrame2 = Effect2.create(204, 2, 0, 0);
            }

            if (iconSprite == null) {
                iconSprite = iconAnim.sprite;
            }

            if (sprite183 == null) {
                // All eight sprites are assigned together under one null check on sprite183, so
                // the other seven are set whenever sprite183 is.
                prepareSprite((sprite183 = sprites[Effect2.indexOf(183)]).image);
                prepareSprite((sprite184 = sprites[Effect2.indexOf(184)]).image);
                prepareSprite((sprite185 = sprites[Effect2.indexOf(185)]).image);
                prepareSprite((sprite186 = sprites[Effect2.indexOf(186)]).image);
                prepareSprite((sprite187 = sprites[Effect2.indexOf(187)]).image);
                prepareSprite((sprite188 = sprites[Effect2.indexOf(188)]).image);
                prepareSprite((sprite189 = sprites[Effect2.indexOf(189)]).image);
                prepareSprite((sprite190 = sprites[Effect2.indexOf(190)]).image);
            }

            if (decorAnimFrame4 == null) {
                decorAnim = Effect2.create(174, 0, 0, 0);
                decorAnimFrame4 = Effect2.create(174, 4, 0, 0);
                decorAnimCopy = Effect2.create(174, 0, 0, 0);
            }

            if (sprite177 == null) {
                sprite177 = sprites[Effect2.indexOf(177)];
            }

            prepareSprite(sprite177.image);
            itemList = new EquipmentCell(128, scrollBarSprite, fonts[1], GameCanvas.font);
            if (dialog == null) {
                dialog = new Dialog(20, 0, GameCanvas.font);
            }
        }

        switch (newState) {
            case 4: // LOGO状态
                setupScene(0, -1);
                if (splashImage == null) {
                    splashImage = GameCanvas.loadImage("/res/splash.png");
                }
                GameCanvas.currentLayer = layers[0];
                break;

            case 5: // 加载画面
                // Resources are released and the splash image is dropped before the loading images
                // come in, so both sets are never held at once. The gc call below reclaims that
                // memory.
                releaseResources();
                splashImage = null;
                if (loadingBackImage == null) {
                    loadingBackImage = GameCanvas.loadImage("/res/loadingB.png");
                }
                if (loadingFrontImage == null) {
                    loadingFrontImage = GameCanvas.loadImage("/res/loadingF.png");
                }

                String raw = loadingTips[MathUtil.randomInt(0, loadingTips.length - 1)];
                // p is how many characters fit on one line, measured with one wide glyph as the
                // unit. For example, a 240-pixel screen with 10-pixel glyphs gives (240 - 10) / 10
                // = 23.
                int p = (GameCanvas.screenWidth - 10) / GameCanvas.font.stringWidth("游");
                int k = 0;
                int t = 0;
                // Color markers are left out of k, so the line count follows visible characters
                // only.
                while (t < raw.length()) {
                    if (raw.charAt(t) != 'r' && raw.charAt(t) != 'g') {
                        ++k;
                    }
                    ++t;
                }

                int count = 0;
                // This is the ceiling of k / p. For example, 50 visible characters with p = 23
                // make 3 lines. If raw holds only markers, k is 0 and count is 0, so labels
                // becomes empty.
                if ((k % p) == 0) {
                    count = k / p;
                } else {
                    count = k / p + 1;
                }

                String[] labelsArr = new String[count];
                for (int i = 0; i < count; ++i) {
                    if (i < (count - 1)) {
                        // substring cuts raw by raw index, markers included, while count was
                        // derived from visible characters only. With markers present, lines can
                        // split off from the visible-count boundaries.
                        labelsArr[i] = raw.substring(i * p, (i + 1) * p);
                    } else {
                        labelsArr[i] = raw.substring(i * p, raw.length());
                    }
                }
                labels = labelsArr;

                System.gc();
                cursorY = -1;
                break;

            case 6:
                if (currentState == 16) {
                    sceneVisible = true;
                }
                GameCanvas.currentLayer = layers[0];
                break;

            case 7:
                listDirty = true;
                resetSelection = true;
                partyIndex = 0;
                stepCount = 0;
                stepLimit = 10;
                statusText = "";
                GameCanvas.currentLayer = layers[0];
                // State 7 resets the session and then finishes as state 6. It returns early, so
                // currentState is never 7 and refresh is skipped.
                currentState = 6;
                sceneVisible = true;
                questStage = 0;
                questStep = 0;
                PlayState.active = false;
                return;

            case 8:
            case 9:
                listDirty = true;
                // The state being left is recorded before currentState is overwritten below, so
                // that these screens can return to it.
                previousState = currentState;
                GameCanvas.currentLayer = layers[0];
                break;

            case 11:
            case 12:
            case 16:
                sceneVisible = false;
                menuOpened = true;
                GameCanvas.currentLayer = layers[0];
                break;

            case 14:
            case 15:
                pageIndex = 0;
                listDirty = true;
                resetSelection = true;
                break;

            case 18:
                previousState = currentState;
                break;

            case 19:
                previousState = currentState;
                // Entering 19 from state 11 sets returnMode to 1. It is not cleared here on other
                // entries.
                if (currentState == 11) {
                    returnMode = 1;
                }
                initMenu();
                GameCanvas.currentLayer = layers[0];
                break;

            default:
                break;
        }

        // This assignment comes after the switch, so cases can still read the outgoing state from
        // currentState.
        currentState = newState;

        GameCanvas.refresh();
    }

    /* ── 商店/菜单界面绘制 ── */
    private static void drawShop(Graphics graphics, int index) {
        fillPanel(graphics, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 6040576);
        listBounds[0] = 0;
        listBounds[1] = 0;
        listBounds[2] = GameCanvas.screenWidth;
        listBounds[3] = GameCanvas.screenHeight;
        // The help and about pages (5 and 6) get a larger text area. The other pages leave room
        // for the header and the detail panel below. Example: on a 240x320 screen the list is
        // 220x140 at (10, 65).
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

        GameData potion = GameData.getMember(0, partyIndex);
        GameCanvas.drawBorder(graphics);
        drawHeader(graphics);
        switch (index) {
            case 0:
            case 1: {
                for (int i = 0; i < 2; ++i) {
                    if (i == index) {
                        fonts[4].drawString(menuLabels[i], graphics, 15 + (GameCanvas.font.stringWidth(menuLabels[i]) + 15) * i, 20, 20);
                    } else {
                        fonts[5].drawString(menuLabels[i], graphics, 15 + (GameCanvas.font.stringWidth(menuLabels[i]) + 15) * i, 20, 20);
                    }
                }
                if (index == 0) {
                    fonts[0].drawString("现有：", graphics, 15, 60, 20);
                    int selected = itemList.getSelectedIndex();
                    if (selected != -1) {
                        int selectedIndex = itemList.getValue(selected, 0);
                        // List values are item ids times 13, the row width of the item table, so
                        // dividing by 13 gives the count index.
                        byte count = GameData.itemCounts[selectedIndex / 13];
                        fonts[1].drawString(count + "", graphics, 45, 60, 20);
                    }
                }

                fonts[0].drawString("金钱：" + GameData.money, graphics, GameCanvas.screenWidth - 15, 60, 24);
                fonts[1].drawString(GameData.money + "", graphics, GameCanvas.screenWidth - 15, 60, 24);
            }
                break;

            case 2:
            case 3: {
                fonts[0].drawString("真气：", graphics, 15, 60, 20);
                fonts[1].drawString(potion.getStat(15) + "/" + potion.getStat(16), graphics, 45, 60, 20);
                fonts[0].drawString(menuLabels[index], graphics, GameCanvas.centerX, 20, 17);
            }
                break;

            case 4: {
                drawBorderedString(graphics, menuLabels[index], GameCanvas.centerX, 20 - GameCanvas.font.getHeight(), 14794359, 3674113, 17);
                fonts[0].drawString("现有：", graphics, 15, 60, 20);
                int selected = itemList.getSelectedIndex();
                if (selected != -1) {
                    int selectedIndex = itemList.getValue(selected, 0);
                    byte count = GameData.itemCounts[selectedIndex / 13];
                    fonts[1].drawString(count + "", graphics, 45, 60, 20);
                }

                fonts[0].drawString("金钱：" + GameData.money, graphics, GameCanvas.screenWidth - 15, 60, 24);
                fonts[1].drawString(GameData.money + "", graphics, GameCanvas.screenWidth - 15, 60, 24);
            }
                break;

            case 5:
            case 6: {
                if (index == 5) {
                    fonts[0].drawString(menuLabels[index], graphics, GameCanvas.centerX, 20, 17);
                } else {
                    fonts[0].drawString(menuLabels[index], graphics, GameCanvas.centerX, 20, 17);
                }
            }
                break;

            case 7: {
                drawBorderedString(graphics, "神器商店", GameCanvas.centerX, 20 - GameCanvas.font.getHeight(), 14794359, 3674113, 17);
                fonts[0].drawString("现有：", graphics, 15, 60, 20);
                int selected = itemList.getSelectedIndex();
                if (selected != -1) {
                    int selectedIndex = itemList.getValue(selected, 0);
                    byte count = GameData.itemCounts[selectedIndex / 13];
                    fonts[1].drawString(count + "", graphics, 45, 60, 20);
                }

                fonts[0].drawString("金钱：" + GameData.money, graphics, GameCanvas.screenWidth - 15, 60, 24);
                fonts[1].drawString(GameData.money + "", graphics, GameCanvas.screenWidth - 15, 60, 24);
            }
                break;

            default:
                break;
        }

        if (index != 5 && index != 6) {
            graphics.setColor(14794102);
            graphics.fillRect(5, GameCanvas.screenHeight - 100 - 11 - 5, GameCanvas.screenWidth - 10, 2);
        }

        drawSoftKeys(graphics, "确定", "返回", GameCanvas.screenWidth, GameCanvas.screenHeight);
        // The list is rebuilt only when flagged dirty, not on every paint, so the existing
        // selection survives redraws.
        if (listDirty) {
            listDirty = false;
            setupShopList(listBounds, index);
        }

        if (index == 2) {
            // The skill selection is stored per party member slot, so reopening the skill page can
            // restore it.
            savedSkillSelection[potion.slot] = itemList.getSelectedIndex();
        }

        graphics.setColor(0);
        itemList.paint(graphics, false);
        if (index != 5 && index != 6) {
            if (itemList.scrollable) {
                drawScrollBar(scrollBarSprite, graphics, GameCanvas.screenWidth - 20, listBounds[1] + 2, listBounds[3] - 4, itemList.itemCount, itemList.getSelectedIndex());
            }

            drawItemDetail(graphics);
        }
    }

    /* ── 设置/填充可选项列表 ── */
    private static void setupShopList(int[] panel, int index) {
        if (index != 5 && index != 6) {
            itemList.setBounds(panel, 20);
        } else {
            itemList.setBounds(panel, 0);
        }
        itemList.clear();
        itemList.textMode = false;

        GameData potion = GameData.getMember(0, partyIndex);
        switch (index) {
            case 0:
                itemList.showIcons = false;
                for (int i = 0; i < ItemTable.shopItems[GameData.shopIndex].length; ++i) {
                    // Ids are multiplied by 13 to point at the item's row in ItemTable.itemData.
                    itemList.addItem(ItemTable.shopItems[GameData.shopIndex][i] * 13, -1, true);
                }
                break;

            case 1:
                itemList.showIcons = false;
                // The sell list starts at 1, so entry 0 is never offered, and it leaves out items
                // whose type field (offset 6) is 6.
                for (int i = 1; i < GameData.itemCounts.length; ++i) {
                    if (GameData.itemCounts[i] > 0 && ItemTable.itemData[i * 13 + 6] != 6) {
                        itemList.addItem(i * 13, GameData.itemCounts[i], true);
                    }
                }
                break;

            case 2:
                itemList.showIcons = false;
                // attributes[31] holds the number of skills, and the skill ids follow from index
                // 32 on.
                for (int i = 0; i < potion.attributes[31]; ++i) {
                    itemList.addItem(potion.attributes[i + 32] * 13, -2, true);
                }
                break;

            case 3:
                itemList.showIcons = false;
                for (int i = 0; i < GameData.itemCounts.length; ++i) {
                    // The use list shows only owned items whose type field is 5.
                    if (GameData.itemCounts[i] > 0 && ItemTable.itemData[i * 13 + 6] == 5) {
                        itemList.addItem(i * 13, GameData.itemCounts[i], true);
                    }
                }
                break;

            case 4:
                itemList.showIcons = false;
                for (int i = 0; i < GameData.battleShopItems.length; ++i) {
                    itemList.addItem(GameData.battleShopItems[i] * 13, -1, true);
                }
                break;

            case 5:
            case 6: {
                itemList.textMode = true;
                itemList.anchor = 17;
                itemList.setLineBreak('+');
                itemList.setText(helpAboutTexts[index == 5 ? 0 : 1], false);
            }
                break;

            case 7:
                itemList.showIcons = false;
                // Flag 2 swaps in the advanced artifact set.
                if (!SaveManager.flags[2]) {
                    for (int i = 0; i < GameData.artifactItems.length; ++i) {
                        itemList.addItem(GameData.artifactItems[i] * 13, -1, true);
                    }
                } else {
                    for (int i = 0; i < GameData.advancedArtifactItems.length; ++i) {
                        itemList.addItem(GameData.advancedArtifactItems[i] * 13, -1, true);
                    }
                }
                break;

            default:
                break;
        }

        itemList.layout();

        if (index != 5 && index != 6) {
            if (index == 2) {
                // resetSelection picks the starting row: the saved skill row on page 2 and row 0
                // elsewhere. When it is false, the current selection is kept.
                itemList.select(resetSelection ? savedSkillSelection[potion.slot] : itemList.getSelectedIndex());
            } else {
                itemList.select(resetSelection ? 0 : itemList.getSelectedIndex());
            }

            onSelectionChanged(itemList, index);
        } else {
            // Text pages have no selectable rows, so the highlight is cleared and the view is
            // scrolled to the top.
            itemList.highlightIndex = -1;
            itemList.scrollTo(0);
        }
    }

    /* ── 交互处理（上下选择） ── */
    private static void handleListInput(Dialog dialog, int index) {
        // Keys 32768 and 32769 move the selection up and down. The selection callback runs only
        // after a move.
        if (GameCanvas.isKeyPressed(32768)) {
            dialog.moveSelection(-1);
            onSelectionChanged(dialog, index);
        } else if (GameCanvas.isKeyPressed(32769)) {
            dialog.moveSelection(1);
            onSelectionChanged(dialog, index);
        }
    }
}
