/*
 * Lays out one row of text mixed with inline image, video and audio markers and colour changes.
 * The constructor splits the text into segments, sizes the row to its tallest media and records
 * which segments are media. paintAt then draws the segments left to right, one space width apart.
 * LEFT and RIGHT step a selection through the recorded media, and SELECT hands the chosen one to
 * openMedia, which loads it into a viewer or player page and switches to that page.
 */
package galmeVia.list;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import galmeVia.MainCanvas;
import galmeVia.ScrollPage;
import galmeVia.UiElement;
import galmeVia.galmeVia_2;

/**
 * The text is split on spaces into segments: text runs, media tags (<img#src=", <vid#src=",
 * <aud#src=", so a word that only begins like one is text) and colour
 * tags (<clr). selectedIndex points into imageIndices, and -1 means no media is selected.
 */
public final class RichTextItem extends UiElement
{
	private String text = "";
	private Vector segments;
	private int rowHeight;
	private int maxHeight;
	private int maxWidth;
	/**
	 * Integer positions in segments of media tags, in text order; an image tag is entered only if
	 * its image loaded during parsing.
	 */
	private Vector imageIndices = new Vector();
	private int selectedIndex = -1;
	private String audioIconPath = "local:/data/audio.png";
	private String videoIconPath = "local:/data/play.png";
	private ChatList imageLoader;
	/**
	 * Because this is static, a colour tag in one item keeps tinting text in later-painted items
	 * until the next colour tag.
	 */
	private static int currentColor = shadowColor;

	public RichTextItem(int id, ScrollPage parent, String text, int maxHeight,
         int maxWidth, ChatList imageLoader)
	{
      super(id, parent);
      this.segments = new Vector();
		this.text = text;
		this.maxHeight = maxHeight;
		this.maxWidth = maxWidth;
		// imageLoader is stored before parseSegments runs, because parseSegments passes it to the
		// image cache.
		this.imageLoader = imageLoader;
      parseSegments();
	}

   /**
    * Adds the space width times (segment count - 2), floored at 0, to each segment's width as
    * measured by imageLoader; with 4 segments and a 3 px space that is 6 px plus the segment
    * widths.
    */
   public final int measureWidth()
	{
		int width = 0;
		int spaceWidth = font.stringWidth(" ");
      width = spaceWidth * (segments.size() - 2);
		if (width < 0)
		{
			width = 0;
		}
      for (int i = 0; i < segments.size(); i++)
		{
         String segment = (String) segments.elementAt(i);
         width += imageLoader.measureItem(segment);
		}
		return width;
	}

   public final int getHeight()
   {
      return rowHeight;
   }

   public final String getText()
   {
      return text;
   }

   public final boolean hasInlineMedia()
	{
      if (imageIndices.size() > 0)
         return true;
      return false;
	}

	// 300 = LEFT
	// 400 = RIGHT
	// 100 = UP
	// 200 = DOWN
	// 500 = SELECT
	protected final boolean handleAction(int action)
	{
		// The base class gets the action first, and only actions it declines reach the media
		// navigation below.
		if (super.handleAction(action))
		{
			return true;
		}
		if (300 == action)
		{
			if (this.selectedIndex > 0)
			{
				this.selectedIndex--;
				select();
				return true;
			}
		}
		if (400 == action)
		{
			// With no media the bound is -1, so RIGHT does nothing; from -1 with media it moves to
			// the first one. Neither LEFT nor RIGHT wraps around.
			if (this.selectedIndex < imageIndices.size() - 1)
			{
				this.selectedIndex++;
				select();
				return true;
			}
		}
		if (500 == action)
		{
			if (selectedIndex != -1)
			{
            // Maps the selection through imageIndices to the tag segment itself.
            String segment = (String) segments.elementAt(((Integer) imageIndices
						.elementAt(this.selectedIndex)).intValue());
				openMedia(segment);
				return true;
			}
		}
		return false;
	}

	protected final void release()
	{

	}

	protected final void layout()
	{

	}

	public final void deselect()
	{
		super.deselect();
	}

	private static void openMedia(String text)
	{
      // The url is the text between the 10-character opening, such as <img#src=", and the last
      // three characters; for <img#src="pic.png"/> that is pic.png. The target page gets its
      // content before it becomes the current page.
      text = text.trim();
		if (text.startsWith("<img#src=\""))
		{
			String url = text.substring(10, text.length() - 3);
			MainCanvas.instance.itemListPage.imageView
					.loadImage(url);
			MainCanvas.instance.setCurrentPage(MainCanvas.instance.itemListPage);
		}
		else if (text.startsWith("<vid#src=\""))
		{
			String url = text.substring(10, text.length() - 3);
			MainCanvas.instance.videoPlayerPage.setMediaUrl(url);
			MainCanvas.instance.setCurrentPage(MainCanvas.instance.videoPlayerPage);
		}
		else if (text.startsWith("<aud#src=\""))
		{
			String url = text.substring(10, text.length() - 3);
			MainCanvas.instance.audioPlayerPage.setMediaUrl(url);
			MainCanvas.instance.setCurrentPage(MainCanvas.instance.audioPlayerPage);
		}
	}

	/**
	 * Media sit with their bottom 1 px above the row's bottom and text sits on the bottom edge, so
	 * all segments share one base line within rowHeight. The media segment picked by selectedIndex
	 * is backed by a green box that reaches 2 px past it on each side.
	 */
	public final void paintAt(Graphics g, int x, int y)
	{
      int xAbs = this.x + x;
      for (int i = 0; i < segments.size(); i++)
		{
         String segment = (String) segments.elementAt(i);
         int nextX;
			if (segment.startsWith("<img#src=\""))
			{
				String url = segment.substring(10, segment.length() - 3);
				Image img = MainCanvas.imageCache.loadScaled(url,this.maxWidth - 4, this.maxHeight - 4,whiteColor,imageLoader);
				// An image that cannot be loaded is skipped like a colour tag and takes no width.
				if (img == null)
				{
					continue;
				}
				int w = img.getWidth();
            nextX = xAbs + w;
            if (this.selected
                  && ((Integer) imageIndices.elementAt(this.selectedIndex))
                        .intValue() == i)
				{
               // The previous colour is restored after the highlight so the green does not carry
               // into later drawing.
               int c = g.getColor();
               g.setColor(0x00FF00);
               paintArea(g, xAbs - 2, this.y + y + this.rowHeight
                     - img.getHeight() - 1 - 2, img.getWidth() + 4, img
                     .getHeight() + 4);
               g.setColor(c);
				}
            g.drawImage(img, xAbs, this.y + y + this.rowHeight - 1,
						Graphics.BOTTOM | Graphics.LEFT);
			}
			else if (segment.startsWith("<vid#src=\""))
			{
				Image img = MainCanvas.imageCache.load(videoIconPath,imageLoader);
				int w = img.getWidth();
            nextX = xAbs + w;
            if (this.selected
                  && ((Integer) imageIndices.elementAt(this.selectedIndex))
                        .intValue() == i)
				{
               int c = g.getColor();
               g.setColor(0x00FF00);
               paintArea(g, xAbs - 2, this.y + y + this.rowHeight
                     - img.getHeight() - 1 - 2, img.getWidth() + 4, img
                     .getHeight() + 4);
               g.setColor(c);
				}
            g.drawImage(img, xAbs, this.y + y + this.rowHeight - 1,
						Graphics.BOTTOM | Graphics.LEFT);
			}
			else if (segment.startsWith("<aud#src=\""))
			{
				Image img = MainCanvas.imageCache.load(audioIconPath,imageLoader);
				int w = img.getWidth();
            nextX = xAbs + w;
            if (this.selected
                  && ((Integer) imageIndices.elementAt(this.selectedIndex))
                        .intValue() == i)
				{
               int c = g.getColor();
               g.setColor(0x00FF00);
               paintArea(g, xAbs - 2, this.y + y + this.rowHeight
                     - img.getHeight() - 1 - 2, img.getWidth() + 4, img
                     .getHeight() + 4);
               g.setColor(c);
				}

            g.drawImage(img, xAbs, this.y + y + this.rowHeight - 1,
						Graphics.BOTTOM | Graphics.LEFT);
			}
			else if (segment.startsWith("<clr"))
			{
				try
				{
               // Reads six hex digits starting at index 7. A tag too short for that, or without
               // hex digits there, is skipped. All paths continue past the spacing step, so colour
               // tags take no width.
               currentColor = Integer.parseInt(segment.substring(7, 13), 16);
					continue;
				}
				catch (StringIndexOutOfBoundsException e)
				{
					continue;
				}
				catch (NumberFormatException e)
				{
					continue;
				}

			}
			else
			{
            // Text uses currentColor as last set by a colour tag in this item or in any item
            // painted earlier.
            g.setColor(currentColor);
            g.drawString(segment, xAbs, this.y + y + this.rowHeight,
						Graphics.BOTTOM | Graphics.LEFT);
            nextX = xAbs + font.stringWidth(segment);
			}
         // Every drawn segment, including an empty text run, is followed by one space width.
         xAbs = nextX + font.stringWidth(" ");
		}
	}

	public final void select()
	{
		super.select();
		// Only the first selection picks media index 0; later selections keep the media chosen
		// last.
		if (selectedIndex == -1)
		{
			if (imageIndices.size() > 0)
			{
				this.selectedIndex = 0;
			}
		}
	}

   /**
    * Words become segments. Consecutive plain words join into one run with single spaces, and each
    * tag closes the current run, even an empty one, then stands alone. For a b <vid#src="v"/> c
    * this gives a b, the tag and c, with imageIndices holding 1. Media raise rowHeight to their
    * height + 4 when that exceeds it.
    */
   private void parseSegments()
   {
      this.rowHeight = lineHeight;
      String[] words = galmeVia_2.splitString(text, ' ');
      String run = "";

      for (int i = 0; i < words.length; i++)
      {
         boolean isTag = true;
         if (words[i].startsWith("<img#src=\""))
         {
            Image img = MainCanvas.imageCache.loadScaled(words[i].substring(10,
                  words[i].length() - 3), this.maxWidth, this.maxHeight,whiteColor,imageLoader);
            // An image that fails to load still becomes a segment, but it is not recorded as media
            // and does not change rowHeight.
            if (img != null)
            {
               int h = img.getHeight();
               if (h + 4 > rowHeight)
               {
                  rowHeight = h + 4;
               }
               // The tag's index in segments: it is added below, after the text run before it.
               imageIndices.addElement(new Integer(this.segments.size() + 1));
            }
         }
         else if (words[i].startsWith("<vid#src=\""))
         {
            Image img = MainCanvas.imageCache.load(videoIconPath,imageLoader);
            int h = img.getHeight();
            if (h + 4 > rowHeight)
            {
               rowHeight = h + 4;
            }
            imageIndices.addElement(new Integer(this.segments.size() + 1));
         }
         else if (words[i].startsWith("<aud#src=\""))
         {
            Image img = MainCanvas.imageCache.load(audioIconPath,imageLoader);
            int h = img.getHeight();
            if (h + 4 > rowHeight)
            {
               rowHeight = h + 4;
            }
            imageIndices.addElement(new Integer(this.segments.size() + 1));
         }
         else if (!words[i].startsWith("<clr"))
         {
            if (run.compareTo("") == 0)
               run += words[i];
            else
               run += " " + words[i];
            isTag = false;
         }
         // Media and colour tags end the current text run and are kept as
         // segments of their own.
         if (isTag)
         {
            this.segments.addElement(run);
            run = "";
            this.segments.addElement(words[i]);
         }
      }
      // Words after the last tag form a trailing run, which is added only if it is not empty.
      if (run.compareTo("") != 0)
         this.segments.addElement(run);
   }
}
