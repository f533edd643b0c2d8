/*
 * Draws one indented row of a TreeGroup: an optional icon followed by text. While the row is
 * focused and the text is too wide, the text scrolls left as a marquee on a RepeatTimer shared by
 * all leaves. TreeGroup sets its bounds and paints it on each frame. TreeGroup also forwards
 * action 500 to it, which notifies the ClickListener.
 */
package galmeVia.tree;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import galmeVia.MainCanvas;
import galmeVia.ScrollPage;
import galmeVia.UiElement;
import galmeVia.listeners.ClickListener;
import galmeVia.listeners.PositionListener;
import galmeVia.services.RepeatTimer;

/**
 * Kelime kaydırmayı yapıyor
 */
public final class TreeLeaf extends UiElement implements PositionListener
{
    private int textWidth;
    private int textX;
    private int scrollX;
    private int scrollSpeed = 2;
    private int scrollDelay = 70;
    private String text = "";
    private boolean firstPaint = true;
    private Image icon = null;
    private int iconWidth;
    private ClickListener listener = null;
    private static RepeatTimer scheduler;

    public TreeLeaf(final int id, final ScrollPage parent, final String text)
    {
        super(id, parent);

        this.text = text;
        textWidth = font.stringWidth(text);

        if(scheduler==null)
            scheduler=new RepeatTimer();
    }

    public final int getHeight()
    {
        updateHeight();
        return height;
    }

    public final String getText()
    {
        return text;
    }

    protected final boolean handleAction(final int action)
    {
        // 500: select
        if(action == 500)
        {
            notifyListener();
            parent.repaintSelf();
            return true;
        }

        return false;
    }

    protected final void layout()
    {
    }

    public final void deselect()
    {
        super.deselect();

        scrollX=textX;
        scheduler.cancel();
    }

    public final void onTimer(int timerId)
    {
        // Same marquee rule as the group header: once the text has moved its full width past
        // textX, it restarts at textX plus width minus iconWidth minus 24, e.g. 20+120-0-24=116.
        scrollX -= scrollSpeed;
        MainCanvas.instance.tabsPage.repaintSelf();
        if(textX-scrollX > textWidth)
        {
            scrollX=textX+width-iconWidth-20-4;
        }
    }

    public final void paintAt(final Graphics graphics, final int offsetX, final int offsetY)
    {
        paintArea(graphics, x+offsetX, y+offsetY+2, width, lineHeight);

        graphics.setColor(0);

        // iconWidth is set only when an icon is present and stays 0 otherwise, so the text then
        // starts 4 pixels in.
        if(icon!=null)
        {
            iconWidth=icon.getWidth();
            graphics.drawImage(icon, x+offsetX+4, y+offsetY+4, Graphics.TOP|Graphics.LEFT);
        }

        // Recomputed on every paint from the position TreeGroup set; select reads the value left
        // by the latest paint.
        textX = iconWidth + x+offsetX+4;
        if (firstPaint)
        {
            scrollX=textX;
            firstPaint=false;
        }
        
        int clipX=graphics.getClipX();
        int clipY=graphics.getClipY();
        int clipWidth=graphics.getClipWidth();
        int clipHeight=graphics.getClipHeight();
        graphics.setClip(textX+2, clipY, width-textX+4, clipHeight);
        graphics.drawString(text, scrollX+4, y+offsetY+(height-font.getHeight())/2,Graphics.TOP|Graphics.LEFT);

        // second copy trails the first so the text wraps around while scrolling
        if (textWidth > width-10-iconWidth)
            graphics.drawString(text, scrollX+2+textWidth-textX+width-7, y+offsetY+(height-font.getHeight())/2,Graphics.TOP|Graphics.LEFT);

        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    private void notifyListener()
    {
        if(listener!=null)
            listener.onClick();
    }

    public final void select()
    {
        super.select();

        scrollX = textX;
        if (textWidth > width-10-iconWidth)
            scheduler.start(300,scrollDelay,this);
    }

    /**
     * lineHeight only grows: it rises to icon height plus 6 when that is larger and is never
     * lowered; height is 2 more.
     */
    private void updateHeight()
    {
        if (icon != null && icon.getHeight() + 6 > lineHeight)
            lineHeight = icon.getHeight() + 6;
        height = lineHeight+2;
    }

    public final void setIcon(final Image icon)
    {
        this.icon = icon;
        updateHeight();
    }

    public final void setListener(final ClickListener listener)
    {
        this.listener=listener;
    }
    
    public final void setBounds(final int x, final int y, final int width)
    {
        // TreeGroup calls this on every paint, so height follows the current icon.
        super.setPosition(x, y);
        this.width=width;
        updateHeight();
    }

    protected final void release()
    {
        // Deselecting stops the shared leaf timer.
        deselect();
    }
}
