/*
 * Shows a numbered menu in a box anchored to the bottom of the screen, painted with the clip
 * widened to the whole screen. Keys, number keys and taps pick a row. Picking an item with no
 * submenu gives focus back to the child remembered in layout and passes the absolute index to the
 * IndexListener; picking one with a submenu opens it. An open submenu is another PopupMenu painted
 * over the rows, and it gets actions and presses first. The width is recomputed from the widest
 * subtitle on every paint, and updateArrows sets arrowFlags for the scroll triangles.
 */
package galmeVia.list;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import galmeVia.MainCanvas;
import galmeVia.ScrollPage;
import galmeVia.UiElement;
import galmeVia.listeners.IndexListener;
import galmeVia.services.LanguageManager;

/**
 * Numbered menu anchored to the bottom of the screen. An item with a subMenu carries a submenu,
 * which is open while the item is active.
 */
public final class PopupMenu extends ScrollList {
	private IndexListener itemListener = null;
	/**
	 * Holds 2 when rows are hidden above and 5 when rows are hidden below, so 7 means both;
	 * drawScrollArrows tests these sums.
	 */
	private int arrowFlags = 0;
	/**
	 * Static, set by each constructor and read by the static drawIndexBox.
	 */
	private static int fontHeight;
	protected boolean hasSoftKeys;
	/**
	 * Static id of the child focused when layout last ran, or -1; shared by all instances.
	 */
	private static int savedFocusId = -1;

	public PopupMenu(int id, ScrollPage parent, boolean hasSoftKeys) {
		// Laid out against the screen below the header; maxCount is the number of rows that fit,
		// less two.
		super(id, parent, 0, 0, MainCanvas.screenWidth - 10,
				MainCanvas.screenHeight - MainCanvas.headerHeight);
		this.hasSoftKeys = hasSoftKeys;
		// maxCount and setScreenBounds use lineHeight before it grows by 4, so this order fixes the row
		// counts.
		this.maxCount = (height / lineHeight) - 2;

		setScreenBounds(0, 0, MainCanvas.screenWidth - 10,
				MainCanvas.screenHeight);

		lineHeight = lineHeight + 4;
		fontHeight = UiElement.font.getHeight();
	}

	public final int addItem(String item) {
		super.expandVisible();

		SelectableItem listItem = null;
		// With soft keys, the subtitle is cut to width - x - 33, otherwise to width - 43;
		// expandedCount is post-incremented, so the item's index equals the returned value.
		if (this.hasSoftKeys) {
			listItem = new SelectableItem(item, truncateText(item, width - 8
					- x - 25), item, expandedCount++);
		} else {
			int maxWidth = width - 8 - 20;
			int maxTextWidth = maxWidth - 15;
			listItem = new SelectableItem(item, truncateText(item, maxTextWidth), item,
					expandedCount++);
		}

		items.addElement(listItem);
		return expandedCount - 1;
	}

	/**
	 * Runs on every paint: width becomes x + 20 plus the widest subtitle, capped at the screen
	 * width, then grows by fontHeight, so it can end fontHeight past the screen. Example: x 0 and
	 * a widest subtitle of 100 give 120 + fontHeight.
	 */
	private void computeWidth() {
		int largestW = 0;

		for (int i = 0; i < items.size(); ++i) {
			SelectableItem item = (SelectableItem) items.elementAt(i);

			int tw;
			if ((tw = UiElement.font.stringWidth(item.subtitle)) > largestW) {
				largestW = tw;
			}
		}

		width = ((x + 20) + largestW);
		if (width > MainCanvas.screenWidth)
			width = MainCanvas.screenWidth;
		width += fontHeight;
	}

	public final boolean isFocusable() {
		return false;
	}

	/**
	 * Gives focus back to the child whose id was focused at layout time; returns true whenever
	 * there is a parent.
	 */
	private boolean restoreFocus() {
		if (parent != null) {
			parent.focusChildById(savedFocusId);
			return true;
		}

		return false;
	}

	/**
	 * Triangles are centred at areaWidth / 2 just above areaHeight, with a radius of (lineHeight -
	 * 4) / 2: flags 5 or 7 draw a down-pointing one below startY + radius, and flags 2 or 7 draw
	 * an up-pointing one above it.
	 */
	private void drawScrollArrows(Graphics g, int areaWidth, int areaHeight) {
		int radius = (lineHeight - 4) / 2;
		int startX = (areaWidth / 2) - radius;
		int startY = areaHeight - radius * 2 - 1;

		g.setColor(UiElement.whiteColor);
		if ((this.arrowFlags == 5) || (this.arrowFlags == 7)) {
			g.fillTriangle(startX, startY + radius, startX + radius * 2, startY
					+ radius, startX + radius, startY + radius * 2);
		}

		if ((this.arrowFlags == 2) || (this.arrowFlags == 7))
			g.fillTriangle(startX, startY - 1 + radius, startX + radius * 2, startY - 1
					+ radius, startX + radius, startY - 1);
	}

	/**
	 * Paints the current item's submenu only while that item is open, after the rows, so it covers
	 * them.
	 */
	private void drawSubMenu(Graphics g, int parentX, int parentY) {
		if (items == null || items.size() == 0)
			return;

		SelectableItem item = (SelectableItem) items.elementAt(getAbsoluteIndex());

		if (item.subMenu == null || item.subMenu.items == null || !item.selected)
			return;

		int submenuSize = item.subMenu.items.size();

		// linesCount is how many rows the submenu height is shortened by: 2 by default, or
		// remainingRows - submenuSize + 1 when more rows remain below the selection than the
		// submenu has. Example: visibleCount 8, selectedIndex 2 and 3 submenu items give 6 > 3, so
		// linesCount is 4 and the height is height - 4 * lineHeight.
		int remainingRows = visibleCount - selectedIndex;
		int linesCount = 2;

		if (remainingRows > submenuSize) {
			linesCount = (remainingRows - (submenuSize - 1));
		}

		// Bounds are set only when the submenu is not yet in place under the first row, so
		// setScreenBounds does not rerun on every paint.
		if (item.subMenu.y != lineHeight + 2) {
			item.subMenu.setScreenBounds(x + 20, lineHeight + 2, width - 20 - 2, height
					- lineHeight * linesCount);
		}

		item.subMenu.paintAt(g, parentX, parentY);
	}

	protected final boolean handleAction(int action) {
		System.out.println(action);
		if (items == null)
			return false;

		// The first switch lets code 600 restore focus and lets an open submenu consume any other
		// action before this menu sees it.
		SelectableItem item = (SelectableItem) items.elementAt(getAbsoluteIndex());

		switch (action) {
		case 600:
			if (restoreFocus()) {
				return true;
			}
			break;
		default:
			if ((item.subMenu != null) && (item.selected)) {
				if (item.subMenu.handleAction(action)) {
					return true;
				}
			}
			break;
		}

		switch (action) {
		case 700:
		case 500:
			// Codes 700 and 500 act on the current item: a plain item restores focus before
			// notifying the listener; an item with a submenu opens it, or restores focus if the
			// submenu is already open.
			if (item.subMenu == null) {
				restoreFocus();
				notifyListener();
				return true;
			}

			if (item.selected) {
				restoreFocus();
			} else {
				item.select();
			}

			return true;

		// rakam tuslari: 1-9 ilk dokuz ogeyi, 0 onuncuyu secer
		case Canvas.KEY_NUM0:
			return selectIndex(9);

		case Canvas.KEY_NUM1:
			return selectIndex(0);

		case Canvas.KEY_NUM2:
			return selectIndex(1);

		case Canvas.KEY_NUM3:
			return selectIndex(2);

		case Canvas.KEY_NUM4:
			return selectIndex(3);

		case Canvas.KEY_NUM5:
			return selectIndex(4);

		case Canvas.KEY_NUM6:
			return selectIndex(5);

		case Canvas.KEY_NUM7:
			return selectIndex(6);

		case Canvas.KEY_NUM8:
			return selectIndex(7);

		case Canvas.KEY_NUM9:
			return selectIndex(8);
		}

		// Anything else goes to the page keys and submenu codes in handleKey.
		return handleKey(action, item);
	}

	/**
	 * Remembers the focused child's id for restoreFocus and closes all submenus.
	 */
	public final void layout() {
		resetSelection();

		if (parent.focusedChild != null) {
			savedFocusId = parent.focusedChild.id;
		} else {
			savedFocusId = -1;
		}

		for (int i = 0; i < items.size(); ++i) {
			SelectableItem item = (SelectableItem) items.elementAt(i);
			item.selected = false;
		}
	}

	/**
	 * Page keys win first; code 400 opens the item's submenu and is consumed even without one;
	 * code 300 closes the submenu only when soft keys are shown, otherwise it falls through to
	 * false.
	 */
	private boolean handleKey(int cmd, SelectableItem item) {
		if (super.handlePageKey(cmd)) {
			return true;
		}

		switch (cmd) {
		case 400:
			if (item.subMenu != null)
				item.select();
			return true;

		case 300:
			if (hasSoftKeys) {
				item.selected = false;
				return true;
			}

			break;
		}

		return false;
	}

	private void notifyListener() {
		if (itemListener != null)
			itemListener.onIndex(getAbsoluteIndex());
	}

	public final void paintAt(Graphics g, int parentX, int parentY) {
		if (items == null)
			return;

		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();
		// The clip is widened to the whole screen so the menu and bottom bar are not cut by the
		// caller's clip, which is restored at the end.
		g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);

		SelectableItem item = (SelectableItem) items.elementAt(getAbsoluteIndex());

		updateArrows();

		// The box ends near the bottom of the menu area. Example: height 320, y 0, lineHeight 24
		// and visibleCount 5 give finalY 320 - 150 = 170 and finalH 128.
		int finalY = (height + y - (lineHeight * (visibleCount + 1) + 6));
		int finalH = lineHeight * visibleCount + 8;

		computeWidth();
		paintArea(g, x  + 4, finalY, width, finalH);

		// With soft keys, the bottom bar shows two localised labels, and the scroll arrows are
		// hidden while the current item's submenu is open.
		if (hasSoftKeys) {
			parent.paintBottomBar(g, LanguageManager.getString("sec"),
					LanguageManager.getString("vazgec"));
			if (!item.selected) {
				drawScrollArrows(g, width, height);
			}
		}

		// The highlight bar goes on the selectedIndex row, 4 pixels below the box top.
		paintArea(g, x + 6, finalY + 4 + lineHeight
				* selectedIndex, width - 6, lineHeight);

		drawItems(g, parentX, parentY);

		drawSubMenu(g, parentX, parentY);

		if (!hasSoftKeys) {
			g.setColor(UiElement.textColor);
			drawScrollArrows(g, MainCanvas.screenWidth, MainCanvas.screenHeight);
		}
		g.setClip(clipX, clipY, clipW, clipH);
	}

	protected final void drawItems(Graphics g, int parentX, int parentY) {
		g.setColor(UiElement.textColor);

		int xPos = x + 10;
		// yPos is the baseline of the first row, since titles and index boxes are anchored at
		// their bottom.
		int yPos = height + y - lineHeight * visibleCount - 6;
		for (int i = 0; i < visibleCount; ++i) {
			SelectableItem item = (SelectableItem) items.elementAt(scrollOffset
					+ i);

			if (scrollOffset + i == getAbsoluteIndex()) {
				g.setColor(UiElement.textColor);
			} else {
				g.setColor(UiElement.textColor);
			}

			// Keys are numbered from 1 by absolute index, with the tenth shown as 0 to match the
			// number-key mapping; rows past the tenth get no box.
			int keyIndex = (scrollOffset + i) + 1;

			if (keyIndex == 10)
				keyIndex = 0;

			if (keyIndex < 10) {
				drawIndexBox(g, xPos, yPos + i * lineHeight - 1, keyIndex);
			}

			g.drawString(item.subtitle, xPos + fontHeight + 2, yPos + i * lineHeight,
					Graphics.LEFT | Graphics.BOTTOM);

			// Items with a submenu get a right-pointing triangle, h pixels wide and 2h tall, at
			// the right edge.
			if (item.subMenu != null) {
				int h = (lineHeight / 2) - 1;

				g.fillTriangle(width - 4 - h, yPos + i * lineHeight - 2 * h,
						width - 4 - h, yPos + i * lineHeight,
						width - 4, yPos + i * lineHeight - h);
			}
		}
	}

	/**
	 * Draws a square of side fontHeight whose bottom edge sits at boxY, with the digit centred
	 * horizontally, and restores the caller's colour.
	 */
	private static void drawIndexBox(Graphics g, int boxX, int boxY, int index) {
		int fontH = fontHeight;

		int oldColor = g.getColor();
		g.setColor(UiElement.accentColor);
		g.drawRect(boxX, boxY - fontH, fontH, fontH);

		g.setColor(UiElement.textColor);

		int ix = boxX + (fontH - UiElement.font.stringWidth("" + index)) / 2 + 1;
		int iy = boxY + (fontH - UiElement.font.getHeight()) / 2 + 1;
		g.drawString("" + index, ix, iy, Graphics.LEFT | Graphics.BOTTOM);

		g.setColor(oldColor);
	}

	protected final boolean handlePress(int xPress, int yPress) {
		int screenHeight = MainCanvas.screenHeight;
		int screenWidth = MainCanvas.screenWidth;
		SelectableItem item = (SelectableItem) items.elementAt(getAbsoluteIndex());

		// Taps in the left half of the bottom lineHeight strip act as code 700 and taps in the
		// right half as code 600; after that, an open submenu gets the next chance.
		if (isInside(xPress, yPress, 0, screenHeight - lineHeight, screenWidth / 2, lineHeight)) {
			return handleAction(700);
		} else if (isInside(xPress, yPress, screenWidth / 2, screenHeight - lineHeight,
				screenWidth / 2, lineHeight)) {
			return handleAction(600);
		} else if ((item.subMenu != null) && (item.selected)) {
			if (item.subMenu.handlePress(xPress, yPress)) {
				return true;
			}
		}

		// The row is counted from the list top at y + height - lineHeight * (visibleCount + 1) -
		// 4. A row is added before dividing and taken off after, so a tap above the list gives a
		// negative row instead of one truncated to 0.
		int selIndex = (yPress - (y + height - lineHeight * (visibleCount + 1) - 4) + lineHeight)
				/ lineHeight - 1;

		// A row tap left of the scrollbar moves the highlight there and then runs the same path as
		// code 500.
		if ((xPress < scrollbarLeft) && (selIndex >= 0) && (selIndex < visibleCount)) {
			selectedIndex = selIndex;
			return handleAction(500);
		}

		return false;
	}

	/**
	 * index is absolute, and selectedIndex is stored relative to scrollOffset, matching how
	 * drawItems compares scrollOffset + i with getAbsoluteIndex(); an index at or past the item
	 * count returns false.
	 */
	private boolean selectIndex(int index) {
		if (index >= items.size())
			return false;

		selectedIndex = (index - scrollOffset);
		return handleAction(500);
	}

	/**
	 * Recomputed before each paint from scrollOffset and the item count.
	 */
	private void updateArrows() {
		arrowFlags = 0;

		if (items == null)
			return;
		if (scrollOffset != 0)
			arrowFlags += 2;
		if (scrollOffset + visibleCount < items.size())
			arrowFlags += 5;
	}

	public final void setItemListener(IndexListener listener) {
		itemListener = listener;
	}

	/**
	 * Takes screen coordinates and stores them relative to the parent; visibleCount becomes the
	 * number of fitting rows less one, cut to the item count when there are no more items than
	 * that, or 0 when items is null.
	 */
	private void setScreenBounds(int x, int y, int width, int height) {
		setBounds(x - parent.x, y - parent.y, width, height);

		visibleCount = this.height / lineHeight - 1;
		if (visibleCount > visibleCount)
			visibleCount = visibleCount;
		else if (items == null || items.size() <= visibleCount) {
			visibleCount = (items == null) ? 0 : items.size();
		}
	}

	protected final void release() {
	}
}
