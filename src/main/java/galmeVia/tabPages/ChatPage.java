/*
 * Shows one conversation as a scrolling list of formatted lines above a single input field, and
 * keeps the most recent lines in memory for an optional per-contact log. Incoming text goes
 * through appendMessage, which builds a colour tag and a sender prefix from the chat settings,
 * turns media links and emoticon codes into tags, then records and displays the line. Outgoing
 * text takes a similar route through onOkAction and appendOutgoing. When the saveChatLog setting
 * is checked, the constructor restores the saved log and onClose writes it back, both keyed by the
 * account user name and the contact nickname. A background picture is shown when the page is
 * displayed and is hidden after the first 8 second timer tick or when the page is hidden.
 */
package galmeVia.tabPages;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import galmeVia.FormScreen;
import galmeVia.MainCanvas;
import galmeVia.MultiTapField;
import galmeVia.StatusItem;
import galmeVia.UiElement;
import galmeVia.galmeVia_2;
import galmeVia.list.ChatList;
import galmeVia.list.PopupMenu;
import galmeVia.listeners.IndexListener;
import galmeVia.listeners.PositionListener;
import galmeVia.pages.HelpPage;
import galmeVia.services.LanguageManager;
import galmeVia.services.RecordFileStore;
import galmeVia.services.RepeatTimer;

/**
* Screen for a chat session with a single contact.
*/

public final class ChatPage extends FormScreen implements IndexListener, PositionListener
{
	/** List containing the messages. */
	public ChatList messageList;

	/** Input field for the message to send. */
	public MultiTapField inputField;

	/**
	 * Formatted lines kept for the chat log, oldest first and capped at 20 by addToHistory;
	 * notices from appendSystemMessage are never added, so they are not saved.
	 */
	private Vector messages;

	/**
	* Whether the timer is started when the page is shown. Cleared once it is stopped.
	*/
	public boolean backgroundEnabled;

	/**
	* True if the last message shown came from the contact.
	*/
	public boolean lastFromContact;

	/**
	* Timer started with an 8 second delay and period when the page is shown.
	*/
	public RepeatTimer backgroundTimer;

	/** The <code>StatusItem</code> whose conversation is visible. */
	public StatusItem contact;

	/**
	* Creates a chat page.
	* @param index id of the page.
	* @param x x position.
	* @param y y position.
	* @param width width of the page.
	* @param height height of the page.
	* @param targetContact contact of this conversation.
	*/
	public ChatPage(int index, int x, int y, int width, int height, StatusItem targetContact)
	{
		super(index, x, y, width, height, 0xFFFFFF);
		this.backgroundTimer = new RepeatTimer();
		this.lastFromContact = true;
		this.backgroundEnabled = true;
		this.messages = new Vector();
		this.contact = targetContact;
		// The input field is built first because its height sets both its own position at the
		// bottom and the list's height above it; for example, a 200 pixel page with a 30 pixel
		// field puts the field at y 170 and gives the list 170 pixels.
		this.inputField = new MultiTapField(2, this, 0, 0, this.width - 4);
		this.inputField.setPosition(2, this.getHeight() - this.inputField.getHeight());
		this.messageList = new ChatList(1, this, 2, 0, this.width - 4, this.height - this.inputField.getHeight());
		// The neighbour arguments reuse the child ids given at construction: 1 for the list and 2
		// for the input field.
		this.messageList.setNeighbors(-1, -1, -1, 2);
		this.inputField.setNeighbors(-1, -1, 1, 2);
		this.inputField.setChatPage(this);
		this.addChild(this.messageList);
		this.addChild(this.inputField);
		// Menu positions 0 to 7 follow this add order and are the values onIndex receives, so
		// reordering these lines means reordering its cases too.
		this.optionsMenu = new PopupMenu(101, this, true);
		this.optionsMenu.addItem(LanguageManager.getString("mesajGonder"));
		this.optionsMenu.addItem(LanguageManager.getString("tusKilidi"));
		this.optionsMenu.addItem(LanguageManager.getString("smileEkle"));
		this.optionsMenu.addItem(LanguageManager.getString("sablonEkle"));
		this.optionsMenu.addItem(LanguageManager.getString("resimGonder"));
		this.optionsMenu.addItem(LanguageManager.getString("ayarlar"));
		this.optionsMenu.addItem(LanguageManager.getString("yardim"));
		this.optionsMenu.addItem(LanguageManager.getString("sohbetKapat"));
		this.optionsMenu.setItemListener(this);
		this.initialFocus = this.inputField;
		this.setLabels(LanguageManager.getString("menu"), LanguageManager.getString("ayarlar"));
		// Loading runs last because it appends to messageList and messages, which must already
		// exist.
		this.loadHistory();
	}

	/**
	* @param msg the message.
	* @param system whether the message comes from the system or not.
	*/
	public void appendMessage(String msg, boolean system)
	{
		// Every line starts with a space and a newline, so each message begins on a fresh row.
		String line = " ";

		// System lines use the divider colour and get no sender prefix.
		if (system)
		{
			line = line + '\n' + UiElement.toColorTag(UiElement.dividerColor);
		}
		else
		{
			line = line + "\n <clr#" + MainCanvas.instance.chatSettingsPage.messageTab.receivedColorList.getSelectedValue() + "/> ";

			// When the previous line also came from the contact, only a ' * ' marker is added.
			// Otherwise the messageInfoList choice picks the time, getNickname (for "mailAdresi")
			// or getStatusText (for "nick"), or a bare '<' when nothing matches.
			if (this.lastFromContact)
			{
				line = line + " * ";
			}
			else if (MainCanvas.instance.chatSettingsPage.messageTab.messageInfoList.getSelectedValue().compareTo(LanguageManager.getString("saat")) == 0)
			{
				line = line + galmeVia_2.currentTime().trim() + "< ";
			}
			else if (MainCanvas.instance.chatSettingsPage.messageTab.messageInfoList.getSelectedValue().compareTo(LanguageManager.getString("mailAdresi")) == 0)
			{
				line = line + this.contact.getNickname() + "< ";
			}
			else if (MainCanvas.instance.chatSettingsPage.messageTab.messageInfoList.getSelectedValue().compareTo(LanguageManager.getString("nick")) == 0)
			{
				line = line + this.contact.getStatusText() + "< ";
			}
			else
			{
				line = line + "< ";
			}
		}

		// Links are converted before emoticons, so codes inside a link tag are still replaced. Any
		// notice that formatLinks appends lands above this line.
		line = line + replaceEmoticons(formatLinks(msg));
		this.addToHistory(line);
		this.messageList.append(line);
		// Set after every received line, so the next received line gets the ' * ' marker and the
		// next outgoing line gets a full prefix.
		this.lastFromContact = true;
	}

	private void addToHistory(String line)
	{
		this.messages.addElement(line);

		// Dropping index 0 keeps the newest 20 lines; the 21st add removes the first line.
		if (this.messages.size() > 20)
		{
			this.messages.removeElementAt(0);
		}
	}

	private void appendOutgoing(String msg)
	{
		// Outgoing lines use the sent colour and a '>' prefix. They skip formatLinks, so links the
		// user types stay plain text.
		String line = " \n <clr#" + MainCanvas.instance.chatSettingsPage.messageTab.sentColorList.getSelectedValue() + "/> ";

		// '!lastFromContact' means the previous line was also outgoing, so only ' * ' is added.
		if (!this.lastFromContact)
		{
			line = line + " * ";
		}
		else if (MainCanvas.instance.chatSettingsPage.messageTab.messageInfoList.getSelectedValue().compareTo(LanguageManager.getString("saat")) == 0)
		{
			line = line + galmeVia_2.currentTime().trim() + "> ";
		}
		else if (MainCanvas.instance.chatSettingsPage.messageTab.messageInfoList.getSelectedValue().compareTo(LanguageManager.getString("mailAdresi")) == 0)
		{
			line = line + galmeVia_2.messenger.userName + "> ";
		}
		else if (MainCanvas.instance.chatSettingsPage.messageTab.messageInfoList.getSelectedValue().compareTo(LanguageManager.getString("nick")) == 0)
		{
			line = line + galmeVia_2.messenger.displayName + "> ";
		}
		else
		{
			line = line + "> ";
		}

		line = line + replaceEmoticons(msg);
		this.addToHistory(line);
		this.messageList.append(line);
		this.lastFromContact = false;
	}

	public void appendSystemMessage(String msg)
	{
		// Shown in grey, but kept out of the history, so it is not saved.
		String line = " \n <clr#0x808080/> " + msg;
		this.messageList.append(line);
	}

	public void onClose()
	{
		// Saving on close stores the last 20 lines as they stand at that moment.
		this.contact.resetWindow();
		this.saveHistory();
	}

	public void onShow()
	{
		// Selecting the last item brings the newest line into view.
		this.messageList.selectItem(this.messageList.items.size() - 1);
		// Expects the colour as '0x' followed by six hex digits; '0xFF8000' gives the substring
		// 'FF8000' and the colour 0xFF8000. Any other form makes substring or parseInt throw.
		this.inputField.inputTextColor = Integer.parseInt(MainCanvas.instance.chatSettingsPage.messageTab.sentColorList.getSelectedValue().substring(2, 8), 16);
		this.showBackground();
	}

	private void showBackground()
	{
		// Once hideBackground has cleared the flag, the picture is not shown again for this page.
		if (this.backgroundEnabled)
		{
			// Cancelling first leaves only one pending tick when the page is shown repeatedly.
			this.backgroundTimer.cancel();
			this.messageList.setBackgroundShown(true);
			this.backgroundTimer.start(8000, 8000, this);
		}
	}

	private void hideBackground()
	{
		this.messageList.setBackgroundShown(false);
		this.backgroundTimer.cancel();
		this.backgroundEnabled = false;
	}

	public void onHide()
	{
		this.hideBackground();
	}

	public void onSubmit()
	{
		this.onOkAction();
	}

	public void setMenu(PopupMenu menu, String selectedItem)
	{

	}

	public void onIndex(int item)
	{
		switch (item)
		{
			case 0:
				// Sends only while the input field is visible.
				if (this.inputField.isVisible())
				{
					this.onOkAction();
				}
				break;

			case 1:
				MainCanvas.instance.setCurrentPage(MainCanvas.instance.lockPage);
				break;

			case 2:
				MainCanvas.instance.emoticonPage.setTarget(this.inputField);
				MainCanvas.instance.setCurrentPage(MainCanvas.instance.emoticonPage);
				break;

			case 3:
				MainCanvas.instance.templateListScreen.setTarget(this.inputField);
				MainCanvas.instance.setCurrentPage(MainCanvas.instance.templateListScreen);
				break;

			case 4:
				// The chat page is handed to photoSendPage, the screen switches to sentImagesPage,
				// and photoSendPage is set to return to tabsPage.
				MainCanvas.instance.photoSendPage.setChatPage(this);
				MainCanvas.instance.setCurrentPage(MainCanvas.instance.sentImagesPage);
				MainCanvas.instance.photoSendPage.parentPage = MainCanvas.instance.tabsPage;
				break;

			case 5:
				MainCanvas.instance.setCurrentPage(MainCanvas.instance.chatSettingsPage);
				break;

			case 6:
				String helpText = HelpPage.ifadeHelp + "\n" + HelpPage.sablonHelp + "\n" + HelpPage.resimGondermeHelp;
				MainCanvas.instance.alertPage.showMessage(helpText, MainCanvas.instance.tabsPage);
				break;

			case 7:
				this.contact.closeWindow();
				break;
		}
	}

	public void onPause()
	{
		// Clears the contact's idle and window state and removes its nickname from statusStack.
		this.contact.setIdle(false);
		this.contact.showWindow(false);
		MainCanvas.instance.statusStack.remove(this.contact.getNickname());
	}

	public void onTimer(int timerId)
	{
		// The first tick ends the background for good, because hideBackground also cancels the
		// repeating timer and clears backgroundEnabled.
		this.hideBackground();
	}

	protected void onLeftAction()
	{
		this.showMenu();
	}

	protected void onRightAction()
	{
		MainCanvas.instance.setCurrentPage(MainCanvas.instance.chatSettingsPage);
	}

	protected void onOkAction()
	{
		String msg = this.inputField.text;

		// Empty text is neither sent nor shown, but the field is cleared in every case.
		if (!msg.equals(""))
		{
			// The message is sent before it is shown locally.
			galmeVia_2.messenger.sendMessage(this.contact.id, msg);
			this.appendOutgoing(msg);
		}

		this.inputField.replaceText("");
	}

	private void saveHistory()
	{
		// Nothing is written unless saveChatLog is checked. The old record is deleted first, so
		// the new content replaces it.
		if (MainCanvas.instance.chatSettingsPage.generalTab.saveChatLog.checked)
		{
			String key = galmeVia_2.messenger.userName + "#" + this.contact.getNickname();
			galmeVia_2.recordStore.deleteFile(key);
			ByteArrayOutputStream byteos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(byteos);
			String msg = "";

			// All lines are joined into one string; each already starts with ' \n', which keeps
			// them apart.
			for (int i = 0; i < this.messages.size(); i++)
			{
				msg = msg + this.messages.elementAt(i);
			}

			// Splitting on spaces and rejoining with one space after each word lets whole remote
			// image tags be matched, because a tag made by formatLinks contains no space and is
			// followed by one.
			String[] split = galmeVia_2.splitString(msg, ' ');
			String content = "";

			// Remote images are stored as a blank placeholder
			for (int i = 0; i < split.length; i++)
			{
				if (split[i].startsWith("<img#src=\"http:"))
				{
					content = content + "<img#src=\"local:/data/blankImage.png\"/> ";
				}
				else
				{
					content = content + split[i] + " ";
				}
			}

			try
			{
				// The whole log is written as a single writeUTF string, which DataOutputStream
				// rejects above 65535 encoded bytes. Any failure is only printed.
				dos.writeUTF(content);
				galmeVia_2.recordStore.writeFile(key, byteos.toByteArray());
				dos.close();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	private String formatLinks(String msg)
	{
		// Example: 'see http:x/a.png' becomes 'see <img#src="http:x/a.png"/> '. Every word gets a
		// trailing space, and only words that start with 'http:' and end in a listed extension
		// become tags.
		String result = "";
		String[] words = galmeVia_2.splitString(msg, ' ');
		boolean received = false;

		for (int i = 0; i < words.length; i++)
		{
			if (words[i].startsWith("http:") && (words[i].endsWith(".jpg") || words[i].endsWith(".jpeg") || words[i].endsWith(".png")))
			{
				result = result + "<img#src=\"" + words[i] + "\"/> ";
				received = true;
			}
			else if (words[i].startsWith("http:") && (words[i].endsWith(".3gp") || words[i].endsWith(".3gpp") || words[i].endsWith(".mpeg")))
			{
				result = result + "<vid#src=\"" + words[i] + "\"/> ";
				received = true;
			}
			else if (words[i].startsWith("http:") && (words[i].endsWith(".wav") || words[i].endsWith(".mid") || words[i].endsWith(".midi")))
			{
				result = result + "<aud#src=\"" + words[i] + "\"/> ";
				received = true;
			}
			else
			{
				result = result + words[i] + " ";
			}
		}

		// The media tags are built either way; the notice only warns when receivePhotos is
		// unchecked.
		if (received && !MainCanvas.instance.chatSettingsPage.generalTab.receivePhotos.checked)
		{
			this.appendSystemMessage(LanguageManager.getString("resimAlindiUyarisi"));
		}

		return result;
	}

	private static String replaceEmoticons(String msg)
	{
		String result = msg;

		// Code i maps to emotions/(i+1).png, so the first code becomes 1.png. Codes are replaced
		// in array order, so an earlier code that is part of a later one is replaced first.
		for (int i = 0; i < galmeVia_2.smileyCodes.length; i++)
		{
			result = galmeVia_2.replaceAll(result, galmeVia_2.smileyCodes[i], " <img#src=\"local:/data/emotions/" + (i + 1) + ".png\"/> ");
		}

		return result;
	}

	private void loadHistory()
	{
		String key = galmeVia_2.messenger.userName + "#" + this.contact.getNickname();
		DataInputStream dis;

		// The assignment inside the condition opens the stream only after the setting and
		// existence checks pass; a null stream skips loading.
		if (MainCanvas.instance.chatSettingsPage.generalTab.saveChatLog.checked && RecordFileStore.exists(key) && (dis = galmeVia_2.recordStore.openStream(key)) != null)
		{
			try
			{
				// The saved log comes back as a single list item and a single history entry, so it
				// counts only once toward the 20-line cap.
				String str = dis.readUTF();
				this.addToHistory(str);
				this.messageList.append(str);
			}
			catch (IOException ex)
			{
				// A read failure leaves the chat empty without any notice.
				return;
			}
		}
	}
}
