/*
 * Shows the emoticon images in an ImageGrid and inserts the chosen one's code into a text field.
 * Image i+1.png under local:/data/emotions/ is labelled with galmeVia_2.smileyCodes[i]. onClick
 * and the left soft key insert the current cell's label into the field given by setTarget, then
 * return to parentPage.
 */
package galmeVia.pages;

import galmeVia.MainCanvas;
import galmeVia.MultiTapField;
import galmeVia.ScrollPage;
import galmeVia.galmeVia_2;
import galmeVia.grid.ImageGrid;
import galmeVia.list.PopupMenu;
import galmeVia.listeners.ClickListener;
import galmeVia.services.LanguageManager;

public final class EmoticonPage extends ScrollPage implements ClickListener {
    /**
     * Target for inserted codes; null until setTarget is called, and kept across later openings.
     */
    private MultiTapField associatedField;
    private ImageGrid pictureGrid;

    public EmoticonPage(int id, int px, int py, int pw, int ph) {
        super(id, px, py, pw, ph, 16777215);

        super.setHeaderImages("local:/data/pageLayoutTopTransparent.png", "local:/data/pageLayoutTopTransparent.png", "local:/data/pageLayoutTopTransparent.png");

		// Grid cells take the size of 1.png.
		int imageWidth = MainCanvas.imageCache.load("local:/data/emotions/1.png", null).getWidth();
		int imageHeight = MainCanvas.imageCache.load("local:/data/emotions/1.png", null).getHeight();

        pictureGrid = new ImageGrid(1, parent, 3, y, width - 6, height, imageWidth, imageHeight);
        pictureGrid.setListener(this);

        // adding emoticons to image grid
        for (int i = 0; i < galmeVia_2.smileyCodes.length; i++) 
		{
        	// Image numbers start at 1 while codes start at 0, e.g. i = 0 loads 1.png with
        	// smileyCodes[0]; the count comes from the code array.
        	pictureGrid.addItem(MainCanvas.imageCache.load("local:/data/emotions/" + (i + 1) + ".png", null), galmeVia_2.smileyCodes[i]);
		}
        
        pictureGrid.setNeighbors(1, 1, 1, 1);

        addChild(pictureGrid);
        setFocusedChild(pictureGrid);
        setLabels(LanguageManager.getString("ekle"), LanguageManager.getString("vazgec"));
    }

    public final void onClick() 
	{
        // Without a target the pick is dropped, but the page still closes.
        if (associatedField != null) 
		{
            associatedField.insertText(pictureGrid.getCurrentLabel());
        }

        MainCanvas.instance.replacePage(parentPage);
    }

    protected final void onLeftAction() {
        if (associatedField != null) {
            associatedField.insertText(pictureGrid.getCurrentLabel());
        }

        MainCanvas.instance.replacePage(parentPage);
    }

    /**
     * Closes without inserting.
     */
    protected final void onRightAction() {
    	
        MainCanvas.instance.replacePage(parentPage);
    }

    protected final void onOkAction() {
    }

    public final void setTarget(MultiTapField field) {
        associatedField = field;
    }

    public final void setMenu(PopupMenu menu, String value) {
    }
}
