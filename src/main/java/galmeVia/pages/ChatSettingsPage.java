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
import galmeVia.tabPages.SettingsPage2;
import galmeVia.tabPages.SettingsPage;
import galmeVia.tabPages.MessageColorPage;
import galmeVia.tabPages.NotificationSoundPage;

public final class ChatSettingsPage extends ScrollPage 
{
	public String fontName;

	public NotificationSoundPage chatDateList;

	public SettingsPage groupTab;

	public CameraResolutionPage cameraTab;

	public MessageColorPage messageTab;

	public SettingsPage2 fontTab;

	public TabBar tabLayout;

	// Without a saved settingFile05 these start where the tabs' widgets start (toggles on, sent
	// colour 5), so that applyToUi changes nothing.
	public boolean showStatus = true;

	public boolean vibrateEnabled = true;

	public boolean autoLogin = true;

	public boolean notifyEnabled = true;

	public boolean applyPending = true;

	public int fontChoice;

	public int themeIndex = 0;

	public int dateMode = 0;

	public int historyMode = 0;

	public int replyMode = 0;

	public int messageLimit;

	public int sizeMode = 5;

	public int bubbleStyle = 0;

	public int cameraQuality = 0;

	public int groupLimit;

	public int groupSize ;
	
	// font size index and language as first loaded, compared when saving
	public static int savedFontIndex = -1;

	public static String savedFontName = "";

	public final void layout() 
	{
		applyToUi();
	}

	public ChatSettingsPage(int id, int px, int py, int pw, int ph) 
	{
		super(id, px, py, pw, ph, 16777215);
	
		
		
		super.setHeaderImages("local:/data/pageLayoutTopTransparent.png", "local:/data/pageLayoutTopTransparent.png", "local:/data/pageLayoutTopTransparent.png");

		
		fontName = galmeVia_2.locale;
		tabLayout = new TabBar(3, this, 3, 2, width - 6, height - 2);
		
		tabLayout.setNeighbors(-1, -1, -1, -1);
		
		fontTab = new SettingsPage2(10, tabLayout.x, tabLayout.y + tabLayout.tabHeight + 2, tabLayout.width, tabLayout.height - tabLayout.tabHeight - 4 + bottomBarHeight);
		chatDateList = new NotificationSoundPage(10, tabLayout.x, tabLayout.y + tabLayout.tabHeight + 2, tabLayout.width, tabLayout.height - tabLayout.tabHeight - 4 + bottomBarHeight);
		messageTab = new MessageColorPage(10, tabLayout.x, tabLayout.y + tabLayout.tabHeight + 2, tabLayout.width, tabLayout.height - tabLayout.tabHeight - 4 + bottomBarHeight);
		groupTab = new SettingsPage(10, tabLayout.x, tabLayout.y + tabLayout.tabHeight + 2, tabLayout.width, tabLayout.height - tabLayout.tabHeight - 4 + bottomBarHeight);
		cameraTab = new CameraResolutionPage(10, tabLayout.x, tabLayout.y + tabLayout.tabHeight + 2, tabLayout.width, tabLayout.height - tabLayout.tabHeight - 4 + bottomBarHeight);

	
		tabLayout.addTab(LanguageManager.getString(LanguageManager.generalSettingsKey), fontTab, false);
		
		tabLayout.addTab(LanguageManager.getString("mesajAyarlari"), messageTab, false);
	
		tabLayout.addTab(LanguageManager.getString(LanguageManager.warningSettingsKey), chatDateList, false);
		
		tabLayout.addTab(LanguageManager.getString("grupAyarlari"), groupTab, false);
		
		tabLayout.addTab(LanguageManager.getString("kameraAyarlari"), cameraTab, false);
		
		addChild(tabLayout);

		setFocusedChild(tabLayout);
		setLabels(LanguageManager.getString("kaydet"), LanguageManager.getString("geri"));

	
		
		loadSettings();
	}

	// mode 1 vibrates, mode 2 plays the selected sound, mode 3 does both
	public final void applyOnExit(boolean applyAlways)
	{
		if ((historyMode == 2 || historyMode == 3) && (!applyAlways || applyPending))
		{
			galmeVia_2.showNotice("local:/data/" + chatDateList.midiSoundList.getSelectedValue());
		}

		if ((historyMode == 1 || historyMode == 3) && (!applyAlways || applyPending))
		{
			galmeVia_2.vibrate(1000);
		}
	}

	public final void applyNow()
	{
		if (replyMode == 2 || replyMode == 3)
		{
			galmeVia_2.showNotice("local:/data/" + chatDateList.midiSoundList.getSelectedValue());
		}

		if (replyMode == 1 || replyMode == 3)
		{
			galmeVia_2.vibrate(1000);
		}
	}

	protected final void onLeftAction()
	{
		confirmAndExit();
	}
 
	protected final void onRightAction()
	{
		MainCanvas.instance.replacePage(parentPage);
	}

	protected final void onOkAction()
	{
	}

	private void loadSettings()
	{
		try
		{
			if (!RecordFileStore.exists("settingFile05"))
			{
				return;
			}

			DataInputStream dis;

			dis = galmeVia_2.recordStore.openStream("settingFile05");

			if (dis != null)
			{
				fontChoice = dis.readInt();
				fontName = dis.readUTF();
				themeIndex = dis.readInt();
				showStatus = dis.readBoolean();
				vibrateEnabled = dis.readBoolean();
				autoLogin = dis.readBoolean();
				dateMode = dis.readInt();
				historyMode = dis.readInt();
				replyMode = dis.readInt();

				applyPending = dis.readBoolean();
				notifyEnabled = dis.readBoolean();
				messageLimit = dis.readInt();
				sizeMode = dis.readInt();
				bubbleStyle = dis.readInt();
				groupLimit = dis.readInt();
				groupSize = dis.readInt();
				cameraQuality = dis.readInt();

				savedFontName = fontName;

				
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
		try
		{
			if (savedFontIndex != -1 && savedFontIndex != fontTab.fontSize.getAbsoluteIndex()) 
			{
				MainCanvas.instance.alertPage.showDialog(LanguageManager.getString("fontDegisikligiText"), parentPage, LanguageManager.getString("tamam"), "");
			}
			else if (savedFontName.compareTo(fontTab.language.getSelectedValue()) != 0)
			{
				MainCanvas.instance.alertPage.showDialog(LanguageManager.getString("fontDegisikligiText"), parentPage, LanguageManager.getString("tamam"), "");
				
			}
			else
			{
				MainCanvas.instance.replacePage(parentPage);
			}
			
			if (galmeVia_2.strings.readLangFile(fontTab.language.getSelectedValue()) != null)
			{
				saveSettings();
			}
			
			if (groupTab.groupContentField.getSelectedValue().equals("ALL"))
			{
				galmeVia_2.messenger.requestContactList();
			}
			
			galmeVia_2.messenger.sendTyping(chatDateList.typingToggle.checked);
		}
		catch (NullPointerException npe)
		{
		}
	}

	public final void setMenu(PopupMenu s, String value)
	{
	}

	private void applyToUi()
	{
		fontTab.autoConnect.checked = showStatus;

		fontTab.receivePhotos.checked = vibrateEnabled;

		fontTab.saveChatLog.checked = autoLogin;
		
		fontTab.fontSize.setSelectedIndex(fontChoice);
		fontTab.selectLanguage(fontName);

		fontTab.theme.setSelectedIndex(themeIndex);

		chatDateList.midiSoundList.setSelectedIndex(dateMode);

		chatDateList.receiveSoundList.setSelectedIndex(historyMode);

		chatDateList.statusSoundList.setSelectedIndex(replyMode);

		chatDateList.activeSessionToggle.checked = applyPending;

		chatDateList.typingToggle.checked = notifyEnabled;

		messageTab.receivedColorList.setSelectedIndex(messageLimit);
		messageTab.sentColorList.setSelectedIndex(sizeMode);
		messageTab.messageInfoList.setSelectedIndex(bubbleStyle);

		groupTab.groupContentField.setSelectedIndex(groupLimit);

		groupTab.personDisplayField.setSelectedIndex(groupSize);

		cameraTab.resolutionList.setSelectedIndex(cameraQuality);

		if (savedFontIndex == -1)
		{
			savedFontIndex = fontChoice;
		}
	}

	private void saveSettings()
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);

		try
		{
			fontChoice = fontTab.fontSize.getAbsoluteIndex();
			fontName = fontTab.language.getSelectedValue();
			themeIndex = Integer.parseInt(fontTab.theme.getSelectedValue());

			showStatus = fontTab.autoConnect.checked;
			vibrateEnabled = fontTab.receivePhotos.checked;
			autoLogin = fontTab.saveChatLog.checked;

			dateMode = chatDateList.midiSoundList.getAbsoluteIndex();
			historyMode = chatDateList.receiveSoundList.getAbsoluteIndex();

			replyMode = chatDateList.statusSoundList.getAbsoluteIndex();

			applyPending = chatDateList.activeSessionToggle.checked;
			notifyEnabled = chatDateList.typingToggle.checked;

			messageLimit = messageTab.receivedColorList.getAbsoluteIndex();
			sizeMode = messageTab.sentColorList.getAbsoluteIndex();
			bubbleStyle = messageTab.messageInfoList.getAbsoluteIndex();

			groupLimit = groupTab.groupContentField.getAbsoluteIndex();
			groupSize = groupTab.personDisplayField.getAbsoluteIndex();

			cameraQuality = cameraTab.resolutionList.getAbsoluteIndex();

			dos.writeInt(fontChoice);
			dos.writeUTF(fontName);
			dos.writeInt(themeIndex);
			dos.writeBoolean(showStatus);
			dos.writeBoolean(vibrateEnabled);
			dos.writeBoolean(autoLogin);
			dos.writeInt(dateMode);
			dos.writeInt(historyMode);
			dos.writeInt(replyMode);
			dos.writeBoolean(applyPending);
			dos.writeBoolean(notifyEnabled);
			dos.writeInt(messageLimit);
			dos.writeInt(sizeMode);
			dos.writeInt(bubbleStyle);
			dos.writeInt(groupLimit);
			dos.writeInt(groupSize);
			dos.writeInt(cameraQuality);

			byte[] recData = baos.toByteArray();

			galmeVia_2.recordStore.writeFile("settingFile05", recData);

			dos.close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
