/*
 * Base of vertically scrolling lists of ListItem rows. A window of visibleCount rows starts at
 * item scrollOffset, and selectedIndex is the row within that window, so the selected item is
 * their sum. Subclasses draw rows through drawItems, which paintAt calls between the base painting
 * and the scrollbar. Keys move through handlePageKey, presses go through handleScrollbarPress, and
 * a thumb press lets handleDragMove scroll from the offset saved at press time.
 */
package galmeVia.list;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import galmeVia.ScrollPage;
import galmeVia.UiElement;

public abstract class ScrollList extends UiElement
{
	public Vector items;
	protected int maxCount;
	protected int scrollOffset;
	public int selectedIndex;
	protected int expandedCount;
	protected int scrollbarLeft;
	protected int listTop;
	protected int listHeight;
	protected int visibleCount;
	protected boolean dragging;
	protected int savedOffset;

	public ScrollList(int id, ScrollPage parent, int x, int y, int width,
			int height)
	{
		super(id, parent);
		items = new Vector();
		maxCount = 0;
		expandedCount = 0;
		visibleCount = 0;
		scrollOffset = 0;
		selectedIndex = 0;
		savedOffset = 0;
		scrollbarLeft = 0;
		listTop = 0;
		listHeight = 0;
		// Arrow images are loaded first because the scrollbar strip and track below are sized from
		// them.
		loadArrowImages();
		super.setBounds(x, y, width, height);
		updateVisibleCount();
		// scrollbarLeft is the left edge of the scrollbar strip. listTop and listHeight describe the
		// track between the arrows.
		this.scrollbarLeft = this.x + this.width
				- upArrowImage.getHeight() - 2;

		this.listTop = this.y + this.upArrowImage.getHeight();
		this.listHeight = this.height
				- (this.upArrowImage.getHeight() + this.downArrowImage
						.getHeight());

	}

	/**
	 * Grows the window by one row, up to maxCount; the returned expandedCount is not changed here.
	 */
	public final int expandVisible()
	{
		if (items == null)
		{
			items = new Vector();
		}
		if (visibleCount < maxCount)
		{
			visibleCount++;
		}
		return expandedCount;
	}

	public final boolean isHitDownArrow(int x, int y)
	{
		return this.isInside(x, y, scrollbarLeft, listTop + parent.scrollY
				+ listHeight, downArrowImage.getWidth() + 4,
				downArrowImage.getHeight());
	}

	public final boolean isBelowThumb(int y)
	{
		if (items == null || items.size() == 0)
		{
			return false;
		}

		// The thumb bottom is track top + listHeight * (scrollOffset + visibleCount) / size. For
		// track 100, 20 items, offset 5 and 5 visible, the thumb covers 25 to 50 px down, and a
		// press from 51 to 99 counts as below it.
		if (y > listTop + parent.scrollY + listHeight
				* (scrollOffset + visibleCount) / items.size()
				&& y < listTop + parent.scrollY + listHeight)
		{
			return true;
		}
		return false;
	}

	public boolean isHitThumb(int x, int y)
	{
		if (items == null || items.size() == 0)
		{
			return false;
		}
		return this.isInside(x, y,
				scrollbarLeft,
				listTop + parent.scrollY
						+ (listHeight * scrollOffset) / items.size(),
				downArrowImage.getWidth() + 4, (listHeight * visibleCount)
						/ items.size());
	}

	public final boolean isAboveThumb(int y)
	{
		if (items == null || items.size() == 0)
		{
			return false;
		}

		// Above means from the track top up to, but not including, the thumb top.
		if (
				y < listTop + parent.scrollY + listHeight * scrollOffset
						/ items.size() && y >= listTop + parent.scrollY)
		{
			return true;
		}
		return false;
	}

	public final boolean isHitUpArrow(int x, int y)
	{
		return this.isInside(x, y, scrollbarLeft, listTop + parent.scrollY
				- upArrowImage.getHeight(), upArrowImage.getWidth() + 4,
				upArrowImage.getHeight());
	}

	public final int getAbsoluteIndex()
	{
		return scrollOffset + selectedIndex;
	}

	public final String getSelectedText()
	{
		if (items != null && items.size() > getAbsoluteIndex()
				&& getAbsoluteIndex() >= 0)
		{
			ListItem item = (ListItem) items.elementAt(getAbsoluteIndex());
			return item.title;
		}
		return "";
	}

	public final String getSelectedValue()
	{
		if (items != null && items.size() > getAbsoluteIndex())
		{
			ListItem item = (ListItem) items.elementAt(getAbsoluteIndex());
			return item.value;
		}
		return "";
	}

	public final void resetSelection()
	{
		scrollOffset = 0;
		selectedIndex = 0;
	}

	protected boolean handleAction(int action)
	{
		if (items == null)
		{
			return super.handleAction(action);
		}

		// While the list is expanded, actions are neither handled here nor passed to the base
		// class.
		if (this.expanded)
		{
			return false;
		}

		return super.handleAction(action);
	}

	protected final boolean handlePageKey(int key)
	{
		// 100 = UP
		if (key == 100)
		{
			if (selectedIndex > 0)
			{
				selectedIndex--;
			}
			else
			{
				// At the top of the window the list scrolls up one item; at the first item it
				// wraps to the last. With 10 items and 4 visible that gives offset 6 and row 3,
				// which is item 9.
				if (scrollOffset > 0)
				{
					scrollOffset--;
				}
				else
				{
					selectedIndex = visibleCount - 1;
					scrollOffset = items.size() - visibleCount;
				}
			}
			return true;
		}
		// 200 = DOWN
		if (key == 200)
		{
			if (selectedIndex < visibleCount - 1)
			{
				selectedIndex++;
			}
			else
			{
				// At the bottom of the window the list scrolls down one item, and past the last
				// item it returns to item 0.
				if (items != null && scrollOffset < items.size() - visibleCount)
				{
					scrollOffset++;
				}
				else if (items != null)
				{
					scrollOffset = 0;
					selectedIndex = 0;
				}

			}
			return true;
		}

		return false;
	}

	/**
	 * Sums character widths until they reach maxLen, so the last counted character may pass it.
	 * Text that fits whole is returned as is; otherwise i - 3 characters are kept before the dots.
	 * With 5 px characters, maxLen 20 and ten characters, i stops at 4 and the result is the first
	 * character followed by three dots.
	 */
	public static String truncateText(String text, int maxLen)
	{
		int i = 0;
		int len = text.length();
		int width = 0;

		while (width < maxLen && i < len)
		{
			int charWidth = font.charWidth(text.charAt(i));
			width += charWidth;
			i++;
		}

		if (i == len)
		{
			return text;
		}

		if (len < 4 || i < 4)
		{
			return "...";
		}

		text = text.substring(0, i - 2);
		text = text.substring(0, text.length() - 1);
		return text + "...";
	}

	public void paintAt(Graphics g, int x, int y)
	{
		super.paintAt(g, x, y);
		drawItems(g, x, y);
		drawScrollbar(g, x, y);
	}

	protected abstract void drawItems(Graphics g, int x, int y);

	protected void drawScrollbar(Graphics g, int x, int y)
	{
		// The scrollbar is only drawn when not all items fit.
		if (items != null)
		{
			if (items.size() > visibleCount)
			{
				// Thumb top is listTop + listHeight * scrollOffset / size, and thumb length is
				// listHeight * visibleCount / size.
				paintScrollBar(g, dragging, (x + (scrollbarLeft)), (y
						+ (listTop)),
						listHeight, y
								+ (listTop)
								+ (listHeight * scrollOffset)
								/ items.size(), (listHeight * visibleCount)
								/ items.size());
			}
		}
	}

	protected boolean handleDragMove(int x, int y)
	{
		if (dragging)
		{
			// Pointer travel becomes whole items: pixels * 100 divided by pixels per item * 100.
			// With listHeight 100 and 20 items the divisor is 500, so 25 px moves 5 items. The
			// result is added to savedOffset and clamped to the range 0 through size -
			// visibleCount.
			int scroll = ((y - pressY) * 100)
					/ ((listHeight * 100) / items.size());

			if (savedOffset + scroll < 0)
				scrollOffset = 0;
			else if (savedOffset + scroll > items.size() - visibleCount)
			{
				if (scrollOffset != items.size() - visibleCount)
					scrollOffset = items.size() - visibleCount;
			}
			else
			{
				if (scrollOffset != savedOffset + scroll)
					scrollOffset = savedOffset + scroll;
			}
			parent.repaintSelf();

		}
		else
		{
			return false;
		}
		return true;
	}

	protected boolean handlePress(int x, int y)
	{
		// Any earlier drag ends here; only a press on the thumb in handleScrollbarPress starts a
		// new one.
		dragging = false;
		if (!super.handlePress(x, y))
		{
			return false;
		}

		if (items != null)
		{
			handleScrollbarPress(x, y);
		}
		// Saved after handleScrollbarPress, so a drag is measured from the offset left by any page jump.
		savedOffset = scrollOffset;
		return true;
	}

	protected final boolean handleRelease(int x, int y)
	{
		dragging = false;
		return super.handleRelease(x, y);
	}

	public final void clearItems()
	{
		if (items != null)
		{
			items.removeAllElements();
		}
		resetSelection();
		updateVisibleCount();
	}

	public final boolean handleScrollbarPress(int x, int y)
	{
		if (items != null && items.size() != 0 && x >= scrollbarLeft)
		{
			// Checked in order: up arrow, down arrow, thumb, above the thumb, below the thumb.
			// Arrows act through handleAction as UP or DOWN, and track presses page by
			// visibleCount, clamped to the ends. Returns false for a press in the strip that hits
			// none of these, or for a press outside the strip.
			if (isHitUpArrow(x, y))
			{
				handleAction(100);
			}
			else
			{
				if (isHitDownArrow(x, y))
				{
					handleAction(200);
				}
				else
				{
					if (isHitThumb(x, y))
					{
						dragging = true;
					}
					else
					{
						if (isAboveThumb(y))
						{
							scrollOffset -= visibleCount;
							if (scrollOffset < 0)
							{
								scrollOffset = 0;
							}
						}
						else
						{
							if (this.isBelowThumb(y))
							{
								scrollOffset += visibleCount;
								if (scrollOffset > items.size() - visibleCount)
								{
									scrollOffset = items.size() - visibleCount;
								}
								return true;
							}
							return false;
						}
					}
				}
			}
			return true;
		}
		return false;
	}

	protected final void updateVisibleCount()
	{
		// Number of whole lines that fit, capped at the item count.
		visibleCount = height / lineHeight;
		// With height 100 and lineHeight 16 this gives 6, or fewer when the list is shorter; after
		// clearItems it is 0.
		if (items != null)
		{
			if (visibleCount > items.size())
			{
				visibleCount = items.size();
			}
		}
	}

	public final void setBounds(int x, int y, int w, int h)
	{
		super.setBounds(x, y, w, h);
		updateVisibleCount();
	}


}
