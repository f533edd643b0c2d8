/*
 * Shows the contact list full-screen and, on the left key, opens one of four popup menus chosen by
 * the current selection. updateMenuState picks the menu: open or close for a group title row, and
 * blocked or blockable for a contact row. It stores the choice in optionsMenu, which showMenu then
 * opens. onIndex reads optionsMenu to decide how an index is read, because the group menus have
 * six items and the contact menus nine. The add-contact choices open mailPage's prompt with this
 * page as listener, so the answer comes back through onPromptResult or onPromptCancel.
 */
package galmeVia.tabPages;

import galmeVia.ContactList;
import galmeVia.FormScreen;
import galmeVia.MainCanvas;
import galmeVia.galmeVia_2;
import galmeVia.list.PopupMenu;
import galmeVia.listeners.IndexListener;
import galmeVia.listeners.PromptListener;
import galmeVia.pages.HelpPage;
import galmeVia.services.LanguageManager;

public final class ContactMenuPage extends FormScreen implements IndexListener, PromptListener
{
	public ContactList panel;
	public PopupMenu closeGroupMenu = null;
	public PopupMenu openGroupMenu = null;
	public PopupMenu contactMenu = null;
	public PopupMenu blockableContactMenu = null;

	public ContactMenuPage(final int id, final int x, final int y, final int width,
			final int height)
	{
		super(id, x, y, width, height, 16777215);

		// The list covers the whole page from 0,0 and is its only child, so it always gets the
		// initial focus.
		this.panel = new ContactList(1, this, 0, 0, this.width, this.height);
		this.panel.setNeighbors(-1, -1, -1, 1);
		this.addChild(this.panel);
		this.initialFocus = this.panel;

		this.setLabels(LanguageManager.getString("menu"), LanguageManager.getString("ayarlar"));

		// Both group menus keep the same order after index 0, so one switch in onIndex serves
		// them, and index 0 toggles the group whichever label it shows.
		this.closeGroupMenu = new PopupMenu(101, this, true);
		this.closeGroupMenu.addItem(LanguageManager.getString("grubuKapat"));
		this.closeGroupMenu.addItem(LanguageManager.getString("tusKilidi"));
		this.closeGroupMenu.addItem(LanguageManager.getString("arkadasBul"));
		this.closeGroupMenu.addItem(LanguageManager.getString("kisiEkle"));
		this.closeGroupMenu.addItem(LanguageManager.getString("yardim"));
		this.closeGroupMenu.addItem(LanguageManager.getString("oturumKapat"));
		this.closeGroupMenu.setItemListener(this);

		this.openGroupMenu = new PopupMenu(101, this, true);
		this.openGroupMenu.addItem(LanguageManager.getString("grubuAc"));
		this.openGroupMenu.addItem(LanguageManager.getString("tusKilidi"));
		this.openGroupMenu.addItem(LanguageManager.getString("arkadasBul"));
		this.openGroupMenu.addItem(LanguageManager.getString("kisiEkle"));
		this.openGroupMenu.addItem(LanguageManager.getString("yardim"));
		this.openGroupMenu.addItem(LanguageManager.getString("oturumKapat"));
		this.openGroupMenu.setItemListener(this);

		// The two contact menus differ only at index 4. updateMenuState uses this one for blocked
		// contacts and blockableContactMenu for the rest. Both route index 4 to toggleBlock.
		this.contactMenu = new PopupMenu(101, this, true);
		this.contactMenu.addItem(LanguageManager.getString("sohbetEt"));
		this.contactMenu.addItem(LanguageManager.getString("tusKilidi"));
		this.contactMenu.addItem(LanguageManager.getString("arkadasBul"));
		this.contactMenu.addItem(LanguageManager.getString("profilGoruntule"));
		this.contactMenu.addItem(LanguageManager.getString("engeliKaldir"));
		this.contactMenu.addItem(LanguageManager.getString("kisiEkle"));
		this.contactMenu.addItem(LanguageManager.getString("kisiyiSil"));
		this.contactMenu.addItem(LanguageManager.getString("yardim"));
		this.contactMenu.addItem(LanguageManager.getString("oturumKapat"));
		this.contactMenu.setItemListener(this);

		this.blockableContactMenu = new PopupMenu(101, this, true);
		this.blockableContactMenu.addItem(LanguageManager.getString("sohbetEt"));
		this.blockableContactMenu.addItem(LanguageManager.getString("tusKilidi"));
		this.blockableContactMenu.addItem(LanguageManager.getString("arkadasBul"));
		this.blockableContactMenu.addItem(LanguageManager.getString("profilGoruntule"));
		this.blockableContactMenu.addItem(LanguageManager.getString("engelle"));
		this.blockableContactMenu.addItem(LanguageManager.getString("kisiEkle"));
		this.blockableContactMenu.addItem(LanguageManager.getString("kisiyiSil"));
		this.blockableContactMenu.addItem(LanguageManager.getString("yardim"));
		this.blockableContactMenu.addItem(LanguageManager.getString("oturumKapat"));
		this.blockableContactMenu.setItemListener(this);
	}

	public void onTick()
	{
	}

	public void onIndex(int index)
	{
		// The menu is identified by reference, not by index count, because a given index means
		// different actions in the group and contact menus.
		if ((this.optionsMenu == this.closeGroupMenu) || (this.optionsMenu == this.openGroupMenu))
		{
			switch (index)
			{
				case 0:
					this.panel.selectedItem.toggleOpen();
					break;
				case 1:
					MainCanvas.instance.setCurrentPage(MainCanvas.instance.lockPage);
					break;
				case 2:
					MainCanvas.instance.setCurrentPage(MainCanvas.instance.searchPage);
					break;
				case 3:
					// The prompt opens pre-filled with "@hotmail.com"; the typed address returns
					// through onPromptResult.
					MainCanvas.instance.mailPage.showPrompt(this, LanguageManager.getString("mailAdresi")
							+ " : ", "@hotmail.com");
					break;
				case 4:
					// The help text joins six HelpPage strings with newlines, and the alert
					// returns to tabsPage when dismissed.
					final String helpText = HelpPage.arkadasBulHelp + "\n"
							+ HelpPage.sohbetHelp + "\n" + HelpPage.ifadeHelp + "\n"
							+ HelpPage.kisiEkleHelp + "\n" + HelpPage.tavsiyeHelp + "\n"
							+ HelpPage.profilimHelp;
					MainCanvas.instance.alertPage.showMessage(helpText, MainCanvas.instance.tabsPage);
					break;
				case 5:
					galmeVia_2.logOut();
					break;
			}
		}
		else if ((this.optionsMenu == this.contactMenu) || (this.optionsMenu == this.blockableContactMenu))
		{
			switch (index)
			{
				case 0:
				{
					// selectedItem.selectedItem is the contact row inside the selected group, and
					// showWindow(true) opens its chat.
					this.panel.selectedItem.selectedItem.showWindow(true);
					break;
				}
				case 1:
					MainCanvas.instance.setCurrentPage(MainCanvas.instance.lockPage);
					break;
				case 2:
					MainCanvas.instance.setCurrentPage(MainCanvas.instance.searchPage);
					break;
				case 3:
					// The status line looks up loginPage.statusNames by the contact's status code,
					// so the name shown follows that table's order.
					String profileInfo = LanguageManager.getString("mailAdresi") + " : "
							+ this.panel.selectedItem.selectedItem.getNickname() + ", \n"
							+ LanguageManager.getString("nick") + " : "
							+ this.panel.selectedItem.selectedItem.getStatusText() + ", \n"
							+ LanguageManager.getString("durum") + " : "
							+ MainCanvas.instance.loginPage.statusNames.get(this.panel.selectedItem.selectedItem.getStatusCode());
					MainCanvas.instance.alertPage.showDialog(profileInfo, MainCanvas.instance.tabsPage,
							LanguageManager.getString("tamam"), "");
					break;
				case 4:
					galmeVia_2.messenger.toggleBlock(this.panel.selectedItem.selectedItem.id);
					break;
				case 5:
					MainCanvas.instance.mailPage.showPrompt(this, LanguageManager.getString("mailAdresi")
							+ " : ", "@hotmail.com");
					break;
				case 6:
					// The contact is removed by its id, not by its address or list position.
					galmeVia_2.messenger.removeContact(this.panel.selectedItem.selectedItem.id);
					break;
				case 7:
					final String helpText = HelpPage.arkadasBulHelp + "\n"
							+ HelpPage.sohbetHelp + "\n" + HelpPage.ifadeHelp + "\n"
							+ HelpPage.kisiEkleHelp + "\n" + HelpPage.tavsiyeHelp + "\n"
							+ HelpPage.profilimHelp;
					MainCanvas.instance.alertPage.showMessage(helpText, MainCanvas.instance.tabsPage);
					break;
				case 8:
					galmeVia_2.logOut();
					break;
			}
		}
	}

	public void onUpdate()
	{
	}

	protected void onLeftAction()
	{
		// pick the menu for the selected item, then open it
		this.updateMenuState();
		// updateMenuState must run first, because showMenu opens whatever optionsMenu holds at
		// that moment.
		this.showMenu();
	}

	protected void onRightAction()
	{
		// Back leaves the contact list for chatSettingsPage.
		MainCanvas.instance.setCurrentPage(MainCanvas.instance.chatSettingsPage);
	}

	protected void onOkAction()
	{
	}

	public void onPromptCancel()
	{
		// Cancelling the add-contact prompt returns to tabsPage, not to this page.
		MainCanvas.instance.setCurrentPage(MainCanvas.instance.tabsPage);
	}

	public void onPromptResult(final String address)
	{
		// if address is valid here (at least one [@] before one [.])
		if ((address.indexOf("@") > 0)
				&& (address.indexOf("@") < address.indexOf(".", address.indexOf("@"))))
		{
			// The request is sent first; the dialog only reports that it was sent and returns to
			// tabsPage.
			galmeVia_2.messenger.addContact(address);
			MainCanvas.instance.alertPage.showDialog(LanguageManager
					.getString("kisiEklemeTalebiGonderildi"), MainCanvas.instance.tabsPage,
					LanguageManager.getString("tamam"), "");
		}
		else
		{
			// On failure the dialog returns to mailPage, where the prompt was shown.
			MainCanvas.instance.alertPage.showDialog(LanguageManager
					.getString("gecersizAdres"), MainCanvas.instance.mailPage,
					LanguageManager.getString("tamam"), "");
		}

	}

	public void setMenu(PopupMenu list, String item)
	{
	}

	/**
	 * Only optionsMenu changes here, and the choice is read by showMenu and later by onIndex.
	 */
	private void updateMenuState()
	{
		// With no selected row, optionsMenu keeps whichever menu was last chosen. selectedIndex -1
		// marks a group title row.
		if (this.panel.selectedItem != null)
		{
			// title of group
			if (this.panel.selectedItem.selectedIndex == -1)
			{
				// open
				if (!this.panel.selectedItem.isOpen())
				{
					// A closed group gets the menu whose first item opens it, and an open group
					// gets the one that closes it.
					this.optionsMenu = this.openGroupMenu;
					// close
				}
				else
				{
					this.optionsMenu = this.closeGroupMenu;
				}
			}
			else
			{
				// A contact row whose contact is null also leaves optionsMenu unchanged.
				if ((this.panel.selectedItem.selectedItem != null) && (this.panel.selectedItem.selectedItem.isBlocked()))
				{
					this.optionsMenu = this.contactMenu;
				}
				else if (this.panel.selectedItem.selectedItem != null)
				{
					this.optionsMenu = this.blockableContactMenu;
				}
			}
		}
	}
}
