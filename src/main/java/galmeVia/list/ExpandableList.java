/*
 * Implements a drop-down selector: a label row over a value box with an arrow button, which on
 * toggle opens a list of rows below or above itself, depending on the space left in the parent
 * page. updateLayout picks that direction and the row count from the list's position in the
 * parent, and it reruns from the constructor, setPosition, select and layout. Key codes and taps
 * flip expanded; closing by the toggle code or by a row tap calls selectItem, which reports the
 * absolute index to the ItemSelectListener. When the selected text is wider than its box,
 * updateScroll starts a shared RepeatTimer whose onTimer ticks shift scrollX to scroll the text,
 * and resetScroll stops it.
 */
package galmeVia.list;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import galmeVia.MainCanvas;
import galmeVia.ScrollPage;
import galmeVia.UiElement;
import galmeVia.listeners.ItemSelectListener;
import galmeVia.listeners.PositionListener;
import galmeVia.services.RepeatTimer;

/**
 * Drop-down list. While expanded is true the item rows are drawn.
 */
public final class ExpandableList extends ScrollList implements
		PositionListener {
	private String label;
	/**
	 * rowY is the top of the value box, one header row below y; arrowX is x - 2, the offset passed
	 * to drawToggleButton, which then right-aligns the button using width.
	 */
	private int rowY;
	private int arrowX;

	private ItemSelectListener selectionListener = null;

	/**
	 * Set by updateLayout: true when the rows open below the value box, false when they open
	 * upward over the label.
	 */
	protected boolean expandDown = false;
	/**
	 * Set on each toggle and cleared by handleCommand(500), which release calls, so a toggle gets
	 * one extra repaint on release.
	 */
	protected boolean redrawPending = false;

	/**
	 * Marquee state: scrollX is the current x of the selected text and moves left by scrollStep on
	 * each tick; textX is where it restarts; textWidth is the measured text width; scrolling makes
	 * drawItems draw a trailing second copy.
	 */
	private int textX;
	private int scrollStep = 2;
	private int scrollDelay = 70;
	private int scrollX = 0;
	private int textWidth;
	private boolean scrolling = false;

	/**
	 * Static, so every instance shares one timer; resetScroll on any list cancels it, whichever
	 * list started it.
	 */
	private static RepeatTimer scrollTimer = new RepeatTimer();

	public ExpandableList(int id, ScrollPage parent, int x, int y, int width,
			int height, String label) {
		super(id, parent, x, y, width, height);

		// The height is two rows of lineHeight + 4: the label row and the value box.
		super.setBounds(x, y, width, 2 * (lineHeight + 4));
		this.label = label;

		updateLayout();
		// visibleCount is cleared after updateLayout so the list starts with no rows; addItem grows it
		// again.
		expanded = false;
		visibleCount = 0;

	}

	private void expand() {
		updateScroll();
	}

	private void selectItem() {
		if (selectionListener != null)
			selectionListener.onItemSelected(this, getAbsoluteIndex());

		updateScroll();
	}

	public final int addItem(String item, String value) {
		super.expandVisible();

		// Titles are cut to the width left after the arrow button (height / 2) and 16 pixels of
		// padding; the item's index is its position in items.
		ListItem listItem = new ListItem(item, truncateText(item, width
				- height / 2 - 16), value, items.size());
		items.addElement(listItem);

		// The return value reads expandedCount after expandVisible has run; this method does not
		// change it.
		return expandedCount - 1;
	}

	/**
	 * Code 500 and KEY_NUM5 toggle the list; opening starts the marquee, closing reports the current
	 * item to the listener.
	 */
	protected final boolean handleAction(int action) {
		switch (action) {
		case 500:
		case Canvas.KEY_NUM5:

			expanded = !expanded;
			redrawPending = true;

			if (expanded) {
				expand();
			} else {
				selectItem();
			}

			repaintSelf();
			return true;

		// Code 600 only closes an open list and skips selectItem, so no selection is reported; on
		// a closed list it returns false so the caller can handle it.
		case 600:
			if (expanded) {
				expanded = false;
				repaintSelf();
				return true;
			}
			return false;
		}

		// While the list is open, every other action is consumed even when handlePageKey does not
		// move, so keys cannot take focus out of an open list; the marquee restarts for the newly
		// highlighted item.
		if (expanded) {
			if (handlePageKey(action)) {
				updateScroll();
				repaintSelf();
			}

			return true;
		}

		return super.handleAction(action);
	}

	/**
	 * Called here only from release; code 500 repaints once if a toggle is pending.
	 */
	private boolean handleCommand(int cmd) {
		switch (cmd) {
		case 100:
			repaintSelf();
			return true;
		case 200:
			repaintSelf();
			return true;
		case 500:
			if (redrawPending) {
				redrawPending = false;
				repaintSelf();
			}
			return true;
		}

		return false;
	}

	protected final void layout() {
		updateLayout();
		updateScroll();
	}

	/**
	 * Stops the marquee, since only a selected list scrolls its text.
	 */
	public final void deselect() {
		super.deselect();
		resetScroll();
	}

	/**
	 * Marquee tick: once the text's left edge has moved more than textWidth past textX, scrollX
	 * jumps to textX + width - 24 so the text comes back in from the right. Example: textX 10,
	 * width 100, textWidth 150; after 76 ticks scrollX is -142, and 10 - (-142) = 152 > 150, so
	 * scrollX becomes 86.
	 */
	public final void onTimer(int timerId) {
		scrollX -= scrollStep;
		MainCanvas.instance.repaint();
		if (((textX - scrollX) > textWidth)) {
			scrollX = (textX + width - 20) - 4;
		}
	}

	public final void paintAt(Graphics g, int parentX, int parentY) {
		// outerBorderY is the top of the value box: y, plus a header row of lineHeight + 4, plus 2
		// pixels of margin.
		int outerBorderX = parentX + x + 2;
		int outerBorderY = parentY + y + 2 + lineHeight + 4;
		int textColor;
		int listColor;
		int borderColor;

		if (selected) {
			textColor = UiElement.textColor;
			listColor = UiElement.textColor;
			borderColor = UiElement.accentColor;
		} else {
			textColor = UiElement.textColor;
			listColor = UiElement.dividerColor;
			borderColor = UiElement.borderColor;
		}

		paintArea(g, x + parentX, y + parentY, width, height);

		// Only a focused open list draws its rows; the background is stretched by visibleCount - 1
		// rows below the header, or moved up by that much when the list opens upward.
		if (selected && expanded) {
			if (expandDown) {
				paintArea(g, x + parentX, y + parentY, width, height + (lineHeight * (visibleCount - 1)) + 2);
			} else {
				int offsetY = (y + parentY
						- (lineHeight * (visibleCount - 1)) - 2);
				paintArea(g, x + parentX, offsetY, width, height
						+ (lineHeight * (visibleCount - 1)) + 2);
			}

			drawScrollbar(g, parentX, parentY);

			g.setColor(borderColor);
			if (expandDown) {
				g.drawRect(outerBorderX + 2, outerBorderY - 4, width - (height / 2 + 6), lineHeight * visibleCount + 4);
			} else {
				g.drawRect(outerBorderX + 2, outerBorderY - 6 - (lineHeight * (visibleCount - 1)), width - (height / 2 + 6), lineHeight * visibleCount + 4);
			}

			// listedeki itemlarin cizileceği alan
			drawItems(g, parentX, parentY);

		}

		g.setColor(textColor);

		// label text cizilir
		if (!expanded || expandDown) {
			g.drawString(label, x + parentX + 8, y + parentY + 4, Graphics.LEFT
					| Graphics.TOP);
		}

		// When the list opens upward, the label moves to the top of the stretched area,
		// visibleCount - 1 rows higher, and is centred vertically in its row.
		if (expanded && !expandDown) {
			int offsetY = (y + parentY
					- (lineHeight * (visibleCount - 1)) + (lineHeight - UiElement.font
					.getHeight()) / 2);
			g.drawString(label, x + parentX + 8, offsetY, Graphics.LEFT
					| Graphics.TOP);
		}

		// beyaz bir dikdörtgen cizilir
		// icine secili eleman yazilir
		if (!selected || !expanded) {
			// The value box with the current selection is drawn only while the rows are hidden;
			// the clip narrows to the box interior so marquee text is cut at its edges, and the
			// caller's clip is restored afterwards.
			g.setColor(UiElement.whiteColor);
			g.fillRect(outerBorderX + 2, parentY + rowY, width
					- (height / 2 + 6), lineHeight);
			g.setColor(borderColor);
			g.drawRect(outerBorderX + 2, parentY + rowY, width
					- (height / 2 + 6), lineHeight);
			g.setColor(listColor);

			int clipX = g.getClipX();
			int clipY = g.getClipY();
			int clipW = g.getClipWidth();
			int clipH = g.getClipHeight();

			g.setClip(outerBorderX + 4, clipY, width - (height / 2 + 8), clipH);

			g.drawString(getSelectedText(), scrollX + parentX + 2, parentY
					+ rowY + 4, Graphics.LEFT | Graphics.TOP);
			g.setClip(clipX, clipY, clipW, clipH);
		}

		drawToggleButton(g, parentX + arrowX, parentY + rowY);
	}

	/**
	 * Draws a nine-step chevron from 3-pixel vertical strokes, five steps one way and then four
	 * back. With delta 1 the strokes go down then up, so it points down; when the list opens
	 * upward, delta is -1 and the start drops 4 pixels, so it points up.
	 */
	private void drawArrow(Graphics g, int button_size, int parentX, int parentY) {
		int ex = parentX + width - 2 - button_size + (button_size - 9) / 2;
		int ey = parentY + (button_size - 7) / 2;
		int delta = 1;

		if (!expandDown) {
			delta = -1;
			ey += 4;
		}

		if (selected)
			g.setColor(UiElement.textColor);
		else
			g.setColor(UiElement.dividerColor);

		for (int i = 0; i < 5; ++i) {
			g.drawRect(ex++, ey += delta, 0, 2);
		}

		for (int i = 0; i < 4; ++i) {
			g.drawRect(ex++, ey -= delta, 0, 2);
		}
	}

	/**
	 * Draws a bevelled square button at the right end of the value row: top and left edges in the
	 * border or accent colour, bottom and right in the shadow colour when selected, with single
	 * pixels rounding the corners.
	 */
	private void drawToggleButton(Graphics g, int parentX, int parentY) {
		g.setColor(UiElement.whiteColor);
		g.fillRect(parentX + width - lineHeight - 1, parentY + 1,
				lineHeight - 1, lineHeight - 1);

		g.setColor(UiElement.borderColor);
		if (selected)
			g.setColor(UiElement.accentColor);
		g.drawRect(parentX + width - lineHeight, parentY, lineHeight - 4, 0);
		g.drawRect(parentX + width - lineHeight - 1, parentY + 1, 0, 0);
		g.drawRect(parentX + width - 3, parentY + 1, 0, 0);
		g.drawRect(parentX + width - lineHeight - 2, parentY + 2, 0,
				lineHeight - 4);

		if (selected)
			g.setColor(UiElement.shadowColor);

		g.drawRect(parentX + width - lineHeight, parentY + lineHeight,
				lineHeight - 4, 0);
		g.drawRect(parentX + width - 2, parentY + 2, 0, lineHeight - 4);

		g.drawRect(parentX + width - lineHeight - 1,
				(parentY - 1) + lineHeight, 0, 0);
		g.drawRect(parentX + width - 3, parentY + lineHeight - 1, 0, 0);

		drawArrow(g, lineHeight, parentX, parentY);
	}

	protected final void drawItems(Graphics g, int parentX, int parentY) {
		if (!selected)
			return;

		int itemCount = 0;
		int offsetX = 2;
		int arrow_size = (height / 2);
		int arrow_width = arrow_size;
		int listHeight;
		int finalY;

		listHeight = lineHeight * visibleCount;

		// finalY is the top of the first row: below the header's half height when opening down, or
		// listHeight above that point plus one row when opening up.
		if (expandDown) {
			finalY = parentY + y + (height / 2);
		} else {
			finalY = parentY + y - listHeight + (height / 2) + lineHeight;
		}

		// The number of rows drawn is capped by both the item count and visibleCount; with items
		// null, none are drawn.
		if (items != null) {
			if (items.size() < visibleCount)
				itemCount = items.size();
			else
				itemCount = visibleCount;
		}

		// The highlight bar sits on the selectedIndex row, which counts from scrollOffset.
		paintArea(g, parentX + x + offsetX + 4, finalY + lineHeight
				* selectedIndex, width - arrow_width - 16, lineHeight);

		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();

		g.setClip(parentX + offsetX + x + 6, finalY, width - arrow_width - 18,
				itemCount * lineHeight);

		// Overwrites the textX set in updateLayout with the on-screen left edge of the text, which
		// onTimer then uses to wrap the marquee.
		textX = (parentX + offsetX + x + 2);

		for (int i = 0; i < itemCount; ++i) {
			ListItem item = null;

			if (items != null) {
				item = (ListItem) items.elementAt(scrollOffset + i);
			}

			// Only the highlighted row follows scrollX; while scrolling, a second copy is drawn
			// about one text width plus the box width further right, so the text appears to wrap.
			if (scrollOffset + i == getAbsoluteIndex()) {
				g.setColor(UiElement.textColor);

				if (item != null) {
					g.drawString(item.title, scrollX + 4, finalY + lineHeight
							* i + 2, Graphics.LEFT | Graphics.TOP);

					if (scrolling) {
						int wrapX = scrollX + 2 + textWidth - 2
								- (textX - 2) + width - 7;
						g.drawString(item.title, wrapX, finalY + lineHeight
								* i + 2, Graphics.LEFT | Graphics.TOP);
					}
				}
			} else {
				g.setColor(UiElement.textColor);
				if (item != null) {
					g.drawString(item.title, parentX + offsetX + x + 6, finalY
							+ lineHeight * i + 2, Graphics.LEFT | Graphics.TOP);
				}
			}

		}
		g.setClip(clipX, clipY, clipW, clipH);
	}

	protected final void drawScrollbar(Graphics g, int parentX, int parentY) {
		if (selected) {
			super.drawScrollbar(g, parentX, parentY);
		}
	}

	/**
	 * The tapped row is counted from below the header, or from visibleCount - 1 rows above it when
	 * opening upward. Both add a row before dividing and take it off after, so a tap above the
	 * first row gives a negative row instead of one truncated to 0.
	 */
	protected final boolean handlePress(int xPress, int yPress) {
		UiElement current = parent.focusedChild;
		int row = (yPress - (y + parent.scrollY + height / 2 + 2) + lineHeight)
				/ lineHeight - 1;
		if (!expandDown) {
			row = (yPress - (y + parent.scrollY - (visibleCount - 1)
					* lineHeight) - 4)
					/ lineHeight - 1;
		}

		// text alanına dokundu
		if (expanded && xPress < this.scrollbarLeft && row >= 0
				&& row < visibleCount) {
			this.selectedIndex = row;
			selectItem();
			expanded = false;
			return true;
		}

		// When the base class does not take the press, a closed list claims only taps inside its
		// own bounds; an open one passes taps inside the stretched area to the scrollbar and
		// records savedOffset and the press point.
		if (!super.handlePress(xPress, yPress)) {
			if (!expanded) {
				return isInside(xPress, yPress, x + parent.scrollX, y
						+ parent.scrollY, width, height);
			} else if (!expandDown) {// liste yukarı doğru açık
				if (isInside(xPress, yPress, x + parent.scrollX,
						(y + parent.scrollY) - (visibleCount - 1) * lineHeight,
						width, height + (lineHeight * (visibleCount - 1)))) {
					handleScrollbarPress(xPress, yPress);
					this.savedOffset = this.scrollOffset;
					setPressPoint(xPress, yPress);
				}
			} else if (expandDown) {
				if (isInside(xPress, yPress, x + parent.scrollX, y
						+ parent.scrollY, width, height
						+ (lineHeight * (visibleCount - 1)))) {
					handleScrollbarPress(xPress, yPress);
					this.savedOffset = this.scrollOffset;
					setPressPoint(xPress, yPress);
				}
			}
		} else {
			// When the base class took the press, the focused list reports the selection or starts
			// the marquee, then flips expanded if the tap hits the header half (or the lower half
			// when opening upward) or the toggle button; a press while another child is focused
			// closes the list.
			if (current != null && current.equals(this)) {
				if (expanded) {
					selectItem();
				} else {
					expand();
				}

				if ((expandDown && isInside(xPress, yPress, x
						+ parent.scrollX, y + parent.scrollY, width,
						height / 2))
						|| (!expandDown && isInside(xPress, yPress, x
								+ parent.scrollX, y + parent.scrollY + height
								/ 2, width, height / 2))
						|| isInside(xPress, yPress, x + parent.scrollX
								+ width - lineHeight - 2, rowY + parent.scrollY,
								lineHeight, lineHeight)) {
					expanded = !expanded;
				}
			} else {
				expanded = false;
			}
		}
		return true;
	}

	public final void setSelectionListener(ItemSelectListener listener) {
		selectionListener = listener;
	}

	public final void select() {
		super.select();
		updateLayout();
		updateScroll();
	}

	private void updateLayout() {
		// offsetY is the list's y measured from the top of the parent's visible area.
		int offsetY = y + parent.scrollY - parent.y;

		// maxCount is the number of rows that fit below, leaving a header row and 12 pixels; if
		// more rows fit above (offsetY / lineHeight + 1), the list opens upward. Example: parent
		// height 200, lineHeight 20 and offsetY 150 give (200 - 182) / 20 = 0 rows below against 8
		// above, so expandDown becomes false and maxCount 8.
		maxCount = (parent.getHeight() - (offsetY + lineHeight + 12))
				/ lineHeight;

		expandDown = true;
		if (maxCount < (offsetY / lineHeight) + 1) {
			maxCount = (offsetY / lineHeight) + 1;
			expandDown = false;
		}

		if (visibleCount > maxCount)
			visibleCount = maxCount;

		// visibleCount is raised when items stay hidden: to the item count if all of them fit
		// within maxCount, otherwise to maxCount.
		if ((items != null) && (visibleCount < items.size())) {
			if (maxCount > items.size()) {
				visibleCount = items.size();
			} else
				visibleCount = maxCount;
		}

		arrowX = x - 2;
		rowY = y + 2 + lineHeight;
		// scrollbarLeft, listTop and listHeight place the inherited scrollbar, and listHeight is
		// the row area less the two arrow images; handlePress also uses scrollbarLeft to tell row
		// taps from scrollbar taps.
		scrollbarLeft = x + width - UiElement.upArrowImage.getHeight() - lineHeight
				/ 2;

		if (expandDown) {
			listTop = y + UiElement.upArrowImage.getHeight() + height;
		} else {
			listTop = y + UiElement.upArrowImage.getHeight()
					- lineHeight * (visibleCount - 2) + 2;
		}
		listHeight = lineHeight * (visibleCount - 1)
				- (UiElement.upArrowImage.getHeight() + UiElement.downArrowImage
						.getHeight());

		// The marquee restarts at the text origin, and the selection is split again into row and
		// offset because visibleCount may have changed.
		textX = x + 4;
		scrollX = textX;

		setSelectedIndex(getAbsoluteIndex());
	}

	/**
	 * Lays out again, because the open direction and row count depend on the position.
	 */
	public final void setPosition(int x, int y) {
		super.setPosition(x, y);
		updateLayout();
	}

	/**
	 * Splits an absolute index into a row and scrollOffset; any index from visibleCount - 1 on
	 * pins the row to the last visible one. Example: visibleCount 5 and index 7 give selectedIndex
	 * 4 and scrollOffset 3. An index at or past the item count changes nothing.
	 */
	public final void setSelectedIndex(int index) {
		if (items == null)
			return;

		int indexMaxValue = 0;
		if (index < items.size()) {
			if (index >= (visibleCount - 1)) {
				indexMaxValue = (visibleCount - 1);

				selectedIndex = indexMaxValue;
				scrollOffset = (index - selectedIndex);
			} else {
				selectedIndex = index;
				scrollOffset = 0;
			}
		}
		System.out.println(index + " : " + selectedIndex + " : " + scrollOffset);
	}

	/**
	 * Restarts the marquee only for a selected list whose current text is wider than the box
	 * interior (width - height / 2 - 18); otherwise the text stays still at textX.
	 */
	private void updateScroll() {
		resetScroll();

		if (selected) {
			textWidth = UiElement.font.stringWidth(getSelectedText());

			if (textWidth <= width - (height / 2) - 18) {
				return;
			}

			scrollTimer.start(300, scrollDelay, this);
			scrolling = true;
		}
	}

	private void resetScroll() {
		scrollTimer.cancel();

		scrollX = textX;
		scrolling = false;
	}

	/**
	 * Flushes a pending toggle repaint, then stops the marquee.
	 */
	protected final void release() {
		handleCommand(500);
		resetScroll();
	}
}
