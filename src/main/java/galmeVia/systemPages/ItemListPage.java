/*
 * Shows one zoomable image and gives it the key focus. Its only active soft key is right, which
 * returns to parentPage; the left label is empty, and the left key and OK do nothing. Callers set
 * the image through the public imageView field.
 */
package galmeVia.systemPages;

import galmeVia.MainCanvas;
import galmeVia.ScrollPage;
import galmeVia.ZoomableImage;
import galmeVia.list.PopupMenu;
import galmeVia.services.LanguageManager;

public final class ItemListPage extends ScrollPage {

    public ZoomableImage imageView;

    public ItemListPage(int id, int x, int y, int width, int height) {
        super(id, x, y, width, height, 0x00FFFFFF);
        setHeaderImages("local:/data/pageLayoutTopTransparent.png", "local:/data/pageLayoutTopTransparent.png", "local:/data/pageLayoutTopTransparent.png");

        // Starts at x 5 and is 10 narrower than the page, leaving a 5-pixel margin on each side.
        imageView = new ZoomableImage(1, this, 5, 0, this.width - 10, getHeight());
        addChild(imageView);
        setFocusedChild(imageView);
        setLabels("", LanguageManager.getString("geri"));
    }

    protected final void onLeftAction() {
    }

    protected final void onRightAction() {
        MainCanvas.instance.replacePage(parentPage);
    }

    protected final void onOkAction() {
    }

    public final void setMenu(PopupMenu menu, String value) { }
}
