import javax.microedition.lcdui.Graphics;

public final class GameScreen extends BaseScreen
{

	static int MODE_IDLE = 0;

	private int MODE_POPUP;

	public static boolean discountEnabled = false;
	private static final int MODE_MENU = 2;

	static int pageIndex;
	private static String[] menuTexts;
	private static int[] directions = new int[4];
	private static AnimationContainer altSprite;
	private static Animation background;
	private static Animation charmIcon;
	private static short[] angleTable;
	private static int category;
	private static int[] bounds = new int[6];
	private static int lastAction;
	private static int itemCount;
	private static String[] actionNames = new String[8];
	private static byte[] itemActions = new byte[8];
	private static int menuType;
	private static int[] itemBounds = new int[6];
	private static EquipmentCell font;
	private static String title;
	private static boolean active;
	private static Dialog dialogBox;
	private static int cursorX;
	private static int cursorY;
	private static boolean facingLeft;
	static boolean isVisible;
	private static int columnCount;
	private static int phase;
	private static boolean actionPending;
	private static boolean idle;
	
	private static void paintMenu(final Graphics graphics)
	{
		GameCanvas.prepare(graphics);
		if (menuType == MODE_MENU)
		{
			final Actor data = Actor.get(0, category);
			final int centerX = GameCanvas.centerX;
			final int centerY = GameCanvas.centerY;
			background.draw(graphics, 1, centerX, centerY, false);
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
			// move the selection between the positions drawn above
			if (directions[data.slot] == 0)
			{
				if (GameCanvas.isKeyPressed(32771))
				{
					directions[data.slot] = 4;
				}
				else if (GameCanvas.isKeyPressed(32770))
				{
					directions[data.slot] = 1;
				}
				else if (GameCanvas.isKeyPressed(32768))
				{
					directions[data.slot] = 3;
				}
				else if (GameCanvas.isKeyPressed(32769))
				{
					directions[data.slot] = 2;
				}
			}
			else if (directions[data.slot] == 1)
			{
				if (GameCanvas.isKeyPressed(32771))
				{
					directions[data.slot] = 0;
				}
				else if (GameCanvas.isKeyPressed(32770))
				{
					directions[data.slot] = 4;
				}
				else if (GameCanvas.isKeyPressed(32768))
				{
					directions[data.slot] = 3;
				}
				else if (GameCanvas.isKeyPressed(32769))
				{
					directions[data.slot] = 2;
				}
			}
			else if (directions[data.slot] == 4)
			{
				if (GameCanvas.isKeyPressed(32771))
				{
					directions[data.slot] = 1;
				}
				else if (GameCanvas.isKeyPressed(32770))
				{
					directions[data.slot] = 0;
				}
				else if (GameCanvas.isKeyPressed(32768))
				{
					directions[data.slot] = 3;
				}
				else if (GameCanvas.isKeyPressed(32769))
				{
					directions[data.slot] = 2;
				}
			}
			else if (directions[data.slot] == 2)
			{
				if (GameCanvas.isKeyPressed(32771))
				{
					directions[data.slot] = 4;
				}
				else if (GameCanvas.isKeyPressed(32770))
				{
					directions[data.slot] = 1;
				}
				else if (GameCanvas.isKeyPressed(32768))
				{
					directions[data.slot] = 0;
				}
				else if (GameCanvas.isKeyPressed(32769))
				{
					directions[data.slot] = 3;
				}
			}
			else if (directions[data.slot] == 3)
			{
				if (GameCanvas.isKeyPressed(32771))
				{
					directions[data.slot] = 4;
				}
				else if (GameCanvas.isKeyPressed(32770))
				{
					directions[data.slot] = 1;
				}
				else if (GameCanvas.isKeyPressed(32768))
				{
					directions[data.slot] = 2;
				}
				else if (GameCanvas.isKeyPressed(32769))
				{
					directions[data.slot] = 0;
				}
			}
			else if (directions[data.slot] == 6)
			{
				if (GameCanvas.isKeyPressed(32768))
				{
					directions[data.slot] = 2;
				}
				else if (GameCanvas.isKeyPressed(32769))
				{
					directions[data.slot] = 3;
				}
			}
			if (GameCanvas.isKeyPressed(32772))
			{
				// Only a selection of zero or more indexes itemActions, so a negative selection
				// closes the menu without applying an action.
				if (directions[data.slot] >= 0)
				{
					// The selection value is used directly as an index into itemActions, so every
					// reachable value (0 to 4 and 6) must stay below its length of 8.
					applyAction(itemActions[directions[data.slot]]);
				}
				resetFlags();
			}
			return;
		}
		drawFramePanel(graphics, bounds[0], bounds[1], bounds[2], bounds[3], false);
		// Only the first four bounds are copied; itemBounds[4] and itemBounds[5] keep whatever was
		// in them before.
		System.arraycopy(bounds, 0, itemBounds, 0, 4);
		final int x = itemBounds[0] + (itemBounds[2] >> 1);
		int y = itemBounds[1] + 5;
		if (title != null)
		{
			drawOutlinedText(graphics, title, x, y, 14794359, 3674113, 17);
			y += font.lineHeight;
		}
		graphics.setColor(0);
		for (int row = 0; row < itemCount; row++)
		{
			if (pageIndex == row)
			{
				graphics.setColor(12152111);
				graphics.fillRect(itemBounds[0] + 16, y, itemBounds[2] - 32, GameCanvas.font.getHeight());
			}
			drawColoredText(graphics, actionNames[row], y);
			y += font.lineHeight;
		}
		if (pageIndex >= 0)
		{
			// With mode 1 only up and down move the row; the result is clamped by MathUtil.limit
			// between 0 and itemCount.
			pageIndex = stepSelection(pageIndex, 0, itemCount, 1);
		}
		if (GameCanvas.isKeyPressed(32772))
		{
			if (pageIndex >= 0 && !Actor.busy)
			{
				applyAction(itemActions[pageIndex]);
			}
			resetFlags();
		}
	}

	public static void drawOutlinedText(final Graphics graphics, final String text, final int x, final int y, final int highlight, final int shadow, final int anchor)
	{
		// The text is drawn four times at one-pixel offsets in the highlight colour, then once on
		// top in the shadow colour, giving an outline.
		graphics.setColor(highlight);
		graphics.drawString(text, x - 1, y, anchor);
		graphics.drawString(text, x + 1, y, anchor);
		graphics.drawString(text, x, y - 1, anchor);
		graphics.drawString(text, x, y + 1, anchor);
		graphics.setColor(shadow);
		graphics.drawString(text, x, y, anchor);
	}

	private static int stepSelection(int index, final int minimum, final int maximum, final int modes)
	{
		int dir = 0;
		if ((modes & 1) != 0)
		{
			if (GameCanvas.isKeyPressed(32768))
			{
				dir = -1;
			}
			else if (GameCanvas.isKeyPressed(32769))
			{
				dir = 1;
			}
		}
		if ((modes & 2) != 0)
		{
			if (GameCanvas.isKeyPressed(32770))
			{
				dir = -1;
			}
			else if (GameCanvas.isKeyPressed(32771))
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
	
	private static void applyAction(final int action)
	{
		lastAction = action;
		switch (action)
		{
		case 4: // 4 = buy
		{
			final short cost = ItemData.values[category + 7];
			// With the discount on, the price is cost * 8 / 10: a cost of 250 becomes 2000 / 10 =
			// 200. The same expression is repeated on the next line, so both must be changed
			// together.
			if ((discountEnabled ? (cost << 3) / 10 : cost) <= Actor.money)
			{
				Actor.money -= discountEnabled ? (cost << 3) / 10 : cost;
				// category / 13 picks the counter to change, so 13 consecutive category values
				// share one counter.
				Actor.adjustCount(category / 13, 1);
			}
			break;
		}
		case 5: // 5 = sell
		{
			final short cost = ItemData.values[category + 7];
			// When entry category + 6 is 3, an item sells back for a tenth of its cost, otherwise
			// for half; a cost of 250 returns 25 or 125.
			if (ItemData.values[category + 6] == 3)
			{
				Actor.money += cost / 10;
			}
			else
			{
				Actor.money += cost / 2;
			}
			// The count is reduced whatever the count was, since no check on the amount held comes
			// first.
			Actor.adjustCount(category / 13, -1);
			break;
		}
		default:
			break;
		}
		// Action 0 leaves actionPending and idle as they were; any other action, even one with no
		// case above, marks an action as pending.
		if (action != 0)
		{
			actionPending = true;
			idle = false;
		}
	}

	private static short[] getRecord(final int value)
	{
		// Indices run through MainRecords, then SideRecords, then ExtraRecords. With 10 main and 5
		// side records, index 12 reads side record 2 and index 17 reads extra record 2. An index
		// past all three tables, or a negative one, ends in an out-of-bounds error.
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

	public static void open(final int itemIndex)
	{
		active = true;
		Hud.shown = false;
		cursorX = itemIndex;
		cursorY = 0;
		bounds[0] = 6;
		bounds[1] = 0;
		bounds[2] = GameCanvas.screenWidth - 6;
		bounds[3] = GameCanvas.screenHeight - 3;
		bounds[4] = 0;
		bounds[5] = (font.lineHeight << 1) + 30;
		// facingLeft is set here and then set again from entry 0 further on. The two reads match
		// only while cursorY is 0, which is the value assigned just above.
		facingLeft = (getRecord(cursorX)[cursorY] & 0x400) == 0;
		// The dialog sits inside the bottom bounds[5] pixels of the panel and is two lines tall,
		// so bounds[5] must be set before this call.
		dialogBox.setBounds(bounds[0] + 4, bounds[3] - bounds[5] + 8, bounds[2] - 16, font.lineHeight << 1, 0);
		dialogBox.reset();
		dialogBox.scrollHeight = dialogBox.lineHeight << 1;
		dialogBox.scrollable = false;
		// Entry 2 of the record indexes texts; entry cursorY + 3 names an actor, with -1 meaning
		// none, and entry cursorY + 4 gives the frame passed to setAnimation.
		dialogBox.setText(texts[getRecord(cursorX)[2]], false);
		facingLeft = (getRecord(cursorX)[0] & 0x400) == 0;
		Actor data;
		if (getRecord(cursorX)[cursorY + 3] != -1 && (data = (Actor) Actor.find(getRecord(cursorX)[cursorY + 3])) != null)
		{
			data.setAnimation(178, getRecord(cursorX)[cursorY + 4], false, true);
		}
		// The current label is saved before it is replaced, so the previous label can be put back
		// afterwards.
		GameCanvas.previousLabel = GameCanvas.currentLabel;
		GameCanvas.currentLabel = labels[4];
	}

	public static void setFlag(final boolean flag, final int index)
	{
		isVisible = flag;
		Hud.setActive(flag);
		columnCount = 0;
		phase = 0;
		timer = 0;
	}
	
	public static int getAngleEntry(final int index)
	{
		return angleTable[index];
	}

	public static short getRotatedEntry(final int index)
	{
		// A quarter-turn offset wraps past 360: index 300 reads entry 30. The table needs 360
		// entries, and a negative index gives a negative remainder and an out-of-bounds error.
		final int rotated = (index + 90) % 360;
		return angleTable[rotated];
	}
	
	
}
