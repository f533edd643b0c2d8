/*
 * Shows contact groups stacked vertically with a scroll bar and routes per-user updates to the
 * right entry. Groups live in items in the order they are added, which is also the display and
 * key-navigation order. Each listed StatusItem is also kept in itemsById under its user id, so
 * status, message and flash calls can find it, change it and rebuild its group. Most changes end
 * with computeScrollOffset, which re-measures contentHeight and recentres the selection. Contacts
 * whose flags ask for confirmation are queued and prompted one at a time, and onAccept and
 * onReject resume the queue.
 */
package galmeVia;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import galmeVia.listeners.DataListener;
import galmeVia.services.LanguageManager;

/**
 * Gruplari ve kisileri kaydirma cubuguyla listeleyen eleman.
 */
public final class ContactList extends UiElement implements DataListener
{

    /**
     * Scroll-bar geometry derived in setPosition from the arrow image sizes; trackX also marks the
     * right limit of the area itemAt treats as list rows.
     */
    protected int trackX;
    protected int trackY;
    protected int trackHeight;
    /**
     * Sum of all group heights, set only by computeScrollOffset; the thumb math divides by it, so
     * the bar is drawn and hit-tested only while it exceeds height.
     */
    private int contentHeight;
    /**
     * Pixels of content hidden above the top edge, kept within 0 to contentHeight - height by
     * computeScrollOffset and handleDragMove.
     */
    private int scrollOffset;
    /**
     * ContactGroup entries; selectedIndex and each StatusItem's group index are positions in this
     * vector.
     */
    private Vector items;
    /**
     * Integer user id to StatusItem; only items placed in a group, directly or through onAccept,
     * are stored, so lookups for other ids are ignored.
     */
    private Hashtable itemsById;
    /**
     * Page that was current when a confirmation prompt opened, restored once it is answered.
     */
    private ScrollPage ownerPage;
    /**
     * selectIndex and selectItem keep selectedItem equal to the group at selectedIndex; clear
     * resets both.
     */
    public ContactGroup selectedItem;
    public int selectedIndex;
    /**
     * Set when a press lands on the thumb; every press and release clears it, and paintScrollBar
     * draws the thumb highlighted while it is set.
     */
    protected boolean dragging;
    /**
     * Items waiting for a confirmation prompt; addPending is true while one prompt is on screen,
     * so only one shows at a time.
     */
    private Vector pendingAdds = new Vector();
    private boolean addPending = false;

    /**
     * loadArrowImages must run before setBounds, because setPosition reads the arrow sizes.
     * setBounds calls setPosition before storing width and height, so the track is first computed
     * with a zero size; the second setPosition call recomputes it with the real size.
     */
    public ContactList(int id, ScrollPage parent, int x, int y, int width,
            int height)
    {
        super(id, parent);
        items = new Vector();
        itemsById = new Hashtable();
        selectedIndex = 0;
        trackX = 0;
        trackY = 0;
        trackHeight = 0;
        loadArrowImages();
        setBounds(x, y, width, height);
        setPosition(x, y);
    }

    /**
     * Hands the text to the first item found whose chat window is selected; the done flag ends the
     * walk there.
     */
    public final void appendToSelectedChat(String info)
    {
        boolean done = false;
        StatusItem item = null;
        for (Enumeration it = itemsById.elements(); done == false && it.hasMoreElements();) {
            item = ((StatusItem) it.nextElement());
            if (item.chatWindow != null && item.chatWindow.selected) {
                item.appendMessage(info, true);
                done = true;
            }
        }
    }

    /**
     * If the list already has focus but nothing is selected, the first group becomes the selection
     * so key navigation has a starting point.
     */
    public final void addGroup(String name, int id)
    {
        ContactGroup group = new ContactGroup(name, id, parent);
        items.addElement(group);
        if (selected && selectedIndex == 0 && selectedItem == null) {
            selectedItem = (ContactGroup) items.elementAt(0);
            selectedItem.select();
        }
        scrollOffset = computeScrollOffset();
    }

    /**
     * Unknown ids are ignored; the owning group is rebuilt so the changed status shows.
     */
    public final void addItemStatus(int userId, String status)
    {
        StatusItem item = (StatusItem) itemsById.get(new Integer(userId));
        if (item == null) {
            return;
        }
        item.addStatus(status);
        // getGroupIndex is an index into items.
        ContactGroup parentGroup =
                (ContactGroup) items.elementAt(item.getGroupIndex());
        parentGroup.rebuildList();
    }

    public final void appendItemMessage(int userId, String msg)
    {
        StatusItem item = (StatusItem) itemsById.get(new Integer(userId));
        if (item != null) {
            item.appendMessage(msg, false);
        }
    }

    /**
     * Builds a StatusItem and either lists it or queues it for confirmation. With groupIndex -1
     * and no confirmation, the item is built but neither added to a group nor stored in itemsById,
     * so later id lookups skip it.
     */
    public final void addStatusItem(String nick,
            String statusText, String statusCode,
            int userId, int groupIndex, int listFlags)
    {
        ContactGroup group = null;
        // With groupIndex -1 the item joins no group, but its group index is stored as 0.
        if (groupIndex != -1) {
            group = (ContactGroup) items.elementAt(groupIndex);
        } else {
            groupIndex = 0;
        }
        // Mask 14 keeps bits 1 to 3: flags 8 or 9 give 8 and queue the item, while flags 10 give
        // 10 and list it.
        StatusItem item = new StatusItem(nick, statusText, statusCode, userId, groupIndex, listFlags, parent);
        // When bits 1 to 3 of listFlags are 100b, the item waits for a confirmation prompt
        // instead of being listed.
        if ((listFlags & 14) == 8) { //0=0x00 add=0x8
            //ekleme popup
            queuePending(item);
        } else {
            if (group != null) {
                group.addItem(item);
                itemsById.put(new Integer(item.id), item);
            }
        }
        scrollOffset = computeScrollOffset();
    }

    /**
     * A null argument re-prompts for the last queued item after the previous prompt closes. While
     * a prompt is up, new items only wait in the queue. With A, B and C queued during A's prompt,
     * C is asked next, then B.
     */
    private void queuePending(StatusItem item)
    {
        if (item != null) {
            pendingAdds.addElement(item);
        } else {
            item = (StatusItem) pendingAdds.lastElement();
        }
        if (addPending == false) {
            addPending = true;
            // Saved before the alert page replaces the current page, so the answer handlers can
            // return to it.
            ownerPage = MainCanvas.instance.currentPage;
            MainCanvas.instance.alertPage.showConfirm(
                    item.getNickname() + " " + LanguageManager.getString("kisiEklediUyarisi"),
                    this,
                    LanguageManager.getString("ekle"),
                    LanguageManager.getString("vazgec"),
                    item);
        }
    }

    /**
     * The rejected item is dropped without being listed; the saved page comes back and the next
     * queued item, if any, is prompted.
     */
    public final void onReject(Object obj)
    {
        addPending = false;
        MainCanvas.instance.replacePage(ownerPage);
        pendingAdds.removeElement(obj);
        if (pendingAdds.size() > 0) {
            queuePending(null);
        }
    }

    /**
     * Lists the accepted item in its group and itemsById, passes its nickname to
     * galmeVia_2.messenger.addContact, then restores the page and moves on as onReject does.
     */
    public final void onAccept(Object obj)
    {
        StatusItem item = (StatusItem) obj;
        ContactGroup group =
                (ContactGroup) items.elementAt(item.getGroupIndex());
        group.addItem(item);
        itemsById.put(new Integer(item.id), obj);
        galmeVia_2.messenger.addContact(item.getNickname());
        addPending = false;
        MainCanvas.instance.replacePage(ownerPage);
        pendingAdds.removeElement(obj);
        if (pendingAdds.size() > 0) {
            queuePending(null);
        }
    }

    /**
     * Updates status, text and level, rebuilds and highlights the owning group, then shows "nick:
     * status name" on the status stack only when that stack holds no pushed text.
     */
    public final void updateItem(int userId, String status,
            String statusMessage,
            int statusLevel)
    {
        StatusItem item = (StatusItem) itemsById.get(new Integer(userId));
        if (item == null) {
            return;
        }
        item.setStatus(status);
        // "#" keeps the current status text.
        if (statusMessage.equals("#") == false) {
            item.setStatusText(statusMessage);
        }
        item.setStatusLevel(statusLevel);
        ContactGroup parentGroup = (ContactGroup) items.elementAt(item.getGroupIndex());
        parentGroup.rebuildList();
        parentGroup.markHighlighted();
        MainCanvas.instance.statusStack.showIfEmpty(item.getNickname() + ": " + MainCanvas.instance.loginPage.statusNames.get(status));
    }

    /**
     * Hit area starts at the track bottom, one down-arrow tall and the arrow width plus 4 wide.
     */
    private boolean hitDownArrow(int xPress, int yPress)
    {
        return (isInside(xPress, yPress, trackX,
                trackY + trackHeight, downArrowImage.getWidth() + 4, downArrowImage.getHeight()));
    }

    /**
     * Thumb geometry matches paintScrollTrack. For example, track 100, content 400, view 120 and
     * offset 140 put the thumb at trackY+35, 30 px tall. Reached only while the scroll bar shows,
     * which keeps contentHeight above zero.
     */
    private boolean hitThumb(int xPress, int yPress)
    {
        return isInside(xPress, yPress, trackX,
                ((trackHeight * scrollOffset) / contentHeight) + trackY,
                (downArrowImage.getWidth() + 4),
                ((trackHeight * height) / contentHeight));
    }

    /**
     * The up arrow's hit area sits above the track and the down arrow's below it, matching the
     * anchors in paintScrollBar. Hit areas are the arrow width plus 4.
     */
    private boolean hitUpArrow(int xPress, int yPress)
    {
        return isInside(xPress, yPress,
                trackX,
                trackY - upArrowImage.getHeight(),
                upArrowImage.getWidth() + 4,
                upArrowImage.getHeight());
    }

    /**
     * Only groups, the id map and the selection are reset; pendingAdds and scrollOffset are left
     * as they are.
     */
    public final void clear()
    {
        itemsById.clear();
        items.removeAllElements();
        selectedItem = null;
        selectedIndex = 0;
    }

    /**
     * Returns the id, not the index, of the group under the press, or -1. Group bottoms are summed
     * from y - scrollOffset. For example, y 40, offset 30 and heights 50 and 80 give bottoms 60
     * and 140, so a press at 100 hits the second group.
     */
    private int itemAt(int xPress, int yPress)
    {
        int bottom;
        if (xPress >= x && xPress <= trackX) {
            bottom = y - scrollOffset;
            for (int i = 0; i < items.size(); i++) {
                ContactGroup group = (ContactGroup) items.elementAt(i);
                bottom += group.getHeight();
                if (bottom > yPress) {
                    return group.id;
                }
            }
            return -1;
        }
        return -1;
    }

    /**
     * Arrow taps reuse the key codes 100 and 200, so they move the selection exactly as the keypad
     * does. The contentHeight > height check also keeps hitThumb's divisions valid.
     */
    private boolean handleTrackPress(int xPress, int yPress)
    {
        if (xPress >= trackX) {
            //ust ok
            if (this.hitUpArrow(xPress, yPress)) {
                handleAction(100);
                return true;
            }
            //alt ok
            if (this.hitDownArrow(xPress, yPress)) {
                handleAction(200);
                return true;
            }
            //thumb
            if (contentHeight > height && this.hitThumb(xPress, yPress)) {
                dragging = true;
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * The selected group first gets the action for its own row navigation. If it declines, up on
     * the first group or down on the last goes to UiElement.handleAction to move focus to a
     * neighbouring element. For example, with three groups and selectedIndex 2, action 200 leaves
     * the list. Other up/down presses move to the adjacent group, and any other code goes to
     * super.
     */
    public final boolean handleAction(int action)
    {
        if (selectedItem != null) {
            if (selectedItem.handleAction(action) == false) {
                if ((selectedIndex == 0 && action == 100)
                        || (selectedIndex == (items.size() - 1) && action == 200)) {
                    scrollOffset = computeScrollOffset();
                    return super.handleAction(action);
                } else if (action == 100) { //navigation check
                    selectIndex(selectedIndex - 1);
                    MainCanvas.instance.currentPage.repaintSelf();
                    return true;
                } else if (action == 200) { //navigation check
                    selectIndex(selectedIndex + 1);
                    MainCanvas.instance.currentPage.repaintSelf();
                    return true;
                } else { //else anything parent can do?
                    scrollOffset = computeScrollOffset();
                    return super.handleAction(action);
                }
            } else {
                scrollOffset = computeScrollOffset();
                if (selectedItem == null) {
                    return false;
                } else {
                    return true;
                }
            }
        }
        scrollOffset = computeScrollOffset();
        return false;
    }

    /**
     * Groups are positioned in paintAt on every paint instead.
     */
    protected final void layout()
    {
    }

    public final void deselect()
    {
        super.deselect();
        if (selectedItem != null) {
            selectedItem.deselect();
        }
    }

    /**
     * Lays out and draws the groups back to back, clipped to the list so rows scrolled past either
     * edge are cut. Subtracting parent.y undoes the parent offset that setPosition adds. Groups
     * lose 6 px of width, plus 10 more while the bar shows, so a 176 px list gives 160 px groups.
     */
    public final void paintAt(Graphics g,
            int offsetX,
            int offsetY)
    {
        ContactGroup group;
        int totalHeight = 0;
        g.setClip(x, y, width, height);
        int size = items.size();
        for (int i = 0; i < size; i++) {
            group = ((ContactGroup) items.elementAt(i));
            //kaydirma cubugu icin yer birak
            int padding = 0;
            if (contentHeight > height) {
                padding = 10;
            }
            group.setBounds(x, y - parent.y + totalHeight - scrollOffset, width - 6 - padding, height);
            group.paintAt(g, offsetX, offsetY);
            totalHeight += group.getHeight();
        }
        if (itemsById.size() > 0) {
            paintScrollTrack(g, offsetX, offsetY, scrollOffset);
        }
        // Restores the full-screen clip for whatever paints next.
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
    }

    /**
     * Thumb top is trackY + trackHeight * offset / contentHeight, and its height is trackHeight *
     * height / contentHeight. The early return keeps both divisions away from a zero
     * contentHeight.
     */
    private void paintScrollTrack(Graphics g, int offsetX, int offsetY,
            int scrollOffset)
    {
        if (items == null || contentHeight <= height) {
            return;
        }
        paintScrollBar(g, dragging, offsetX + trackX, offsetY + trackY, trackHeight, offsetY + trackY + trackHeight * scrollOffset / contentHeight, trackHeight * height / contentHeight);
    }

    protected final boolean handleDragMove(int x, int y)
    {
        // Converts a finger movement into a content offset. For example, dragging 10 px down on a
        // 100 px track with 400 px of content gives delta = -40, so the offset grows by 40.
        int delta = (pressY - y) * contentHeight / trackHeight;
        // Presses that did not start on the thumb still repaint but never scroll.
        if (dragging) {
            // At either clamp pressY is left unchanged, so the next delta is measured from the
            // last unclamped point.
            if (scrollOffset - delta < 0) {
                scrollOffset = 0;
            } else if (scrollOffset - delta > contentHeight - height) {
                scrollOffset = contentHeight - height;
            } else {
                scrollOffset -= delta;
                pressY = y;
            }
        }
        MainCanvas.instance.repaint();
        // Always false, so the drag is never reported as consumed.
        return false;
    }

    protected final boolean handlePress(int xPress, int yPress)
    {
        int groupId;
        boolean handled;
        // A new press never continues an earlier drag.
        dragging = false;
        //display activation
        if (super.handlePress(xPress, yPress) == false) {
            return false;
        }
        if (this.handleTrackPress(xPress, yPress)) {
            return true;
        } else {
            // A press on a group first makes it the selection, then goes to that group so it can
            // pick its own row.
            if ((groupId = this.itemAt(xPress, yPress)) != -1) {
                //activate the item
                if (groupId != selectedItem.id) {
                    selectItem(groupId);
                }
                handled = selectedItem.handlePress(xPress, yPress);
                scrollOffset = computeScrollOffset();

                return handled;
            } else {
                return false;
            }
        }
    }

    protected final boolean handleRelease(int xPress, int yPress)
    {
        // The thumb goes back to its unpressed colour on the repaint.
        dragging = false;
        repaintSelf();

        return super.handleRelease(xPress, yPress);
    }

    /**
     * Centres the selection: the heights of the groups before it plus the selected group's
     * getFocusedRowMiddle, minus half the view, clamped. For example, 150 + 30 - 60 = 120, with total
     * 400 and view 120 allowing at most 280. This also sets contentHeight.
     */
    private int computeScrollOffset()
    {
        int totalHeight = 0;
        int offset = 0;

        contentHeight = 0;
        for (int i = 0; i < items.size(); i++) {
            ContactGroup group = ((ContactGroup) items.elementAt(i));
            totalHeight += group.getHeight();
            if (i < selectedIndex) {
                offset += group.getHeight();
            }
        }
        if (selectedItem != null) {
            offset += selectedItem.getFocusedRowMiddle();
        }
        // Written before the clamps, so paint and hit tests see the full content height.
        contentHeight = totalHeight;
        //secili konumu ortalayan kaydirma
        offset = offset - height / 2;
        // The upper clamp runs first; when content is shorter than the view, for example total 100
        // and view 120, its limit is -20, and the lower clamp then pins the offset to 0.
        if (offset > totalHeight - height) {
            offset = totalHeight - height;
        }
        if (offset < 0) {
            offset = 0;
        }
        return offset;
    }

    /**
     * Unknown ids are ignored; the group is rebuilt and then given selectItem(-1).
     */
    public final void removeItemStatus(int userId, String status)
    {
        StatusItem item = (StatusItem) itemsById.get(new Integer(userId));
        if (item == null) {
            return;
        }
        item.removeStatus(status);
        ContactGroup parentGroup = (ContactGroup) items.elementAt(item.getGroupIndex());
        parentGroup.rebuildList();
        parentGroup.selectItem(-1);
    }

    /**
     * Picks the group to select from the direction focus came in. Arriving with up (100) selects
     * the last group; arriving with down (200), or with nothing selected yet, selects the first;
     * otherwise the previous selection is reselected.
     */
    public final void select()
    {
        super.select();
        if (MainCanvas.lastAction == 100) {
            selectIndex(items.size() - 1);
        } else {
            if (MainCanvas.lastAction == 200 || selectedItem == null) {
                selectIndex(0);
            } else {
                selectedItem.select();
            }
        }
    }

    /**
     * Searches by group id; an unknown id leaves the selection as it was and only recomputes the
     * offset.
     */
    private void selectItem(int groupId)
    {
        ContactGroup group;
        for (int i = 0; i < items.size(); i++) {
            group = ((ContactGroup) items.elementAt(i));
            if (group.id == groupId) {
                selectedIndex = i;
                if (selectedItem != null) {
                    selectedItem.deselect();
                }
                selectedItem = group;
                selectedItem.select();
                break;
            }
        }
        scrollOffset = computeScrollOffset();
    }

    /**
     * Does no range check; handleAction only steps within 0 to size - 1, and select passes the
     * ends. The old group is deselected before the new one is selected.
     */
    private void selectIndex(int index)
    {
        this.selectedIndex = index;
        if (selectedItem != null) {
            selectedItem.deselect();
        }
        if (items != null && items.size() > 0) {
            selectedItem = (ContactGroup) items.elementAt(index);
            selectedItem.select();
        }
        scrollOffset = computeScrollOffset();
    }

    /**
     * The track column sits at the right edge, one up-arrow wide, starting below the up arrow and
     * ending above the down arrow. For example, y 40, height 200 and 12 px arrows give trackY 52
     * and trackHeight 176.
     */
    public final void setPosition(int xpos, int ypos)
    {
        super.setPosition(xpos, ypos);
        trackX = x + width - upArrowImage.getWidth();
        trackY = y + upArrowImage.getHeight();
        trackHeight = height - (upArrowImage.getHeight() + downArrowImage.getHeight());
    }

    public final void flashItem(int userId)
    {
        StatusItem item = (StatusItem) itemsById.get(new Integer(userId));

        if (item != null) {
            item.setFlashing(true);
        }
    }

    /**
     * Forwards release to every group so each can free its own resources.
     */
    protected final void release()
    {
        Enumeration it = items.elements();
        while (it.hasMoreElements()) {
            ((ContactGroup) it.nextElement()).release();
        }
    }
}
