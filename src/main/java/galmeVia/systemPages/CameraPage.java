/*
 * A full-page camera preview. Each time the page is laid out, onShow starts the preview, or shows
 * an alert that returns to parentPage if the camera can't be used. The left key and OK take a
 * snapshot, and the right key stops the camera and goes back. Captured bytes go to whatever
 * callback setCaptureListener put on the shared camera view.
 */
package galmeVia.systemPages;

import galmeVia.MainCanvas;
import galmeVia.ScrollPage;
import galmeVia.UiElement;
import galmeVia.list.PopupMenu;
import galmeVia.services.ByteArrayCallback;
import galmeVia.services.CameraCapture;
import galmeVia.services.LanguageManager;

public final class CameraPage extends ScrollPage {

    /**
     * Static, so each new page replaces it. setCaptureListener needs a page to have been
     * constructed first, or it throws NullPointerException.
     */
    private static CameraCapture cameraView;

    public CameraPage(int id, int x, int y, int width, int height) {
        super(id, x, y, width, height, UiElement.borderColor);
        setHeaderImages("local:/data/pageLayoutTopTransparent.png", "local:/data/pageLayoutTopTransparent.png", "local:/data/pageLayoutTopTransparent.png");

        // Sized to the area below the header image, 6 pixels narrower than the page.
        cameraView = new CameraCapture(3, this.y + headerImage.getHeight() + 2, this.width - 6, this.height - headerImage.getHeight() - 4);
        setLabels(LanguageManager.getString("cek"), LanguageManager.getString("vazgec"));
    }

    /** setCurrentPage and replacePage lay a page out as it comes to the front: onShow runs then. */
    protected final void layout() {
        super.layout();
        onShow();
    }

    public final void onShow() {
        // Set again on each showing, so the background returns to the border colour whenever the
        // page comes back.
        bgColor = UiElement.borderColor;
        if (!cameraView.startIfSupported()) {
            MainCanvas.instance.alertPage.showDialog(LanguageManager.getString("kamerayaErisilemiyor"), parentPage, LanguageManager.getString("tamam"), "");
        }
    }

    protected final void onLeftAction() {
        cameraView.captureSnapshot();
    }

    protected final void onRightAction() {
        cameraView.stop();
        MainCanvas.instance.replacePage(parentPage);
    }

    protected final void onOkAction() {
        onLeftAction();
    }

    public final void setMenu(PopupMenu menu, String value) { }

    public static void setCaptureListener(ByteArrayCallback listener) {
        cameraView.callback = listener;
    }
}
