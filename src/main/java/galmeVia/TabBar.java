/*
 * Draws and drives a row of tabs, each a TabItem that owns a FormScreen, and moves key and pointer
 * focus between the tab row and the selected tab's content. tabMode records which side has key
 * focus: handleAction steps between tabs or enters the content, and once inside, the content gets
 * each action first. Tab changes go through selectTabAt or selectTab, which deselect and release
 * the previous tab before selecting and laying out the next. Each paint recomputes a horizontal
 * scroll that keeps the selected tab centred, and draws arrows when tabs spill past either edge.
 */
package galmeVia;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TabBar extends UiElement {
  /**
   * Index of selectedTab in tabs, or -1 until the first tab is added.
   */
  public int selectedIndex;
  private Vector tabs;
  private TabItem selectedTab;
  /**
   * Shared by all tab bars, reloaded from sublineImagePath by each constructor, and tiled under
   * the strip.
   */
  public static Image sublineImage;
  public static String sublineImagePath;
  public static int stripHeight;
  /**
   * True while key focus is on the tab row; false while it is inside the selected tab's content.
   */
  private boolean tabMode;
  /**
   * Horizontal offset subtracted from every tab position; updateScroll recomputes it on each
   * paint.
   */
  private int scrollX;
  public int tabHeight;
  private int contentWidth;

  public TabBar(int id, ScrollPage parent, int x, int y, int w, int h) {
    super(id, parent);
    this.tabs = new Vector();
    this.selectedTab = null;
    this.selectedIndex = -1;
    this.tabMode = true;
    this.tabHeight = lineHeight;
    this.contentWidth = 0;
    this.scrollX = 0;
    this.setBounds(x, y, w, h);
    // Replaces the lineHeight set above: for example, a 14-pixel font plus the 6-pixel strip gives
    // 24.
    this.tabHeight = font.getHeight() + stripHeight + 4;
    sublineImage = MainCanvas.loadImage(sublineImagePath, null);
  }

  public final TabItem addTab(String title, FormScreen content, boolean closable) {
    // The id is the tab's position at insertion time. The width and height are only initial
    // values, because TabItem recomputes its width whenever it is asked.
    TabItem tab = new TabItem(this.tabs.size(), this.parent, 0, 0, this.width, this.tabHeight, title, content, closable, this);
    this.tabs.addElement(tab);
    // The first tab added becomes selected, so selectedTab is set from then on.
    if (this.selectedIndex == -1) {
      this.selectTabAt(0);
    }

    return tab;
  }

  public final boolean isFocusable() {
    return this.tabMode;
  }

  public final void closeCurrent() {
    if (this.selectedTab != null && this.selectedTab.isClosable()) {
      this.selectedTab.deselect();
      this.selectedTab.closeContent();
      // selectTabAt(0) below still finds the removed tab in selectedTab, so that tab is deselected
      // a second time and released before tab 0 takes over.
      this.tabs.removeElementAt(this.selectedIndex);
      this.selectTabAt(0);
    }

  }

  /**
   * Actions 400 and 300 step to the next and previous tab within bounds, 200 moves key focus into
   * the content and 100 moves it back; any other action goes to UiElement.
   */
  protected final boolean handleAction(int action) {
    if (this.tabMode) {
      if (400 == action && this.selectedIndex < this.tabs.size() - 1) {
        this.selectTabAt(this.selectedIndex + 1);
        MainCanvas.instance.currentPage.repaintSelf();
        return true;
      }

      if (300 == action && this.selectedIndex > 0) {
        this.selectTabAt(this.selectedIndex - 1);
        MainCanvas.instance.currentPage.repaintSelf();
        return true;
      }

      if (200 == action) {
        this.tabMode = false;
        this.selectedTab.setContentFocused(true);
        MainCanvas.instance.currentPage.repaintSelf();
        return true;
      }

      if (super.handleAction(action)) {
        return true;
      }
    } else {
      // In content mode the content sees the action first, so tab stepping and leaving happen only
      // for actions it does not consume.
      if (this.selectedTab.content.handleAction(action)) {
        MainCanvas.instance.currentPage.repaintSelf();
        return true;
      }

      if (100 == action) {
        this.tabMode = true;
        this.selectedTab.setContentFocused(false);
        // Returns without requesting a repaint.
        return true;
      }

      if (400 == action && this.selectedIndex < this.tabs.size() - 1) {
        this.selectTabAt(this.selectedIndex + 1);
        MainCanvas.instance.currentPage.repaintSelf();
        return true;
      }

      if (300 == action && this.selectedIndex > 0) {
        this.selectTabAt(this.selectedIndex - 1);
        MainCanvas.instance.currentPage.repaintSelf();
        return true;
      }

      if (super.handleAction(action)) {
        return true;
      }
    }

    return false;
  }

  protected final void layout() {
  }

  public final void deselect() {
    super.deselect();
    if (this.selectedTab != null) {
      this.selectedTab.deselect();
    }

  }

  public final int getTabCount() {
    return this.tabs.size();
  }

  public final void paintAt(Graphics g, int offsetX, int offsetY) {
    boolean overflowLeft = false;
    boolean overflowRight = false;
    int nextTabX = this.x + offsetX + 2;
    // Must run before the tabs are positioned, because each tab's x is shifted by the scrollX it
    // computes.
    this.updateScroll();
    // The strip occupies the bottom stripHeight pixels of the tab row.
    this.paintStrip(g, this.x + offsetX, this.y + offsetY + this.tabHeight - stripHeight);
    int clipX = g.getClipX();
    int clipY = g.getClipY();
    int clipW = g.getClipWidth();
    int clipH = g.getClipHeight();

    // Tabs are laid out left to right with a 2-pixel gap, starting 2 pixels inside the bar.
    for(int i = 0; i < this.tabs.size(); ++i) {
      TabItem tab;
      (tab = (TabItem)this.tabs.elementAt(i)).setPosition(nextTabX - this.scrollX, this.y);
      // The selected tab is drawn last so it overlaps its neighbours
      if (this.selectedTab != null && !tab.equals(this.selectedTab)) {
        tab.paintAt(g, offsetX, offsetY);
      }

      // Left overflow: a tab's right edge lies less than half its width to the right of x 0, for
      // example a 40-wide tab ending at x 15.
      if (nextTabX - this.scrollX + tab.getWidth() < tab.getWidth() / 2) {
        overflowLeft = true;
      }

      // Right overflow: a tab's left edge lies past the bar's right edge minus half that tab's
      // width.
      if (nextTabX - this.scrollX > this.x + this.width - tab.getWidth() / 2) {
        overflowRight = true;
      }

      nextTabX += tab.getWidth() + 2;
    }

    if (this.selectedTab != null) {
      this.selectedTab.paintAt(g, offsetX, offsetY);
    }

    // The arrows are clipped to the bar, and the caller's clip is restored afterwards.
    g.setClip(this.x + offsetX, this.y + offsetY, this.width, this.height);
    if (overflowLeft) {
      this.paintLeftArrow(g, this.x + offsetX, this.y + offsetY);
    }

    if (overflowRight) {
      // An offset of 11 leaves room for the 10-wide frame plus its right border column.
      this.paintRightArrow(g, this.x + offsetX + this.width - 11, this.y + offsetY);
    }

    g.setClip(clipX, clipY, clipW, clipH);
  }

  private void paintLeftArrow(Graphics g, int x, int y) {
    this.paintTabFrame(g, x, y, 10);
    x += 2;
    // Centres the 9-row glyph: a top line, seven chevron rows and a bottom line.
    y += (this.tabHeight - 9) / 2;
    g.setColor(textColor);
    g.drawLine(x + 4, y, x + 6, y);
    int i = 0;

    int d;
    int h;
    for(h = 7; i < h; ++i) {
      // Offsets 3,2,1,0,1,2,3 form a chevron pointing left.
      d = i < 4 ? 3 - i : i - 3;
      g.drawLine(x + d, y + 1 + i, x + d + 3, y + 1 + i);
    }

    g.drawLine(x + 4, y + 8, x + 6, y + 8);
  }

  private void paintRightArrow(Graphics g, int x, int y) {
    this.paintTabFrame(g, x, y, 10);
    x += 2;
    y += (this.tabHeight - 9) / 2;
    g.setColor(textColor);
    g.drawLine(x, y, x + 2, y);
    int i = 0;

    int d;
    int h;
    for(h = 7; i < h; ++i) {
      // Offsets 0,1,2,3,2,1,0 form a chevron pointing right.
      d = i < 4 ? i : 6 - i;
      g.drawLine(x + d, y + 1 + i, x + d + 3, y + 1 + i);
    }

    g.drawLine(x, y + 8, x + 2, y + 8);
  }

  private void paintStrip(Graphics g, int x, int y) {
    g.setColor(backgroundColor);
    // The extra pixel covers the right border column, which is drawn at x + width.
    g.fillRect(x, y, this.getWidth() + 1, stripHeight);
    MainCanvas.tileHorizontal(g, x, y + stripHeight, this.getWidth() + 1, sublineImage, sublineImage, sublineImage);
  }

  /**
   * Draws the same rounded outline that TabItem draws for a tab, here 10 pixels wide for the
   * arrows; the fill is drawn only while the bar itself is selected.
   */
  private void paintTabFrame(Graphics g, int x, int y, int width) {
    int h = this.tabHeight - stripHeight;
    g.setColor(borderColor);
    g.fillRect(x + 2, y, width - 3, 1);
    g.fillRect(x, y + 2, 1, h - 2);
    g.fillRect(x + width, y + 2, 1, h - 2);
    if (this.selected) {
      g.setColor(backgroundColor);
      g.fillRect(x + 1, y + 1, width - 1, this.tabHeight - stripHeight);
    }

    g.setColor(borderColor);
    g.fillRect(x + 1, y + 1, 1, 1);
    g.fillRect(x + width - 1, y + 1, 1, 1);
  }

  protected final boolean handleDragMove(int x, int y) {
    return this.selectedTab.content.handleDragMove(x, y);
  }

  protected final boolean handlePress(int x, int y) {
    for(int i = 0; i < this.tabs.size(); ++i) {
      TabItem tab;
      // A press on a tab selects it and moves key focus straight into its content; any other press
      // goes to the current content.
      if ((tab = (TabItem)this.tabs.elementAt(i)).contains(x, y)) {
        this.tabMode = false;
        this.selectTabAt(i);
        this.selectedTab.setContentFocused(true);
        return true;
      }
    }

    return this.selectedTab.content.handlePress(x, y);
  }

  protected final boolean handleRelease(int x, int y) {
    return this.selectedTab.content.handleRelease(x, y);
  }

  // Centres the selected tab, clamped to the total width of all tabs
  private void updateScroll() {
    // Example: three 40-wide tabs in a 100-wide bar with index 2 selected give contentWidth
    // 2+3*42=128 and scrollX 2*41+20-50=52, which is then clamped to 128-100=28.
    this.contentWidth = 2;
    this.scrollX = 0;

    for(int i = 0; i < this.tabs.size(); ++i) {
      TabItem tab;
      this.contentWidth += (tab = (TabItem)this.tabs.elementAt(i)).getWidth() + 2;
      if (i < this.selectedIndex) {
        this.scrollX += tab.getWidth() + 1;
      }
    }

    if (this.selectedTab != null) {
      this.scrollX += this.selectedTab.getWidth() / 2;
    }

    this.scrollX -= this.width / 2;
    // The upper clamp runs first. When the tabs are narrower than the bar this bound is negative,
    // and the next check brings the offset to 0.
    if (this.scrollX > this.contentWidth - this.width) {
      this.scrollX = this.contentWidth - this.width;
    }

    if (this.scrollX < 0) {
      this.scrollX = 0;
    }

  }

  public final void select() {
    super.select();
    if (this.selectedTab != null) {
      // Re-selecting the current tab deselects and releases it, then selects it and lays it out
      // again.
      this.selectTab(this.selectedTab);
    }

    // Arriving through action 200 puts key focus back on the tab row.
    if (MainCanvas.lastAction == 200) {
      this.tabMode = true;
      if (this.selectedTab != null) {
        this.selectedTab.setContentFocused(false);
      }
    }

    if (this.selectedTab != null) {
      this.selectedTab.select();
    } else if (this.tabs.size() > 0) {
      this.selectTabAt(0);
      this.selectedTab = (TabItem)this.tabs.elementAt(0);
      this.selectedTab.select();
    }

  }

  public final void selectTabAt(int index) {
    if (this.selectedTab != null) {
      this.selectedTab.deselect();
      this.selectedTab.release();
    }

    this.selectedIndex = index;
    this.selectedTab = (TabItem)this.tabs.elementAt(index);
    // The new content gets focus only when key focus is already inside content, so stepping tabs
    // from inside content keeps focus there.
    this.selectedTab.setContentFocused(!this.tabMode);
    this.selectedTab.select();
    this.selectedTab.layout();
  }

  public final void selectTab(TabItem tab) {
    if (this.selectedTab != null) {
      this.selectedTab.deselect();
      this.selectedTab.release();
    }

    // indexOf gives -1 for a tab that is not in this bar.
    this.selectedIndex = this.tabs.indexOf(tab);
    this.selectedTab = tab;
    this.selectedTab.setContentFocused(!this.tabMode);
    this.selectedTab.select();
    this.selectedTab.layout();
  }

  protected final void release() {
  }

  static {
    sublineImagePath = "local:/data/tab_subline.png";
    // TabItem also reads stripHeight to size its own outline.
    stripHeight = 6;
  }
}
