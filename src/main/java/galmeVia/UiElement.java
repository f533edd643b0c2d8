/*
 * Base for widgets placed on a ScrollPage. Positions are stored with the parent's origin added,
 * and hit tests also add the parent's scroll. Key navigation moves focus to one of four neighbour
 * ids through parent.focusChildById. Font, colours, arrow images and frame image sets are static
 * and shared by all elements. The frame images load on the first construction, the arrows through
 * loadArrowImages. Subclasses supply layout and release, and override paint, press, drag and
 * navigation handlers as needed.
 */
package galmeVia;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class UiElement
{

    /**
     * Ids of the elements that take focus when moving that way; -1 until setNeighbors is called.
     */
    protected int downNeighborId;
    protected int leftNeighborId;
    protected int rightNeighborId;
    protected int upNeighborId;
    public int id;
    public boolean selected;
    public ScrollPage parent;
    public int x;
    public int y;
    public int width;
    public int height;
    public int pressX;
    public int pressY;
    public int lineHeight;
    /**
     * Reassigned on every construction from galmeVia_2.fontSize, so all elements share the latest
     * font.
     */
    protected static Font font;
    public static int backgroundColor = 0xffffff;
    public static int selectedColor = 0xe7ffe9;
    public static int whiteColor = 0xffffff;
    public static int onlineColor = 0xbe00;
    public static int shadowColor = 0;
    public static int alertColor = 0xff0075;
    public static int warningColor = 0xf65800;
    protected static Image downArrowImage;
    protected static Image upArrowImage;
    /**
     * Frame images for selected and unselected elements, loaded once, on the first construction.
     */
    private static FrameImages layoutActiveImages;
    private static FrameImages layoutPassiveImages;
    public static int textColor;
    public static int borderColor;
    public static int scrollBarColor;
    public static int scrollThumbColor;
    public static int pressedColor;
    public static int accentColor;
    public static int disabledColor;
    public static int dividerColor;
    public static int highlightColor;
    public static int idleColor;
    public static int panelColor;
    public static int labelColor;
    public static Image statusIcon, onlineIcon, offlineIcon, busyIcon;
    public boolean expanded = false;
    protected boolean visible;


    public UiElement(int id, ScrollPage parent)
    {
        this.id = id;
        this.parent = parent;
        visible = true;
        rightNeighborId = -1;
        leftNeighborId = -1;
        downNeighborId = -1;
        upNeighborId = -1;
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, galmeVia_2.fontSize);
        // Font height plus 4 px of padding, used by subclasses to size text rows.
        lineHeight = font.getHeight() + 4;
        if (layoutActiveImages == null) {
            layoutActiveImages = new FrameImages();
            layoutActiveImages.loadImages("layoutRightDownActive.png",
                    "layoutCenterDownActive.png", "layoutLeftDownActive.png",
                    "layoutRightUpActive.png", "layoutCenterUpActive.png",
                    "layoutLeftUpActive.png", "layoutRightCenterActive.png",
                    "layoutLeftCenterActive.png");
        }
        if (layoutPassiveImages == null) {
            layoutPassiveImages = new FrameImages();
            layoutPassiveImages.loadImages("layoutRightDownPassive.png",
                    "layoutCenterDownPassive.png", "layoutLeftDownPassive.png",
                    "layoutRightUpPassive.png", "layoutCenterUpPassive.png",
                    "layoutLeftUpPassive.png", "layoutRightCenterPassive.png",
                    "layoutLeftCenterPassive.png");
        }
    }

    public boolean isFocusable()
    {
        return true;
    }

    /**
     * Pads the hex value with leading zeros to six digits. For example, 0xbe00 becomes "
     * <clr#0x00be00/> "; wider values are kept whole.
     */
    public static String toColorTag(int color)
    {
        String hexColor = Integer.toHexString(color);
        for (int i = hexColor.length(); i < 6; i++) {
            hexColor = "0" + hexColor;
        }
        return " <clr#0x" + hexColor + "/> ";
    }

    public int getHeight()
    {
        return height;
    }

    public final boolean isVisible()
    {
        return visible;
    }

    public int getWidth()
    {
        return width;
    }

    /**
     * Same strict bounds test as isInside, but against the element's on-screen position shifted by
     * the parent's scroll.
     */
    protected final boolean contains(int xp, int yp)
    {
        int x1 = x + parent.scrollX;
        int y1 = y + parent.scrollY;
        //contains kesisiyor mu kontrolu yapiyor gibi bi yanlis anlama olmasin.
        //isInside aynisi galiba
        if (xp > x1 && xp < x1 + width && yp > y1 && yp < y1 + height) {
            return true;
        }
        return false;
    }

    /**
     * Border pixels do not count as inside.
     */
    protected static boolean isInside(int xPress, int yPress, int left, int top, int width, int height)
    {
        if (xPress > left && xPress < left + width && yPress > top && yPress < top + height) {
            return true;
        }
        return false;
    }

    /**
     * Takes the four direction codes from MainCanvas.mapKey: 100 (up) uses upNeighborId, 200 down,
     * 300 left, 400 right. Any other code returns false so the caller can handle it.
     */
    protected boolean handleAction(int action)
    {
        int id = 0;
        switch (action) {
            case 100: {
                id = upNeighborId;
                break;
            }
            case 200: {
                id = downNeighborId;
                break;
            }
            case 300: {
                id = leftNeighborId;
                break;
            }
            case 400: {
                id = rightNeighborId;
                break;
            }
            default: {
                return false;
            }
        }
        return (parent.focusChildById(id));
    }

    protected abstract void layout();

    /**
     * Any loading exception is swallowed, leaving the previous images in place.
     */
    protected static void loadArrowImages()
    {
        try {
            downArrowImage = MainCanvas.loadImage("local:/data/altOk.PNG", null);
            upArrowImage = MainCanvas.loadImage("local:/data/ustOk.PNG", null);
        } catch (Exception ex) {
        }
    }

    abstract protected void release();

    public void deselect()
    {
        selected = false;
    }

    protected void paintAt(Graphics g, int left, int top)
    {
        paintArea(g, x + left, y + top, width, height);
    }

    /**
     * Selected elements get selectedColor and the active frame; others get backgroundColor and the
     * passive frame.
     */
    public final void paintArea(Graphics g, int x, int y, int xSize, int ySize)
    {
        if (selected == true) {
            g.setColor(selectedColor);
            g.fillRect(x, y, xSize, ySize);
            layoutActiveImages.drawFrame(g, x, y, xSize, ySize);
            return;
        } else {
            g.setColor(backgroundColor);
            g.fillRect(x, y, xSize, ySize);
            layoutPassiveImages.drawFrame(g, x, y, xSize, ySize);
        }
    }

    /**
     * Draws a 5 px track, a thumb and both arrows. The thumb is inset 2 px at each end and kept at
     * least 2 px tall, so 30 px becomes 26 px starting 2 px lower. Two outlines and two fills
     * offset by a pixel round its corners. The up arrow's bottom sits on the track top, and the
     * down arrow's top on the track bottom.
     */
    public static void paintScrollBar(Graphics g, //graphic
            boolean pressed, //thumb basili mi
            int xPos, //top right x
            int trackTop, //top y
            int trackHeight, //track height
            int thumbTop, //thumb y
            int thumbHeight) //thumb height
    {
        thumbTop += 2;
        thumbHeight -= 4;
        if (thumbHeight < 2) {
            thumbHeight = 2;
        }

        //------bar--genisligi 5---
        g.setColor(borderColor);
        g.fillRect(xPos + 1, trackTop, 5, trackHeight);
        //------thumb--genisligi 7---
        g.drawRect(xPos - 1, thumbTop, 8, thumbHeight);
        g.drawRect(xPos + 0, thumbTop - 1, 6, thumbHeight + 2);
        if (pressed) {
            g.setColor(highlightColor);
        } else {
            g.setColor(whiteColor);
        }
        g.fillRect(xPos + 0, thumbTop, 7, thumbHeight);
        g.fillRect(xPos + 1, thumbTop - 1, 5, thumbHeight + 2);

        //------up-down arrows--
        g.drawImage(upArrowImage, xPos - 1, trackTop, Graphics.LEFT | Graphics.BOTTOM);
        g.drawImage(downArrowImage, xPos - 1, trackTop + trackHeight, Graphics.LEFT | Graphics.TOP);
    }

    protected boolean handleDragMove(int x, int y)
    {
        return false;
    }

    protected boolean handlePress(int xPress, int yPress)
    {
        // The parent records every press, even one that misses this element.
        parent.setPressPoint(xPress, yPress);
        // Only a visible element containing the point stores the press point and takes focus.
        if (isVisible() && isInside(xPress, yPress, x + parent.scrollX, y + parent.scrollY, width, height)) {
            setPressPoint(xPress, yPress);
            parent.setFocusedChild(this);
            return true;
        }
        return false;
    }

    protected boolean handleRelease(int xPress, int yPress)
    {
        // Only a visible, selected element reports a release inside its bounds.
        if (isVisible() == false || selected == false) { /* to deactivate invisible parts */
            return false;
        }
        if (isInside(xPress, yPress, (x + parent.scrollX), (y + parent.scrollY), width, height)) {
            //press released inside self
            return true;
        }
        return false;
    }

    /**
     * Repaints just this element's area on screen; without a parent, the whole canvas repaints.
     */
    public final void repaintSelf()
    {
        if (parent != null) {
            parent.repaintRegion(x + parent.scrollX, y + parent.scrollY, width, height);
        } else {
            MainCanvas.instance.repaint();
        }
    }

    protected void select()
    {
        selected = true;

    }

    /**
     * Argument order is left, right, up, down.
     */
    public final void setNeighbors(int left, int right, int up, int down)
    {
        upNeighborId = up;
        downNeighborId = down;
        leftNeighborId = left;
        rightNeighborId = right;
    }

    protected final void setPressPoint(int x, int y)
    {
        pressX = x;
        pressY = y;
    }

    /**
     * Assigns rather than adds, so repeated calls do not drift. For example, a parent at (0, 30)
     * and (5, 10) give (5, 40).
     */
    public void setPosition(int xpos, int ypos)
    {
        x = xpos;
        y = ypos;
        //parentin baslama noktasi dahil ediliyor.
        if (parent != null) {
            x += parent.x;
            y += parent.y;
        }
    }

    public void setBounds(int xpos, int ypos, int width_, int height_)
    {
        // Position is set before the size, so an overriding setPosition still sees the old width
        // and height.
        setPosition(xpos, ypos);
        width = width_;
        height = height_;
    }
}
