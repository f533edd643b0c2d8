/*
 * Shows an image that can be panned by dragging or by four action codes. A small overview box in
 * the bottom-left corner holds a handle that marks which part of the image is visible. loadImage
 * centres the image and sizes the overview, and every pan goes through clampImagePosition, which
 * keeps the image edges from leaving the box and then recomputes the handle. After release drops
 * the image, pans and drags return false.
 */
package galmeVia;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ZoomableImage extends UiElement
{
	
	
	  private Image image;
	  /**
	   * Screen position of the image's top-left corner, before the paint offset; it lies at or
	   * above y and at or left of x when the image is larger than the box.
	   */
	  private int imageX;
	  private int imageY;
	  /**
	   * Zero until an image is loaded, which keeps paintAt from drawing the overview.
	   */
	  private int boxWidth;
	  private int boxHeight;
	  private int boxX;
	  private int boxY;
	  private int handleX;
	  private int handleY;
	  private static int handleSize = 6;
	  
	public ZoomableImage(int id, ScrollPage parent,int x, int y, int pWidth, int pHeight)
	{
		
		super(id,parent);
		setBounds(x,y,pWidth,pHeight);
		  imageX = x;
		  imageY = y;
	}	
	private void clampImagePosition()
	{
		    // An image pulled down past the top edge is pinned to the top, or centred when it is
		    // shorter than the box.
		    if (imageY > y)
		    {
		        if(height > image.getHeight())
		        {
		      	  this.imageY = y+(height-image.getHeight())/2;
		        }
		        else
		        {
		      	  this.imageY = y;
		        }  
		      this.handleY = this.boxY + 1;
		    }
		    else if (imageY + image.getHeight() - height < y)
		    {
		      this.imageY = y+height-image.getHeight();
		      this.handleY = this.boxY + this.boxHeight - handleSize - 1;
		    }
		    
		    if (imageX > x)
		    {
		        if(width > image.getWidth())
		        {	
		      	  this.imageX = x+(width-image.getWidth())/2;
		        }
		        else
		        {
		      	  this.imageX = x;
		        }              
		      this.handleX = this.boxX + 1;
		    }
		    else if (imageX + image.getWidth() - width < x)
		    {
		      this.imageX = x+width-image.getWidth();
		      this.handleX = this.boxX + this.boxWidth - handleSize - 1;
		    }
		    
		    // the handle in the overview box mirrors the visible part of the image
		    this.handleY = this.boxY + this.boxHeight *(this.y-this.imageY)/this.image.getHeight();
		    this.handleX = this.boxX + this.boxWidth *(this.x-this.imageX)/this.image.getWidth();
		 
	}
    @Override
	protected final boolean handleAction(final int action) 
	{
		// Actions the base class consumes only trigger a repaint.
		if (super.handleAction(action))
		{
			this.repaintSelf();
			return true;
		}
		// Without an image (not loaded, or released when the page was left) there is nothing to pan.
		if (this.image == null)
		{
			return false;
		}
		// Each pan moves half a box and runs only when the image is larger than the box on that
		// axis and the handle is not already at that end. 400 and 300 shift the image left and
		// right, 200 and 100 shift it up and down.
		if (400 == action && this.handleX != this.boxX + this.boxWidth - handleSize - 1 && this.image.getWidth() > this.width)
		{
			imageX -= this.width / 2;
			this.clampImagePosition();
			return true;
		}
		if (300 == action && this.handleX != this.boxX + 1 && this.image.getWidth() > this.width)
		{
			imageX += this.width / 2;
			this.clampImagePosition();
			return true;
		}
		if (200 == action && this.handleY != this.boxY + this.boxHeight - handleSize - 1 && this.image.getHeight() > this.height)
		{
			imageY -= this.height / 2;
			this.clampImagePosition();
			return true;
		}
		if (100 == action && this.handleY != this.boxY + 1 && this.image.getHeight() > this.height)
		{
			imageY += this.height / 2;
			this.clampImagePosition();
			return true;
		}
		return false;
	}

	@Override
	protected final void layout() 
	{

	}

	@Override
    protected final void paintAt(final Graphics graphics, final int offsetX, final int offsetY) 
    {
		// Clips to the box so a larger image cannot spill out, then resets the clip to the whole
		// screen.
		graphics.setClip(this.x + offsetX, this.y + offsetY, this.width, this.height);
        if (this.image != null) 
        {
            graphics.drawImage(this.image, this.imageX + offsetX, this.imageY + offsetY, 0);
        }

        // The overview is drawn only after a box larger than the handle exists.
        if (this.boxWidth > handleSize || this.boxHeight > handleSize) {
            graphics.setColor(0);
            graphics.drawRect(this.boxX + offsetX, this.boxY + offsetY, this.boxWidth, this.boxHeight);
            graphics.setColor(65280);
            graphics.drawRect(this.boxX + 1 + offsetX, this.boxY + 1 + offsetY, this.boxWidth - 2, this.boxHeight - 2);
            graphics.setColor(16711680);
            graphics.fillRect(this.handleX + 1 + offsetX, this.handleY + 1 + offsetY, handleSize - 1, handleSize - 1);
        }
        graphics.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
    }
	
	@Override
	protected final boolean handleDragMove(int x, int y) 
	{
		if (this.image == null)
		{
			return false;
		}
	    // Moves the image by the finger's travel since the last point, then makes the current
	    // point the reference, so each move adds only its own delta.
	    this.imageY += y - this.pressY;
	    this.imageX += x - this.pressX;
	    this.setPressPoint(x, y);
	    this.clampImagePosition();
	    this.parent.repaintSelf();
	    return true;
	}   
	public final void loadImage(String path)
	{
		  // A null result leaves the previous overview layout in place and nothing to draw.
		  this.image = MainCanvas.imageCache.load(path,null);
	      if (this.image != null) 
	      {
	    	  this.layoutBox();
	      }
	}	
	private void layoutBox() 
	{
	    this.imageX = this.x + (this.width - this.image.getWidth()) / 2;
	    this.imageY = this.y + (this.height - this.image.getHeight()) / 2;
	    // handleSize times one more than how many whole times the image spans the box; e.g. an
	    // image 250 wide in a 100-wide box gives 6 * 3 = 18.
	    this.boxWidth = handleSize * (this.image.getWidth() / this.width + 1);
	    this.boxHeight = handleSize * (this.image.getHeight() / this.height + 1);
	    this.boxX = this.x;
	    // The overview is flush with the left edge and 2 pixels above the box bottom, and its
	    // handle starts centred in it.
	    this.boxY = this.y + this.height - this.boxHeight - 2;
	    this.handleX = this.boxX + 1 + (this.boxWidth - handleSize) / 2;
	    this.handleY = this.boxY + 1 + (this.boxHeight - handleSize) / 2;
	}
	protected final void release() 
	{
	    // Dropping the image makes pans and drags return false until loadImage runs again.
	    this.image = null;
	}


}
