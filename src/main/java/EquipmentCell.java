/*
 * Draws a list of equipment entries as framed cells, each with an icon box and a text box, unless
 * defaultPaint hands drawing back to the superclass. setEquipment stores the item id in value slot
 * 0 and the count in slot 1. paintItem reads these back to pick a sprite from ItemTable.itemData
 * and to draw a right-aligned "x<count>" label. The static bounds array is scratch space shared by
 * all instances and reused by computeBounds and paintItem.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class EquipmentCell extends Dialog {
    private TextRenderer textRenderer;
    private int cellHeight;
    boolean defaultPaint;
    /**
     * Scratch rectangle as x, y, width, height plus two more values; being static, every instance
     * overwrites it.
     */
    private static int[] bounds = new int[6];
    private static int[] savedBounds = new int[6];
    private static String[] slotLabels = {"\u6b66\u5668:--", "\u76d4\u7532:--", "\u5750\u9a91:--"}; // "武器:--", "盔甲:--", "坐骑:--"

    public EquipmentCell(int type, Effect effect, TextRenderer textRenderer, Font font) {
        super(128, 2, font);
        this.textRenderer = textRenderer;
        setLineBreak('\n');
        // Cells are at least 30 pixels tall so the fixed-size frames drawn in paintItem fit; a
        // taller font makes them line height plus 4.
        this.cellHeight = Math.max(30, lineHeight + 4);
        bounds[3] = this.cellHeight;
        framed = false;
    }

    /**
     * Adds an entry for the given item (or the empty slot label when the item is 0) with its count.
     */
    public final void setEquipment(int item, int count, boolean shouhun) {
        // A zero item shows the slot label chosen by selectedIndex, so selectedIndex must be 0, 1
        // or 2 here; otherwise the text is the item's name, a newline, then the stats.
        String name = item == 0 ? slotLabels[selectedIndex] : new StringBuffer().append(GameScreen.itemName(item)).append("\n").append(GameScreen.describeStats(item)).toString();
        int id = addEntry(name, true);
        setValue(id, 0, item);
        setValue(id, 1, count);
    }

    protected final void computeBounds(Graphics graphics) {
        // With no scroll range nothing is computed and bounds keeps its previous contents.
        if (scrollRange == 0) {
			return;
		}
        bounds[0] = areaX + areaWidth - scrollBarWidth;
        bounds[1] = areaY;
        bounds[2] = scrollBarWidth;
        bounds[3] = areaHeight;
        bounds[4] = 0;
        bounds[5] = areaHeight - 8;
        // The thumb moves down by scrollOffset/contentHeight of the area height; for example,
        // offset 50 of content 200 in a 100-pixel area moves it 25 pixels.
        bounds[1] += (scrollOffset * bounds[3]) / contentHeight;
    }

    protected final void paintItem(int index, Graphics graphics, int x, int y, int w, boolean selected, boolean icons) {
        if (defaultPaint) {
			super.paintItem(index, graphics, x, y, w, selected, icons);
			return;
		}
        int id = getValue(index, 0);
        bounds[0] = x;
        bounds[1] = y;
        bounds[2] = entries[index][1];
        bounds[3] = cellHeight - 2;
        bounds[4] = 0;
        bounds[5] = 0;
        if (selected) {
            graphics.setColor(0xff0000);
            graphics.drawRect(bounds[0] + 1, bounds[1], bounds[2] - 1, 27);
            graphics.drawRect(bounds[0], bounds[1] - 1, bounds[2] + 1, 29);
        } else {
            graphics.setColor(0xf8dc88);
            graphics.drawRect(bounds[0] + 1, bounds[1], bounds[2] - 1, 27);
            graphics.drawLine(bounds[0] + 4 + 22, bounds[1] + 1, bounds[0] + 4 + 22, bounds[1] + 3 + 26);
        }
        // Snapshots the cell rectangle before the sprite step overwrites the width; the text and
        // the count are positioned from savedBounds.
        System.arraycopy(bounds, 0, savedBounds, 0, 6);
        graphics.setColor(0x5c2c00);
        graphics.drawRect(bounds[0] + 4, bounds[1] + 2, 19, 23);
        graphics.drawRect(bounds[0] + 4 + 25, bounds[1] + 2, bounds[2] - 25 - 6, 23);
        graphics.setColor(0xb96d2f);
        graphics.fillRect(bounds[0] + 5, bounds[1] + 3, 18, 22);
        graphics.fillRect(bounds[0] + 5 + 25, bounds[1] + 3, bounds[2] - 26 - 6, 22);
        short spriteId;
        // A negative table entry means no icon is drawn.
        if ((spriteId = ItemTable.itemData[id + 8]) >= 0) {

            // Setting width equal to height gives the sprite a square of cellHeight - 2 pixels.
            bounds[2] = bounds[3];
            GameScreen.cursorSkin.draw(graphics, ItemTable.itemData[id + 8], bounds, 3, null);
        }
        char[] item;
        // entries[index][3] selects the text; textOffsets[i] and textOffsets[i + 1] are passed to
        // drawChars as offset and length.
        int i = (item = entries[index])[3];
        x = savedBounds[0] + 32;
        graphics.setColor(0);
        graphics.drawChars(item, textOffsets[i], textOffsets[i + 1], x, savedBounds[1] + savedBounds[3] - 5, Graphics.BOTTOM | Graphics.LEFT);
        int count;
        // The count is shown only for a non-zero item with a positive count.
        if (id != 0 && (count = getValue(index, 1)) > 0) {
            textRenderer.drawString(
                    new StringBuffer().append("x").append(count).toString(),
                    graphics,
                    savedBounds[0] + savedBounds[2] - 10,
                    savedBounds[1] + 10 + textRenderer.getHeight(),
                    Graphics.TOP | Graphics.RIGHT);
        }
    }
}
