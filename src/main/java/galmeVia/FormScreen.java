package galmeVia;

/**
 * Base of every tab page: a ScrollPage shown as the content of a TabItem.
 */
public abstract class FormScreen extends ScrollPage {
    /** The child that takes key focus when the page is entered. */
    public UiElement initialFocus;

    public FormScreen(int id, int x, int y, int width, int height, int backgroundColor) {
        super(id, x, y, width, height, backgroundColor);
    }

    /** Called by TabItem when its tab is selected. */
    public void onShow() {
    }

    /** Called by TabItem when its tab is left (another tab chosen, the page left or the tab closed). */
    public void onPause() {
    }

    /** Called when the tab is closed (TabBar.closeCurrent through TabItem.closeContent). */
    public void onClose() {
    }
}
