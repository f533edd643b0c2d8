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

	private Vector messages;

	/**
	* Whether the timer is started when the page is shown. Cleared once it is stopped.
	*/
	public boolean pollingEnabled;

	/**
	* True if the last message shown came from the contact.
	*/
	public boolean isOwnMessage;

	/**
	* Timer started with an 8 second delay and period when the page is shown.
	*/
	public RepeatTimer pollTimer;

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
		this.pollTimer = new RepeatTimer();
		this.isOwnMessage = true;
		this.pollingEnabled = true;
		this.messages = new Vector();
		this.contact = targetContact;
		this.inputField = new MultiTapField(2, this, 0, 0, this.width - 4);
		this.inputField.setPosition(2, this.getHeight() - this.inputField.getHeight());
		this.messageList = new ChatList(1, this, 2, 0, this.width - 4, this.height - this.inputField.getHeight());
		this.messageList.setNeighbors(-1, -1, -1, 2);
		this.inputField.setNeighbors(-1, -1, 1, 2);
		this.inputField.setChatPage((ChatPage)this);
		this.addChild(this.messageList);
		this.addChild(this.inputField);
		this.optionsMenu = new PopupMenu(101, this, true);
		this.optionsMenu.addItem(LanguageManager.getString("mesajGonder"));
		this.optionsMenu.addItem(LanguageManager.getString("tusKilidi"));
		this.optionsMenu.addItem(LanguageManager.getString("smileEkle"));
		this.optionsMenu.addItem(LanguageManager.getString("sablonEkle"));
		this.optionsMenu.addItem(LanguageManager.getString("resimGonder"));
		this.optionsMenu.addItem(LanguageManager.getString("ayarlar"));
		this.optionsMenu.addItem(LanguageManager.getString("yardim"));
		this.optionsMenu.addItem(LanguageManager.getString("sohbetKapat"));
		this.optionsMenu.setItemListener((IndexListener)this);
		this.initialFocus = this.inputField;
		this.setLabels(LanguageManager.getString("menu"), LanguageManager.getString("ayarlar"));
		this.loadHistory();
	}

	/**
	* @param msg the message.
	* @param system whether the message comes from the system or not.
	*/
	public void appendMessage(String msg, boolean system)
	{
		String line = " ";

		if ((boolean)system)
		{
			line = String.valueOf(String.valueOf(new StringBuffer().append(line).append('\n').append(UiElement.toColorTag(UiElement.dividerColor))));
		}
		else
		{
			line = String.valueOf(String.valueOf(new StringBuffer().append(line).append("\n <clr#").append(MainCanvas.instance.chatSettingsPage.messageTab.receivedColorList.getSelectedValue()).append("/> ")));

			if ((boolean)this.isOwnMessage)
			{
				line = String.valueOf(String.valueOf(new StringBuffer().append(line).append(" * ")));
			}
			else if (MainCanvas.instance.chatSettingsPage.messageTab.messageInfoList.getSelectedValue().compareTo(LanguageManager.getString("saat")) == 0)
			{
				line = String.valueOf(String.valueOf(new StringBuffer().append(line).append(String.valueOf(galmeVia_2.currentTime()).trim()).append("< ")));
			}
			else if (MainCanvas.instance.chatSettingsPage.messageTab.messageInfoList.getSelectedValue().compareTo(LanguageManager.getString("mailAdresi")) == 0)
			{
				line = String.valueOf(String.valueOf(new StringBuffer().append(line).append(this.contact.getNickname()).append("< ")));
			}
			else if (MainCanvas.instance.chatSettingsPage.messageTab.messageInfoList.getSelectedValue().compareTo(LanguageManager.getString("nick")) == 0)
			{
				line = String.valueOf(String.valueOf(new StringBuffer().append(line).append(this.contact.getStatusText()).append("< ")));
			}
			else
			{
				line = String.valueOf(String.valueOf(new StringBuffer().append(line).append("< ")));
			}
		}

		line = String.valueOf(String.valueOf(new StringBuffer().append(line).append(replaceEmoticons(formatLinks(msg)))));
		this.addToHistory(line);
		this.messageList.append2(line);
		this.isOwnMessage = true;
	}

	private void addToHistory(String line)
	{
		this.messages.addElement(line);

		if (this.messages.size() > 20)
		{
			this.messages.removeElementAt(0);
		}
	}

	private void appendOutgoing(String msg)
	{
		String line = " \n <clr#".concat(String.valueOf(String.valueOf(MainCanvas.instance.chatSettingsPage.messageTab.sentColorList.getSelectedValue()))).concat("/> ");

		if (!(boolean)this.isOwnMessage)
		{
			line = String.valueOf(String.valueOf(new StringBuffer().append(line).append(" * ")));
		}
		else if (MainCanvas.instance.chatSettingsPage.messageTab.messageInfoList.getSelectedValue().compareTo(LanguageManager.getString("saat")) == 0)
		{
			line = String.valueOf(String.valueOf(new StringBuffer().append(line).append(String.valueOf(galmeVia_2.currentTime()).trim()).append("> ")));
		}
		else if (MainCanvas.instance.chatSettingsPage.messageTab.messageInfoList.getSelectedValue().compareTo(LanguageManager.getString("mailAdresi")) == 0)
		{
			line = String.valueOf(String.valueOf(new StringBuffer().append(line).append(galmeVia_2.messenger.userName).append("> ")));
		}
		else if (MainCanvas.instance.chatSettingsPage.messageTab.messageInfoList.getSelectedValue().compareTo(LanguageManager.getString("nick")) == 0)
		{
			line = String.valueOf(String.valueOf(new StringBuffer().append(line).append(galmeVia_2.messenger.readUser).append("> ")));
		}
		else
		{
			line = String.valueOf(String.valueOf(new StringBuffer().append(line).append("> ")));
		}

		line = String.valueOf(String.valueOf(new StringBuffer().append(line).append(replaceEmoticons(msg))));
		this.addToHistory(line);
		this.messageList.append2(line);
		this.isOwnMessage = false;
	}

	public void appendSystemMessage(String msg)
	{
		String line = String.valueOf(String.valueOf(new StringBuffer().append(" \n <clr#0x808080/> ").append(msg)));
		this.messageList.append2(line);
	}

	public void onClose()
	{
		this.contact.resetWindow();
		this.saveHistory();
	}

	public void onShow()
	{
		this.messageList.selectItem(this.messageList.items.size() - 1);
		this.inputField.inputTextColor = Integer.parseInt(MainCanvas.instance.chatSettingsPage.messageTab.sentColorList.getSelectedValue().substring(2, 8), 16);
		this.startPolling();
	}

	private void startPolling()
	{
		if ((boolean)this.pollingEnabled)
		{
			this.pollTimer.cancel();
			this.messageList.setPlaying(true);
			this.pollTimer.start(8000, 8000, this);
		}
	}

	private void stopPolling()
	{
		this.messageList.setPlaying(false);
		this.pollTimer.cancel();
		this.pollingEnabled = false;
	}

	public void onHide()
	{
		this.stopPolling();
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
				MainCanvas.instance.templateListScreen.setListener(this.inputField);
				MainCanvas.instance.setCurrentPage(MainCanvas.instance.templateListScreen);
				break;

			case 4:
				MainCanvas.instance.photoSendPage.setParentTabs(this);
				MainCanvas.instance.setCurrentPage(MainCanvas.instance.sentImagesPage);
				MainCanvas.instance.photoSendPage.parentPage = MainCanvas.instance.tabsPage;
				break;

			case 5:
				MainCanvas.instance.setCurrentPage(MainCanvas.instance.chatSettingsPage);
				break;

			case 6:
				String helpText = String.valueOf(String.valueOf(new StringBuffer().append(HelpPage.ifadeHelp).append("\n").append(HelpPage.sablonHelp).append("\n").append(HelpPage.resimGondermeHelp)));
				MainCanvas.instance.alertPage.showMessage(helpText, MainCanvas.instance.tabsPage);
				break;

			case 7:
				this.contact.release2();
				break;
		}
	}

	public void onPause()
	{
		this.contact.setIdle(false);
		this.contact.showWindow(false);
		MainCanvas.instance.statusStack.remove(this.contact.getNickname());
	}

	public void onPosition(int direction)
	{
		this.stopPolling();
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

		if (!msg.equals(""))
		{
			galmeVia_2.messenger.sendMessage(this.contact.id, msg);
			this.appendOutgoing(msg);
		}

		this.inputField.replaceText("");
	}

	private void saveHistory()
	{
		if ((boolean)MainCanvas.instance.chatSettingsPage.fontTab.saveChatLog.checked)
		{
			String key = String.valueOf(String.valueOf(new StringBuffer().append(galmeVia_2.messenger.userName).append("#").append(this.contact.getNickname())));
			galmeVia_2.recordStore.deleteFile(key);
			ByteArrayOutputStream byteos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(byteos);
			String msg = "";

			for (int i = 0; i < this.messages.size(); i++)
			{
				msg = String.valueOf(String.valueOf(new StringBuffer().append(msg).append((String)this.messages.elementAt(i))));
			}

			String[] split = galmeVia_2.splitString(msg, ' ');
			String content = "";

			// Remote images are stored as a blank placeholder
			for (int i = 0; i < split.length; i++)
			{
				if ((boolean)split[i].startsWith("<img#src=\"http:"))
				{
					content = String.valueOf(String.valueOf(new StringBuffer().append(content).append("<img#src=\"local:/data/blankImage.png\"/> ")));
				}
				else
				{
					content = String.valueOf(String.valueOf(new StringBuffer().append(content).append(split[i]).append(" ")));
				}
			}

			try
			{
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
		String result = "";
		String[] s = galmeVia_2.splitString(msg, ' ');
		boolean received = false;

		for (int i = 0; i < s.length; i++)
		{
			if ((boolean)s[i].startsWith("http:") && ((boolean)s[i].endsWith(".jpg") || (boolean)s[i].endsWith(".jpeg") || (boolean)s[i].endsWith(".png")))
			{
				result = String.valueOf(String.valueOf(new StringBuffer().append(result).append("<img#src=\"").append(s[i]).append("\"/> ")));
				received = true;
			}
			else if ((boolean)s[i].startsWith("http:") && ((boolean)s[i].endsWith(".3gp") || (boolean)s[i].endsWith(".3gpp") || (boolean)s[i].endsWith(".mpeg")))
			{
				result = String.valueOf(String.valueOf(new StringBuffer().append(result).append("<vid#src=\"").append(s[i]).append("\"/> ")));
				received = true;
			}
			else if ((boolean)s[i].startsWith("http:") && ((boolean)s[i].endsWith(".wav") || (boolean)s[i].endsWith(".mid") || (boolean)s[i].endsWith(".midi")))
			{
				result = String.valueOf(String.valueOf(new StringBuffer().append(result).append("<aud#src=\"").append(s[i]).append("\"/> ")));
				received = true;
			}
			else
			{
				result = String.valueOf(String.valueOf(new StringBuffer().append(result).append(s[i]).append(" ")));
			}
		}

		if ((boolean)received && !(boolean)MainCanvas.instance.chatSettingsPage.fontTab.receivePhotos.checked)
		{
			this.appendSystemMessage(LanguageManager.getString("resimAlindiUyarisi"));
		}

		return result;
	}

	private static String replaceEmoticons(String msg)
	{
		String result = msg;

		for (int i = 0; i < galmeVia_2.smileyCodes.length; i++)
		{
			result = galmeVia_2.replaceAll(result, (galmeVia_2.smileyCodes)[i], String.valueOf(String.valueOf(new StringBuffer().append(" <img#src=\"local:/data/emotions/").append(i + 1).append(".png\"/> "))));
		}

		return result;
	}

	private void loadHistory()
	{
		String key = String.valueOf(String.valueOf(new StringBuffer().append(galmeVia_2.messenger.userName).append("#").append(this.contact.getNickname())));
		DataInputStream dis;

		if ((boolean)MainCanvas.instance.chatSettingsPage.fontTab.saveChatLog.checked && (boolean)RecordFileStore.exists(key) && (dis = galmeVia_2.recordStore.openStream(key)) != null)
		{
			try
			{
				String str = dis.readUTF();
				this.addToHistory(str);
				this.messageList.append2(str);
			}
			catch (IOException ex)
			{
				return;
			}
		}
	}
}
