package galmeVia.grid;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import galmeVia.MainCanvas;
import galmeVia.ScrollPage;
import galmeVia.UiElement;
import galmeVia.listeners.ClickListener;

/**
 * <code>GridBase</code> is the foundation for all grid components such as text
 * grids or image grids. It provides:
 * 
 * <ul>
 * <li>Support for multi-column layout</li>
 * <li>Row-based navigation and selection</li>
 * <li>Automatic wrapping and scrolling logic</li>
 * <li>Scrollbar rendering and dragging</li>
 * <li>Hit-testing for scrollbars and individual cells</li>
 * </ul>
 * 
 * <p>
 * Subclasses must implement {@link #paintAt(Graphics, int, int)} because rendering
 * is specific to the grid type (text vs image).
 * </p>
 * 
 *
 * @see TextGrid
 * @see ImageGrid
 */
public abstract class GridBase extends UiElement
{
	/** Number of columns in the grid layout. */
	protected int columns;

	/** Height of each grid cell, including padding. */
	protected int cellHeight;

	/** Width of each grid cell, including padding. */
	protected int cellWidth;

	/** A list of all grid items (either strings or images). */
	protected Vector items;

	/** String labels of the items, in the same order as the items. */
	protected Vector labels;

	/** Currently selected column. */
	protected int selectedCol;

	/** Currently selected row. */
	protected int selectedRow;

	/** Optional listener activated when an item is clicked. */
	private ClickListener listener = null;

	/** X-coordinate where the scrollable content area ends. */
	protected int contentRight;

	/** The Y-coordinate of the top of the scroll track. */
	protected int scrollTop;

	/** Length of the scrollbar travel area. */
	protected int scrollTrackLength;

	/** Current vertical scroll offset in pixels. */
	protected int scrollOffset;

	/** The index of the last column. */
	protected int lastCol;

	/** The index of the last row. */
	protected int lastRow;

	/** Whether the grid content exceeds the visible height. */
	protected boolean overflowing;

	/** Whether the scrollbar thumb is being dragged. */
	protected boolean dragging;

	/** Total pixel height of the content area. */
	public int contentHeight;

	/**
	 * Creates a new grid by providing layout and dimension parameters.
	 *
	 * <p>
	 * The number of columns is automatically calculated based on cell width and
	 * total available width.
	 * </p>
	 *
	 * @param id           the component ID
	 * @param parent       the parent scroll page
	 * @param x            the X-coordinate of the grid
	 * @param y            the Y-coordinate of the grid
	 * @param width        the grid width
	 * @param height       the grid height
	 * @param cellWidth    the inner cell width (excluding padding)
	 * @param cellHeight   the inner cell height (excluding padding)
	 */
	public GridBase(int id, ScrollPage parent, int x, int y, int width,
			int height, int cellWidth, int cellHeight)
	{
		super(id, parent);
		this.items = new Vector();
		this.labels = new Vector();
		// Nothing is selected until the first item is added, and addItem then selects the cell at
		// column 0, row 0.
		selectedCol = -1;
		selectedRow = -1;
		lastCol = -1;
		lastRow = 0;
		contentRight = 0;
		scrollTop = 0;
		scrollTrackLength = 0;
		overflowing = false;
		// Arrow images must be loaded before setPosition, which reads their sizes for the
		// scrollbar geometry.
		loadArrowImages();
		this.setBounds(x, y, width, height);
		// Stored sizes include 4 px of padding, so a 40 px inner cell becomes 44.
		this.cellWidth = cellWidth + 4;
		this.cellHeight = cellHeight + 4;

		// One column fewer than fits. For example, width 240 with 44 px cells gives 5 - 1 = 4. The
		// width must hold at least two padded cells, or columns is 0 and addItem divides by it.
		columns = this.width / this.cellWidth - 1;
		this.setPosition(x, y);
	}

	protected final void release()
	{

	}

	/**
	 * Adds an item and its label to the grid.
	 *
	 * <p>
	 * If adding the item causes the grid to exceed its height, the grid becomes
	 * "overflowing", and the scrollbar is enabled. The number of columns may be
	 * reduced automatically to accommodate this.
	 * </p>
	 *
	 * @param item  the item to add (Image or String)
	 * @param label the label returned for the item when it is selected
	 */
	public final void addItem(Object item, String label)
	{
		this.items.addElement(item);
		this.labels.addElement(label);
		// Row count is first taken with the current column count to test for overflow. A column is
		// dropped when the horizontal slack is no larger than the scrollbar strip. Rows and the
		// last column are then recomputed with the final column count.
		this.lastRow = (this.items.size() - 1) / columns;
		if ((lastRow + 1) * this.cellHeight > this.height)
		{
			overflowing = true;
			if ((this.width - (columns * this.cellWidth)) <= this.x + this.width
					- this.contentRight)
			{
				columns--;
			}
		}
		this.lastRow = (this.items.size() - 1) / columns;
		this.lastCol = (this.items.size() - 1) % columns;
		// Each add moves the selection back to the first cell and recentres the scroll.
		this.selectedCol = 0;
		this.selectedRow = 0;
		scrollOffset = computeScrollOffset();

	}

	/**
	 * Checks whether the given (x,y) coordinate is inside the down-arrow button.
	 *
	 * @param x the X-coordinate
	 * @param y the Y-coordinate
	 * @return <code>true</code> if the point is over the down-arrow
	 */
	public final boolean isHitDownArrow(int x, int y)
	{
		return isInside(x, y, this.contentRight,
				this.scrollTop + this.scrollTrackLength,
				downArrowImage.getWidth() + 4, downArrowImage.getHeight());
	}

	/**
	 * Checks whether the given (x,y) coordinate is on the scrollbar thumb.
	 *
	 * @param x the X-coordinate
	 * @param y the Y-coordinate
	 * @return <code>true</code> if the point is over the thumb
	 */
	public final boolean isHitThumb(int x, int y)
	{
		// Thumb top is scrollTop + track * offset / contentHeight, and its length is track *
		// height / contentHeight. For example, track 100, offset 30, content 300 and height 150
		// give top + 10 and length 50. There is a thumb only while the scrollbar shows, when
		// contentHeight exceeds height.
		return this.overflowing && isInside(x, y, this.contentRight, this.scrollTop
				+ (this.scrollTrackLength * this.scrollOffset)
				/ this.contentHeight, downArrowImage.getWidth() + 4,
				(this.scrollTrackLength * this.height) / this.contentHeight);
	}

	/**
	 * Checks whether the given (x,y) coordinate is inside the up-arrow button.
	 *
	 * @param x the X-coordinate
	 * @param y the Y-coordinate
	 * @return <code>true</code> if the point is over the up-arrow
	 */
	public final boolean isHitUpArrow(int x, int y)
	{
		return isInside(x, y, this.contentRight, this.scrollTop
				- this.upArrowImage.getHeight(),
				this.upArrowImage.getWidth() + 4,
				this.upArrowImage.getHeight());
	}

	/**
	 * Handles mouse/touch clicks on specific grid cells.
	 *
	 * <p>
	 * If the click is inside the cell area, the clicked column and row are
	 * selected. If neither changes, the listener is invoked.
	 * </p>
	 *
	 * @param x the X-coordinate
	 * @param y the Y-coordinate
	 * @return <code>false</code> in every case
	 */
	public final boolean handleCellClick(int x, int y)
	{
		int col;
		int row;
		if (x >= this.x && x <= this.contentRight)
		{
			// Inverts the centring used in paintAt, without the paint offset, to turn the press
			// into a column. The row adds scrollOffset back before dividing by cell height.
			col = x
					- (this.x + ((width - (columns * this.cellWidth) - (overflowing ? this.x
							+ this.width - this.contentRight
							: 0))) / 2);
			col /= this.cellWidth;
			row = y - (this.y - this.scrollOffset);
			row /= this.cellHeight;
			// A press beside the cells, or past the last item of a partial last row, selects
			// nothing.
			if (col < 0 || col >= this.columns || row < 0
					|| col + row * this.columns >= this.items.size())
			{
				return false;
			}
			// Both selections are evaluated before the test, so one click can move column and row
			// together.
			boolean colChanged = selectColumn(col);
			boolean rowChanged = selectRow(row);
			if (!colChanged && !rowChanged)
			{
				notifyListener();
			}
		}
		return false;
	}

	/**
	 * Returns the label of the currently selected item.
	 *
	 * @return the selected string label
	 */
	public final String getCurrentLabel()
	{
		// Items are stored row by row: index = col + row * columns.
		return (String) labels.elementAt(selectedCol + selectedRow * columns);
	}

	// --------------------------------------------------------------------------
	// Handles mouse press interactions with scrollbars.
	//
	// Returns <code>true</code> if the press was on an arrow or thumb.
	// --------------------------------------------------------------------------
	protected final boolean handleScrollClick(int x, int y)
	{
		// Only presses at or right of contentRight belong to the scrollbar. Arrows are mapped to
		// the UP and DOWN actions.
		if (x >= this.contentRight)
		{
			if (isHitUpArrow(x, y))
			{
				handleAction(100);
			}
			else if (isHitDownArrow(x, y))
			{
				handleAction(200);
			}
			else if (isHitThumb(x, y))
			{
				this.dragging = true;
			}
			else
			{
				return false;
			}
			return true;
		}
		return false;
	}

	protected final boolean handleAction(int action)
	{
		// DOWN = 200
		// UP = 100
		// LEFT = 300
		// RIGHT = 400
		// SELECT = 500

		if (action == 400)
		{
			if (this.selectedRow != this.lastRow)
			{
				// Rows other than the last wrap across all columns. The last row may be partial,
				// so it wraps at lastCol + 1. For example, 7 items in 3 columns give lastCol 0.
				selectColumn((selectedCol + 1) % (this.columns));
				return true;
			}

			selectColumn((selectedCol + 1) % (this.lastCol + 1));
			return true;
		}

		if (action == 300)
		{
			if (this.selectedRow != this.lastRow)
			{
				// The pre-decrement already stores the new column. When it reaches -1,
				// selectColumn rejects it and the column wraps to the right end.
				selectColumn(--selectedCol);
				if (selectedCol == -1)
				{
					selectColumn(columns - 1);
				}
				return true;
			}
			selectColumn(--selectedCol);
			if (selectedCol == -1)
			{
				selectColumn(this.lastCol);
			}
			return true;
		}

		if (action == 200)
		{
			// Moves down unless this is the last row, or the row before it with no cell below the
			// current column. Either of those wraps to row 0.
			if (this.selectedRow != this.lastRow
					&& (!(this.selectedRow == this.lastRow - 1 && this.selectedCol > this.lastCol)))
			{
				selectRow(++selectedRow);
			}
			else
			{
				selectRow(0);
			}

			return true;
		}
		if (action == 100)
		{
			if (this.selectedRow != 0)
			{
				selectRow(--selectedRow);
			}
			else
			{
				// From row 0, wraps to the last row, or to the row above it when the last row has
				// no cell in this column.
				if (this.selectedCol > this.lastCol)
				{
					selectRow(this.lastRow - 1);
				}
				else
				{
					selectRow(this.lastRow);
				}
			}
			return true;
		}
		if (action == 500)
		{
			labels.elementAt(selectedCol + (selectedRow * columns));
			// SELECT notifies the listener but still falls through to the base handler.
			notifyListener();
		}
		return super.handleAction(action);
	}

	protected final void layout()
	{

	}

	public abstract void paintAt(Graphics g, int x, int y);

	/**
	 * Draws the scrollbar with track, thumb, and arrows.
	 *
	 * @param g          the graphics context
	 * @param xOffset    horizontal adjustment
	 * @param yOffset    vertical adjustment
	 * @param scrollOffset the current scroll offset
	 */
	protected final void drawScrollbar(Graphics g, int xOffset, int yOffset,
			int scrollOffset)
	{
		if (this.overflowing)
		{
			// Scrollbar is painted only when the content is taller than the grid.
			paintScrollBar(g, this.dragging,
					(xOffset + this.contentRight), (this.scrollTop + yOffset),
					this.scrollTrackLength, this.scrollTop + yOffset
							+ (this.scrollTrackLength * scrollOffset)
							/ this.contentHeight, (this.scrollTrackLength * this.height)
							/ this.contentHeight);
		}
	}

	/**
	 * Moves the scroll thumb as the user drags their pointer.
	 *
	 * @param x the X-coordinate
	 * @param y the Y-coordinate
	 * @return <code>true</code> in every case
	 */
	protected final boolean handleDragMove(int x, int y)
	{
		// Converts pointer travel on the track into content pixels. For example, 10 px of travel
		// with content 300 and track 100 scrolls 30 px. pressY advances only on an unclamped step,
		// so movement after a limit is measured from the last unclamped point.
		int scroll = ((this.pressY - y) * this.contentHeight)
				/ this.scrollTrackLength;
		if (this.dragging)
		{
			if (this.scrollOffset - scroll < 0)
				this.scrollOffset = 0;
			else if (this.scrollOffset - scroll > this.contentHeight - this.height)
				this.scrollOffset = this.contentHeight - this.height;

			else
			{
				this.scrollOffset -= scroll;
				this.pressY = y;
			}
		}
		MainCanvas.instance.repaint();
		return true;
	}

	/**
	 * Handles a press event inside the grid.
	 *
	 * <p>
	 * This includes:
	 * </p>
	 * <ul>
	 * <li>Scrollbar arrow/thumb interaction</li>
	 * <li>Cell selection and activation</li>
	 * </ul>
	 *
	 * @param x the X-coordinate
	 * @param y the Y-coordinate
	 * @return <code>true</code> if the press was handled
	 */
	protected final boolean handlePress(int x, int y)
	{
		// Dragging is cleared on every press and set again only when the press lands on the thumb.
		this.dragging = false;

		if (!super.handlePress(x, y))
		{
			return false;
		}
		if (handleScrollClick(x, y))
		{
			return true;
		}
		return handleCellClick(x, y);
	}

	protected final boolean handleRelease(int x, int y)
	{
		this.dragging = false;
		repaintSelf();
		return super.handleRelease(x, y);
	}

	/**
	 * Notifies the configured {@link ClickListener} that the currently selected
	 * item was clicked or activated.
	 */
	public final void notifyListener()
	{
		if (listener != null)
		{
			this.listener.onClick();
		}
	}

	/**
	 * Computes the scroll offset required to center the currently selected row.
	 *
	 * @return the vertical offset in pixels
	 */
	protected final int computeScrollOffset()
	{
		// Centres the selected row. For tall content the offset is clamped to 0 .. contentHeight -
		// height. Otherwise a negative offset centres the content. For example, height 150 with
		// two 44 px rows gives -(150 - 88) / 2 = -31.
		int offset = (this.selectedRow * this.cellHeight) + this.cellHeight / 2;
		// This is the only place contentHeight is set, and the thumb maths divides by it.
		this.contentHeight = ((this.lastRow + 1) * this.cellHeight);
		if (this.contentHeight > this.height)
		{
			offset -= this.height / 2;
			if (offset > this.contentHeight - this.height)
			{
				offset = this.contentHeight - this.height;
			}
			if (offset < 0)
			{
				offset = 0;
			}
			return offset;
		}
		offset = -((this.height - this.contentHeight) / 2);
		return offset;
	}

	/**
	 * Selects a column and updates the scroll offset.
	 *
	 * @param col the new column index
	 * @return <code>true</code> if the column changed
	 */
	public final boolean selectColumn(int col)
	{
		// Returns true only on an actual change within 0 .. columns - 1.
		if (col >= 0 && col < this.columns && this.selectedCol != col)
		{
			this.selectedCol = col;
			this.scrollOffset = computeScrollOffset();
			return true;
		}
		return false;
	}

	/**
	 * Selects a row and updates the scroll offset.
	 *
	 * @param row the new row index
	 * @return <code>true</code> if the row changed
	 */
	public final boolean selectRow(int row)
	{
		// Any row in range is taken and the scroll recentred, but only a change returns true, so
		// a press on the selected cell activates it.
		if (row >= 0 && row <= this.lastRow)
		{
			boolean changed = this.selectedRow != row;
			this.selectedRow = row;
			this.scrollOffset = computeScrollOffset();
			return changed;
		}
		return false;
	}

	/**
	 * Sets the {@link ClickListener} that is triggered when an item is activated.
	 *
	 * @param listener the listener to use
	 */
	public final void setListener(ClickListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Moves the element and recalculates internal scrollbar geometry.
	 *
	 * @param x the new X-coordinate
	 * @param y the new Y-coordinate
	 */
	public final void setPosition(int x, int y)
	{
		super.setPosition(x, y);
		// The scrollbar strip is arrow height + 2 wide at the right edge, and the track lies
		// between the two arrows. For example, height 150 with 12 px arrows gives a 126 px track.
		this.contentRight = this.x + this.width
				- upArrowImage.getHeight() - 2;
		this.scrollTop = this.y + this.upArrowImage.getHeight();
		this.scrollTrackLength = this.height
				- (this.upArrowImage.getHeight() + this.downArrowImage
						.getHeight());
	}


}
