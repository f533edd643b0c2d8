/*
 * Shows one of two images at the same spot: the first while the element is selected and the second
 * otherwise. SELECT, or a press the base class accepts, triggers the page's OK action.
 */
package galmeVia;

import javax.microedition.lcdui.Graphics;

public final class SplitScreen extends UiElement
{
	protected ImageBox firstPane;
	protected ImageBox secondPane;

	public SplitScreen(int id, ScrollPage page, int x, int y, int width,
			int height, String firstImagePath, String secondImagePath) 
	{
		super(id, page);
		this.firstPane = new ImageBox(1, page, this.x, this.y, this.width,
				this.height);
		
		this.firstPane.loadImageFile(firstImagePath);
		this.secondPane = new ImageBox(2, page, this.x, this.y, this.width,
				this.height);
		
		this.secondPane.loadImageFile(secondImagePath);
		// Bounds are set after both panes are built, and then width and height are taken from the
		// second image's size.
		this.setBounds(x, y, width, height);
		this.height = this.secondPane.getHeight();
		this.width = this.secondPane.getWidth();
	}

	protected final void release()
	{

	}

	protected final boolean handleAction(int action)
	{
		// 500 = SELECT
		if (action == 500)
		{
			this.parent.onOkAction();
			return true;
		}
		return super.handleAction(action);
	}

	protected final void layout()
	{

	}

	protected final void paintAt(Graphics graphics, int x, int y)
	{
		if (!this.isVisible())
		{
			return;
		}
		if (this.selected)
		{
			firstPane.paintAt(graphics, x, y);
		}
		else
		{
			secondPane.paintAt(graphics, x, y);
		}
	}

	protected final boolean handlePress(int x, int y)
	{
		if (super.handlePress(x, y))
		{
			this.parent.onOkAction();
			return true;
		}
		return false;
	}
	
	public final void setPosition(int x, int y)
	{
	      super.setPosition(x, y);
	      // Both panes move with the element, so whichever one paintAt picks is drawn at the same
	      // place.
	      firstPane.setPosition(x, y);
	      secondPane.setPosition(x, y);
	}

}
