package galmeVia;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import galmeVia.listeners.ReadyListener;
import galmeVia.services.ImageCache;

/**
 * Shows either one centred image or a horizontal tile of three state images. The single image
 * takes precedence.
 */
public final class ImageBox extends UiElement
{
	
	public Image image;
	Image[] stateImages;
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
    protected final void paintAt(final Graphics graphics, final int n, final int n2) 
    {
		if (!this.isVisible())
		{
			return;
		}
		if (showFrame)
		{
			this.paintArea(graphics, x+n, y+n2, width, height);
		}
        if (image != null) 
        {
            // An image larger than the box gets negative offsets and overflows it evenly on both
            // sides.
            graphics.drawImage(image, x + n + (width-image.getWidth())/2, y + n2 + (height-image.getHeight())/2, Graphics.TOP | Graphics.LEFT);
            return;
        }
        if (this.stateImages != null) 
        {
            // All three state images must be non-null at this point.
            MainCanvas.tileHorizontal(graphics, this.x + n, this.y + n2 + this.stateImages[1].getHeight(), this.width, this.stateImages[0], this.stateImages[1], this.stateImages[2]);
        }        
    }
	
	/**
	 * Presses are never consumed, so they pass on to other elements.
	 */
	@Override
	protected final boolean handlePress(final int n, final int n2) 
	{
		return false;
	}
	/**
	 * These are scaled to the box size. The single image is cleared so the tile is drawn.
	 */
	public final void setStateImages(final String s, final String s2, final String s3) 
    {
        this.stateImages = new Image[3];
        this.stateImages[0] = MainCanvas.imageCache.loadScaled(s, width, height, UiElement.whiteColor,null);
        this.stateImages[1] = MainCanvas.imageCache.loadScaled(s2, width, height, UiElement.whiteColor,null);
        this.stateImages[2] = MainCanvas.imageCache.loadScaled(s3, width, height, UiElement.whiteColor,null);
        this.image = null;
    }
	/**
	 * Setting a single image always clears the state images, and the reverse also holds.
	 */
	public final void setScaledImage(Image img, int newWidth, int newHeight, int color) 
    {
        this.image = ImageCache.scale(img, newWidth, newHeight, color);
        this.stateImages = null;
    }	
	private void setImage(Image img) 
    {
        this.image = img;
        this.stateImages = null;
    }	
	public final void setImagePath(String url)
	{
        setImage(MainCanvas.imageCache.loadScaled(url, width, height, UiElement.whiteColor,null));		
	}	
	/**
	 * These are loaded unscaled. The box height follows the first image, so callers read the
	 * height afterwards.
	 */
	public final void loadStateImages(String imagePath, String imagePathPressed, String imagePathFocused)
	{

		this.stateImages = new Image[3];
		this.stateImages[0] = MainCanvas.imageCache.load(imagePath,(ReadyListener) null);
		this.stateImages[1] = MainCanvas.imageCache.load(imagePathPressed,(ReadyListener) null);
		this.stateImages[2] = MainCanvas.imageCache.load(imagePathFocused,(ReadyListener) null);
		this.image = null;
		this.height = this.stateImages[0].getHeight();
	}
    /**
     * The box adopts the image's size, so the image must not be null.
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
