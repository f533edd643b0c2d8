/*
 * Lets the user change their display name and status. layout refills the name field from
 * galmeVia_2.messenger. The Save menu item sends the new status and name through the messenger,
 * stores the index with setStatus and goes to tabsPage, while the back paths reset the list to the
 * stored statusIndex. LoginPage also calls setStatus with an index in the same status order, and
 * setStatus sets the static UiElement.statusIcon.
 */
package galmeVia.pages;

import galmeVia.MainCanvas;
import galmeVia.MultiTapField;
import galmeVia.ScrollPage;
import galmeVia.UiElement;
import galmeVia.galmeVia_2;
import galmeVia.list.ExpandableList;
import galmeVia.list.PopupMenu;
import galmeVia.listeners.IndexListener;
import galmeVia.services.LanguageManager;
import galmeVia.services.MessengerClient;

/**
 * Status page to allow user to select options relating to their status
 * on the server.
 */
public final class StatusPage extends ScrollPage implements IndexListener
{
	/** Stores the index of the status in the list. */
	public int statusIndex = 0;

	/**
	 * Same status codes in the same order as LoginPage's list, so their indexes are
	 * interchangeable.
	 */
	public ExpandableList statusList;
	public MultiTapField nameField;

	/**
	 * Each call replaces any unsaved name edit with the messenger's current display name.
	 */
	public final void layout()
	{
		nameField.replaceText(galmeVia_2.messenger.displayName);
	}

	/**
	 * Display the page.
	 */
	public StatusPage(int id, int px, int py, int pw, int ph) {
		super(id, px, py, pw, ph, 16777215);
		
		super.setHeaderImages("local:/data/pageLayoutTopTransparent.png", "local:/data/pageLayoutTopTransparent.png", "local:/data/pageLayoutTopTransparent.png");

		nameField = new MultiTapField(1, this, 3, 10, width - 8 - 6);
		nameField.setTitle(LanguageManager.getString("gorunenIsim"));

		statusList = new ExpandableList(2, this, 3, nameField.y + nameField.getHeight() + 10, width - 8 - 6, 0, LanguageManager.getString("durum"));
		statusList.addItem(LanguageManager.getString("cevrimici"), "NLN");
		statusList.addItem(LanguageManager.getString("mesgul"), "BSY");
		statusList.addItem(LanguageManager.getString("hemenDonecek"), "BRB");
		statusList.addItem(LanguageManager.getString("disarida"), "AWY");
		statusList.addItem(LanguageManager.getString("telefonda"), "PHN");
		statusList.addItem(LanguageManager.getString("ogleYemeginde"), "LUN");
		statusList.addItem(LanguageManager.getString("cevrimdisi"), "HDN");

		nameField.setNeighbors(1, 1, 2, 2);
		statusList.setNeighbors(2, 2, 1, 1);

		addChild(nameField);
		addChild(statusList);

		updateContentHeight();
		
		setLabels(LanguageManager.getString("menu"), LanguageManager.getString("geri"));
		setFocusedChild(nameField);

		// Item order must match the cases in onIndex.
		optionsMenu = new PopupMenu(101, this, true);
		optionsMenu.addItem(LanguageManager.getString("kaydet"));
		optionsMenu.addItem(LanguageManager.getString("geri"));
		optionsMenu.addItem(LanguageManager.getString("yardim"));
		optionsMenu.setItemListener(this);
	}


	/**
	 * Handle the index selection.
	 */
	public final void onIndex(int index) {
		switch (index) {
			case 0:
				galmeVia_2.messenger.changeStatus(statusList.getSelectedValue());
				galmeVia_2.messenger.changeDisplayName(MessengerClient.decodeUrl(nameField.text));
				// Records the new index as the one the back paths restore.
				setStatus(statusList.getAbsoluteIndex());
				MainCanvas.instance.setCurrentPage(MainCanvas.instance.tabsPage);
				break;
			case 1:
				// Undoes an unsaved status pick before leaving.
				statusList.setSelectedIndex(statusIndex);
				MainCanvas.instance.setCurrentPage(MainCanvas.instance.tabsPage);
				break;
			case 2:
				MainCanvas.instance.alertPage.showMessage(HelpPage.profilimHelp, this);
				break;
		}
	}

	/**
	 * Handle the selections of the soft keys.
	 */
	protected final void onLeftAction() {
		showMenu();
	}

	protected final void onRightAction() {
		// Same reset as the menu's back item, but it returns to parentPage rather than tabsPage.
		statusList.setSelectedIndex(statusIndex);
		MainCanvas.instance.replacePage(parentPage);
	}

	protected final void onOkAction() {
	}

	public final void setMenu(PopupMenu menu, String value) {
	}

	/**
	 * Set the status index.
	 */
	public final void setStatus(int index) {
		statusIndex = index;
		statusList.setSelectedIndex(index);

		// NLN gives the online icon, HDN the offline icon, and every other code the busy icon;
		// e.g. index 1 (BSY) gives busy. The icon is a static field on UiElement, not per page.
		if (statusList.getSelectedValue().compareTo("NLN") == 0) {
			UiElement.statusIcon = UiElement.onlineIcon;
		} else if (statusList.getSelectedValue().compareTo("HDN") == 0) {
			UiElement.statusIcon = UiElement.offlineIcon;
		} else {
			UiElement.statusIcon = UiElement.busyIcon;
		}
	}
}
