/*
 * Keeps the chat settings as fields, shows them as widgets on five tabs of a TabBar, and stores
 * them in the record file settingFile05. The constructor builds the tabs, then loadSettings reads
 * the record and pushes the values into the widgets through applyToUi; layout repeats that push.
 * The left soft key runs confirmAndExit, which leaves the page and, through saveSettings, copies
 * the widget state back into the fields and writes the record in the same field order loadSettings
 * reads. alertNewMessage and alertStatusChange read the notification fields to choose between
 * sound and vibration.
 */
package galmeVia.pages;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import galmeVia.MainCanvas;
import galmeVia.ScrollPage;
import galmeVia.TabBar;
import galmeVia.galmeVia_2;
import galmeVia.list.PopupMenu;
import galmeVia.services.LanguageManager;
import galmeVia.services.RecordFileStore;
import galmeVia.tabPages.CameraResolutionPage;
import galmeVia.tabPages.GeneralSettingsPage;
import galmeVia.tabPages.SettingsPage;
import galmeVia.tabPages.MessageColorPage;
import galmeVia.tabPages.NotificationSoundPage;

public final class ChatSettingsPage extends ScrollPage 
{
	/**
	 * Language value; starts as galmeVia_2.locale and is replaced by the saved record, or by the
	 * selection when saving.
	 */
	public String language;

	public NotificationSoundPage notificationTab;

	public SettingsPage groupTab;

	public CameraResolutionPage cameraTab;

	public MessageColorPage messageTab;

	public GeneralSettingsPage generalTab;

	/**
	 * Added as this page's child and given focus, so key input reaches the tabs through it.
	 */
	public TabBar tabLayout;

	// Without a saved settingFile05 these start where the tabs' widgets start (toggles on, sent
	// colour 5), so that applyToUi changes nothing.
	public boolean autoConnect = true;

	public boolean receivePhotos = true;

	public boolean saveChatLog = true;

	public boolean typingNotice = true;

	public boolean alertInActiveChat = true;

	public int fontSizeIndex;

	public int themeIndex = 0;

	public int messageSoundIndex = 0;

	/**
	 * 0, or any value outside 1 to 3, matches neither branch of alertNewMessage, so it gives no
	 * alert.
	 */
	public int newMessageAlert = 0;

	/**
	 * Same mode codes as newMessageAlert, read by alertStatusChange.
	 */
	public int statusChangeAlert = 0;

	public int receivedColorIndex;

	public int sentColorIndex = 5;

	public int messageInfoIndex = 0;

	public int cameraQuality = 0;

	/**
	 * Index in the group tab's content list; confirmAndExit checks that list's value for "ALL".
	 */
	public int groupContentIndex;

	public int personDisplayIndex ;
	
	// font size index and language as first loaded, compared when saving
	public static int savedFontSizeIndex = -1;

	/**
	 * Static, so it outlives a page instance; set only in loadSettings and compared with the
	 * selected language in confirmAndExit. Without a record it keeps its initial value.
	 */
	public static String savedLanguage = "";

	/**
	 * Runs applyToUi on each call, so widget edits not yet saved are replaced by the field values
	 * from the last load or save.
	 */
	public final void layout() 
	{
		applyToUi();
	}

	public ChatSettingsPage(int id, int px, int py, int pw, int ph) 
	{
		super(id, px, py, pw, ph, 16777215);
	
		
		
		super.setHeaderImages("local:/data/pageLayoutTopTransparent.png", "local:/data/pageLayoutTopTransparent.png", "local:/data/pageLayoutTopTransparent.png");

		
		// Default language before any record is read; loadSettings overwrites it if settingFile05
		// exists.
		language = galmeVia_2.locale;
		tabLayout = new TabBar(3, this, 3, 2, width - 6, height - 2);
		
		tabLayout.setNeighbors(-1, -1, -1, -1);
		
		// Every tab page gets the same rectangle below the tab strip: its top is tabHeight + 2
		// below the bar's top, and its height is the bar's height minus tabHeight minus 4 plus
		// bottomBarHeight; e.g. height 300, tabHeight 20 and bottomBarHeight 30 give 306.
		generalTab = new GeneralSettingsPage(10, tabLayout.x, tabLayout.y + tabLayout.tabHeight + 2, tabLayout.width, tabLayout.height - tabLayout.tabHeight - 4 + bottomBarHeight);
		notificationTab = new NotificationSoundPage(10, tabLayout.x, tabLayout.y + tabLayout.tabHeight + 2, tabLayout.width, tabLayout.height - tabLayout.tabHeight - 4 + bottomBarHeight);
		messageTab = new MessageColorPage(10, tabLayout.x, tabLayout.y + tabLayout.tabHeight + 2, tabLayout.width, tabLayout.height - tabLayout.tabHeight - 4 + bottomBarHeight);
		groupTab = new SettingsPage(10, tabLayout.x, tabLayout.y + tabLayout.tabHeight + 2, tabLayout.width, tabLayout.height - tabLayout.tabHeight - 4 + bottomBarHeight);
		cameraTab = new CameraResolutionPage(10, tabLayout.x, tabLayout.y + tabLayout.tabHeight + 2, tabLayout.width, tabLayout.height - tabLayout.tabHeight - 4 + bottomBarHeight);

	
		// Tabs appear in the order they are added: general, message, notification, group, camera.
		tabLayout.addTab(LanguageManager.getString(LanguageManager.generalSettingsKey), generalTab, false);
		
		tabLayout.addTab(LanguageManager.getString("mesajAyarlari"), messageTab, false);
	
		tabLayout.addTab(LanguageManager.getString(LanguageManager.warningSettingsKey), notificationTab, false);
		
		tabLayout.addTab(LanguageManager.getString("grupAyarlari"), groupTab, false);
		
		tabLayout.addTab(LanguageManager.getString("kameraAyarlari"), cameraTab, false);
		
		addChild(tabLayout);

		setFocusedChild(tabLayout);
		// The left key saves through confirmAndExit; the right key goes back without saving.
		setLabels(LanguageManager.getString("kaydet"), LanguageManager.getString("geri"));

	
		
		// Must come after the tabs are built, because applyToUi writes straight into their
		// widgets.
		loadSettings();
	}

	// mode 1 vibrates, mode 2 plays the selected sound, mode 3 does both
	public final void alertNewMessage(boolean inActiveChat)
	{
		// Both branches skip the alert when the chat is open and alertInActiveChat is false; e.g.
		// mode 3 with inActiveChat true and alertInActiveChat false gives neither sound nor
		// vibration.
		if ((newMessageAlert == 2 || newMessageAlert == 3) && (!inActiveChat || alertInActiveChat))
		{
			// The sound path is the notification tab's currently selected sound value under
			// local:/data/, read from the widget rather than from messageSoundIndex.
			galmeVia_2.showNotice("local:/data/" + notificationTab.midiSoundList.getSelectedValue());
		}

		if ((newMessageAlert == 1 || newMessageAlert == 3) && (!inActiveChat || alertInActiveChat))
		{
			galmeVia_2.vibrate(1000);
		}
	}

	/**
	 * Uses the same mode codes as alertNewMessage but has no active-chat check.
	 */
	public final void alertStatusChange()
	{
		if (statusChangeAlert == 2 || statusChangeAlert == 3)
		{
			galmeVia_2.showNotice("local:/data/" + notificationTab.midiSoundList.getSelectedValue());
		}

		if (statusChangeAlert == 1 || statusChangeAlert == 3)
		{
			galmeVia_2.vibrate(1000);
		}
	}

	/**
	 * This is the only path that saves; see confirmAndExit.
	 */
	protected final void onLeftAction()
	{
		confirmAndExit();
	}
 
	protected final void onRightAction()
	{
		// Leaves without touching the fields, so changed widgets are reset from them on the next
		// layout.
		MainCanvas.instance.replacePage(parentPage);
	}

	protected final void onOkAction()
	{
	}

	private void loadSettings()
	{
		try
		{
			// With no record the field defaults stay and the widgets are not touched here.
			if (!RecordFileStore.exists("settingFile05"))
			{
				return;
			}

			// A null stream leaves the defaults as well.
			DataInputStream dis = galmeVia_2.recordStore.openStream("settingFile05");

			if (dis != null)
			{
				// Fields are read in exactly the order saveSettings writes them; adding or moving
				// a field needs the same change in both. A shorter record throws EOFException,
				// caught below, which leaves the fields read so far changed and skips applyToUi.
				fontSizeIndex = dis.readInt();
				language = dis.readUTF();
				themeIndex = dis.readInt();
				autoConnect = dis.readBoolean();
				receivePhotos = dis.readBoolean();
				saveChatLog = dis.readBoolean();
				messageSoundIndex = dis.readInt();
				newMessageAlert = dis.readInt();
				statusChangeAlert = dis.readInt();

				alertInActiveChat = dis.readBoolean();
				typingNotice = dis.readBoolean();
				receivedColorIndex = dis.readInt();
				sentColorIndex = dis.readInt();
				messageInfoIndex = dis.readInt();
				groupContentIndex = dis.readInt();
				personDisplayIndex = dis.readInt();
				cameraQuality = dis.readInt();

				// Baseline for the language check in confirmAndExit.
				savedLanguage = language;

				
				// Also records savedFontSizeIndex the first time it runs.
				applyToUi();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			
		}
	}

	public final void confirmAndExit()
	{
		// A NullPointerException in any step ends the method silently and skips the steps after
		// it.
		try
		{
			// -1 means no baseline yet; otherwise a font size index different from the first one
			// loaded shows a dialog instead of going straight to parentPage. Both baselines keep
			// the first loaded values, and saving does not move them.
			if (savedFontSizeIndex != -1 && savedFontSizeIndex != generalTab.fontSize.getAbsoluteIndex()) 
			{
				MainCanvas.instance.alertPage.showDialog(LanguageManager.getString("fontDegisikligiText"), parentPage, LanguageManager.getString("tamam"), "");
			}
			else if (savedLanguage.compareTo(generalTab.language.getSelectedValue()) != 0)
			{
				MainCanvas.instance.alertPage.showDialog(LanguageManager.getString("fontDegisikligiText"), parentPage, LanguageManager.getString("tamam"), "");
				
			}
			else
			{
				MainCanvas.instance.replacePage(parentPage);
			}
			
			// Saving happens after the page switch, and only when readLangFile returns a value for
			// the selected language; otherwise the fields and the record stay as they were.
			if (galmeVia_2.strings.readLangFile(generalTab.language.getSelectedValue()) != null)
			{
				saveSettings();
			}
			
			// With group content "ALL" selected, the contact list is requested again on every exit
			// through this path.
			if (groupTab.groupContentField.getSelectedValue().equals("ALL"))
			{
				galmeVia_2.messenger.requestContactList();
			}
			
			// The typing-notice toggle is sent on each exit, whether or not it changed.
			galmeVia_2.messenger.sendTyping(notificationTab.typingToggle.checked);
		}
		catch (NullPointerException npe)
		{
		}
	}

	public final void setMenu(PopupMenu menu, String value)
	{
	}

	/**
	 * Copies every field into its widget; the language is matched by value through selectLanguage,
	 * the rest by index.
	 */
	private void applyToUi()
	{
		generalTab.autoConnect.checked = autoConnect;

		generalTab.receivePhotos.checked = receivePhotos;

		generalTab.saveChatLog.checked = saveChatLog;
		
		generalTab.fontSize.setSelectedIndex(fontSizeIndex);
		generalTab.selectLanguage(language);

		generalTab.theme.setSelectedIndex(themeIndex);

		notificationTab.midiSoundList.setSelectedIndex(messageSoundIndex);

		notificationTab.receiveSoundList.setSelectedIndex(newMessageAlert);

		notificationTab.statusSoundList.setSelectedIndex(statusChangeAlert);

		notificationTab.activeSessionToggle.checked = alertInActiveChat;

		notificationTab.typingToggle.checked = typingNotice;

		messageTab.receivedColorList.setSelectedIndex(receivedColorIndex);
		messageTab.sentColorList.setSelectedIndex(sentColorIndex);
		messageTab.messageInfoList.setSelectedIndex(messageInfoIndex);

		groupTab.groupContentField.setSelectedIndex(groupContentIndex);

		groupTab.personDisplayField.setSelectedIndex(personDisplayIndex);

		cameraTab.resolutionList.setSelectedIndex(cameraQuality);

		// Records the font size baseline only on the first call in the program's run, since the
		// field is static.
		if (savedFontSizeIndex == -1)
		{
			savedFontSizeIndex = fontSizeIndex;
		}
	}

	private void saveSettings()
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);

		try
		{
			// Widgets are read into the fields first, so the fields and the record agree after a
			// save.
			fontSizeIndex = generalTab.fontSize.getAbsoluteIndex();
			language = generalTab.language.getSelectedValue();
			// The theme is parsed from the selected value text, not taken as an index; a
			// non-numeric value throws NumberFormatException, caught below, and nothing is
			// written.
			themeIndex = Integer.parseInt(generalTab.theme.getSelectedValue());

			autoConnect = generalTab.autoConnect.checked;
			receivePhotos = generalTab.receivePhotos.checked;
			saveChatLog = generalTab.saveChatLog.checked;

			messageSoundIndex = notificationTab.midiSoundList.getAbsoluteIndex();
			newMessageAlert = notificationTab.receiveSoundList.getAbsoluteIndex();

			statusChangeAlert = notificationTab.statusSoundList.getAbsoluteIndex();

			alertInActiveChat = notificationTab.activeSessionToggle.checked;
			typingNotice = notificationTab.typingToggle.checked;

			receivedColorIndex = messageTab.receivedColorList.getAbsoluteIndex();
			sentColorIndex = messageTab.sentColorList.getAbsoluteIndex();
			messageInfoIndex = messageTab.messageInfoList.getAbsoluteIndex();

			groupContentIndex = groupTab.groupContentField.getAbsoluteIndex();
			personDisplayIndex = groupTab.personDisplayField.getAbsoluteIndex();

			cameraQuality = cameraTab.resolutionList.getAbsoluteIndex();

			// The record is 11 ints, 5 booleans and one UTF string in this order: 49 bytes plus 2
			// length bytes plus the encoded language. It must match loadSettings read for read.
			dos.writeInt(fontSizeIndex);
			dos.writeUTF(language);
			dos.writeInt(themeIndex);
			dos.writeBoolean(autoConnect);
			dos.writeBoolean(receivePhotos);
			dos.writeBoolean(saveChatLog);
			dos.writeInt(messageSoundIndex);
			dos.writeInt(newMessageAlert);
			dos.writeInt(statusChangeAlert);
			dos.writeBoolean(alertInActiveChat);
			dos.writeBoolean(typingNotice);
			dos.writeInt(receivedColorIndex);
			dos.writeInt(sentColorIndex);
			dos.writeInt(messageInfoIndex);
			dos.writeInt(groupContentIndex);
			dos.writeInt(personDisplayIndex);
			dos.writeInt(cameraQuality);

			// DataOutputStream does not buffer, so the bytes are already in baos before close.
			byte[] recData = baos.toByteArray();

			// Replaces the record's contents; on failure the error is printed and the fields keep
			// the new values anyway.
			galmeVia_2.recordStore.writeFile("settingFile05", recData);

			dos.close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
