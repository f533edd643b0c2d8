package galmeVia.grid;

import javax.microedition.lcdui.Graphics;

import galmeVia.ScrollPage;

/**
 * <code>TextGrid</code> is a <code>GridBase</code> specialization that
 * renders simple text cells. Each item in the grid is a <code>String</code>
 * label that is drawn inside a cell.
 * 
 * <p>
 * This implementation inherits all navigation, scrolling, hit-testing, and
 * selection behavior from {@link GridBase}.
 * </p>
 * 
 *
 * @see GridBase
 */
public final class TextGrid extends GridBase
{

	/**
	 * Creates a new text-based grid.
	 *
	 * @param id         the component ID
	 * @param parent     the parent scroll page
	 * @param x          the X-coordinate
	 * @param y          the Y-coordinate
	 * @param width      the available grid width
	 * @param height     the available grid height
	 * @param cellWidth  the width of a text cell
	 * @param cellHeight the height of a text cell
	 */
	public TextGrid(int id, ScrollPage parent, int x, int y, int width,
			int height, int cellWidth, int cellHeight)
	{
		super(id, parent, x, y, width, height, cellWidth, cellHeight);
	}

	/**
	 * Renders all text cells.
	 *
	 * <p>
	 * For every item (considered a <code>String</code>), this method:
	 * </p>
	 * <ul>
	 * <li>Computes the absolute cell position</li>
	 * <li>Highlights the selected cell</li>
	 * <li>Draws the text centered in the cell</li>
	 * <li>Invokes {@link #drawScrollbar} to draw the scrollbar elements</li>
	 * </ul>
	 *
	 * @param g         the graphics context used for rendering
	 * @param xOffset   the X translation offset
	 * @param yOffset   the Y translation offset
	 */
	public final void paintAt(Graphics g, int xOffset, int yOffset)
	{
		int xAbs;
		int yAbs;
		int col;
		int row;
		int i = 0;
		// Same centring as ImageGrid: any scrollbar strip is removed before the leftover width is
		// halved. For example, width 240, 4 columns of 44 and no overflow give (240 - 176) / 2 =
		// 32.
		int startX = this.x + xOffset
				+ ((width - (columns * cellWidth) - (overflowing ? this.x
						+ this.width - this.contentRight : 0))) / 2;
		int startY = this.y + yOffset - scrollOffset;

		for (i = 0, col = 0, row = 0; i < items.size(); i++)
		{
			xAbs = startX + (col * cellWidth);
			yAbs = startY + (row * cellHeight);

			// Every item must be a String, or the cast throws ClassCastException.
			String item = (String) items.elementAt(i);
			if (selectedCol == col && selectedRow == row)
			{
				// The selected cell gets a full-cell highlight shifted 1 px down, and its text
				// uses textColor instead of shadowColor.
				paintArea(g, xAbs, yAbs + 1, cellWidth, cellHeight);
				g.setColor(textColor);
			}
			else
			{
				g.setColor(shadowColor);
			}

			// Text is centred horizontally from its measured width, so labels wider than the cell
			// spill past it.
			g.drawString(item,
					xAbs + (cellWidth - font.stringWidth(item)) / 2, yAbs + 1
							+ ((cellHeight - font.getHeight()) / 2), Graphics.TOP
							| Graphics.LEFT);
			// The row advances only when the column wraps past the last column.
			row += ((col + 1) / columns);
			col = (col + 1) % columns;
			drawScrollbar(g, xOffset, yOffset, scrollOffset);
		}

	}
}
