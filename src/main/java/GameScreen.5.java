import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends BaseScreen {
  private Image[] images;
  
  private boolean confirmShown = false;
  
  private boolean infoShown = false;
  
  private static int subState = 0;
  
  private static boolean equipListOpen;
  
  private static boolean targetSelectOpen;
  
  private static int scrollOffset;
  
  private static int cursorIndex;
  
  private int targetIndex;

  private GameData selectedHero = null;
  
  private static boolean heroDetailOpen = false;
  
  private static int currentTab = 1;
  
  private int savedIndex;
  
  static int menuCounter = 0;
  
  private static Effect barSprite;
  
  static Effect iconSprite;
  
  static boolean overlayMode;
  
  private static String[] tabLabels = new String[] { "装备", "技能" };
  
  private static String[] textLines;
  
  private static int menuState;
  
  /**
   * Draws one frame of the page selected by page and handles that frame's key presses in the same
   * pass, so every state change here shows up on the next repaint. Only page 0 is handled inline;
   * the other pages delegate to their own draw methods.
   */
  private void paintPage(Graphics graphics, int page) {
    switch (page) {
      case 0:
        if (overlayMode) {
          paint(graphics);
        } else {
          drawMainScreen(graphics);
          GameScreen gameScreen = this;
          if (!heroDetailOpen) {
            drawTabs(graphics);
            int listIndex = 0;
            for (int i = 0; i < GameData.teamSizes[0]; i++) {
              GameData gameData = GameData.getMember(0, i);
              if (i == heroIndex) {
                graphics.setColor(14064171);
                graphics.fillRect(5, 46 + i * 100, GameCanvas.screenWidth - 10, 67);
                drawPlayerDetail(graphics, 1, 40 + i * 100, true, gameData, -1);
                gameScreen.selectedHero = gameData;
              } else {
                drawPlayerDetail(graphics, 1, 40 + i * 100, false, gameData, listIndex++);
              } 
            } 
          } else {
            for (int tab = 1; tab <= 2; tab++) {
              if (tab == currentTab) {
                fonts[4].drawString(tabLabels[tab - 1], graphics, 12 + 48 * (tab - 1), fonts[5].getHeight() + 8, 20);
              } else {
                fonts[5].drawString(tabLabels[tab - 1], graphics, 12 + 48 * (tab - 1), fonts[5].getHeight() + 8, 20);
              } 
            } 
            // equipment tab
            if (currentTab == 1) {
              if (!equipListOpen) {
                fonts[0].drawString(lookup[gameScreen.selectedHero.getAttr(8)], graphics, GameCanvas.centerX, 35 + fonts[0].getHeight(), 17);
                graphics.setColor(14794102);
                graphics.fillRect(5, 40 + fonts[0].getHeight(), GameCanvas.screenWidth - 10, 2);
                for (int i = 0; i < 5; i++) {
                  if (i == cursorIndex) {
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
                iconSprite.drawFrame(graphics, 0, 37, 70, false);
                iconSprite.drawFrame(graphics, 30, 37, 93, false);
                iconSprite.drawFrame(graphics, 45, 37, 116, false);
                iconSprite.drawFrame(graphics, 81, 37, 139, false);
                iconSprite.drawFrame(graphics, 82, 37, 162, false);
                graphics.setColor(0);
                for (int i = 0; i < 5; i++) {
                  short nameId;
                  // A name id of -1 in column 4 marks an empty slot, which is drawn as an empty
                  // string instead of indexing lookup.
                  graphics.drawString(((nameId = ItemTable.data[gameScreen.selectedHero.getAttr(i + 2) * 13 + 4]) == -1) ? "" : lookup[nameId], 67, 87 + i * 23, 36);
                } 
                // Each row of ItemTable.data is 13 shorts. Column 2 is attack, column 3 defence,
                // column 4 the name id, column 10 crit rate and column 11 crit power. The hero's
                // attributes 2 to 6 hold the item ids of the five equipment slots.
                short slotName = ItemTable.data[gameScreen.selectedHero.getAttr(2 + cursorIndex) * 13 + 4];
                graphics.setColor(14794102);
                graphics.fillRect(5, 181 + fonts[0].getHeight(), GameCanvas.screenWidth - 10, 2);
                if (slotName != -1) {
                  graphics.setColor(0);
                  String str = "";
                  switch (cursorIndex) {
                    case 0: {
                      short attack;
                      if ((attack = ItemTable.data[gameScreen.selectedHero.getAttr(2 + cursorIndex) * 13 + 2]) != 0)
                        str = str + "攻击+" + attack; 
                      short critPower;
                      if ((critPower = ItemTable.data[gameScreen.selectedHero.getAttr(2 + cursorIndex) * 13 + 11]) != 0)
                        str = str + "暴击+" + critPower; 
                      short critRate;
                      if ((critRate = ItemTable.data[gameScreen.selectedHero.getAttr(2 + cursorIndex) * 13 + 10]) != 0)
                        str = str + "暴击率：" + critRate; 
                      break;
                    }
                    case 1:
                    case 3: {
                      short defence;
                      if ((defence = ItemTable.data[gameScreen.selectedHero.getAttr(2 + cursorIndex) * 13 + 3]) != 0)
                        str = str + "防御+" + defence; 
                      break;
                    }
                    case 2:
                    case 4: {
                      short attack;
                      if ((attack = ItemTable.data[gameScreen.selectedHero.getAttr(2 + cursorIndex) * 13 + 2]) != 0)
                        str = str + "攻击+" + attack; 
                      short defence;
                      if ((defence = ItemTable.data[gameScreen.selectedHero.getAttr(2 + cursorIndex) * 13 + 3]) != 0)
                        str = str + "防御+" + defence; 
                      short critPower;
                      if ((critPower = ItemTable.data[gameScreen.selectedHero.getAttr(2 + cursorIndex) * 13 + 11]) != 0)
                        str = str + "暴击+" + critPower; 
                      short critRate;
                      if ((critRate = ItemTable.data[gameScreen.selectedHero.getAttr(2 + cursorIndex) * 13 + 10]) != 0)
                        str = str + "暴击率：" + critRate; 
                      break;
                    }
                    default:
                      break;
                  } 
                  drawScrollingText(graphics, str, 10, GameCanvas.screenHeight - 40, GameCanvas.screenWidth - 30, 20);
                } 
                // Up and down clamp at the ends (0 to 4) rather than wrapping, because there are
                // exactly five slots.
                if (GameCanvas.isKeyPressed(16384) && --cursorIndex < 0)
                  cursorIndex = 0; 
                if (GameCanvas.isKeyPressed(16385) && ++cursorIndex > 4)
                  cursorIndex = 4; 
                // Opening the list rebuilds it for the slot under the cursor. The scroll and
                // cursor are reset afterwards because they now index the item list, not the slots.
                if (GameCanvas.isKeyPressed(16388) || GameCanvas.isKeyPressed(16389)) {
                  equipListOpen = true;
                  gameScreen.buildItemList(gameScreen.selectedHero, cursorIndex);
                  scrollOffset = 0;
                  cursorIndex = 0;
                } 
              } else {
                // Rows that fit below the header and above the buttons. The loops draw visibleRows
                // + 1 rows, so the cursor runs from 0 up to visibleRows. For example, a screen
                // height of 320 with a 16-pixel font gives (320 - 160) / 20 = 8, which is 9 rows
                // shown.
                int visibleRows = (GameCanvas.screenHeight - 160) / (GameCanvas.font.getHeight() + 4);
                drawFilledRect(graphics, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 3410434);
                drawFramePanel(graphics, 0, 0, GameCanvas.screenWidth, 45, false);
                drawFramePanel(graphics, 0, 45, GameCanvas.screenWidth, GameCanvas.screenHeight - 45 - 18, true);
                graphics.setColor(16777215);
                drawOutlinedText(graphics, "装备列表", GameCanvas.centerX, 5, 14794359, 3674113, 17);
                if (gameScreen.itemList != null && gameScreen.itemList.length > 0) {
                  for (int i = scrollOffset; i < scrollOffset + visibleRows + 1; i++) {
                    if (i < gameScreen.itemList.length) {
                      if (scrollOffset + cursorIndex == i) {
                        graphics.setColor(12152111);
                        graphics.fillRect(10, 50 + (GameCanvas.font.getHeight() + 4) * (i - scrollOffset), GameCanvas.screenWidth - 20, GameCanvas.font.getHeight() + 4);
                      } 
                      graphics.setColor(0);
                      String str = lookup[ItemTable.data[gameScreen.itemList[i] * 13 + 4]];
                      byte count;
                      if ((count = GameData.itemCounts[gameScreen.itemList[i]]) > 0)
                        graphics.drawString("x " + count + " ", GameCanvas.screenWidth - 10, 50 + (GameCanvas.font.getHeight() + 4) * (i - scrollOffset) + 3, 24); 
                      graphics.drawString(str, 10, 50 + (GameCanvas.font.getHeight() + 4) * (i - scrollOffset) + 2, 0);
                      graphics.setColor(6040576);
                      graphics.drawLine(10, 50 + (GameCanvas.font.getHeight() + 4) * (i - scrollOffset + 1) - 2, GameCanvas.screenWidth - 11, 50 + (GameCanvas.font.getHeight() + 4) * (i - scrollOffset + 1) - 2);
                    } 
                  } 
                } 
                drawTwoButtons(graphics, "确定", "返回", GameCanvas.screenWidth, GameCanvas.screenHeight);
                // stats box under the highlighted item
                for (int i = scrollOffset; i < scrollOffset + visibleRows + 1; i++) {
                  // This reads itemList.length without the null check used above, so it expects
                  // buildItemList to have left an array.
                  if (i < gameScreen.itemList.length && scrollOffset + cursorIndex == i) {
                    int top = 60 + (GameCanvas.font.getHeight() + 4) * (i - scrollOffset + 1);
                    int itemId = gameScreen.itemList[i];
                    drawFramePanel(graphics, 10, top, GameCanvas.screenWidth - 20, (GameCanvas.font.getHeight() << 1) + 10, false);
                    graphics.setColor(0);
                    short attack;
                    if ((attack = ItemTable.data[itemId * 13 + 2]) != 0)
                      graphics.drawString("攻击+" + attack, 15, top + 5, 0); 
                    short defence;
                    if ((defence = ItemTable.data[itemId * 13 + 3]) != 0 && attack != 0) {
                      graphics.drawString("防御+" + defence, 15, top + 5 + GameCanvas.font.getHeight(), 0);
                    } else if (defence != 0) {
                      graphics.drawString("防御+" + defence, 15, top + 5, 0);
                    } 
                    short critPower;
                    if ((critPower = ItemTable.data[itemId * 13 + 11]) != 0)
                      graphics.drawString("暴击力+" + critPower, GameCanvas.centerX, top + 5, 0); 
                    short critRate;
                    if ((critRate = ItemTable.data[itemId * 13 + 10]) != 0 && defence != 0) {
                      graphics.drawString("暴击率+" + critRate, GameCanvas.centerX, top + 5 + GameCanvas.font.getHeight(), 0);
                    } else if (critRate != 0) {
                      graphics.drawString("暴击率+" + critRate, 15, top + 5 + GameCanvas.font.getHeight(), 0);
                    } 
                  } 
                } 
                if ((GameCanvas.isKeyPressed(16388) || GameCanvas.isKeyPressed(16389)) && gameScreen.itemList != null && gameScreen.itemList.length > 0) {
                  // Level gate: hero attribute 0 is compared with column 12 of the item row, and
                  // the break leaves the whole switch, so on failure nothing is swapped and the
                  // closing two-button bar at the end is still drawn.
                  if (gameScreen.selectedHero.getAttr(0) < ItemTable.data[gameScreen.itemList[cursorIndex + scrollOffset] * 13 + 12]) {
                    showMessage("等级不够,无法装备");
                    break;
                  } 
                  // Column 6 of the item row selects which of the hero's slot attributes (2 +
                  // column 6) the item goes into, so the piece to replace is read from the slot
                  // the new item targets, not from the slot picked in the first list.
                  int oldItem = gameScreen.selectedHero.getAttr(2 + ItemTable.data[gameScreen.itemList[cursorIndex + scrollOffset] * 13 + 6]);
                  // The order is: return the old piece to the bag, take one new piece out, then
                  // write the slot. A change in the order would leave the counts off by one item
                  // for a moment, inside the same frame.
                  GameData.addItem(oldItem, 1);
                  int newItem = gameScreen.itemList[cursorIndex + scrollOffset];
                  GameData.addItem(newItem, -1);
                  gameScreen.selectedHero.setAttr(2 + ItemTable.data[gameScreen.itemList[cursorIndex + scrollOffset] * 13 + 6], newItem);
                  gameScreen.selectedHero.updateStats(true);
                  // The list is rebuilt for the slot just filled, and it may now be shorter. The
                  // cursor is then pulled back so that cursorIndex + scrollOffset stays a valid
                  // index. For example, with 3 items left and scrollOffset 0, a cursor of 3
                  // becomes 2.
                  gameScreen.buildItemList(gameScreen.selectedHero, ItemTable.data[gameScreen.itemList[cursorIndex + scrollOffset] * 13 + 6]);
                  if (cursorIndex + scrollOffset > gameScreen.itemList.length - 1)
                    cursorIndex = gameScreen.itemList.length - 1 - scrollOffset; 
                } 
                if (GameCanvas.isKeyPressed(16390)) {
                  equipListOpen = false;
                  scrollOffset = 0;
                  cursorIndex = 0;
                } 
                if (GameCanvas.isKeyPressed(16384)) {
                  if (cursorIndex == 0 && --scrollOffset < 0)
                    scrollOffset = 0; 
                  if (--cursorIndex < 0)
                    cursorIndex = 0; 
                } 
                if (GameCanvas.isKeyPressed(16385)) {
                  // When scrolling down past the last visible row, the window moves by one but
                  // stops so that its last row is the last item (length - visibleRows - 1).
                  if (cursorIndex != gameScreen.itemList.length - 1 && cursorIndex == visibleRows && ++scrollOffset + visibleRows >= gameScreen.itemList.length - 1)
                    scrollOffset = gameScreen.itemList.length - visibleRows - 1; 
                  if (++cursorIndex > visibleRows)
                    cursorIndex = visibleRows; 
                  if (cursorIndex > gameScreen.itemList.length - 1)
                    cursorIndex = gameScreen.itemList.length - 1; 
                } 
              } 
            } 
            // skill tab
            if (currentTab == 2) {
              // The skill list is rebuilt on every frame into itemList, so that field is shared
              // with the equipment list and always holds the tab's current contents.
              gameScreen.buildSkillList(gameScreen.selectedHero);
              String str = gameScreen.selectedHero.getAttr(15) + "/" + gameScreen.selectedHero.getAttr(16);
              fonts[1].drawString(str, graphics, GameCanvas.screenWidth - 10, 49, 24);
              fonts[0].drawString("真气：", graphics, 22, 52, 0);
              drawSliderBar(graphics, 60, 50, 90);
              for (int i = 0; i < 90; i++) {
                // Fill length is 90 times MP (attribute 15) divided by max MP (attribute 16). For
                // example, 30/60 gives 45 of the 90 pixels. A max of 0 would throw in this
                // division.
                if (i < 90 * gameScreen.selectedHero.getAttr(15) / gameScreen.selectedHero.getAttr(16))
                  barSprite.drawFrame(graphics, 21, 63 + i * 1, 47, false); 
              } 
              graphics.setColor(14794102);
              graphics.fillRect(5, 40 + fonts[0].getHeight(), GameCanvas.screenWidth - 10, 2);
              for (int i = 0; i < 3; i++) {
                graphics.setColor(6040576);
                graphics.fillRect(33, 71 + i * 23, 20, 20);
                graphics.setColor(12152111);
                graphics.fillRect(34, 72 + i * 23, 18, 18);
              } 
              iconSprite.drawFrame(graphics, 78, 37, 75, false);
              iconSprite.drawFrame(graphics, 78, 37, 98, false);
              iconSprite.drawFrame(graphics, 78, 37, 121, false);
              for (int i = 0; i < 3; i++) {
                if (i == cursorIndex) {
                  graphics.setColor(12152111);
                  graphics.fillRect(67, 89 + i * 23 - GameCanvas.font.getHeight(), GameCanvas.screenWidth - 134 + 30, GameCanvas.font.getHeight() + 2);
                } 
                graphics.setColor(6040576);
                graphics.drawLine(67, 90 + i * 23, GameCanvas.screenWidth - 68 + 30, 90 + i * 23);
              } 
              graphics.setColor(0);
              int row = 0;
              int index = scrollOffset;
              while (index < scrollOffset + 3) {
                if (index < gameScreen.itemList.length)
                  graphics.drawString(lookup[ItemTable.data[gameScreen.itemList[index] + 4]], 67, 89 + row * 24, 36); 
                index++;
                row++;
              } 
              graphics.setColor(14794102);
              graphics.fillRect(5, 140 + fonts[0].getHeight(), GameCanvas.screenWidth - 10, 2);
              graphics.setColor(0);
              // At skill row offset 7 is the MP cost, offset 6 is -1 for a single target, and
              // offset 0 is the heal percent of max HP.
              String description = "耗真气:" + ItemTable.data[gameScreen.itemList[cursorIndex + scrollOffset] + 7];
              description = description + ((ItemTable.data[gameScreen.itemList[cursorIndex + scrollOffset] + 6] == -1) ? "单体加血气" : "全体加血气");
              description = description + ItemTable.data[gameScreen.itemList[cursorIndex + scrollOffset]] + "%";
              // draw the description char by char, wrapping at the panel width
              int line = 0;
              int lineX = 0;
              for (int pos = 0; pos < description.length(); pos++) {
                graphics.drawString(String.valueOf(description.charAt(pos)), 23 + lineX % (GameCanvas.screenWidth - 46), 160 + line * GameCanvas.font.getHeight(), 20);
                // A line break is counted when the running width wraps past a multiple of the
                // panel width (screenWidth - 46). The wrapped x is taken modulo that width, so
                // each wrapped line starts again at the left.
                if ((lineX += GameCanvas.font.charWidth(description.charAt(pos))) % (GameCanvas.screenWidth - 46) < GameCanvas.font.charWidth(description.charAt(pos)))
                  line++; 
              } 
              // choose which party member the skill is used on
              if (targetSelectOpen) {
                int left = GameCanvas.centerX - 85;
                int top = GameCanvas.centerY - 90;
                drawFilledRect(graphics, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 4737321);
                drawFramePanel(graphics, left, top, 170, 180, false);
                drawTwoButtons(graphics, "确定", "返回", 170, 180);
                // An offset 6 value of -2 means the skill heals everyone: every row is marked and
                // the heal goes to each member.
                boolean healAll = (ItemTable.data[gameScreen.itemList[cursorIndex + scrollOffset] + 6] == -2);
                for (int member = 0; member < GameData.teamSizes[0]; member++) {
                  GameData gameData;
                  if ((gameData = GameData.getMember(0, member)) != null) {
                    if (member == gameScreen.targetIndex || healAll)
                      barSprite.drawFrame(graphics, 26, left + 10, top + 72 + member * 26, false); 
                    fonts[0].drawString(lookup[gameData.getAttr(8)], graphics, left + 24, top + 72 + member * 26, 0);
                    drawSliderBar(graphics, left + 85, top + 63 + 9 + member * 26, 50);
                    drawSliderBar(graphics, left + 85, top + 62 + member * 26, 50);
                    for (int bar = 0; bar < 50; bar++) {
                      // Bar lengths out of 50 are HP (attribute 10) over max HP (attribute 11) and
                      // MP (15) over max MP (16). For example, 120/200 HP gives 30.
                      if (bar < gameData.getAttr(10) * 50 / gameData.getAttr(11))
                        barSprite.drawFrame(graphics, 20, left + 85 + 3 + bar, top + 59 + member * 26, false); 
                      if (bar < gameData.getAttr(15) * 50 / gameData.getAttr(16))
                        barSprite.drawFrame(graphics, 21, left + 85 + 3 + bar, top + 60 + 9 + member * 26, false); 
                    } 
                  } 
                } 
                for (int sep = 0; sep < 3; sep++) {
                  graphics.setColor(12152111);
                  graphics.drawLine(left + 24, top + 73 + sep * 26, left + 170 - 24, top + 73 + sep * 26);
                } 
                fonts[0].drawString("给谁使用:", graphics, left + 24, top + 32, 0);
                if (GameCanvas.isKeyPressed(16390))
                  targetSelectOpen = false; 
                // Target selection wraps around the party, whereas list cursors clamp at their
                // ends.
                if (GameCanvas.isKeyPressed(16384)) {
                  gameScreen.targetIndex--;
                  if (gameScreen.targetIndex < 0)
                    gameScreen.targetIndex = GameData.teamSizes[0] - 1; 
                } 
                if (GameCanvas.isKeyPressed(16385)) {
                  gameScreen.targetIndex++;
                  if (gameScreen.targetIndex > GameData.teamSizes[0] - 1)
                    gameScreen.targetIndex = 0; 
                } 
                if (GameCanvas.isKeyPressed(16389) || GameCanvas.isKeyPressed(16388) || GameCanvas.isKeyPressed(53)) {
                  short mpCost = ItemTable.data[gameScreen.itemList[cursorIndex + scrollOffset] + 7];
                  // Casting needs enough MP and a cost above zero, so a skill with zero cost can
                  // never be used from here. The heal amount comes from the chosen target's max
                  // HP, and for a heal-all skill every member gets that same amount.
                  if (gameScreen.selectedHero.getAttr(15) >= mpCost && mpCost > 0) {
                    gameScreen.selectedHero.addAttr(15, -mpCost);
                    int amount = GameData.getMember(0, gameScreen.targetIndex).getAttr(11) * ItemTable.data[gameScreen.itemList[cursorIndex + scrollOffset]] / 100;
                    if (!healAll) {
                      GameData.getMember(0, gameScreen.targetIndex).addAttr(10, amount);
                    } else {
                      for (int member = 0; member < GameData.teamSizes[0]; member++)
                        GameData.getMember(0, member).addAttr(10, amount); 
                    } 
                    targetSelectOpen = false;
                  } 
                } 
              } else {
                if (GameCanvas.isKeyPressed(16388) || GameCanvas.isKeyPressed(16389)) {
                  targetSelectOpen = true;
                  gameScreen.targetIndex = 0;
                } 
                if (GameCanvas.isKeyPressed(16384)) {
                  if (cursorIndex == 0 && --scrollOffset < 0)
                    scrollOffset = 0; 
                  if (--cursorIndex < 0)
                    cursorIndex = 0; 
                } 
                if (GameCanvas.isKeyPressed(16385)) {
                  // The skill cursor covers three visible rows. Reaching row 2 pushes the scroll,
                  // which is capped at length - 3. With fewer than three skills that cap goes
                  // negative.
                  if (++cursorIndex > 2)
                    cursorIndex = 2; 
                  if (cursorIndex > gameScreen.itemList.length - 1)
                    cursorIndex = gameScreen.itemList.length - 1; 
                  if (cursorIndex == 2 && ++scrollOffset > gameScreen.itemList.length - 3)
                    scrollOffset = gameScreen.itemList.length - 3; 
                } 
              } 
            } 
            // Tab switching and leaving the detail view are only read when no sub-list or target
            // popup is open, so that the back key closes just the innermost layer.
            if (!equipListOpen && !targetSelectOpen) {
              if (GameCanvas.isKeyPressed(16386)) {
                if (--currentTab < 1)
                  currentTab = 2; 
                scrollOffset = 0;
                cursorIndex = 0;
              } 
              if (GameCanvas.isKeyPressed(16387)) {
                if (++currentTab > 2)
                  currentTab = 1; 
                scrollOffset = 0;
                cursorIndex = 0;
              } 
              if (GameCanvas.isKeyPressed(16390)) {
                scrollOffset = 0;
                cursorIndex = 0;
                heroDetailOpen = false;
              } 
            } 
          } 
          // These hero-cycle checks run even while the detail view is open, so up and down also
          // move heroIndex and reset the list cursor on those frames.
          if (GameCanvas.isKeyPressed(16384)) {
            if (--heroIndex < 0)
              heroIndex = GameData.teamSizes[0] - 1; 
            scrollOffset = 0;
            cursorIndex = 0;
          } 
          if (GameCanvas.isKeyPressed(16385)) {
            if (++heroIndex >= GameData.teamSizes[0])
              heroIndex = 0; 
            scrollOffset = 0;
            cursorIndex = 0;
          } 
          if (GameCanvas.isKeyPressed(16388) || GameCanvas.isKeyPressed(16389))
            heroDetailOpen = true; 
        } 
        break;
      case 1:
        drawMainScreen(graphics);
        paintUpgradeScreen(graphics);
        break;
      case 2:
        if (overlayMode) {
          paint(graphics);
        } else {
          drawMainScreen(graphics);
          drawEquipScreen(graphics);
        } 
        break;
      case 3:
        if (overlayMode) {
          paint(graphics);
        } else {
          drawMainScreen(graphics);
          drawBattleScreen(graphics);
        } 
        break;
      case 4:
        drawMainScreen(graphics);
        drawStatusScreen(graphics);
        break;
      case 5:
        drawMainScreen(graphics);
        drawHelpScreen(graphics);
        break;
      default:
        break;
    } 
    // The shared confirm and back bar is hidden whenever a popup or list draws its own buttons, or
    // when subState is 2.
    if (!equipListOpen && !targetSelectOpen && !this.confirmShown && !this.infoShown && subState != 2)
      drawTwoButtons(graphics, "确定", "返回", GameCanvas.screenWidth, GameCanvas.screenHeight); 
  }
}
