/*
 * Builds a settings form with three stacked drop-down lists: received message colour, sent message
 * colour and the information shown before a message. Colour entries carry hex strings. Info
 * entries carry the localized label itself or the fixed "hic". Save hands off to
 * chatSettingsPage.confirmAndExit, and Back replaces the page with chatSettingsPage.parentPage.
 */
package galmeVia.tabPages;

import galmeVia.FormScreen;
import galmeVia.MainCanvas;
import galmeVia.list.ExpandableList;
import galmeVia.list.PopupMenu;
import galmeVia.services.LanguageManager;

/**
 * Message color settings. OK saves through chatSettingsPage.saveSettings.
 */
public final class MessageColorPage extends FormScreen
{
	// received message color list
	public ExpandableList receivedColorList = new ExpandableList(1, this, 5, 2, this.width - 16, 0,
			LanguageManager.getString("gelenMesajRengi"));

	public ExpandableList sentColorList;
	public ExpandableList messageInfoList;

	public MessageColorPage(final int id, final int x, final int y, final int width,
			final int height)
	{
		// Field initializers run once this call returns, so receivedColorList reads the width set
		// here, and the lists below are positioned from its y and height.
		super(id, x, y, width, height, 16777215);

		// definitions
		this.sentColorList = new ExpandableList(2, this, 5, this.receivedColorList.y
				+ this.receivedColorList.getHeight() + 4 - this.y, this.width - 16, 0,
				LanguageManager.getString("gidenMesajRengi"));
		// Each list starts 4 px below the previous one; subtracting this.y gives a page-relative
		// offset. Example: page y=20, sent list y=40, height=24 gives 40+24+4-20=48.
		this.messageInfoList = new ExpandableList(3, this, 5, this.sentColorList.y
				+ this.sentColorList.getHeight() + 4 - this.y, this.width - 16, 0,
				LanguageManager.getString("mesajOnBilgisi"));

		// Both colour lists hold the same eight entries in the same order, so an index means the
		// same colour in either list.
		this.receivedColorList.addItem(LanguageManager.getString("mavi"), "0x0000FF");
		this.receivedColorList.addItem(LanguageManager.getString("sari"), "0xFFFF00");
		this.receivedColorList.addItem(LanguageManager.getString("yesil"), "0x00FF00");
		this.receivedColorList.addItem(LanguageManager.getString("kirmizi"), "0xFF0000");
		this.receivedColorList.addItem(LanguageManager.getString("siyah"), "0x000000");
		this.receivedColorList.addItem(LanguageManager.getString("turuncu"), "0xFF9900");
		this.receivedColorList.addItem(LanguageManager.getString("pembe"), "0xFF0099");
		this.receivedColorList.addItem(LanguageManager.getString("turkuaz"), "0x00CCFF");

		this.sentColorList.addItem(LanguageManager.getString("mavi"), "0x0000FF");
		this.sentColorList.addItem(LanguageManager.getString("sari"), "0xFFFF00");
		this.sentColorList.addItem(LanguageManager.getString("yesil"), "0x00FF00");
		this.sentColorList.addItem(LanguageManager.getString("kirmizi"), "0xFF0000");
		this.sentColorList.addItem(LanguageManager.getString("siyah"), "0x000000");
		this.sentColorList.addItem(LanguageManager.getString("turuncu"), "0xFF9900");
		this.sentColorList.addItem(LanguageManager.getString("pembe"), "0xFF0099");
		this.sentColorList.addItem(LanguageManager.getString("turkuaz"), "0x00CCFF");

		// The sent list starts at index 5, the sixth entry (turuncu, 0xFF9900); the received list
		// keeps whatever selection ExpandableList starts with.
		this.sentColorList.setSelectedIndex(5);

		// The first three values are the localized strings themselves, so the stored value changes
		// with the language; only the last value, "hic", is fixed.
		this.messageInfoList.addItem(LanguageManager.getString("saat"), LanguageManager
				.getString("saat"));
		this.messageInfoList.addItem(LanguageManager.getString("mailAdresi"), LanguageManager
				.getString("mailAdresi"));
		this.messageInfoList.addItem(LanguageManager.getString("nick"), LanguageManager
				.getString("nick"));
		this.messageInfoList.addItem(LanguageManager.getString("hicbiri"), "hic");

		// actions
		this.receivedColorList.setNeighbors(-1, -1, -1, 2);
		// Neighbour ids chain the lists 1, 2, 3 top to bottom, with no wrap from the last back to
		// the first.
		this.sentColorList.setNeighbors(-1, -1, 1, 3);
		this.messageInfoList.setNeighbors(-1, -1, 2, -1);

		this.addChild(this.receivedColorList);
		this.addChild(this.sentColorList);
		this.addChild(this.messageInfoList);
		this.updateContentHeight();
		this.initialFocus = this.receivedColorList;

		// labels
		this.setLabels(LanguageManager.getString("kaydet"), LanguageManager.getString("geri"));
	}

	public void onTick()
	{
	}

	public void onShow()
	{
		if (this.focusedChild != null)
		{
			this.setFocusedChild(this.focusedChild);
		}
	}

	public void onUpdate()
	{
	}

	protected void onLeftAction()
	{
		MainCanvas.instance.chatSettingsPage.confirmAndExit();
	}

	protected void onRightAction()
	{
		// No selection is reset before leaving, so choices changed here stay in the lists.
		MainCanvas.instance.replacePage(MainCanvas.instance.chatSettingsPage.parentPage);
	}

	protected void onOkAction()
	{
	}

	public void setMenu(final PopupMenu list, final String item)
	{
	}
}
