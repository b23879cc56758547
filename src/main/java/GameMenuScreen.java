import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameMenuScreen extends BaseScreen {
    static int displayMode = 0;
    private static String[] menuLabels = new String[]{"保存游戏", "读取游戏", "声音",
            "回主菜单"};

    private static int actionMode;
    private static int cursorY;

    private static Effect charmIcon;

    private Image logoPartA = null;
    private Image bottomIcon = null;

    private Image backgroundImage2 = null;

    private Image[] iconImages;

    private int[] columnOffsets =
                    {35, 88, 140};

    private int[] iconTypes;

    private int[][] layoutGrid;

    private int scrollOffset;

    private static int layoutIndex = 0;

    private static void paintRecords(Graphics g) {
        drawMainScreen(g);
        imageFonts[0].drawString(menuLabels[actionMode],
                g, MainCanvas.centerX, 20, 17);
        drawTwoButtons(g, "确定", "返回", MainCanvas.screenWidth, MainCanvas.screenHeight);
        int count = saveSlots.length;
        // 画存档记录
        for (int i = 0; i < count; i++) {
            if (i == selectedIndex) {
                // 画选中高亮
                g.setColor(14728823);
                g.fillRect(5, 50 + i * 100, MainCanvas.screenWidth - 10, 70);
            }
            g.setColor(0);
            // 有记录时分两行显示，以 "t" 分隔
            if(!saveSlots[i].equals("null")) {
                int index = saveSlots[i].indexOf("t");
                drawOutlinedText(g,
                        saveSlots[i].substring(0, index),
                        30, 50 + i * 100 + 20, 14794359, 3674113, 20);
                drawOutlinedText(g,
                        saveSlots[i].substring(index + 1),
                        30, 50 + i * 100 + 40, 14794359, 3674113, 20);
            } else {
                drawOutlinedText(g,
                        "暂无记录",
                        MainCanvas.centerX, 40 + i * 100 + (80 - MainCanvas.font.getHeight() >> 1), 14794359, 3674113,
                        17);
            }
            // 画分隔线
            g.setColor(14794102);
            g.fillRect(5, 35 + 100 * (i + 1), MainCanvas.screenWidth - 10, 2);
        }
        // Up and down wrap around: with 3 slots, up from 0 selects 2 and down from 2 selects 0.
        if (MainCanvas.consumeKey(16384)) {
            selectedIndex--;
            if (selectedIndex < 0) {
                selectedIndex = count - 1;
            }
        }
        if (MainCanvas.consumeKey(16385)) {
            selectedIndex++;
            if (selectedIndex > count - 1) {
                selectedIndex = 0;
            }
        }
    }

    private void paintLayout(Graphics g) {

        g.setColor(0);
        g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);

        // Centres a 176x208 layout on any screen size; every later coordinate adds this same
        // origin.
        g.drawImage(backgroundImage2, (MainCanvas.screenWidth - 176) / 2, (MainCanvas.screenHeight - 208) / 2, 0);
        for (int i = 0; i < 3; i++) {
            //在此列无布局块内容
            if (layoutGrid[layoutIndex][i << 1] == -1) {
                continue;
            }
            int dx = columnOffsets[i];
            // 调整特定列的绘制坐标
            if (this.layoutGrid[layoutIndex][i << 1] == 3) {
                dx = columnOffsets[0];
            } else if (layoutGrid[layoutIndex][i << 1] == 4) {
                dx = columnOffsets[2];
            }
            // 类型 5 按第二个值选择所画的图片
            if (layoutGrid[layoutIndex][i << 1] == 5) {
                // Per-column x nudge for the two special images: column 0 unchanged, columns 1 and
                // 2 shifted one pixel left.
                final int[] icon = new int[]{0, -1, -1};
                if (layoutGrid[layoutIndex][(i << 1) + 1] == iconTypes[0]) {
                    g.drawImage(logoPartA, (MainCanvas.screenWidth - 176) / 2 + dx + icon[(i)], (MainCanvas.screenHeight - 208) / 2 + 73, Graphics.TOP | Graphics.HCENTER);
                } else if (layoutGrid[layoutIndex][(i << 1) + 1] == iconTypes[1]) {
                    g.drawImage(iconImages[layoutGrid[layoutIndex][(i << 1)]], (MainCanvas.screenWidth - 176) / 2 + dx, (MainCanvas.screenHeight - 208) / 2 + 100, Graphics.HCENTER | Graphics.VCENTER);
                } else if (layoutGrid[layoutIndex][(i << 1) + 1] == iconTypes[2]) {
                    g.drawImage(bottomIcon, (MainCanvas.screenWidth - 176) / 2 + dx + icon[i], (MainCanvas.screenHeight - 208) / 2 + 72, Graphics.TOP | Graphics.HCENTER);
                }
            } else {
                // For other types the second value is a vertical offset added to the base height
                // of 100.
                g.drawImage(iconImages[layoutGrid[layoutIndex][(i << 1)]], (MainCanvas.screenWidth - 176) / 2 + dx, (MainCanvas.screenHeight - 208) / 2 + layoutGrid[layoutIndex][(i << 1) + 1] + 100, Graphics.HCENTER | Graphics.VCENTER);
            }
        }
    }
}
