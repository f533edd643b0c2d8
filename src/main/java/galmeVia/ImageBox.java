/*
 * Paints a fixed-size box that holds either one image centred in its bounds or a row of three tile
 * images drawn through MainCanvas.tileHorizontal. A background area can be painted behind it. Each
 * setter fills one mode and nulls the other, and paintAt checks the single image first, so at most
 * one mode paints. Images come from MainCanvas.imageCache, either scaled to the box's current
 * width and height or loaded at their own size. loadTileImages then takes the tile height as the
 * box height, and loadImageFile takes both dimensions from the image.
 */
package galmeVia;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import galmeVia.services.ImageCache;

/**
 * Shows either one centred image or three images (left, middle and right) tiled
 * horizontally. The single image takes precedence.
 */
public final class ImageBox extends UiElement
{
	
	/**
	 * Drawn centred in the box; when it is non-null, paintAt returns before the tile images are
	 * looked at.
	 */
	public Image image;
	Image[] tileImages;
	public boolean showFrame = false; // paints a background area behind the image
	
	public ImageBox(int id, ScrollPage parent,int x, int y, int pWidth, int pHeight)
	{
		
		super(id,parent);
		setBounds(x,y,pWidth,pHeight);
		
	}	
	

    @Override
	protected final void layout() 
	{
       
		
	}

	@Override
    protected final void paintAt(final Graphics graphics, final int offsetX, final int offsetY) 
    {
		if (!this.isVisible())
		{
			return;
		}
		if (showFrame)
		{
			this.paintArea(graphics, x+offsetX, y+offsetY, width, height);
		}
        if (image != null) 
        {
            // The centring offset goes negative when the image is larger than the box, so it
            // overhangs equally on both sides; e.g. a 60-pixel-wide image in a 40-pixel box starts
            // 10 pixels left of x.
            graphics.drawImage(image, x + offsetX + (width-image.getWidth())/2, y + offsetY + (height-image.getHeight())/2, Graphics.TOP | Graphics.LEFT);
            return;
        }
        if (this.tileImages != null) 
        {
            // All three tile images must be non-null at this point.
            MainCanvas.tileHorizontal(graphics, this.x + offsetX, this.y + offsetY + this.tileImages[1].getHeight(), this.width, this.tileImages[0], this.tileImages[1], this.tileImages[2]);
        }        
    }
	
	@Override
	protected final boolean handlePress(final int x, final int y) 
	{
		return false;
	}
	/**
	 * Each tile is scaled to the box's current width and height, so setBounds must come before
	 * this call.
	 */
	public final void setTileImages(final String leftPath, final String midPath, final String rightPath) 
    {
        this.tileImages = new Image[3];
        this.tileImages[0] = MainCanvas.imageCache.loadScaled(leftPath, width, height, UiElement.whiteColor,null);
        this.tileImages[1] = MainCanvas.imageCache.loadScaled(midPath, width, height, UiElement.whiteColor,null);
        this.tileImages[2] = MainCanvas.imageCache.loadScaled(rightPath, width, height, UiElement.whiteColor,null);
        this.image = null;
    }
	/**
	 * Setting a single image always clears the tile images, and the reverse also holds.
	 */
	public final void setScaledImage(Image img, int newWidth, int newHeight, int color) 
    {
        this.image = ImageCache.scale(img, newWidth, newHeight, color);
        this.tileImages = null;
    }	
	private void setImage(Image img) 
    {
        this.image = img;
        this.tileImages = null;
    }	
	public final void setImagePath(String url)
	{
        setImage(MainCanvas.imageCache.loadScaled(url, width, height, UiElement.whiteColor,null));		
	}	
	public final void loadTileImages(String leftPath, String midPath, String rightPath)
	{

		this.tileImages = new Image[3];
		this.tileImages[0] = MainCanvas.imageCache.load(leftPath,null);
		this.tileImages[1] = MainCanvas.imageCache.load(midPath,null);
		this.tileImages[2] = MainCanvas.imageCache.load(rightPath,null);
		this.image = null;
		// Only the height follows the images, taken from the left tile; the width stays as given
		// to the constructor.
		this.height = this.tileImages[0].getHeight();
	}
    /**
     * The box adopts the image's own size instead of scaling the image to fit the box.
     */
    private void setImageSize(Image img) 
    {
        this.setImage(img);
        this.width = img.getWidth();
        this.height = img.getHeight();
    }
    
	public final void loadImageFile(String file)
	{
		this.setImageSize(MainCanvas.loadImage(file,null));
	}    
	protected final void release() 
	{
	}

}
