/*
 * Edits and publishes a searchable profile made of a status line, a photo box, nickname, gender,
 * country, city, age and introduction, with a menu to take a photo, publish, unpublish, go back or
 * show help. Publishing first uploads any captured photo through uploadProfile, whose replies
 * arrive in onUploadReply and onUploadSaved. The "file saved" message stores the photo locally and
 * continues with saveProfile, which validates the form and sends it. setProfile loads values
 * received from outside into private fields and copies them into the widgets, and updateStatus
 * keeps the published flag, the status text and the cached values in step.
 */
package galmeVia.tabPages;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import galmeVia.FormScreen;
import galmeVia.ImageBox;
import galmeVia.MainCanvas;
import galmeVia.MultiTapField;
import galmeVia.UiElement;
import galmeVia.galmeVia_2;
import galmeVia.list.ChatList;
import galmeVia.list.ExpandableList;
import galmeVia.list.PopupMenu;
import galmeVia.listeners.IndexListener;
import galmeVia.listeners.ItemSelectListener;
import galmeVia.listeners.ValueListener;
import galmeVia.pages.HelpPage;
import galmeVia.services.ByteArrayCallback;
import galmeVia.services.LanguageManager;
import galmeVia.services.RecordFileStore;
import galmeVia.systemPages.CameraPage;

public final class ProfilePage extends FormScreen implements IndexListener, ValueListener, ByteArrayCallback, ItemSelectListener
{
	public MultiTapField ageField;
	public ExpandableList cityList;

	private int cityIndex;
	public ExpandableList countryList;
	private int countryIndex;
	private String introText;
	public MultiTapField introField;
	/**
	 * 1 when the profile is active and 0 when not; set by updateStatus and setProfile.
	 */
	private int activeFlag;
	public boolean published;
	public ChatList statusList;
	/**
	 * 1 once an upload reply has given an image address, otherwise 0; sent with the profile
	 * together with imageUrl.
	 */
	private int hasUploadedImage;
	private String imageUrl;
	public ImageBox photoView;
	/**
	 * Camera bytes waiting for upload; null when nothing is pending, which makes publishing skip
	 * the upload.
	 */
	public byte[] photoData;
	public static String profileFileName;

	/**
	 * Cached values use "0" for empty text and 0 for no age; fillFields turns these back into
	 * empty fields.
	 */
	private String nickname;
	public MultiTapField nickField;
	public ExpandableList genderList;
	private int genderIndex;
	private int age;

	public ProfilePage(int index, int x, int y, int width, int height)
	{
		super(index, x, y, width, height, 0xFFFFFF);
		this.genderIndex = 0;
		this.nickname = "0";
		this.cityIndex = 0;
		this.countryIndex = 0;
		this.hasUploadedImage = 0;
		// Starts as 'http:' with hasUploadedImage 0 until an upload reply supplies a real address.
		this.imageUrl = "http:";
		this.introText = "0";
		this.age = 0;
		this.activeFlag = 0;
		this.published = false;

		this.statusList = new ChatList(1, this, 5, 2, this.width - 16, this.lineHeight + 4);
		this.statusList.setLayout(16, 2, 32);
		this.statusList.setLayout(1, 2, 16);
		this.statusList.setText(LanguageManager.getString("durum") + " : " + LanguageManager.getString("pasif"));
		this.photoView = new ImageBox(2, this, 0, 0, this.width, 0);
		// Each child sits 4 pixels below the previous one, with the page's own y subtracted to
		// give an offset. The photo box is three quarters of (width - 20) tall, e.g. 117 pixels on
		// a 176 pixel page.
		this.photoView.setBounds(5, this.statusList.y + this.statusList.getHeight() + 4 - this.y, this.width - 16, (this.width - 20) * 3 / 4);
		this.photoView.showFrame = true;

		// A photo saved under profileFileName by onUploadSaved is shown scaled 10 pixels smaller
		// than the box on a white fill; otherwise the blank picture is shown.
		if (RecordFileStore.exists(profileFileName))
		{
			byte[] data;
			Image image = Image.createImage(data = galmeVia_2.recordStore.readBytes(profileFileName), 0, data.length);
			this.photoView.setScaledImage(image, this.photoView.getWidth() - 10, this.photoView.getHeight() - 10, UiElement.whiteColor);
		}
		else
		{
			this.photoView.setImagePath("local:/data/blankImage.png");
		}

		this.nickField = new MultiTapField(3, this, 5, this.photoView.y + this.photoView.getHeight() + 4 - this.y, this.width - 16);
		this.nickField.setTitle(LanguageManager.getString("rumuz") + " :");
		this.genderList = new ExpandableList(4, this, 5, this.nickField.y + this.nickField.getHeight() + 4 - this.y, this.width - 16, 0, LanguageManager.getString("cinsiyet") + " :");
		this.genderList.addItem(LanguageManager.getString("bayan"), "0");
		this.genderList.addItem(LanguageManager.getString("bay"), "1");
		this.countryList = new ExpandableList(5, this, 5, this.genderList.y + this.genderList.getHeight() + 4 - this.y, this.width - 16, 0, LanguageManager.getString("ulke") + " :");

		// Each countryCodes row gives the shown name at [0] and the value at [1].
		for (int i = 0; i < galmeVia_2.countryCodes.length; i++)
		{
			this.countryList.addItem(galmeVia_2.countryCodes[i][0], galmeVia_2.countryCodes[i][1]);
		}

		// Choosing a country calls onItemSelected, which rebuilds the city list.
		this.countryList.setSelectionListener(this);
		this.cityList = new ExpandableList(6, this, 5, this.countryList.y + this.countryList.getHeight() + 4 - this.y, this.width - 16, 0, LanguageManager.getString("sehir") + " :");
		this.loadCities(true);
		this.ageField = new MultiTapField(7, this, 5, this.cityList.y + this.cityList.getHeight() + 4 - this.y, this.width - 16);
		this.ageField.setTitle(LanguageManager.getString("yas") + " :");
		// At most 3 digits, which is enough for the upper limit of 120 checked in saveProfile.
		this.ageField.setInputConstraints(TextField.NUMERIC, 3);
		this.introField = new MultiTapField(8, this, 5, this.ageField.y + this.ageField.getHeight() + 4 - this.y, this.width - 16);
		this.introField.setTitle(LanguageManager.getString("kisaTanitim") + " :");
		this.introField.setInputConstraints(TextField.ANY, 160);
		// Neighbour arguments are child ids; the introduction field's last one is 2, the photo
		// box, so navigation wraps around.
		this.statusList.setNeighbors(-1, -1, -1, 2);
		this.photoView.setNeighbors(-1, -1, 1, 3);
		this.nickField.setNeighbors(-1, -1, 2, 4);
		this.genderList.setNeighbors(-1, -1, 3, 5);
		this.countryList.setNeighbors(-1, -1, 4, 6);
		this.cityList.setNeighbors(-1, -1, 5, 7);
		this.ageField.setNeighbors(-1, -1, 6, 8);
		this.introField.setNeighbors(-1, -1, 7, 2);
		this.addChild(this.statusList);
		this.addChild(this.photoView);
		this.addChild(this.nickField);
		this.addChild(this.genderList);
		this.addChild(this.cityList);
		this.addChild(this.countryList);
		this.addChild(this.ageField);
		this.addChild(this.introField);
		this.updateContentHeight();
		this.setLabels(LanguageManager.getString("menu"), LanguageManager.getString("geri"));
		this.initialFocus = this.photoView;
		// Menu positions 0 to 4 follow this add order and are the cases handled in onIndex.
		this.optionsMenu = new PopupMenu(101, this, true);
		this.optionsMenu.addItem(LanguageManager.getString("profilResmi"));
		this.optionsMenu.addItem(LanguageManager.getString("aktiflestir"));
		this.optionsMenu.addItem(LanguageManager.getString("pasiflestir"));
		this.optionsMenu.addItem(LanguageManager.getString("geri"));
		this.optionsMenu.addItem(LanguageManager.getString("yardim"));
		this.optionsMenu.setItemListener(this);
	}

	private void saveProfile()
	{
		String gender = this.genderList.getSelectedValue();
		String city = this.cityList.getSelectedValue();
		String nick = this.nickField.text;
		String intro = this.introField.text;

		// Each failed check shows a dialog that returns to searchPage and stops before anything is
		// sent.
		if (nick.compareTo("") == 0)
		{
			MainCanvas.instance.alertPage.showDialog(LanguageManager.getString("gecersizRumuz"), MainCanvas.instance.searchPage, LanguageManager.getString("tamam"), "");
			return;
		}

		if (intro.compareTo("") == 0)
		{
			MainCanvas.instance.alertPage.showDialog(LanguageManager.getString("gecersizAciklama"), MainCanvas.instance.searchPage, LanguageManager.getString("tamam"), "");
			return;
		}

		int age = 0;

		try
		{
			age = Integer.parseInt(this.ageField.text);
		}
		catch (NumberFormatException e)
		{
			MainCanvas.instance.alertPage.showDialog(LanguageManager.getString("gecersizYas"), MainCanvas.instance.searchPage, LanguageManager.getString("tamam"), "");
			return;
		}

		// Accepts 13 through 120; '12' or '121' is rejected here, and text such as 'abc' is
		// already rejected by the parse above.
		if (age < 13 || age > 120)
		{
			MainCanvas.instance.alertPage.showDialog(LanguageManager.getString("gecersizYas"), MainCanvas.instance.searchPage, LanguageManager.getString("tamam"), "");
			return;
		}

		// The message depends on the state before updateStatus(true) below changes it.
		if (this.published)
		{
			MainCanvas.instance.alertPage.showDialog(LanguageManager.getString("profilGuncellendi"), MainCanvas.instance.searchPage, LanguageManager.getString("tamam"), "");
		}
		else
		{
			MainCanvas.instance.alertPage.showDialog(LanguageManager.getString("profilyuklendi"), MainCanvas.instance.searchPage, LanguageManager.getString("tamam"), "");
		}

		this.updateStatus(true);
		// Sent last: the server's answer (FST) must find the page already updated.
		galmeVia_2.messenger.sendProfile(nick, gender, city, age, this.hasUploadedImage, this.imageUrl, this.countryList.getSelectedValue(), this.introField.text);
	}

	public void onClose()
	{

	}

	private void deactivateProfile()
	{
		// An already inactive profile only gets a dialog; an active one calls requestFriendList,
		// shows a dialog and is marked inactive.
		if (!this.published)
		{
			MainCanvas.instance.alertPage.showDialog(LanguageManager.getString("profilZatenPasif"), MainCanvas.instance.searchPage, LanguageManager.getString("tamam"), "");
		}
		else
		{
			galmeVia_2.messenger.requestFriendList();
			MainCanvas.instance.alertPage.showDialog(LanguageManager.getString("profilPasiflestirildi"), MainCanvas.instance.searchPage, LanguageManager.getString("tamam"), "");
			this.updateStatus(false);
		}
	}

	public void onShow()
	{
		// Applies the remembered child's focus again when the page returns.
		if (this.focusedChild != null)
		{
			this.setFocusedChild(this.focusedChild);
		}
	}

	private void loadCities(boolean active)
	{
		this.cityList.clearItems();

		// The full list uses each city's index as its value; in the other case the list has a
		// single "farkEtmez" entry with value "0".
		if (active)
		{
			for (int i = 0; i < galmeVia_2.cityNames.length; i++)
			{
				this.cityList.addItem(galmeVia_2.cityNames[i], "" + i);
			}
		}
		else
		{
			this.cityList.addItem(LanguageManager.getString("farkEtmez"), "0");
		}
	}

	private void fillFields()
	{
		// The "0" sentinel from the constructor or setProfile shows as an empty field.
		if (this.introText.equals("0"))
		{
			this.introField.replaceText("");
		}
		else
		{
			this.introField.replaceText(this.introText);
		}

		if (this.nickname.equals("0"))
		{
			this.nickField.replaceText("");
		}
		else
		{
			this.nickField.replaceText(this.nickname);
		}

		this.genderList.setSelectedIndex(this.genderIndex);
		this.cityList.setSelectedIndex(this.cityIndex);
		// countryIndex holds a stored value, which galmeVia_2.indexOfCountry maps to a list
		// position.
		this.countryList.setSelectedIndex(galmeVia_2.indexOfCountry(this.countryIndex));

		if (this.age == 0)
		{
			this.ageField.replaceText("");
		}
		else
		{
			this.ageField.replaceText(this.age + "");
		}

		// updateStatus(true) also copies the widgets that were just filled back into the cached
		// fields.
		if (this.activeFlag == 0)
		{
			this.updateStatus(false);
		}
		else
		{
			this.updateStatus(true);
		}
	}

	public void onData(byte[] data)
	{
		// The bytes are kept for upload on the next publish and shown at once; the screen then
		// switches to searchPage.
		this.photoData = data;
		Image image = Image.createImage(data, 0, data.length);
		this.photoView.setScaledImage(image, this.photoView.getWidth() - 10, this.photoView.getHeight() - 10, UiElement.whiteColor);
		MainCanvas.instance.setCurrentPage(MainCanvas.instance.searchPage);
	}

	public void onItemSelected(ExpandableList list, int index)
	{
		if (list.equals(this.countryList))
		{
			// Only the first country gets the real city list.
			if (index == 0)
			{
				this.loadCities(true);
			}
			else
			{
				this.loadCities(false);
			}
		}
	}

	public void onIndex(int item)
	{
		switch (item)
		{
			case 0:
				this.openCamera();
				break;

			case 1:
				// With a pending photo, the profile is saved only once onUploadSaved reports "file
				// saved"; without one, it is saved at once.
				if (this.photoData != null)
				{
					galmeVia_2.messenger.uploadProfile(this.photoData, this);
				}
				else
				{
					this.saveProfile();
				}

				break;

			case 2:
				this.deactivateProfile();
				break;

			case 3:
				MainCanvas.instance.setCurrentPage(MainCanvas.instance.tabsPage);
				break;

			case 4:
				MainCanvas.instance.alertPage.showMessage(HelpPage.arkadasBulHelp, MainCanvas.instance.searchPage);
				break;
		}
	}

	public void onPause()
	{

	}

	protected void onLeftAction()
	{
		this.showMenu();
	}

	protected void onRightAction()
	{
		MainCanvas.instance.setCurrentPage(MainCanvas.instance.tabsPage);
	}

	protected void onOkAction()
	{
		// Only the photo box reacts to OK, by opening the camera.
		if (this.focusedChild.equals(this.photoView))
		{
			this.openCamera();
		}
	}

	public void onUploadReply(String value)
	{
		// A 'WRG fileName' reply, or any reply not starting with 'OK', leaves imageUrl and
		// hasUploadedImage unchanged.
		if (value.startsWith("WRG fileName"))
		{
			return;
		}
		else
		{
			// Reply carries the uploaded image's address after "OK "
			if (value.startsWith("OK"))
			{
				this.imageUrl = value.substring(3).trim();
				this.hasUploadedImage = 1;
			}

			return;
		}
	}

	private void updateStatus(boolean active)
	{
		// published is set first because the branch below reads it.
		this.published = active;

		if (this.published)
		{
			// Publishing takes a snapshot of the nickname, gender, city and age from the widgets;
			// age text that fails to parse leaves age at 0.
			this.nickname = this.nickField.text;
			this.genderIndex = this.genderList.getAbsoluteIndex();
			this.cityIndex = this.cityList.getAbsoluteIndex();
			this.age = 0;

			try
			{
				this.age = Integer.parseInt(this.ageField.text);
			}
			catch (NumberFormatException ex)
			{
			}

			this.activeFlag = 1;
			this.statusList.setText("<clr#0xF06000/> " + LanguageManager.getString("durum") + " : " + LanguageManager.getString("aktif"));
		}
		else
		{
			this.activeFlag = 0;
			this.statusList.setText("<clr#0x000000/> " + LanguageManager.getString("durum") + " : " + LanguageManager.getString("pasif"));
		}
	}

	public void setMenu(PopupMenu menu, String selectedItem)
	{

	}

	/**
	 * Values are stored first, then fillFields copies them into the widgets and sets the status.
	 */
	public void setProfile(String nick, int genderIndex, int cityIndex, int age, int activeFlag, int hasUploadedImage, String imageUrl, int countryIndex, String intro)
	{
		this.nickname = nick;
		this.genderIndex = genderIndex;
		this.cityIndex = cityIndex;
		this.countryIndex = countryIndex;
		this.hasUploadedImage = hasUploadedImage;
		this.imageUrl = imageUrl;
		this.introText = intro;
		this.age = age;
		this.activeFlag = activeFlag;
		this.fillFields();
	}

	private void openCamera()
	{
		// Registers this page so the captured photo comes back through onData.
		CameraPage.setCaptureListener(this);
		MainCanvas.instance.setCurrentPage(MainCanvas.instance.cameraPage);
	}

	static
	{
		// Record name used both when onUploadSaved stores the photo and when the constructor loads
		// it.
		profileFileName = "profile.jpg";
	}

	public void onUploadSaved(String message)
	{
		// Only a 'file saved' message stores the photo, clears photoData so a later publish skips
		// the upload, and continues with saveProfile.
		if (message.startsWith("file saved"))
		{
			galmeVia_2.recordStore.writeFile(profileFileName, this.photoData);
			this.photoData = null;
			this.saveProfile();
		}
	}
}
