/*
 * Holds a vertically scrolling page of child UiElements, clipped to its bounds above a shared
 * bottom bar of soft-key labels, with an arrow-and-track scroll bar at its right edge. Input
 * arrives as key actions, presses, drags and releases; the focused child gets each one first, then
 * the page handles soft keys, the scroll bar and the other children. scrollY is zero or negative
 * and is passed to every child as a paint offset. contentHeight, set by updateContentHeight or
 * scrollToChild, decides whether the bar is shown and how it maps to content. The bottom bar and
 * its height are static, so each page constructed replaces them for all pages.
 */
package galmeVia;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import galmeVia.list.PopupMenu;

public abstract class ScrollPage extends UiElement {
    public String leftLabel;
    public String rightLabel;
    public ScrollPage parentPage;
    public int bgColor;
    /**
     * Gets input first and is painted last; change it through setFocusedChild so the previous
     * child is deselected.
     */
    public UiElement focusedChild;
    public boolean hasTopBar;
    /**
     * Painted over headerImage; both are created together by setHeaderImages, and paintPage
     * touches this one only when headerImage is non-null.
     */
    public ImageBox headerOverlay;
    public ImageBox headerImage = null;
    /**
     * Set when a press lands on the scroll track and cleared on every release; while it is set,
     * drag moves scroll the page.
     */
    protected boolean dragging;
    public Vector children;
    private static final MainCanvas canvas = MainCanvas.instance;
    public PopupMenu optionsMenu;
    public int scrollX;
    /**
     * Paint offset for children, kept between zero and height minus contentHeight by
     * handleDragMove and scrollToChild.
     */
    public int scrollY;
    /**
     * Space between the up and down arrows; scrollBarY is the top of that track, just below the up
     * arrow.
     */
    protected int scrollTrackHeight;
    protected int scrollBarX;
    protected int scrollBarY;
    /**
     * Static and shared by all pages; equals the lineHeight of the most recently constructed page.
     */
    public static int bottomBarHeight;
    public static ImageBox bottomBar;
    public int initialHeight;
    /**
     * Bottom of the lowest child measured from the page top. It is zero until updateContentHeight
     * or scrollToChild runs, and scroll-bar code only divides by it once it exceeds height.
     */
    private int contentHeight = 0;

    public ScrollPage(int id, int x, int y, int width, int height, int backgroundColor) {
        super(id, null);
        this.headerOverlay = null;
        this.hasTopBar = true;
        this.scrollBarX = this.scrollBarY = this.scrollTrackHeight = 0;
        // bottomBarHeight must be set before setBounds, which takes that height off the given area
        // to leave room for the bar.
        ScrollPage.bottomBarHeight = this.lineHeight;
        // The arrow images must be loaded before setPosition below uses their sizes to place the
        // scroll bar.
        UiElement.loadArrowImages();
        super.setBounds(x, y, width, height - ScrollPage.bottomBarHeight);
        this.bgColor = backgroundColor;
        this.rightLabel = "";
        this.leftLabel = "";
        // Records the page height after the bottom bar's share was taken off.
        this.initialHeight = this.height;
        this.setPosition(this.x, this.y);
        // Each page construction replaces the shared bar, which is 10 pixels wider than the screen
        // and starts at x 0.
        ScrollPage.bottomBar = new ImageBox(1, null, 0, MainCanvas.screenHeight - ScrollPage.bottomBarHeight, MainCanvas.screenWidth + 10, ScrollPage.bottomBarHeight);
        ScrollPage.bottomBar.loadTileImages("local:/data/pageLayoutBottomTransparent.png", "local:/data/pageLayoutBottomTransparent.png", "local:/data/pageLayoutBottomTransparent.png");
        // loadTileImages resets the box height to the image height, so the bar is anchored to the
        // screen bottom again using that real height.
        ScrollPage.bottomBar.setBounds(0, MainCanvas.screenHeight - ScrollPage.bottomBar.getHeight(), MainCanvas.screenWidth + 10, ScrollPage.bottomBar.getHeight());
    }
    
    public final void addChild(UiElement uiElement) {
    	
    	// Null children are ignored, and the vector is created lazily, so children stays null on a
    	// page that has none.
    	if (uiElement == null) return;
    	
        if (this.children == null) {
            this.children = new Vector<UiElement>();
        }
        this.children.addElement(uiElement);
        // Re-parents the element to this page, whatever parent it was constructed with.
        uiElement.parent = this;
    }
    
    public final boolean focusChildById(final int id) {
        // -1 leaves focus alone and returns false; for any other id the lookup result, possibly
        // null, becomes the focused child and true is returned.
        if (id != -1) {
            this.setFocusedChild(this.findChildById(id));
            return true;
        }
        return false;
    }
    
    public final boolean hitDownButton(final int x, final int y) {
        // The hit areas are 4 pixels wider than the arrow images; the down button sits right under
        // the track, at scrollBarY plus scrollTrackHeight.
        return isInside(x, y, this.scrollBarX, this.scrollBarY + this.scrollTrackHeight, UiElement.downArrowImage.getWidth() + 4, UiElement.downArrowImage.getHeight());
    }
    
    public final boolean hitScrollTrack(final int x, final int y) {
        // The thumb starts at the track's share of the scrolled distance and is as long as the
        // track's share of the visible height. E.g. track 100, height 200, contentHeight 400 and
        // scrollY -100 give a thumb running from 25 to 75 pixels down the track.
        return isInside(x, y, this.scrollBarX, this.scrollBarY + this.scrollTrackHeight * (-1 * this.scrollY) / this.contentHeight, UiElement.downArrowImage.getWidth() + 4, this.scrollTrackHeight * this.height / this.contentHeight);
    }
    
    public final boolean hitUpButton(final int x, final int y) {
        // The up button lies above the track, so its box starts one arrow height above scrollBarY.
        return isInside(x, y, this.scrollBarX, this.scrollBarY - UiElement.upArrowImage.getHeight(), UiElement.upArrowImage.getWidth() + 4, UiElement.upArrowImage.getHeight());
    }
    
    /**
     * Returns the first child whose id matches, or null; children must be non-null here.
     */
    protected final UiElement findChildById(final int id) {
        final Enumeration<UiElement> elements = this.children.elements();
        while (elements.hasMoreElements()) {
            Object nextElement = null;
            try {
                nextElement = elements.nextElement();
            }
            catch (Exception ex) {}
            final UiElement uiElement = (UiElement)nextElement;
            if (uiElement.id == id) {
                return uiElement;
            }
        }
        return null;
    }
    
    protected final boolean handleScrollPress(final int x, final int y) {
        // With no children, or content that fits, there is no scroll bar, so the press falls
        // through to the children.
        if (this.children == null || this.contentHeight <= this.height) {
            return false;
        }
        // Only presses at or right of the bar's x are tested. The up button becomes action 100 and
        // the down button action 200, and handleAction offers both to the focused child first.
        if (x >= this.scrollBarX) {
            if (this.hitUpButton(x, y)) {
                this.handleAction(100);
            }
            else if (this.hitDownButton(x, y)) {
                this.handleAction(200);
            }
            else {
                if (!this.hitScrollTrack(x, y)) {
                    return false;
                }
                System.out.println("scroll basıldı");
                // Starts a track drag; handleDragMove scrolls while the flag is set, and
                // handleRelease clears it.
                this.dragging = true;
            }
            return true;
        }
        return false;
    }
    
    protected final boolean handleAction(final int action) {
        // The focused child can consume any action first; otherwise only 600, 700 and 500 are
        // handled here, going to the right, left and OK hooks.
        if (this.focusedChild != null && this.focusedChild.handleAction(action)) {
            return true;
        }
        switch(action) {
            case 600: {
                this.onRightAction();
                return true;
            }
            case 700: {
                this.onLeftAction();
                return true;
            }
            case 500: {
                this.onOkAction();
                return true;
            }
            default: {
                return false;
            }
        }
    }
        
    protected final boolean forwardCommand(final int action) {
        // These three codes are refused on this path, so they reach neither the focused child nor
        // the soft-key hooks through forwardCommand.
        if (action == 600 || action == 700 || action == 500) {
            return false;
        }
        return this.handleAction(action);
    }
    
    /**
     * Lays out every child, then calls select on the focused child again and repaints.
     */
    protected void layout() {
        if (this.children != null) {
            final Enumeration<UiElement> elements = this.children.elements();
            while (elements.hasMoreElements()) {
                elements.nextElement().layout();
            }
        }
        if (this.focusedChild != null) {
            this.focusedChild.select();
        }
        this.repaintSelf();
    }
    
    protected final void paintPage(final Graphics graphics) {
    	// Only the page that is current clears the whole screen with the border colour first.
    	if(MainCanvas.instance.currentPage.equals(this))
    	{
    		graphics.setColor(UiElement.borderColor);
    		graphics.fillRect(0,0,MainCanvas.screenWidth,MainCanvas.screenHeight);
    	}
    	
        // The caller's clip is saved here and restored at the end, because the page narrows it to
        // its own bounds and later widens it to the whole screen.
        final int clipX = graphics.getClipX();
        final int clipY = graphics.getClipY();
        final int clipWidth = graphics.getClipWidth();
        final int clipHeight = graphics.getClipHeight();
        graphics.setClip(this.x, this.y, this.width, this.height);
        graphics.setFont(UiElement.font);
        graphics.setColor(this.bgColor);
        graphics.fillRect(this.x, this.y, this.width, this.height);
        if (this.children != null) {
            final Enumeration<UiElement> elements = this.children.elements();
            while (elements.hasMoreElements()) {
            	final UiElement e = elements.nextElement();
                // Children are painted with the scroll offsets; the focused child is skipped here
                // and drawn after all the others.
                if (!e.equals(this.focusedChild)) {
                	e.paintAt(graphics, this.scrollX, this.scrollY);
                }
             }
        }
        // the focused child is painted last so it stays on top
        if (this.focusedChild != null) {
            this.focusedChild.paintAt(graphics, this.scrollX, this.scrollY);
        }
        this.paintScrollBar(graphics, this.scrollY);
        graphics.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        // Labels are hidden while a focused child reports it is not focusable, and shown when
        // nothing has focus.
        if (this.focusedChild != null) {
            if (this.focusedChild.isFocusable()) {
                this.paintLabels(graphics);
            }
        }
        else {
            this.paintLabels(graphics);
        }
        graphics.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        // A header image replaces the plain top bar; without one, a 3-pixel band is drawn only
        // when hasTopBar is set.
        if (this.headerImage != null) {
            this.headerImage.paintAt(graphics, 0, 0);
            this.headerOverlay.paintAt(graphics, 0, 0);
        }
        else if (this.hasTopBar) {
            graphics.setColor(UiElement.borderColor);
            graphics.fillRect(0, 0, this.width, 3);
            graphics.setColor(UiElement.panelColor);
            graphics.fillRect(1, 1, this.width - 2, 2);
        }
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }
    
    private void paintScrollBar(final Graphics graphics, final int scrollOffset) {
        if (this.children != null && this.contentHeight > this.height) {
            // Uses the same thumb formula as hitScrollTrack, so the drawn thumb and its hit area
            // match; the dragging flag is passed on to the drawing helper.
            paintScrollBar(graphics, this.dragging, this.scrollBarX, this.scrollBarY, this.scrollTrackHeight, this.scrollBarY + this.scrollTrackHeight * (-1 * scrollOffset) / this.contentHeight, this.scrollTrackHeight * this.height / this.contentHeight);
        }
    }
    
    /**
     * The frame lines run from below the header down to the bottom bar.
     */
    public final void paintBottomBar(final Graphics graphics, final String leftLabel, final String rightLabel) {
        // Without a header image the side frame lines start at the top of the screen.
        int headerHeight = 0;
        if (this.headerImage != null) {
            headerHeight = this.headerImage.getHeight();
        }
        graphics.setColor(UiElement.borderColor);
        graphics.drawLine(0, headerHeight, 0, MainCanvas.screenHeight - ScrollPage.bottomBarHeight);
        graphics.drawLine(MainCanvas.screenWidth - 1, headerHeight, MainCanvas.screenWidth - 1, MainCanvas.screenHeight - ScrollPage.bottomBarHeight);
        graphics.setColor(UiElement.panelColor);
        graphics.drawLine(1, headerHeight, 1, MainCanvas.screenHeight - ScrollPage.bottomBarHeight);
        graphics.drawLine(2, headerHeight, 2, MainCanvas.screenHeight - ScrollPage.bottomBarHeight);
        graphics.drawLine(MainCanvas.screenWidth - 2, headerHeight, MainCanvas.screenWidth - 2, MainCanvas.screenHeight - ScrollPage.bottomBarHeight);
        graphics.drawLine(MainCanvas.screenWidth - 3, headerHeight, MainCanvas.screenWidth - 3, MainCanvas.screenHeight - ScrollPage.bottomBarHeight);
        graphics.setColor(UiElement.borderColor);
        // The strip is filled first, so the tiled bar image, the time and the labels are drawn on
        // top of it.
        graphics.fillRect(0, MainCanvas.screenHeight - ScrollPage.bottomBarHeight, MainCanvas.screenWidth, ScrollPage.bottomBarHeight);
        if (ScrollPage.bottomBar != null) {
            ScrollPage.bottomBar.paintAt(graphics, 0, 0);
        }
        graphics.setColor(UiElement.highlightColor);
        graphics.drawString(galmeVia_2.currentTime(), MainCanvas.screenWidth / 2, MainCanvas.screenHeight - 2, Graphics.HCENTER | Graphics.BOTTOM);
        // When galmeVia_2.isRim is set, non-empty labels get " (Q)" or " (P)" appended. The
        // right-side test reads this.rightLabel rather than the parameter.
        if (leftLabel.compareTo("") != 0 && galmeVia_2.isRim) {
            graphics.drawString(leftLabel + " (Q)", 3, MainCanvas.screenHeight - 2, Graphics.LEFT | Graphics.BOTTOM);
        }
        else {
            graphics.drawString(leftLabel, 3, MainCanvas.screenHeight - 2, Graphics.LEFT | Graphics.BOTTOM);
        }
        if (this.rightLabel.compareTo("") != 0 && galmeVia_2.isRim) {
            graphics.drawString(rightLabel + " (P)", MainCanvas.screenWidth - 3, MainCanvas.screenHeight - 2, Graphics.RIGHT | Graphics.BOTTOM);
        }
        else {
            graphics.drawString(rightLabel, MainCanvas.screenWidth - 3, MainCanvas.screenHeight - 2, Graphics.RIGHT | Graphics.BOTTOM);
        }
    }
    
    protected final void paintLabels(final Graphics graphics) {
        this.paintBottomBar(graphics, this.leftLabel, this.rightLabel);
    }
    
    protected abstract void onLeftAction();
    
    protected abstract void onRightAction();
    
    protected abstract void onOkAction();
    
    protected final boolean handleDragMove(final int x, final int y) {
        // Converts movement on the track into content pixels. E.g. a 10-pixel move upward with
        // contentHeight 400 and a 100-pixel track gives +40, which scrolls toward the top.
        final int scrollDelta = (this.pressY - y) * this.contentHeight / this.scrollTrackHeight;
        if (this.dragging) {
            // Clamps to the range 0 to height minus contentHeight. pressY moves only on an
            // unclamped step, so a clamped drag keeps measuring from the older point.
            if (this.scrollY + scrollDelta > 0) {
                this.scrollY = 0;
                this.repaintSelf();
            }
            else if (this.scrollY + scrollDelta < this.height - this.contentHeight) {
                this.scrollY = this.height - this.contentHeight;
                this.repaintSelf();
            }
            else {
                this.scrollY += scrollDelta;
                this.pressY = y;
                this.repaintSelf();
            }
        }
        // Drag moves go to the focused child whether or not the page scrolled, and its answer is
        // returned.
        return this.focusedChild != null && this.focusedChild.handleDragMove(x, y);
    }
    
    protected final boolean handlePress(final int pressX, final int pressY) {
        final int screenHeight = MainCanvas.screenHeight;
        final int screenWidth = MainCanvas.screenWidth;
        // The order matters: first the focused child, then the left and right soft-key zones, then
        // the scroll bar, then the other children.
        if (this.focusedChild != null && this.focusedChild.handlePress(pressX, pressY)) {
            return true;
        }
        // Each soft-key zone is half the screen less 20 pixels wide, which leaves a 40-pixel gap
        // mid-bar; e.g. on a 240-pixel screen the left zone covers 0 to 100 and the right 140 to
        // 240.
        if (isInside(pressX, pressY, 0, screenHeight - ScrollPage.bottomBarHeight, screenWidth / 2 - 20, ScrollPage.bottomBarHeight)) {
            this.onLeftAction();
            return true;
        }
        if (isInside(pressX, pressY, screenWidth / 2 + 20, screenHeight - ScrollPage.bottomBarHeight, screenWidth / 2 - 20, ScrollPage.bottomBarHeight)) {
            this.onRightAction();
            return true;
        }
        if (this.handleScrollPress(pressX, pressY)) {
            return true;
        }
        if (this.children != null) {
            final Enumeration<UiElement> elements = this.children.elements();
            while (elements.hasMoreElements()) {
                Object nextElement = null;
                try {
                    nextElement = elements.nextElement();
                }
                catch (Exception ex) {}
                final UiElement uiElement = (UiElement)nextElement;
                // The focused child is skipped because it already had its chance at the top.
                if (uiElement != null && uiElement != this.focusedChild && uiElement.handlePress(pressX, pressY)) {
                    return true;
                }
            }
        }
        return false;
    }
    
    protected final boolean handleRelease(final int x, final int y) {
        // Any release ends a track drag. Unlike a press, the release is offered to every child,
        // the focused one included, stopping at the first that consumes it.
        this.dragging = false;
        if (this.children != null) {
            final Enumeration<UiElement> elements = this.children.elements();
            while (elements.hasMoreElements()) {
                Object nextElement = null;
                try {
                    nextElement = elements.nextElement();
                }
                catch (Exception ex) {}
                final UiElement uiElement = (UiElement)nextElement;
                if (uiElement != null && uiElement.handleRelease(x, y)) {
                    return true;
                }
            }
        }
        return false;
    }
    
    public final void updateContentHeight() {
        // Starts from the last child's bottom and keeps the largest bottom among all children,
        // measured from the page top; children must hold at least one element.
        int y = ((UiElement)this.children.lastElement()).y + ((UiElement)this.children.lastElement()).getHeight() - this.y;
        for (int i = 0; i < this.children.size(); ++i) {
            UiElement uiElement = (UiElement)this.children.elementAt(i);
            int bottom;
            if ((bottom = uiElement.y + uiElement.getHeight() - this.y) > y) {
                y = bottom;
            }
        }
        this.contentHeight = y;
        final int pageHeight = this.height;
        // content shorter than the page is centered vertically
        if (this.contentHeight < pageHeight) {
            // E.g. a page height of 300 and a content height of 200 move every child down 50
            // pixels; positions are passed relative to the page origin, hence the subtraction of
            // this.x and this.y.
            final int offset = (pageHeight - this.contentHeight) / 2;
            for (int j = 0; j < this.children.size(); ++j) {
                final UiElement child = (UiElement)this.children.elementAt(j);
                child.setPosition(child.x - this.x, child.y + offset - this.y);
            }
        }
    }
    
    public final void scrollToChild(final UiElement uiElement) {
        if (this.children == null || this.focusedChild == null) {
            return;
        }
        // Recomputes contentHeight the same way as updateContentHeight, but without centring the
        // children.
        int y = ((UiElement)this.children.lastElement()).y + ((UiElement)this.children.lastElement()).getHeight() - this.y;
        for (int i = 0; i < this.children.size(); ++i) {
            UiElement child = (UiElement)this.children.elementAt(i);
            int bottom;
            if ((bottom = child.y + child.getHeight() - this.y) > y) {
                y = bottom;
            }
        }
        this.contentHeight = y;
        // Aims to put the child's vertical centre at mid-page. E.g. a centre at 550 with height
        // 200 gives 450, which is clamped to contentHeight 600 minus 200 = 400 and stored as -400.
        this.scrollY = uiElement.y + uiElement.getHeight() / 2 - this.y;
        this.scrollY -= this.height / 2;
        if (this.scrollY > this.contentHeight - this.height) {
            this.scrollY = this.contentHeight - this.height;
        }
        // The lower clamp runs second, so content shorter than the page ends at a scroll of 0.
        if (this.scrollY < 0) {
            this.scrollY = 0;
        }
        // the scroll offset is kept as a negative value
        this.scrollY *= -1;
    }
    
    protected final void repaintRegion(final int x, final int y, final int width, final int height) {
        // Pages that are not on screen skip the repaint.
        if (ScrollPage.canvas.currentPage == this) {
            ScrollPage.canvas.repaint(x, y, width, height);
        }
    }
    
    public final void setFocusedChild(final UiElement uiElement) {
        // The old child is deselected before the swap; passing null clears focus without
        // scrolling.
        if (this.focusedChild != null) {
            this.focusedChild.deselect();
        }
        this.focusedChild = uiElement;
        
        if (uiElement == null) return;
        
        // Scrolls the new child into view before selecting it.
        this.scrollToChild(uiElement);
        this.focusedChild.select();
    }
    
    public final void setHeaderImages(final String leftPath, final String midPath, final String rightPath) {
        // Both boxes are 10 pixels wider than the screen and MainCanvas.headerHeight tall. The
        // tiles are scaled to that size, while the overlay box takes its image's own size.
        this.headerImage = new ImageBox(0, null, 0, 0, MainCanvas.screenWidth + 10, MainCanvas.headerHeight);
        this.headerImage.setTileImages(leftPath, midPath, rightPath);
        this.headerOverlay = new ImageBox(1, null, 0, 0, MainCanvas.screenWidth + 10, MainCanvas.headerHeight);
        this.headerOverlay.loadImageFile("local:/data/pageLayoutRightTop.png");
    }
    
	public abstract void setMenu(final PopupMenu menu, final String menuType);
    
    @Override
	public final void setPosition(final int x, final int y) {
        this.x = x;
        this.y = y;
        // The bar sits one arrow width inside the right edge. The track starts under the up arrow
        // and spans the page height minus both arrows, so this must run after the bounds are set.
        this.scrollBarX = this.x + this.width - UiElement.upArrowImage.getWidth();
        this.scrollBarY = this.y + UiElement.upArrowImage.getHeight();
        this.scrollTrackHeight = this.height - (UiElement.upArrowImage.getHeight() + UiElement.downArrowImage.getHeight());
    }

    public final void setLabels(final String leftLabel, final String rightLabel) {
        this.leftLabel = leftLabel;
        this.rightLabel = rightLabel;
    }
    
    /**
     * This returns false without changes when there is no menu or it has no items.
     */
    protected final boolean showMenu() {
        if (this.optionsMenu == null || this.optionsMenu.items == null) {
            return false;
        }
        // The menu is laid out and then focused, so it gets input first and is painted above the
        // other children.
        this.optionsMenu.layout();
        this.setFocusedChild(this.optionsMenu);
        this.repaintSelf();
        return true;
    }
    
    /**
     * Passes release on to every child; the page's own fields are left as they are.
     */
    protected void release() {
        if (this.children != null) {
            final Enumeration<UiElement> elements = this.children.elements();
            while (elements.hasMoreElements()) {
                Object nextElement = null;
                try {
                    nextElement = elements.nextElement();
                }
                catch (Exception ex) {}
                final UiElement uiElement = (UiElement)nextElement;
                if (uiElement != null) {
                    uiElement.release();
                }
            }
        }
    }
}
