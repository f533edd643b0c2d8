/*
 * Draws a selectable row with a label on the left and a checkbox at the right edge, and keeps a
 * checked flag. The flag flips on action 500, or when the row is pressed while already selected;
 * pressing an unselected row only moves focus to it. The box is built from 1 px rects, using
 * accent and shadow colours when the row is selected.
 */
package galmeVia;

import javax.microedition.lcdui.Graphics;

public final class ToggleItem extends UiElement {

    public  String  label           = "";
    public  boolean checked         = true;
    /**
     * This runs after super() returns and before setBounds uses it, so the row is the font height
     * plus 4 px.
     */
    public int      rowHeight       = font.getHeight() + 4;

    public ToggleItem(int id, ScrollPage parent, int x, int y, int width) {
        super(id, parent);
        super.setBounds(x, y, width, rowHeight);
    }

    /**
     * Superclass handling comes first. Action 500 toggles the box only if the superclass declines.
     */
    protected final boolean handleAction(int action) {
        if (super.handleAction(action)) {
            repaintSelf();
            return true;
        } else if (action == 500) {
            checked = !checked;
            MainCanvas.instance.currentPage.repaintSelf();
            return true;
        }
        return false;
    }

    protected void layout() {
    }

    protected void paintAt(Graphics g, int x, int y) {
        super.paintAt(g, x, y);

        x = x + this.x - 2;
        y = y + this.y;

        if (selected) {
            g.setColor(textColor);
        } else {
            g.setColor(dividerColor);
        }

        g.drawString(label, x + 5, y + 2, Graphics.LEFT | Graphics.TOP);

        paintCheckBox(g, x, y);
    }

    private void paintCheckMark(Graphics g, int size, int x, int y) {
        int markSize = 7;
        // Centres the 7 px mark in the box, e.g. size 12 gives an offset of (12 - 7) / 2 = 2 px on
        // each axis.
        x = x + width - 1 - size + (size - markSize) / 2;
        y = y + 3 + 2 + (size - markSize) / 2;

        if (selected) {
            g.setColor(textColor);
        } else {
            g.setColor(dividerColor);
        }
        // Two steps down and right draw the short stroke. Five steps up and right then draw the
        // long stroke. Each step is a 3 px tall line.
        for (int i = 0; i < 2; i++, y++, x++) {
            g.drawRect(x, y, 0, 2);
        }
        for (int i = 0; i < 5; i++, x++) {
            g.drawRect(x, y--, 0, 2);
        }
    }

    private void paintCheckBox(Graphics g, int x, int y) {
        // The box is 6 px shorter than the row, e.g. a 14 px font gives height 18 and size 12.
        int size = height - 2 - 4;
        g.setColor(whiteColor);
        g.fillRect(x + width - size - 1, y + (3), size - 1, size - 1);
        g.setColor(borderColor);

        if (selected) {
            g.setColor(accentColor);
        }
        g.drawRect(x + width - size, y + (2), size - 4, 0);
        g.drawRect(x + width - size - 1, y + (3), 0, 0);
        g.drawRect(x + width - 3, y + (3), 0, 0);
        g.drawRect(x + width - size - 2, y + (4), 0, size - 4);

        if (selected) {
            g.setColor(shadowColor);
        }
        g.drawRect(x + width - size, y + (2) + size, size - 4, 0);
        g.drawRect(x + width - 2, y + (4), 0, size - 4);
        g.drawRect(x + width - size - 1, y + 1 + size, 0, 0);
        g.drawRect(x + width - 3, y + (size) + 1, 0, 0);

        // The mark is drawn only when the row is checked.
        if (checked) {
            paintCheckMark(g, size, x, y);
        }
    }

    protected final boolean handlePress(int fingerX, int fingerY) {
        if (super.handlePress(fingerX, fingerY)) {
            if (selected) {
                checked = !checked;
                repaintSelf();
            } else {
                parent.setFocusedChild(this);
            }
            return true;
        }
        return false;
    }

    public final void setChecked(boolean value) {
        checked = value;
        repaintSelf();
    }

    protected void release() {
    }
}
