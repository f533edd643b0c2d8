/*
 * Shows a vertical list of TreeGroups with a scrollbar, keeps one group focused and scrolls so its
 * focused row is centred. Content is added through addGroup and addLeaf. Key actions go to the
 * focused group first and move between groups only when it declines them. Taps go to the
 * scrollbar's arrows and thumb or to the group under the finger. Adding items, moving focus and
 * handled actions recompute scrollOffset and contentHeight through computeScrollOffset, which
 * paintAt and the scrollbar hit tests then read.
 */
package galmeVia.tree;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import galmeVia.MainCanvas;
import galmeVia.ScrollPage;
import galmeVia.UiElement;
import galmeVia.listeners.ClickListener;

public final class TreeView extends UiElement
{
    /**
     * setListener reaches only this most recent leaf among those already added; leaves added later
     * take the listener in addLeaf.
     */
    private TreeLeaf lastLeaf = null;
    protected Vector groups=new Vector();
    private ClickListener listener = null;
    protected int scrollOffset;
    protected int contentHeight;
    public TreeGroup selectedGroup;
    /**
     * Position in groups of the focused group; it stays 0 until a group is picked, so
     * getSelectedIndex tests selectedGroup.
     */
    protected int selectedIndex = 0;
    protected boolean dragging;
    protected int scrollbarX=0;
    protected int trackTop=0;
    protected int scrollTrackHeight=0;

    public TreeView(final int id, final ScrollPage parent, int x, int y, int width, int height)
    {
        super(id, parent);
        // Arrow images and the size must exist before setPosition, which reads both to place the
        // scrollbar.
        loadArrowImages();
        setBounds(x, y, width, height);
        setPosition(x, y);
    }

    public final void addGroup(final String groupName, final int id)
    {
        // Groups take the view's parent page as parent, so their coordinates are relative to that
        // page.
        TreeGroup group = new TreeGroup(groupName, id, parent);
        groups.addElement(group);
        // If the view already has focus but no group yet, the first group added takes focus.
        if (selected && selectedIndex == 0 && selectedGroup == null)
        {
            selectedGroup = (TreeGroup)groups.elementAt(0);
            selectedGroup.select();
        }
        scrollOffset = computeScrollOffset();
    }

    public final TreeLeaf addLeaf(final int groupIndex, final int id, final ScrollPage parent, final String text)
    {
        // groupIndex must name an existing group, or elementAt throws.
        TreeGroup group = (TreeGroup) groups.elementAt(groupIndex);
        TreeLeaf leaf = new TreeLeaf(id, parent, text);
        group.addChild(leaf);
        lastLeaf = leaf; // remembered so setListener can reach it
        if (listener != null)
        {
            leaf.setListener(listener);
        }
        
        scrollOffset = computeScrollOffset();
        return leaf;
    }

    private boolean hitDownArrow(int tx, int ty)
    {
        return isInside(tx, ty, scrollbarX, trackTop+scrollTrackHeight, downArrowImage.getWidth()+4, downArrowImage.getHeight());
    }
    private boolean hitThumb(int tx, int ty)
    {
        // The thumb position and length scale by track/content, e.g. track 100, content 400, view
        // 200, offset 100 puts the thumb at top+25 with length 50. Reached only while the
        // scrollbar shows, which keeps contentHeight above zero.
        return isInside(tx, ty, scrollbarX, trackTop+scrollTrackHeight*scrollOffset/contentHeight, downArrowImage.getWidth()+4, scrollTrackHeight*height/contentHeight);
    }
    private boolean hitUpArrow(int tx, int ty)
    {
        return isInside(tx, ty, scrollbarX, trackTop-upArrowImage.getHeight(), upArrowImage.getWidth()+4, upArrowImage.getHeight());
    }
    /**
     * Returns the group's id, not its index. It returns -1 left of the view, in the scrollbar
     * column or below the last group. With y 50, offset 30 and 40-pixel groups, the first ends at
     * 60, so a tap at 70 hits the second.
     */
    private int groupAt(int tx, int ty)
    {
        if (tx < x || tx > scrollbarX)
        {
            return -1;
        }
        int cy = y - scrollOffset;
        for (int idx = 0; idx < groups.size(); idx++)
        {
            TreeGroup group = (TreeGroup)groups.elementAt(idx);
            if ((cy = cy + group.getHeight()) > ty)
                return group.id;
        }
        return -1;
    }
    public final int getSelectedIndex()
    {
        if(selectedGroup == null)
        {
            return -1;
        }
        return selectedIndex;
    }

    private boolean handleScrollHit(int xPress, int yPress)
    {
        if (xPress < scrollbarX)
        {
            return false;
        }
        // The arrows move focus through handleAction rather than scrolling by pixels; only the
        // thumb starts a drag.
        if (hitUpArrow(xPress, yPress))
        {
            handleAction(100);
        }
        else if (hitDownArrow(xPress, yPress))
        {
            handleAction(200);
        }
        else if (contentHeight > height && hitThumb(xPress, yPress))
        {
            System.out.println("scroll basıldı");
            dragging = true;
        }
        else
        {
            return false;
        }
        return true;
    }

    public final boolean handleAction(final int actionID)
    {
        // 100: previous group, 200: next group
        if(selectedGroup != null && !selectedGroup.handleAction(actionID))
        {
            // At the first or last group the move passes to UiElement.handleAction, so focus can
            // leave the view.
            if (selectedIndex==0 && actionID == 100 ||
                    selectedIndex==groups.size()-1 && actionID == 200)
            {
                scrollOffset = computeScrollOffset();
                return super.handleAction(actionID);
            }
            if(actionID == 100)
            {
                selectGroup(selectedIndex-1);
                MainCanvas.instance.currentPage.repaintSelf();
                
                return true;
            }
            else if(actionID == 200)
            {
                selectGroup(selectedIndex+1);
                MainCanvas.instance.currentPage.repaintSelf();
                
                return true;
            }
            scrollOffset = computeScrollOffset();
            return super.handleAction(actionID);
        }
        else
        {
            scrollOffset = computeScrollOffset();
            if(selectedGroup==null)
                return false;
            else
                return true;
        }
    }

    protected final void layout()
    {
    }

    public final void deselect()
    {
        super.deselect();
        if(selectedGroup!=null)
            selectedGroup.deselect();
    }

    public final void paintAt(final Graphics graphics, final int offsetX, final int offsetY)
    {
        graphics.setClip(x,y,width,height);

        int cy=0;
        int size = groups.size();
        for (int idx = 0; idx < size ; idx++)
        {
            TreeGroup group = (TreeGroup)groups.elementAt(idx);
            int insetIfScrolling;
            if (contentHeight > height)
            {
                insetIfScrolling=10;
            }else{
                insetIfScrolling=0;
            }
            // Groups stack from the top minus scrollOffset, relative to the parent page, and are
            // narrowed by 10 while the scrollbar shows.
            group.setBounds(x-parent.x, y-parent.y+cy-scrollOffset , width-2 - insetIfScrolling, height);
            group.paintAt(graphics, offsetX, offsetY);
            cy+=group.getHeight();
        }
        if (contentHeight > height)
        {
            paintScrollbar(graphics, offsetX, offsetY, scrollOffset);
        }
        // Resets the clip to the whole screen, not to the clip in force before.
        graphics.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
    }
    private void paintScrollbar(Graphics g, final int offsetX, final int offsetY, int scrollOffset)
    {
        if (groups==null || contentHeight<=height)
            return;
        // Thumb top and length use the same proportions as hitThumb, so the drawn thumb matches
        // the hit area.
        paintScrollBar(g, dragging, scrollbarX + offsetX, trackTop + offsetY, scrollTrackHeight, trackTop + offsetY + scrollTrackHeight * scrollOffset / contentHeight, scrollTrackHeight * height / contentHeight);
    }

    protected final boolean handleDragMove(int tx, int ty)
    {
        // Finger movement on the track is scaled to content pixels: with track 100 and content
        // 400, a 10-pixel upward drag becomes 40 and lowers scrollOffset by 40. The result is
        // clamped to 0..contentHeight-height, and pressY advances only when no clamp applies.
        // Repaints and returns true even when no drag is active.
        int dify = (pressY - ty)*contentHeight/scrollTrackHeight;
        System.out.println("dify : " + dify);
        if (dragging)
        {
            if (scrollOffset - dify < 0)
            {
                scrollOffset = 0;
            }
            else if (scrollOffset - dify > contentHeight - height)
            {
                scrollOffset = contentHeight - height;
            }
            else
            {
                scrollOffset -= dify;
                pressY = ty;
            }
        }
        MainCanvas.instance.repaint();
        return true;
    }

    protected final boolean handlePress(int xPress, int yPress)
    {
        // A new press clears any earlier drag before the hit tests.
        dragging = false;
        if (!super.handlePress(xPress, yPress))
            return false;

        if (handleScrollHit(xPress, yPress))
        {
            return true;
        }
        final int groupId = groupAt(xPress, yPress);
        System.out.println("group id " + groupId);
        if (groupId == -1)
        {
            return false;
        }
        // A tap on another group focuses it first, so that group handles the press as the focused
        // one.
        if (groupId != selectedGroup.id)
        {
            selectGroupById(groupId);
        }
        boolean handled = selectedGroup.handlePress(xPress, yPress);
        scrollOffset = computeScrollOffset();
        return handled;
    }

    protected final boolean handleRelease(int xPress, int yPress)
    {
        dragging = false;
        repaintSelf();
        return super.handleRelease(xPress, yPress);
    }

    /**
     * Also recomputes contentHeight. Centres the focused row: the heights of earlier groups plus
     * the selected group's getFocusedRowMiddle, minus half the view, clamped. E.g. 3×30+14-40=64. The
     * lower clamp runs last, so content shorter than the view gives 0.
     */
    private int computeScrollOffset()
    {
        int offset;
        int top = 0;
        contentHeight = 0;
        for (int idx = 0; idx < groups.size(); idx++)
        {
            TreeGroup tg = (TreeGroup) groups.elementAt(idx);
            contentHeight += tg.getHeight();
            if (idx < selectedIndex)
                top += tg.getHeight();
        }
        if (selectedGroup != null)
            top += selectedGroup.getFocusedRowMiddle();
        offset = top - height/2;
        if (offset > contentHeight - height)
            offset = contentHeight - height;
        if (offset < 0)
            offset = 0;
        return offset;
    }

    public final void clearGroups()
    {
        // Only empties the list; selectedGroup, selectedIndex and contentHeight keep their values
        // until the next selectGroup or recompute.
        groups.removeAllElements();
    }

    public final void select()
    {
        super.select();

        // The group picked depends on how focus arrived: after 100 the last group, after 200 the
        // first, otherwise the previously focused group, or the first when there is none.
        if(MainCanvas.lastAction == 100)
        {
            selectGroup(groups.size()-1);
        }
        else if (MainCanvas.lastAction != 200  && selectedGroup != null)
        {
            selectedGroup.select();
        }
        else
        {
            selectGroup(0);
        }
    }

    private void selectGroupById(int groupId)
    {
        // An id with no match leaves focus unchanged but still recomputes the scroll.
        for (int idx = 0; idx < groups.size() ; idx ++)
        {
            TreeGroup tg = (TreeGroup)groups.elementAt(idx);
            if (tg.id == groupId)
            {
                selectedIndex = idx;
                if (selectedGroup != null)
                    selectedGroup.deselect();
                selectedGroup = tg;
                selectedGroup.select();
                break;
            }
        }
        scrollOffset = computeScrollOffset();
    }

    public final void selectGroup(final int groupIndex)
    {
        System.out.println(groupIndex);
        // An index past the end keeps the old selectedIndex, or takes the last group when the old
        // one is past the end too (groups cleared and fewer added). Callers pass only non-negative
        // indexes.
        if(groupIndex<groups.size())
           this.selectedIndex=groupIndex;
        else if(selectedIndex>=groups.size() && groups.size()>0)
           this.selectedIndex=groups.size()-1;

        if(selectedGroup!=null)
        {
            selectedGroup.deselect();
        }

        // With no groups, the old group is deselected but stays in selectedGroup.
        if(groups!=null && groups.size()>0)
        {
            selectedGroup=(TreeGroup)groups.elementAt(selectedIndex);
            selectedGroup.select();
        }
        scrollOffset = computeScrollOffset();
    }

    public final void setListener(final ClickListener listener)
    {
        this.listener=listener;
        if (lastLeaf != null)
            lastLeaf.setListener(listener);
    }

    public final void setPosition(int px, int py)
    {
        super.setPosition(px, py);
        // The scrollbar column is the up arrow's width at the right edge, and the track lies
        // between the arrows: height 200 with 12-pixel arrows gives 176.
        scrollbarX = x + width - upArrowImage.getWidth();
        trackTop = y + upArrowImage.getHeight();
        scrollTrackHeight=height-(upArrowImage.getHeight()+downArrowImage.getHeight());
    }

    protected final void release()
    {
        System.out.println("tree unload");
        // Releasing each group stops the shared group and leaf timers.
        for(int i=0;i<groups.size();i++)
        {
            ((TreeGroup)groups.elementAt(i)).release();
        }
    }
}
