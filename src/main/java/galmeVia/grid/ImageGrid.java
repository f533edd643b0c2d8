package galmeVia.grid;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import galmeVia.ScrollPage;

/**
 * <code>ImageGrid</code> is a <code>GridBase</code> specialization that
 * renders images instead of strings. Every item in the grid is a
 * <code>javax.microedition.lcdui.Image</code>.
 * 
 * <p>
 * All navigation, selection, scrolling, and scrollbar behavior is inherited
 * from {@link GridBase}.
 * </p>
 * 
 * @see GridBase
 * @see javax.microedition.lcdui.Image
 */
public final class ImageGrid extends GridBase
{

	/**
	 * Creates a new image-based grid.
	 *
	 * @param id         the component ID
	 * @param parent     the parent scroll page
	 * @param x          the X-coordinate
	 * @param y          the Y-coordinate
	 * @param width      the available grid width
	 * @param height     the available grid height
	 * @param cellWidth  the width of an image cell
	 * @param cellHeight the height of an image cell
	 */
	public ImageGrid(int id, ScrollPage parent, int x, int y, int width,
			int height, int cellWidth, int cellHeight)
	{
		super(id, parent, x, y, width, height, cellWidth, cellHeight);
	}

	/**
	 * Renders all image cells.
	 *
	 * <p>
	 * For each item (assumed to be an <code>Image</code>), this method draws:
	 * </p>
	 * <ul>
	 * <li>A highlight background for the selected cell</li>
	 * <li>The image at its computed position</li>
	 * <li>The scrollbar via {@link #drawScrollbar}</li>
	 * </ul>
	 *
	 * @param g   the graphics context used for rendering
	 * @param xOff the X translation offset
	 * @param yOff the Y translation offset
	 */
	public final void paintAt(Graphics g, int xOff, int yOff)
	{
		int xAbs;
		int yAbs;
		int col;
		int row;
		int i = 0;
		// Centres the columns in the width. When overflowing, the scrollbar strip (x + width -
		// contentRight) is subtracted first. For example, width 200, three 60 px columns and a 14
		// px strip give (200 - 180 - 14) / 2 = 3.
		int startX = this.x + xOff
				+ ((width - (columns * cellWidth) - (overflowing ? this.x
						+ this.width - this.contentRight : 0))) / 2;
		// A negative scrollOffset, used when the content is shorter than the grid, moves the rows
		// down to centre them.
		int startY = this.y + yOff - scrollOffset;
		for (i = 0, col = 0, row = 0; i < items.size(); i++)
		{
			xAbs = startX + (col * cellWidth);
			yAbs = startY + (row * cellHeight);

			// Every item must be an Image, or the cast throws ClassCastException.
			Image item = (Image) items.elementAt(i);
			if (selectedCol == col && selectedRow == row)
			{
				// The highlight starts 2 px above and left of the cell. The image is drawn 2 px
				// inside it, so the box reaches 6 px past the image's right and bottom edges.
				paintArea(g, xAbs - 2, yAbs - 2, item.getWidth() + 8,
						item.getHeight() + 8);
			}
			else
			{
				g.setColor(dividerColor);
			}
			g.drawImage(item, xAbs + 2, yAbs + 2, Graphics.TOP | Graphics.LEFT);
			// The row advances only when the column wraps. With 3 columns, col 2 becomes col 0 on
			// the next row.
			row += ((col + 1) / columns);
			col = (col + 1) % columns;
			drawScrollbar(g, xOff, yOff, scrollOffset);
		}
	}
}
