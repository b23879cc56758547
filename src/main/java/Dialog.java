import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A text box and a list in one widget. In text mode it shows wrapped text that types itself in
 * and scrolls; as a list it holds entries with a row of int values each, one highlighted.
 * entries[i] keeps its header in chars 0..3 (selectable, cell width, row height, index into
 * textOffsets) and its text after them; textOffsets holds (offset, length) pairs.
 */
public class Dialog {
    protected Font font;
    int lineHeight;
    int height;
    boolean framed = true;
    int selectedIndex;
    int highlightIndex = -1;
    int itemCount;
    boolean showIcons;
    boolean scrollable;
    boolean textMode = true;
    boolean autoAdvance;
    int anchor = Graphics.TOP | Graphics.LEFT;
    int scrollHeight;
    int areaX;
    int areaY;
    int areaWidth;
    int areaHeight;
    int scrollBarWidth = 8;
    int scrollOffset;
    int scrollRange;
    int contentHeight;
    char[][] entries;
    int[] textOffsets;
    private int[][] values;
    private char lineBreak = '\n';
    private String[] lines = new String[0];
    private int typed;
    private int textLength;

    public Dialog(int capacity, int valueCols, Font font) {
        this.font = font;
        // Each line gets 2 pixels of leading. height adds 2 more pixels above and below one line.
        lineHeight = font.getHeight() + 2;
        height = lineHeight + 4;
        entries = new char[capacity][];
        // Each entry has two ints here: an offset and a length. Header char 3 holds index * 2,
        // which points at the entry's pair.
        textOffsets = new int[capacity * 2];
        // There is always at least one column, so getSelection(0) works even for a list made with
        // valueCols 0.
        values = new int[capacity][Math.max(1, valueCols)];
    }

    public void setBounds(int x, int y, int w, int h, int pad) {
        areaX = x + pad;
        areaY = y + pad;
        areaWidth = w - 2 * pad;
        areaHeight = h - 2 * pad;
    }

    public void setBounds(int[] xywh, int pad) {
        setBounds(xywh[0], xywh[1], xywh[2], xywh[3], pad);
    }

    public void setAlign(int anchor) {
        this.anchor = anchor;
    }

    public void setLineBreak(char c) {
        lineBreak = c;
    }

    /** Clears the text, the typing and the scroll. */
    public void reset() {
        lines = new String[0];
        typed = 0;
        textLength = 0;
        scrollOffset = 0;
        textMode = true;
    }

    /**
     * Wraps text to the box's width, breaking also at the line-break character. With instant
     * false the text types itself in, one character a frame.
     */
    public void setText(String text, boolean instant) {
        java.util.Vector wrapped = new java.util.Vector();
        StringBuffer line = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Both the configured break character and '\n' end a line, and the break itself is not
            // kept.
            if (c == lineBreak || c == '\n') {
                wrapped.addElement(line.toString());
                line.setLength(0);
                continue;
            }
            // A line always takes at least one character. A character wider than the box gets a
            // line of its own rather than an empty line being added.
            if (line.length() > 0 && font.stringWidth(line.toString()) + font.charWidth(c) > areaWidth) {
                wrapped.addElement(line.toString());
                line.setLength(0);
            }
            line.append(c);
        }
        // The last line is always added, so empty text gives one empty line and a contentHeight of
        // one lineHeight.
        wrapped.addElement(line.toString());
        lines = new String[wrapped.size()];
        wrapped.copyInto(lines);
        textLength = 0;
        for (int i = 0; i < lines.length; i++) {
            textLength += lines[i].length();
        }
        // typed counts only visible characters; the breaks dropped above do not count.
        typed = instant ? textLength : 0;
        scrollOffset = 0;
        contentHeight = lines.length * lineHeight;
        scrollRange = Math.max(0, contentHeight - areaHeight);
        textMode = true;
    }

    public boolean isDone() {
        return typed >= textLength;
    }

    /** Shows the rest of the text at once. */
    public void skip(int unused) {
        typed = textLength;
    }

    public void scroll(int dy) {
        scrollOffset = MathUtil.limit(scrollOffset + dy, 0, scrollRange + 1);
    }

    public void scrollTo(int offset) {
        scrollOffset = MathUtil.limit(offset, 0, scrollRange + 1);
    }

    /** Empties the list; the highlight stays for a select after the list is filled again. */
    public void clear() {
        itemCount = 0;
        textMode = false;
    }

    /** Adds an entry and returns its index. */
    public int addEntry(String text, boolean selectable) {
        // capacity from the constructor is the most entries one list can hold between clears.
        int index = itemCount++;
        char[] entry = new char[4 + text.length()];
        text.getChars(0, text.length(), entry, 4);
        int rows = 1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == lineBreak) {
                rows++;
            }
        }
        entry[0] = selectable ? '\1' : '\0';
        // The cell width is fixed when the entry is added, so setBounds must run before addEntry.
        entry[1] = (char) (areaWidth - scrollBarWidth);
        // Rows count only break characters, because list text is not wrapped. With lineHeight 14
        // and one break the row is 2 * 14 + 4 = 32.
        entry[2] = (char) (rows * lineHeight + 4);
        entry[3] = (char) (index * 2);
        // The text starts after the 4 header chars.
        textOffsets[index * 2] = 4;
        textOffsets[index * 2 + 1] = text.length();
        entries[index] = entry;
        return index;
    }

    public void setValue(int entry, int col, int value) {
        values[entry][col] = value;
    }

    public int getValue(int row, int col) {
        return values[row][col];
    }

    public int getSelectedIndex() {
        return highlightIndex;
    }

    /** The chosen entry's value in column col, or -1 when nothing is chosen. */
    public int getSelection(int col) {
        return highlightIndex < 0 ? -1 : values[highlightIndex][col];
    }

    /** Works out the list's height and scroll range once its entries are in. */
    public void layout() {
        contentHeight = 0;
        for (int i = 0; i < itemCount; i++) {
            contentHeight += entries[i][2];
        }
        scrollRange = Math.max(0, contentHeight - areaHeight);
        scrollable = scrollRange > 0;
    }

    /** Highlights entry index, scrolling so that it shows; -1 or an empty list highlights none. */
    public void select(int index) {
        if (itemCount == 0 || index < 0) {
            highlightIndex = -1;
            return;
        }
        // clear keeps highlightIndex, so a select on a refilled list can land past its end. This
        // limit pulls it back inside.
        highlightIndex = MathUtil.limit(index, 0, itemCount);
        int top = 0;
        for (int i = 0; i < highlightIndex; i++) {
            top += entries[i][2];
        }
        // An entry above the view scrolls to its top. An entry below the view scrolls until its
        // bottom meets the box's bottom.
        if (top < scrollOffset) {
            scrollTo(top);
        } else if (top + entries[highlightIndex][2] > scrollOffset + areaHeight) {
            scrollTo(top + entries[highlightIndex][2] - areaHeight);
        }
    }

    public void moveSelection(int delta) {
        if (itemCount > 0) {
            select(MathUtil.clamp(highlightIndex + delta, 0, itemCount));
        }
    }

    /** Draws the text or the list inside the box, with a scroll mark when it overflows. */
    public void paint(Graphics graphics, boolean unused) {
        graphics.setClip(areaX, areaY, areaWidth, areaHeight);
        graphics.setFont(font);
        if (textMode) {
            int left = typed;
            // With no horizontal bit set, the text is drawn from areaX with LEFT.
            int horizontal = anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT);
            int x = horizontal == Graphics.HCENTER ? areaX + (areaWidth >> 1) : horizontal == Graphics.RIGHT ? areaX + areaWidth : areaX;
            int typedHeight = 0;
            for (int i = 0; i < lines.length && left > 0; i++) {
                String line = lines[i].length() > left ? lines[i].substring(0, left) : lines[i];
                left -= line.length();
                typedHeight = (i + 1) * lineHeight;
                graphics.drawString(line, x, areaY + i * lineHeight - scrollOffset, Graphics.TOP | (horizontal == 0 ? Graphics.LEFT : horizontal));
            }
            // Typing advances one character per paint, so its speed follows the frame rate. The
            // view follows the last typed line down.
            if (!isDone()) {
                typed++;
                if (typedHeight - scrollOffset > areaHeight) {
                    scrollOffset = typedHeight - areaHeight;
                }
            }
        } else {
            int y = areaY - scrollOffset;
            for (int i = 0; i < itemCount; i++) {
                // paintItem may change the colour, so it is put back for each entry.
                int color = graphics.getColor();
                paintItem(i, graphics, areaX, y, entries[i][1], i == highlightIndex, showIcons);
                graphics.setColor(color);
                y += entries[i][2];
            }
        }
        computeBounds(graphics);
        GameCanvas.setClipArea(graphics);
    }

    /** Draws one list entry: its text, on a bar when it is highlighted. */
    protected void paintItem(int index, Graphics graphics, int x, int y, int w, boolean selected, boolean icons) {
        char[] entry = entries[index];
        if (selected) {
            int color = graphics.getColor();
            graphics.setColor(12152111);
            // The bar is 2 pixels shorter than the row, which leaves a gap between highlighted
            // rows.
            graphics.fillRect(x, y, w, entry[2] - 2);
            graphics.setColor(color);
        }
        graphics.drawChars(entry, textOffsets[entry[3]], textOffsets[entry[3] + 1], x + 4, y + 2, Graphics.TOP | Graphics.LEFT);
    }

    /** Marks how far the content has been scrolled, at the box's right edge. */
    protected void computeBounds(Graphics graphics) {
        if (scrollRange > 0 && framed) {
            // The thumb's size is the visible share of the content. With area 100 and content 400
            // the thumb is 25; with offset 150 of range 300 it sits 150 * 75 / 300 = 37 down.
            int thumb = areaHeight * areaHeight / contentHeight;
            graphics.fillRect(areaX + areaWidth - 3, areaY + scrollOffset * (areaHeight - thumb) / scrollRange, 3, thumb);
        }
    }
}
