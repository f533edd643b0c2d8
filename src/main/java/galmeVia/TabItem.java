/*
 * A single tab: measures and paints its title and optional icon, scrolls a title that is too long
 * on a timer, and owns the FormScreen shown beneath it while selected. TabBar drives it: select
 * ends with the content's onShow, deselecting a selected tab calls onPause, setContentFocused
 * hands key focus to the content, and paintAt draws the content only for the selected tab. One
 * static RepeatTimer serves every tab, and startScroll cancels it before starting, so only one
 * title scrolls at a time. getWidth and paintAt recompute the width from the title, so it follows
 * selection changes.
 */
package galmeVia;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import galmeVia.list.PopupMenu;
import galmeVia.listeners.PositionListener;
import galmeVia.services.LanguageManager;
import galmeVia.services.RepeatTimer;

public final class TabItem extends UiElement implements PositionListener {
  private int iconWidth = 0;
  private int iconHeight = 0;
  /**
   * -1 draws no icon; setIcon sets 1, which draws one slice of the image.
   */
  private int iconMode = -1;
  private int iconOffsetY = 0;
  /**
   * Left edge of the title area. It is known only after a paint, so scroll positions taken earlier
   * are corrected through firstDraw.
   */
  private int textX;
  private int titleWidth;
  public FormScreen content;
  /**
   * True while key focus is inside the content rather than on the tab row; set only through
   * setContentFocused.
   */
  private boolean contentFocused = false;
  private String title;
  private boolean closable;
  private boolean scrolling = false;
  /**
   * While set, the next paint resets scrollX to the newly computed textX.
   */
  private boolean firstDraw = true;
  private int scrollX;
  private int scrollStep = 2;
  private Image icon = null;
  /**
   * Created by the first TabItem and shared by all of them.
   */
  private static RepeatTimer scroller;
  private TabBar tabBar;
  public PopupMenu menu;
  private int scrollDelay = 70;

  public TabItem(int id, ScrollPage parent, int x, int y, int w, int h, String title, FormScreen content, boolean closable, TabBar tabBar) {
    super(id, parent);
    this.setBounds(x, y, w, h);
    this.tabBar = tabBar;
    this.title = title;
    this.titleWidth = font.stringWidth(title);
    this.content = content;
    this.closable = closable;
    // The content joins the same page as the tab.
    content.parent = parent;
    if (scroller == null) {
      scroller = new RepeatTimer();
    }
    // Must come after closable is assigned, because the menu reads it.
    this.buildMenu();
  }

  public final void closeContent() {
    this.content.onClose();
  }

  public final void requestClose() {
    // The bar closes its selected tab, which need not be this one, and ignores tabs that are not
    // closable.
    this.tabBar.closeCurrent();
  }

  public final int getWidth() {
    // Recomputes the width so callers see the value for the current selection state.
    this.updateWidth();
    return this.width;
  }

  public final boolean isClosable() {
    return this.closable;
  }

  protected final void layout() {
    if (this.content != null) {
      this.content.layout();
    }

  }

  public final void deselect() {
    // The content pauses once, when the selected tab is left: a closed tab is deselected again.
    if (this.selected) {
      this.content.onPause();
    }
    super.deselect();
    this.stopScroll();
  }

  // Timer tick: moves the title one step left and wraps it around once it has scrolled out
  public final void onTimer(int timerId) {
    // Example: textX 10, a title 80 wide, width 60 and no icon. scrollX falls by 2 per tick from
    // 10 until -72, where 10-(-72)>80, then restarts at 10+60-4=66 from the right edge.
    this.scrollX -= this.scrollStep;
    MainCanvas.instance.currentPage.repaintSelf();
    if (this.textX - this.scrollX > this.titleWidth) {
      this.scrollX = this.textX + this.width - 4 - this.iconWidth;
    }

  }

  public final void paintAt(Graphics g, int offsetX, int offsetY) {
    this.updateWidth();
    // Unselected tabs start 2 pixels lower and are 2 pixels shorter, so the selected tab stands
    // above its neighbours.
    int h = this.height - TabBar.stripHeight;
    int ty = this.y + offsetY;
    if (!this.selected) {
      ty += 2;
      h -= 2;
    }

    g.setColor(borderColor);
    // The top edge and the sides leave the corner pixels open, and the single pixels drawn
    // afterwards round the corners.
    g.fillRect(this.x + offsetX + 2, ty, this.width - 3, 1);
    g.fillRect(this.x + offsetX, ty + 2, 1, h - 2);
    g.fillRect(this.x + offsetX + this.width, ty + 2, 1, h - 2);
    if (this.selected) {
      g.setColor(backgroundColor);
      g.fillRect(this.x + offsetX + 1, ty + 1, this.width - 1, this.height - TabBar.stripHeight);
    }

    g.setColor(borderColor);
    g.fillRect(this.x + offsetX + 1, ty + 1, 1, 1);
    g.fillRect(this.x + offsetX + this.width - 1, ty + 1, 1, 1);
    if (this.icon != null) {
      this.textX = this.x + offsetX + this.iconWidth;
      // A taller icon is clamped permanently, because iconHeight keeps the new value. Full-height
      // icons sit at the top, and shorter ones are centred.
      if (this.iconHeight > lineHeight - 1) {
        this.iconHeight = lineHeight - 1;
        this.paintIcon(g, this.x + offsetX + 2, ty + 1);
      } else if (this.iconHeight == lineHeight - 1) {
        this.paintIcon(g, this.x + offsetX + 2, ty + 1);
      } else {
        this.paintIcon(g, this.x + offsetX + 2, ty + (this.height - this.iconHeight) / 2);
      }
    } else {
      this.textX = this.x + offsetX;
    }

    int clipX = g.getClipX();
    int clipY = g.getClipY();
    int clipW = g.getClipWidth();
    int clipH = g.getClipHeight();
    // The title clip excludes the icon and a 2-pixel margin on each side.
    g.setClip(this.textX + 2, this.y + 2, this.width - this.iconWidth - 4, this.height - 2);
    g.setColor(borderColor);
    // The highlight marks the selected tab only while the tab row, and not the content, has key
    // focus.
    if (this.selected && !this.contentFocused) {
      g.setColor(highlightColor);
    }

    if (this.firstDraw) {
      this.scrollX = this.textX;
      this.firstDraw = false;
    }

    // Only the selected, scrolling tab uses scrollX; other tabs draw at a fixed offset from textX.
    if (this.selected && this.scrolling) {
      g.drawString(this.title, this.scrollX + 4, ty + (h - font.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
    } else {
      g.drawString(this.title, this.textX + 4, ty + (h - font.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
    }

    if (this.selected) {
      this.content.paintPage(g);
    }

    g.setClip(clipX, clipY, clipW, clipH);
  }

  private void paintIcon(Graphics g, int x, int y) {
    if (this.iconMode == 0) {
      g.drawImage(this.icon, x, y, Graphics.TOP | Graphics.LEFT);
    } else {
      if (this.iconMode == 1) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        // Clips to a window iconWidth by iconHeight and shifts the image up by iconOffsetY, so
        // only one band of a taller image shows.
        g.setClip(x, y, this.iconWidth, this.iconHeight);
        g.drawImage(this.icon, x, y - this.iconOffsetY, Graphics.TOP | Graphics.LEFT);
        g.setClip(clipX, clipY, clipW, clipH);
      }

    }
  }

  /**
   * Entering content focuses the child it names as initialFocus and halts title scrolling.
   * Leaving clears the focus.
   */
  public final void setContentFocused(boolean focused) {
    this.contentFocused = focused;
    if (this.contentFocused) {
      this.content.setFocusedChild(this.content.initialFocus);
      this.stopScroll();
    } else {
      this.content.setFocusedChild(null);
    }

  }

  public final void select() {
    super.select();
    if (this.contentFocused) {
      // Re-applies the content's current focused child.
      this.content.setFocusedChild(this.content.focusedChild);
    }

    this.updateWidth();
    // Example: with a 120-wide page a selected tab is capped at 60 pixels, so a 90-wide title
    // scrolls, unless the content has key focus.
    if (this.titleWidth > this.width - this.iconWidth && !this.contentFocused) {
      this.startScroll();
    }

    if (this.menu != null) {
      if (this.closable) {
        // The menu key depends on closable, matching the extra item that buildMenu adds for
        // closable tabs.
        this.parent.setMenu(this.menu, "closableTab");
      } else {
        this.parent.setMenu(this.menu, "UnClosableTab");
      }
    }

    this.content.onShow();
  }

  private void buildMenu() {
    this.menu = new PopupMenu(101, this.parent, true);
    this.menu.addItem(LanguageManager.getString("profilim"));
    this.menu.addItem(LanguageManager.getString("tusKilidi"));
    this.menu.addItem(LanguageManager.getString("arkadasBul"));
    this.menu.addItem(LanguageManager.getString("tavsiyeEt"));
    this.menu.addItem(LanguageManager.getString("yardim"));
    // Only closable tabs get the sohbetKapat item, so the items after it shift by one position.
    if (this.closable) {
      this.menu.addItem(LanguageManager.getString("sohbetKapat"));
    }

    this.menu.addItem(LanguageManager.getString("oturumKapat"));
  }

  public final void setPosition(int x, int y) {
    // Stores y relative to the parent page.
    super.setPosition(x, y - this.parent.y);
  }

  public final void setIcon(Image icon, int yIndent, int height, int width) {
    this.iconWidth = width;
    this.iconHeight = height;
    this.icon = icon;
    this.iconOffsetY = yIndent;
    this.iconMode = 1;
  }

  // Selected tabs may take up half of the parent's width, others a quarter
  private void updateWidth() {
    // Example: with page width 240, a 100-wide title gives 104 when selected (cap 120) and 60 when
    // not (cap 60).
    this.width = font.stringWidth(this.title) + 4;
    if (this.selected) {
      if (this.width > this.parent.getWidth() / 2) {
        this.width = this.parent.getWidth() / 2;
      }
    } else if (this.width > this.parent.getWidth() / 4) {
      this.width = this.parent.getWidth() / 4;
    }

  }

  private void startScroll() {
    // Cancels the shared timer for whichever tab was using it, then restarts it with this tab as
    // the listener.
    this.stopScroll();
    this.scrollX = this.textX;
    this.firstDraw = true;
    this.scrolling = true;
    scroller.start(300, this.scrollDelay, this);
  }

  public final void stopScroll() {
    // Cancels the shared timer even if another tab started it.
    scroller.cancel();
    this.scrollX = this.textX;
    this.firstDraw = true;
    this.scrolling = false;
  }

  protected final void release() {
    if (this.content != null) {
      this.content.release();
    }

  }
}
