/*
 * Draws one collapsible group: a header row with an open or closed icon and the group text and,
 * when open, its TreeLeaf rows indented 10 pixels below. Focus sits on the header (selectedIndex
 * -1) or on one leaf. Actions reach the focused leaf first and then open, close or move focus; at
 * the group's edges they return false, so TreeView can move on. While the header is focused and
 * its text is too wide for the space beside the icon, a RepeatTimer shared by all groups scrolls
 * the text left.
 */
package galmeVia.tree;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import galmeVia.MainCanvas;
import galmeVia.ScrollPage;
import galmeVia.UiElement;
import galmeVia.listeners.PositionListener;
import galmeVia.services.RepeatTimer;

public final class TreeGroup extends UiElement implements PositionListener
{
    private int iconRight;
    public TreeLeaf selectedLeaf;
    private int selectedIndex=-1;
    private int openState = 0;  // 1 when expanded
    private int scrollSpeed = 2;
    private int textWidth;
    private int textX;
    private int scrollDelay = 70;
    /**
     * Created by the first group and shared by every later one.
     */
    private static RepeatTimer scheduler;
    private boolean firstPaint = true;
    private Image icon = null;
    private boolean highlighted = false;
    private String text = "";
    private Vector children = new Vector();

    public TreeGroup(final String text, final int id, final ScrollPage parent)
    {
        super(id, parent);

        this.text = text;
        textWidth = font.stringWidth(text);
        
        icon=MainCanvas.imageCache.load("local:/data/groupClosed.PNG", null);

        if(scheduler==null)
            scheduler=new RepeatTimer();

        // Header height is lineHeight plus 4, raised to icon height plus 6 when that is larger:
        // with lineHeight 16, an 18-pixel icon gives 24.
        lineHeight+=4;
        if (icon.getHeight() + 6 > lineHeight)
            lineHeight = icon.getHeight() + 6;
    }

    public final void addChild(final TreeLeaf child)
    {
        children.addElement(child);
    }

    /**
     * Middle of the focused row measured from the group's top, which TreeView centres on. Closed
     * gives half the header. Open gives the header plus the earlier leaves plus half the focused
     * one, e.g. 24+20+20+10=74 for the third of three 20-pixel leaves; open with the header
     * focused gives the full header.
     */
    public final int getFocusedRowMiddle()
    {
        int h=lineHeight;

        if (isOpen())
        {
            for (int i=0;i<selectedIndex;i++)
            {
                h += ((TreeLeaf)children.elementAt(i)).getHeight();
            }
            if (selectedIndex != -1)
                h += selectedLeaf.getHeight()/2;
        }
        else
            h/=2;
        return h;
    }

    private void toggleOpen()
    {
        openState=1-openState;
    }

    /**
     * Returns -1 for a point in the header (anywhere in a closed group), the leaf index for a point
     * on a leaf, and -2 for a point below the last leaf.
     */
    private int childIndexAt(int pointY)
    {
        int cy = y + lineHeight;
        if (cy > pointY || !isOpen())
        {
            return -1;
        }
        for (int idx = 0; idx < children.size() ; idx ++)
        {
            cy+=((TreeLeaf)children.elementAt(idx)).getHeight();
            if (cy > pointY)
                return idx;
        }
        return -2;
    }

    public final int getSelectedIndex()
    {
        return selectedIndex;
    }

    public final int getHeight()
    {
        updateHeight();
        return height;
    }

    public final int getChildCount()
    {
        return children.size();
    }

    public final String getText()
    {
        return text;
    }
    
    private boolean isOpen()
    {
        if(openState==1)
            return true;
        else
            return false;
    }

    protected final boolean handleAction(final int actionID)
    {
        // A leaf consumes only 500, so 500 toggles the group only while the header is focused.
        if (selectedIndex != -1)
        {
            if (selectedLeaf.handleAction(actionID))
            {
                return true;
            }
        }
        
        // 300: collapse, 400: expand, 500: toggle, 200: next child, 100: previous child
        if(actionID == 300 && isOpen())
        {
            // setOpen(0) also moves focus from a leaf back to the header.
            setOpen(0);
            MainCanvas.instance.currentPage.repaintSelf();
            
            return true;
        }
        else if(actionID == 400 && !isOpen())
        {
            setOpen(1);
            MainCanvas.instance.currentPage.repaintSelf();
            
            return true;
        }
        else if(actionID == 500)
        {
            toggleOpen();
            MainCanvas.instance.currentPage.repaintSelf();
            
            return true;
        }
        else if(isOpen())
        {
            // 200 on the last leaf and 100 on the header return false so TreeView moves to another
            // group; 100 on the first leaf refocuses the header.
            if(actionID == 200)
            {
                if (selectedIndex != getChildCount()-1)
                {
                    setSelectedIndex(selectedIndex + 1);
                    return true;
                }
            }
            else if(actionID == 100)
            {
                if (selectedIndex!=-1)
                {
                    setSelectedIndex(selectedIndex - 1);
                    return true;
                }
            }
        }

        return false;
    }

    protected final void layout()
    {
    }

    public final void deselect()
    {
        super.deselect();
        if(selectedLeaf!=null)
            selectedLeaf.deselect();
        
        // Puts the marquee text back beside the icon and stops the shared timer.
        textX=iconRight;
        scheduler.cancel();
    }

    public final void onTimer(int timerId)
    {
        // Each tick shifts the text left by scrollSpeed and repaints the tabs page. Once the text
        // has fully passed the icon edge, it restarts from the right: with iconRight 20, width
        // 120, icon 16 and textWidth 100, when textX falls below -80 it jumps to 20+120-16-14=110.
        textX -= scrollSpeed;
        MainCanvas.instance.tabsPage.repaintSelf();
        if(iconRight-textX > textWidth)
        {
            textX=iconRight+width-icon.getWidth()-10-4;
        }
    }

    public final void paintAt(final Graphics graphics, final int offsetX, final int offsetY)
    {
        paintArea(graphics, x+offsetX, y+offsetY+2, width, lineHeight);
        Image img;

        String path = "local:/data/groupClosed.PNG";
        if (isOpen())
            path = "local:/data/groupOpened.PNG";
        
        img=MainCanvas.imageCache.load(path, null);

        // A selected header uses textColor and clears highlighted; an unselected one uses
        // textColor only while highlighted is true, else dividerColor.
        if (selected)
        {
            graphics.setColor(textColor);   
            highlighted = false;
        }
        else
        {
            graphics.setColor(highlighted ? textColor : dividerColor);
        }
        textWidth = font.stringWidth(text);
        graphics.drawImage(img, x + offsetX + 4, y + offsetY +(lineHeight-img.getHeight())/2, Graphics.LEFT|Graphics.TOP);
        iconRight = img.getWidth() + x + offsetX + 4;
        // textX depends on iconRight, known only once the icon is drawn, so the marquee start is
        // set on the first paint.
        if (firstPaint)
        {
            textX=iconRight;
            firstPaint = false;
        }
        int clipX=graphics.getClipX();
        int clipY=graphics.getClipY();
        int clipWidth=graphics.getClipWidth();
        int clipHeight=graphics.getClipHeight();
        // Clipping to the right of the icon keeps scrolled text off it; the previous clip is
        // restored right after.
        graphics.setClip(iconRight, clipY, width-iconRight, clipHeight);
        graphics.drawString(text, textX+4, y + offsetY +(lineHeight-font.getHeight())/2+1, Graphics.TOP|Graphics.LEFT);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        
        if(isOpen())
        {
            // Leaves are placed relative to the parent page, 4 pixels below the header. setBounds
            // runs on every paint, and a leaf is painted only if its band overlaps 0 up to the
            // contact list's height plus two rows.
            int destY=y-parent.y+lineHeight+4;
            for (int idx=0; idx < children.size() ; idx++)
            {
                TreeLeaf child = (TreeLeaf)children.elementAt(idx);
                int h = child.getHeight();
                child.setBounds(x-parent.x+10, destY, width - 10);
                if ((destY + h > 0) && (destY < MainCanvas.instance.tabsPage.contactList.height + 2*h))
                {
                    child.paintAt(graphics, offsetX, offsetY);
                }
                destY += h;
            }
        }
    }

    protected final boolean handlePress(int xPress, int yPress)
    {
        // A tap on the header focuses it and toggles the group; a tap on another leaf focuses that
        // leaf; a tap on the focused leaf sends it 500, which fires its click listener. Every
        // branch returns false.
        if(xPress >= x && xPress <= x+width)
        {
            int index = childIndexAt(yPress);
            if (index == -1)
            {
                setSelectedIndex(-1);
                toggleOpen();
            }
            else if (index == -2)
            {
                // A tap below the last leaf changes nothing.
            }
            else if ((selectedLeaf != null && selectedIndex != index) || selectedLeaf==null)
            {
                setSelectedIndex(index);
            }
            else
            {
                selectedLeaf.handleAction(500);
            }

            return false;
        }

        return false;
    }

    public final void select()
    {
        super.select();
        
        // Re-running setSelectedIndex re-selects the focused leaf and takes the selection off the
        // header.
        if(selectedLeaf!=null)
            setSelectedIndex(selectedIndex);

        textX=iconRight;
        // Width is 0 before the first layout, so the scroll test is skipped until then. A
        // focused leaf keeps the header still.
        if (width != 0 && selectedIndex == -1 && textWidth > width-10-icon.getWidth())
            scheduler.start(300,scrollDelay, this);
    }

    /**
     * Indexes above -1 must be below getChildCount, or Vector.elementAt throws. Moving to -1 from
     * a leaf focuses the header and may start the marquee; selectedLeaf keeps its old reference.
     */
    public final void setSelectedIndex(int index)
    {
        selectedIndex=index;

        if (selectedLeaf != null)
        {
            selectedLeaf.deselect();
        }

        if (children!=null && children.size()>0 && index > -1)
        {
            selectedLeaf = ((TreeLeaf)children.elementAt(index));
            selectedLeaf.select();

            super.deselect();
            
            textX=iconRight;
            scheduler.cancel();
        }

        if(index == -1 && selectedLeaf!=null)
        {
            selectedLeaf.deselect();
            
            super.select();
            textX = iconRight;

            if (textWidth > width-10-icon.getWidth())
                scheduler.start(300, scrollDelay, this);
        }
    }

    /**
     * Closed is the header plus 2; open adds every leaf, e.g. 24+2+3×20=86. getHeight recomputes
     * this on each call.
     */
    private void updateHeight()
    {
        if(isOpen())
        {
            int h=lineHeight+2;
            for(int i=0;i<children.size();i++)
            {
                h+=((TreeLeaf)children.elementAt(i)).getHeight();
            }
            height=h;
        }
        else
            height=lineHeight+2;
    }

    public final void setOpen(final int value)
    {
        // Java's remainder keeps the sign, so 2 becomes 0 and 3 becomes 1. Closing while a leaf is
        // focused returns focus to the header and re-runs select, which may start the marquee.
        openState=value%2;
        if(openState==0 && selectedIndex!=-1)
        {
            selectedLeaf.deselect();
            selectedIndex=-1;
            select();
        }
    }

    protected final void release()
    {
        // Stops the shared group timer, and releasing each leaf stops the leaves' timer.
        scheduler.cancel();
        for(int i=0;i<children.size();i++)
        {
            ((TreeLeaf)children.elementAt(i)).release();
        }
    }
}
