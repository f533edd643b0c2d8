/*
 * Shows one line of text and, when it is wider than the label, scrolls it left on a RepeatTimer.
 * paintAt draws two copies one label-width apart and records the text's start x. onTimer shifts
 * the copies and wraps them, so the loop looks continuous. setText and layout restart the timer,
 * and setText does so only while the owning page is on screen.
 */
package galmeVia;

import javax.microedition.lcdui.Graphics;

import galmeVia.listeners.PositionListener;
import galmeVia.services.RepeatTimer;

/**
 * A single-line marquee. RepeatTimer ticks arrive through onTimer.
 */
public final class ScrollingLabel extends UiElement implements PositionListener
{

    private String text = "";
    private int textWidth;
    /**
     * Set by paintAt; before the first paint it is 0, so scrolling starts from there.
     */
    private int textStartX;
    private int scrollX;
    private int scrollStep;
    private RepeatTimer scrollTimer;
    private int scrollDelay;

    public ScrollingLabel(int id, ScrollPage parent, int x, int y, int width)
    {
        super(id, parent);
        scrollStep = 3;
        scrollDelay = 100;
        super.setBounds(x, y, width, lineHeight + 4);
        if (scrollTimer == null) {
            scrollTimer = new RepeatTimer();
        }
    }

    protected final void layout()
    {
        scrollX = textStartX;
        if (textWidth > width - 10) {
            scrollX = textStartX;
            scrollTimer.start(scrollDelay, scrollDelay, this);
        }
    }

    /**
     * Shifts left 3 px per tick and wraps once the first copy has fully passed. For example, with
     * textStartX 10, width 100 and textWidth 150, the wrap at scrollX -142 resets it to 99. That
     * puts the first copy at 103, exactly where the second copy was drawn.
     */
    public final void onTimer(int timerId)
    {
        scrollX -= scrollStep;
        MainCanvas.instance.tabsPage.repaintSelf();
        //text two times, avoid limbo
        if ((textStartX - scrollX) > textWidth) {
            scrollX = textStartX + width - 11;
        }
    }

    protected final void paintAt(Graphics g, int xAdd, int yAdd)
    {
        super.paintAt(g, xAdd, yAdd);
        int itemX = xAdd + x + 2;
        int itemY = yAdd + y + 2;
        g.setColor(textColor);
        g.setClip(itemX + 1, (yAdd + y + 1), width - 4, height - 1);
        g.drawString(text, scrollX + 4, itemY + (height - lineHeight) / 2, Graphics.LEFT | Graphics.TOP);
        //paint 2nd instance
        g.drawString(text, scrollX + 2 + textWidth + width - 7, itemY + (height - lineHeight) / 2, Graphics.LEFT | Graphics.TOP);

        textStartX = itemX;
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
    }

    /**
     * Any running scroll stops first, so the new text starts at its left position; the threshold
     * here is width - 6, while layout uses width - 10.
     */
    public final void setText(String str)
    {
        scrollTimer.cancel();
        text = str;
        textWidth = font.stringWidth(str);
        scrollX = textStartX;
        if (parent == MainCanvas.instance.currentPage) {
            //text kayacak mi?
            if (textWidth > width - 6) {
                scrollX = textStartX;
                scrollTimer.start(scrollDelay, scrollDelay, this);
            }
        }
    }

    protected final void release()
    {
        scrollTimer.cancel();
    }
}
