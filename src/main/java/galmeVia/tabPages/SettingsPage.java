/*
 * A settings form with two lists, group content ("NLN" or "ALL") and person display ("nick" or
 * "mail"). The form does not save its own values. The left key hands off to chatSettingsPage's
 * confirm-and-exit step, and the right key replaces this page with chatSettingsPage's parent.
 * onShow refocuses the child that last had focus.
 */
package galmeVia.tabPages;

import galmeVia.FormScreen;
import galmeVia.MainCanvas;
import galmeVia.list.ExpandableList;
import galmeVia.list.PopupMenu;
import galmeVia.services.LanguageManager;

public final class SettingsPage extends FormScreen {

    /**
     * Field initialisers run after the superclass constructor, so width and y are already set. The
     * second list's y is the first list's bottom plus 4, minus the page y.
     */
    public ExpandableList groupContentField = new ExpandableList(1, this, 5, 2, width - 16, 0, LanguageManager.getString("grupIcerigi"));
    public ExpandableList personDisplayField = new ExpandableList(2, this, 5, groupContentField.y + groupContentField.getHeight() + 4 - y, width - 16, 0, LanguageManager.getString("kisiGoruntusu"));

    public SettingsPage(int id, int x, int y, int width, int height) {
        super(id, x, y, width, height, 0x00FFFFFF);
        groupContentField.addItem(LanguageManager.getString("sadeceCevrimici"), "NLN");
        groupContentField.addItem(LanguageManager.getString("hepsi"), "ALL");

        personDisplayField.addItem(LanguageManager.getString("nick"), "nick");
        personDisplayField.addItem(LanguageManager.getString("mailAdresi"), "mail");

        // Only up and down links are set: the first list points down to id 2 and the second up to
        // id 1.
        groupContentField.setNeighbors(-1, -1, -1, 2);
        personDisplayField.setNeighbors(-1, -1, 1, -1);

        addChild(groupContentField);
        addChild(personDisplayField);
        updateContentHeight();
        initialFocus = groupContentField;
        setLabels(LanguageManager.getString("kaydet"), LanguageManager.getString("geri"));
    }

    public final void onHide() {
    }

    public final void onShow() {
        if (focusedChild != null) {
            setFocusedChild(focusedChild);
        }
    }

    public final void onPause() {
    }

    protected final void onLeftAction() {
        // Saving is done by chatSettingsPage, not by this page.
        MainCanvas.instance.chatSettingsPage.confirmAndExit();
    }

    protected final void onRightAction() {
        MainCanvas.instance.replacePage(MainCanvas.instance.chatSettingsPage.parentPage);
    }

    protected final void onOkAction() {
    }

    public final void setMenu(PopupMenu menu, String value) { }
}
