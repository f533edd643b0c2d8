/*
 * Represents one collapsible group in the contact list: a header row with an open or closed icon
 * and a "name (online/total)" label, and, when open, its contact rows stacked below. addItem puts
 * each row into allItems, and rebuildList derives the displayed items list from it with contacts
 * that are not offline first. Key actions and taps go to the focused row first; if it declines,
 * the group opens, closes or moves the focus between the header (selectedIndex -1) and the rows.
 * While the header itself has focus and its label is too wide, a shared RepeatTimer calls onTimer
 * to scroll the label. deselect, selectItem and release cancel that timer.
 */
package galmeVia;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import galmeVia.listeners.PositionListener;
import galmeVia.services.RepeatTimer;

/**
 * Collapsible contact group row. Its label scrolls sideways, driven by animator ticks through
 * onTimer, when it is wider than the space next to the icon.
 */
public final class ContactGroup extends UiElement implements PositionListener {
    /**
     * Current x of the label. It is reset to iconEndX whenever scrolling restarts and lowered by
     * scrollStep on each timer tick.
     */
    private int labelX;
    /**
     * Screen x just past the icon, recomputed on every paint. The label clip and the scroll reset
     * both start here.
     */
    private int iconEndX;
    /**
     * Pixels the label moves left on each onTimer tick.
     */
    private int scrollStep = 2;
    /**
     * Row that has focus, or null when the header itself has focus. selectItem keeps it in step
     * with selectedIndex.
     */
    public StatusItem selectedItem;
    /**
     * Set by markHighlighted and cleared when the group is painted while selected. While set, the
     * unselected label is drawn in textColor instead of dividerColor.
     */
    private boolean highlighted;
    private Image icon = null;
    /**
     * Rows shown when open, in display order. selectedIndex and findItemAt indices refer to this
     * Vector, not to allItems.
     */
    private Vector items;
    private String label;
    /**
     * -1 means the header row; any other value indexes items.
     */
    public int selectedIndex;
    /**
     * 0 is closed and 1 is open. toggleOpen computes 1 - openState, so the value must stay 0 or 1
     * for toggling to work.
     */
    private int openState = 0;
    /**
     * iconEndX is unknown until the first paint, so labelX takes its starting value then.
     */
    private boolean firstPaint;
    /**
     * Every row passed to addItem, in insertion order, including unlisted ones. release walks this
     * Vector.
     */
    private Vector allItems = new Vector();
    /**
     * Scratch Vector that rebuildList fills and then installs as items.
     */
    private Vector orderedItems = new Vector();
    /**
     * Pixel width of the current label, compared against the free space to decide whether to
     * scroll.
     */
    private int labelWidth;
    private int animDelay = 70;
    private String groupName = "";
    /**
     * Static, so one timer is shared by every ContactGroup; the first constructor creates it and
     * later ones reuse it.
     */
    private static RepeatTimer animator;


    /**
     * items is still empty when the label is first built, so it starts as the name followed by
     * "(0/0)".
     */
    public ContactGroup(String name, int id, ScrollPage page) {
        super(id, page);
        this.items = new Vector();
        this.openState = 0;
        this.selectedIndex = -1;
        this.icon = null;
        this.scrollStep = 2;
        this.animDelay = 70;
        this.firstPaint = true;
        this.highlighted = false;
        this.groupName = name;
        this.label = this.groupName + " " + this.buildLabel();
        this.labelWidth = font.stringWidth(this.label);
        // The closed icon is loaded here only for its size, which drives lineHeight and the scroll
        // width checks; paintAt loads the icon that matches the current state.
        this.icon = MainCanvas.imageCache.load("local:/data/groupClosed.PNG", null);
        if (animator == null) {
            animator = new RepeatTimer();
        }

        // The header is 4 px taller than the inherited line height and at least icon height plus
        // 6; for example, a 16 px icon needs 22 px.
        this.lineHeight += 4;
        if (this.icon.getHeight() + 6 > this.lineHeight) {
            this.lineHeight = this.icon.getHeight() + 6;
        }

    }

    /**
     * The ordered list is rebuilt on every add, so items reflects the new row at once.
     */
    public final void addItem(StatusItem item) {
        this.allItems.addElement(item);
        this.rebuildList();
    }

    /**
     * Returns the y offset from the group's top to the middle of the focused row: the header
     * height, plus the rows before selectedIndex, plus half the selected row. Example: lineHeight
     * 22, two 20 px rows above a 20 px selected row gives 22 + 40 + 10 = 72. When closed it is
     * half the header, 11. When open with no row selected it is lineHeight, the header's bottom
     * edge.
     */
    public final int getFocusedRowMiddle() {
        int total = this.lineHeight;
        if (this.isOpen()) {
            for (int index = 0; index < this.selectedIndex; ++index) {
                StatusItem item;
                if (!(item = (StatusItem) this.items.elementAt(index)).isUnlisted()) {
                    total += item.getHeight();
                }
            }

            if (this.selectedIndex != -1) {
                total += this.selectedItem.getHeight() / 2;
            }

            return total;
        } else {
            total /= 2;
            return total;
        }
    }

    /**
     * Flips the state without touching the focus. setOpen is the variant that also moves focus
     * back to the header when closing.
     */
    public final void toggleOpen() {
        this.openState = 1 - this.openState;
    }

    // Returns -1 for the header row (all of a closed group), the item index, or -2 below the last item
    private int findItemAt(int posY) {
        // posY is absolute. The header ends at y + lineHeight, and each row's height is added in
        // turn. Example: y 0, lineHeight 22, rows 20 high: posY 30 returns 0 and posY 50 returns
        // 1.
        int bottom = this.y + this.lineHeight;
        if (bottom > posY || !this.isOpen()) {
            return -1;
        } else {
            for (int index = 0; index < this.items.size(); ++index) {
                if ((bottom += ((StatusItem) this.items.elementAt(index)).getHeight()) > posY) {
                    return index;
                }
            }

            return -2;
        }
    }

    /**
     * Height is recomputed on each call, so opening, closing or a row changing height is reflected
     * without a separate layout step.
     */
    public final int getHeight() {
        this.updateHeight();
        return this.height;
    }

    private int getItemCount() {
        return this.items.size();
    }


    public final boolean isOpen() {
        return this.openState == 1;
    }

    /**
     * The focused row sees the action first; the group reacts only when no row has focus or the
     * row declines. Codes follow MainCanvas.mapKey: 300 (left) closes, 400 (right) opens, 500
     * (fire) toggles, and 200 (down) and 100 (up) move the focus.
     */
    protected final boolean handleAction(int action) {
        if (this.selectedIndex == -1 || !this.selectedItem.handleAction(action)) {
            if (action == 300 && this.isOpen()) {
                // setOpen(0), unlike toggleOpen, also moves focus from a row back to the header.
                this.setOpen(0);
                MainCanvas.instance.currentPage.repaintSelf();
                return true;
            }

            if (action == 400 && !this.isOpen()) {
                this.setOpen(1);
                MainCanvas.instance.currentPage.repaintSelf();
                return true;
            }

            if (action == 500) {
                this.toggleOpen();
                MainCanvas.instance.currentPage.repaintSelf();
                return true;
            }


            // Down from the header goes to row 0 and stops at the last row. At the last row, or in
            // an open group with no rows, the method returns false and leaves the key to its
            // caller.
            if (this.isOpen() && action == 200 && this.selectedIndex != this.getItemCount() - 1) {
                this.selectItem(this.selectedIndex + 1);
                return true;
            }

            // Up from row 0 goes to -1, the header. From the header it returns false.
            if (this.isOpen() && action == 100 && this.selectedIndex != -1) {
                this.selectItem(this.selectedIndex - 1);
                return true;
            }
        }

        return false;
    }


    public final void layout() {
    }

    /**
     * Besides the group's own state, this deselects the focused row and stops the label scroll,
     * resetting the label to its start.
     */
    public final void deselect() {
        super.deselect();
        if (this.selectedItem != null) {
            this.selectedItem.deselect();
        }

        this.labelX = this.iconEndX;
        animator.cancel();
    }

    // Scrolls the group label and wraps it around once it has moved out of view
    public final void onTimer(int timerId) {
        this.labelX -= this.scrollStep;
        MainCanvas.instance.tabsPage.repaintSelf();
        // Once the label has moved its full width past the icon edge, it restarts at the right
        // side. Example: iconEndX 20, width 150 and a 16 px icon give 20 + 150 - 16 - 10 - 4 =
        // 140.
        if (this.iconEndX - this.labelX > this.labelWidth) {
            this.labelX = this.iconEndX + this.width - this.icon.getWidth() - 10 - 4;
        }

    }

    /**
     * Builds "(online/total)" and leaves out items whose isUnlisted() is true. Online means any
     * status other than "FLN"; for example, 5 shown items with 3 not offline give "(3/5)".
     */
    private String buildLabel() {
        int total = this.items.size();
        int online = 0;
        int hiddenCount = 0;
        for (int index = 0; index < total; ++index) {
            StatusItem item;
            if ((item = (StatusItem) this.items.elementAt(index)).isUnlisted()) {
                ++hiddenCount;
            } else if (!item.getStatusCode().equals("FLN")) {
                ++online;
            }
        }
        return "(" + online + "/" + (total - hiddenCount) + ")";
    }

    public final void paintAt(Graphics graphics, int offsetX, int offsetY) {
        // The background is drawn 2 px below y, over the header line height only.
        this.paintArea(graphics, this.x + offsetX, this.y + offsetY + 2, this.width, this.lineHeight);
        String path = "local:/data/groupClosed.PNG";
        if (this.isOpen()) {
            path = "local:/data/groupOpened.PNG";
        }

        Image image = MainCanvas.imageCache.load(path, null);
        // Selected draws textColor and clears any highlight. Highlighted but not selected also
        // uses textColor; otherwise dividerColor is used.
        if (this.selected) {
            graphics.setColor(UiElement.textColor);
            this.highlighted = false;
        } else if (this.highlighted) {
            graphics.setColor(UiElement.textColor);
        } else {
            graphics.setColor(UiElement.dividerColor);
        }
        // The label is rebuilt on each paint, so the online and total counts follow status changes
        // without an explicit refresh.
        this.label = this.groupName + " " + this.buildLabel();
        this.labelWidth = font.stringWidth(this.label);
        graphics.drawImage(image, this.x + offsetX + 4, this.y + offsetY + (this.lineHeight - image.getHeight()) / 2, 0);
        this.iconEndX = image.getWidth() + this.x + offsetX + 4;
        if (this.firstPaint) {
            this.labelX = this.iconEndX;
            this.firstPaint = false;
        }
        // The caller's clip is saved, narrowed to the area right of the icon so the scrolling text
        // cannot draw over it, and restored after the label is drawn.
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        graphics.setClip(this.iconEndX, clipY, this.width - this.iconEndX, clipHeight);
        graphics.drawString(this.label, this.labelX + 4, this.y + offsetY + (this.lineHeight - font.getHeight()) / 2 + 1, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        if (this.isOpen()) {
            // Row y is relative to the parent, starting 4 px below the header. Every row gets
            // setBounds, but only rows overlapping the band from 0 to the contact list height plus
            // two row heights are painted.
            int itemY = this.y - this.parent.y + this.lineHeight + 4;
            for (int index = 0; index < this.items.size(); ++index) {
                StatusItem item;
                if (!(item = (StatusItem) this.items.elementAt(index)).isUnlisted()) {
                    int itemHeight = item.getHeight();
                    item.setBounds(this.x + 5, itemY, this.width - 5);
                    if (itemY + itemHeight > 0 && itemY < MainCanvas.instance.tabsPage.contactList.height + 2 * itemHeight) {
                        item.paintAt(graphics, offsetX, offsetY);
                    }

                    itemY += itemHeight;
                }
            }
            return;
        }

    }

    /**
     * A tap on the header toggles the group and selects the header. A tap on a different row
     * selects that row. A tap on the row already selected sends it action 500. A tap below the
     * last row changes nothing.
     */
    protected final boolean handlePress(int xPress, int yPress) {
        // Any press within the group's width returns true, even below the last row where nothing
        // changes.
        if (xPress >= this.x && xPress <= this.x + this.width) {
            int index;
            if ((index = this.findItemAt(yPress)) == -1) {
                this.selectItem(-1);
                this.toggleOpen();
            } else if (index != -2) {
                if (this.selectedItem != null && this.selectedIndex != index || this.selectedItem == null) {
                    this.selectItem(index);
                    return true;
                }

                this.selectedItem.handleAction(500);
            }

            return true;
        } else {
            return false;
        }
    }

    public final void markHighlighted() {
        this.highlighted = true;
    }

    /**
     * Entering with action 200 starts at the first item; otherwise the previous row is selected
     * again. The label scrolls only if no row is selected and it is wider than the space left after
     * the icon and 10 px.
     */
    public final void select() {
        super.select();
        if (this.selectedItem != null) {
            // lastAction 200 is the mapped down key, so entering downward lands on row 0.
            if (MainCanvas.lastAction == 200) {
                this.selectItem(0);
            } else {
                this.selectItem(this.selectedIndex);
            }
        }

        this.labelX = this.iconEndX;
        if (this.selectedItem == null && this.labelWidth > this.width - 10 - this.icon.getWidth()) {
            animator.start(300, this.animDelay, this);
        }

    }

    /**
     * The old row is always deselected first. An index of 0 or more must be a valid row index,
     * since it goes straight to elementAt. Such an index moves the selection off the header
     * through super.deselect and stops the scroll. -1 gives focus to the header and starts the
     * scroll if the label is too wide.
     */
    public final void selectItem(int index) {
        this.selectedIndex = index;
        if (this.selectedItem != null) {
            this.selectedItem.deselect();
        }

        if (this.items != null && this.items.size() > 0 && this.selectedIndex > -1) {
            this.selectedItem = (StatusItem) this.items.elementAt(this.selectedIndex);
            this.selectedItem.select();
            super.deselect();
            this.labelX = this.iconEndX;
            animator.cancel();
        }

        if (this.selectedIndex == -1) {
            this.selectedItem = null;
            super.select();
            this.labelX = this.iconEndX;
            if (this.labelWidth > this.width - 10 - this.icon.getWidth()) {
                animator.start(300, this.animDelay, this);
            }

        }

    }

    /**
     * Closed, the height is lineHeight + 2; open, each listed row is added. Example: lineHeight 22
     * and three 20 px rows gives 24 + 60 = 84.
     */
    private void updateHeight() {
        if (this.isOpen()) {
            int total = this.lineHeight + 2;
            for (int index = 0; index < this.items.size(); ++index) {
                StatusItem item;
                if (!(item = (StatusItem) this.items.elementAt(index)).isUnlisted()) {
                    total += item.getHeight();
                }
            }

            this.height = total;
        } else {
            this.height = this.lineHeight + 2;
        }

    }

    // Lists contacts that are not offline first, then the offline ones
    public final void rebuildList() {
        // Rows whose isUnlisted() is true are skipped in both passes, so they never appear in
        // items. Each pass keeps the order of allItems.
        this.orderedItems.removeAllElements();
        int index = 0;


        while (true) {
            StatusItem item;
            while (index < this.allItems.size()) {
                if ((item = (StatusItem) this.allItems.elementAt(index)).getStatusCode().equals("FLN")
                    || item.isUnlisted()) {
                    ++index;
                } else {
                    this.orderedItems.addElement(item);
                    ++index;
                }
            }

            index = 0;


            while (index < this.allItems.size()) {
                if ((item = (StatusItem) this.allItems.elementAt(index)).getStatusCode().equals("FLN") && !item.isUnlisted()) {
                    this.orderedItems.addElement(item);
                }

                ++index;
            }
            // items and orderedItems become the same Vector, so the next rebuild empties items as
            // well.
            this.items = this.orderedItems;
            return;
        }


    }


    /**
     * The stored state is taken mod 2, so 2 closes and 3 opens. Closing while a row has focus
     * moves the focus back to the header through select(), which may start the label scroll.
     */
    private void setOpen(int state) {
        int open = state % 2;
        this.openState = open;
        if (open == 0 && this.selectedIndex != -1) {
            this.selectedItem.deselect();
            this.selectedIndex = -1;
            this.select();
        }


    }

    /**
     * Stops the shared timer and releases every row in allItems, including unlisted rows that
     * items never holds.
     */
    public final void release() {
        animator.cancel();
        Enumeration elements = this.allItems.elements();

        while (elements.hasMoreElements()) {
            StatusItem item = (StatusItem) elements.nextElement();
            item.release();
        }

    }
}
