/*
 * Builds a notification settings form: three stacked drop-down lists (message sound, new-message
 * alert, status-change alert) followed by two toggles. The page listens to the sound list only.
 * When a sound is selected, the page passes that sound's local path to galmeVia_2.showNotice.
 * Focus runs down through all five children and wraps from the last toggle back to the sound list.
 * Save hands off to chatSettingsPage.confirmAndExit, and Back replaces the page with
 * chatSettingsPage.parentPage.
 */
package galmeVia.tabPages;

import galmeVia.ToggleItem;
import galmeVia.FormScreen;
import galmeVia.MainCanvas;
import galmeVia.galmeVia_2;
import galmeVia.list.ExpandableList;
import galmeVia.list.PopupMenu;
import galmeVia.listeners.ItemSelectListener;
import galmeVia.services.LanguageManager;

/**
 * Notification settings. OK saves through chatSettingsPage.saveSettings and Back leaves without
 * reverting.
 */
public final class NotificationSoundPage extends FormScreen implements ItemSelectListener
{
	// midi sound list
	public ExpandableList midiSoundList = new ExpandableList(1, this, 5, 2, this.width - 16, 0,
			LanguageManager.getString("mesajSesi"));

	public ExpandableList receiveSoundList;
	public ExpandableList statusSoundList;
	public ToggleItem activeSessionToggle;
	public ToggleItem typingToggle;

	public NotificationSoundPage(final int id, final int x, final int y,
			final int width, final int height)
	{
		// midiSoundList's field initializer runs right after this call, so it reads the width set
		// here, and every child below is placed from it.
		super(id, x, y, width, height, 16777215);

		// definitions
		this.midiSoundList.setSelectionListener(this);

		this.receiveSoundList = new ExpandableList(2, this, 5, this.midiSoundList.y
				+ this.midiSoundList.getHeight() + 4 - this.y, this.width - 16, 0,
				LanguageManager.getString("yeniMesajGeldiginde"));
		this.statusSoundList = new ExpandableList(3, this, 5, this.receiveSoundList.y
				+ this.receiveSoundList.getHeight() + 4 - this.y, this.width - 16, 0,
				LanguageManager.getString("durumDegistiginde"));

		// The toggles follow the same 4 px stacking as the lists, with x 5 and width this.width -
		// 16.
		this.activeSessionToggle = new ToggleItem(4, this, 5, this.statusSoundList.y
				+ this.statusSoundList.getHeight() + 4 - this.y, this.width - 16);
		this.activeSessionToggle.label = LanguageManager.getString("aktifOturumda");

		this.typingToggle = new ToggleItem(5, this, 5, this.activeSessionToggle.y
				+ this.activeSessionToggle.getHeight() + 4 - this.y, this.width - 16);
		this.typingToggle.label = LanguageManager.getString("iletiYazilirken");

		// Entries are labelled Midi 1 to Midi 6 with values "1.mid" to "6.mid"; i=0 gives "Midi 1"
		// and "1.mid".
		for (int i = 0; i < 6; i++)
		{
			this.midiSoundList.addItem("Midi " + (i + 1), (i + 1) + ".mid");
		}

		// Both alert lists share the codes "1" to "4" in the same order, with "4" standing for
		// vibration and sound combined.
		this.receiveSoundList.addItem(LanguageManager.getString("hicbiri"), "1");
		this.receiveSoundList.addItem(LanguageManager.getString("titresimle"), "2");
		this.receiveSoundList.addItem(LanguageManager.getString("sesle"), "3");
		this.receiveSoundList.addItem(LanguageManager.getString("titresimle") + " + "
				+ LanguageManager.getString("sesle"), "4");

		this.statusSoundList.addItem(LanguageManager.getString("hicbiri"), "1");
		this.statusSoundList.addItem(LanguageManager.getString("titresimle"), "2");
		this.statusSoundList.addItem(LanguageManager.getString("sesle"), "3");
		this.statusSoundList.addItem(LanguageManager.getString("titresimle") + " + "
				+ LanguageManager.getString("sesle"), "4");

		// actions
		this.midiSoundList.setNeighbors(-1, -1, -1, 2);
		this.receiveSoundList.setNeighbors(-1, -1, 1, 3);
		this.statusSoundList.setNeighbors(-1, -1, 2, 4);
		this.activeSessionToggle.setNeighbors(-1, -1, 3, 5);
		// typingToggle's down neighbour is 1, so focus wraps from the last child back to the sound
		// list.
		this.typingToggle.setNeighbors(-1, -1, 4, 1);

		this.addChild(this.midiSoundList);
		this.addChild(this.receiveSoundList);
		this.addChild(this.statusSoundList);
		this.addChild(this.activeSessionToggle);
		this.addChild(this.typingToggle);
		this.updateContentHeight();
		this.initialFocus = this.midiSoundList;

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

	/**
	 * Only midiSoundList was given this listener. The index argument is ignored and the selected
	 * value is read instead, so selecting "Midi 3" passes "local:/data/3.mid".
	 */
	public void onItemSelected(final ExpandableList list, final int index)
	{
		if (list.equals(this.midiSoundList))
		{
			galmeVia_2.showNotice("local:/data/" + this.midiSoundList.getSelectedValue());
		}
	}

	public void onUpdate()
	{
	}

	protected void onLeftAction()
	{
		// Save goes through chatSettingsPage, which handles the confirmation and leaving.
		MainCanvas.instance.chatSettingsPage.confirmAndExit();
	}

	protected void onRightAction()
	{
		MainCanvas.instance.replacePage(MainCanvas.instance.chatSettingsPage.parentPage);
	}

	protected void onOkAction()
	{
	}

	public void setMenu(final PopupMenu list, final String item)
	{
	}
}
