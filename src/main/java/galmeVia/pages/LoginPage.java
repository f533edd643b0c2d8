/*
 * Shows the login form and keeps saved logins in the record file loginFile as repeated entries of
 * login, password, status index and the two remember flags. The constructor lays out the controls,
 * then loadLogins fills savedLogins, loginList and the fields from that file; choosing a login in
 * loginList calls fillSavedLogin to copy the matching entry into the form. The OK key or the first
 * menu item runs attemptLogin, which needs MainCanvas.instance.chatSettingsPage already built
 * because it reads that page's group and typing settings. saveLogins rewrites the whole file from
 * the form and savedLogins.
 */
package galmeVia.pages;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.TextField;

import galmeVia.MainCanvas;
import galmeVia.MultiTapField;
import galmeVia.ScrollPage;
import galmeVia.ToggleItem;
import galmeVia.UiElement;
import galmeVia.galmeVia_2;
import galmeVia.list.ExpandableList;
import galmeVia.list.PopupMenu;
import galmeVia.listeners.IndexListener;
import galmeVia.listeners.ItemSelectListener;
import galmeVia.services.LanguageManager;
import galmeVia.services.RecordFileStore;

public final class LoginPage extends ScrollPage implements IndexListener,ItemSelectListener {
    /** Multi field for the user to enter their password. */
    public MultiTapField passwordField;
    /** Expandable list used to select a login. */
    public ExpandableList loginList;
    /** Expandable list used to select a status. */
    public ExpandableList statusList;
    /** Multi field for the user to enter their email. */
    public MultiTapField emailField;
    /** Toggle to allow user to have current login saved. */
    public ToggleItem rememberBox;
    /** Toggle to allow user to have current password saved. */
    public ToggleItem passwordSaveBox;
    /** Saved logins keyed by user name. */
    public Hashtable savedLogins = new Hashtable();
    /** Current login information. */
    public String currentLogin = "", loginPassword = "";
    /** Status index that the user has saved. */
    public int savedStatus;
    /** Saved states of the remember-login and remember-password toggles. */
    public boolean rememberLogin = true, rememberPassword = true;

    /**
     * Maps server status codes to their display text; AWY and IDL map to the same text, and
     * offline appears here as FLN while the status list uses HDN.
     */
    public Hashtable statusNames = new Hashtable();

    public LoginPage(int id, int px, int py, int pw, int ph) 
	{
        super(id, px, py, pw, ph, 16777215);
    
        super.setHeaderImages("local:/data/pageLayoutTopTransparent.png", "local:/data/pageLayoutTopTransparent.png", "local:/data/pageLayoutTopTransparent.png");

		statusNames.put("NLN", LanguageManager.getString("cevrimici"));
		statusNames.put("BSY",LanguageManager.getString("mesgul"));
		statusNames.put("BRB", LanguageManager.getString("hemenDonecek"));
		statusNames.put("AWY", LanguageManager.getString("disarida"));
		statusNames.put("PHN", LanguageManager.getString("telefonda"));
		statusNames.put("LUN", LanguageManager.getString("ogleYemeginde"));
		statusNames.put("FLN", LanguageManager.getString("cevrimdisi"));
		statusNames.put("IDL", LanguageManager.getString("disarida"));

        // Each control is width - 14 pixels wide.
        loginList = new ExpandableList(2, this, 0, 0, width - 8 - 6, 0, LanguageManager.getString("kullaniciSihirbazi"));
        loginList.setSelectionListener(this);
        emailField = new MultiTapField(3, this, 0, 0, width - 8 - 6);
        // Preset domain suffix, shown until a saved login replaces it.
        emailField.replaceText("@hotmail.com");
        passwordField = new MultiTapField(4, this, 0, 0, width - 8 - 6);
        statusList = new ExpandableList(5, this, 0, 0, width - 8 - 6, 0, LanguageManager.getString("durum"));
        // Toggle width is the wider of the two toggle labels plus 30, capped at the control width;
        // e.g. labels of 80 and 95 px give 125, which is cut to 120 on a page where width - 14 is
        // 120.
        int toggleWidth = UiElement.font.stringWidth(LanguageManager.getString("beniHatirla")) + 30;
        if (toggleWidth < UiElement.font.stringWidth(LanguageManager.getString("sifreyiHatirla")) + 30)
        {
        	 toggleWidth = UiElement.font.stringWidth(LanguageManager.getString("sifreyiHatirla")) + 30;
        }

        if (toggleWidth > (width - 8 - 6))
        {
        	toggleWidth = (width - 8 - 6);
        }
        
        this.rememberBox = new ToggleItem(6, this, 0, 0, toggleWidth);
        this.passwordSaveBox = new ToggleItem(7, this, 0, 0, toggleWidth);

        loginList.setPosition(2, 2);
        // Controls are stacked 4 px apart from loginList down; subtracting y turns the previous
        // control's y, which includes the page's y, back into an offset for setPosition.
        emailField.setPosition(2, loginList.y + loginList.getHeight() + 4 - y);
        emailField.setTitle(LanguageManager.getString("kullaniciAdi"));
        passwordField.setPosition(2, emailField.y + emailField.getHeight() + 4 - y);        
        passwordField.setTitle(LanguageManager.getString("sifre"));
        passwordField.setInputConstraints(TextField.PASSWORD, 30);

        statusList.setPosition(2, passwordField.y + passwordField.getHeight() + 4 - y);

        rememberBox.label = LanguageManager.getString("beniHatirla");
        rememberBox.setPosition(2, statusList.y + statusList.getHeight() + 4 - y);
        passwordSaveBox.label = LanguageManager.getString("sifreyiHatirla");
        passwordSaveBox.setPosition(2, rememberBox.y + rememberBox.getHeight() + 4 - y);
        

        // Status is stored and restored by index, so this order must match the indexes in
        // loginFile and in StatusPage's list, which uses the same order.
        statusList.addItem(LanguageManager.getString("cevrimici"), "NLN");
        statusList.addItem(LanguageManager.getString("mesgul"), "BSY");
        statusList.addItem(LanguageManager.getString("hemenDonecek"), "BRB");
        statusList.addItem(LanguageManager.getString("disarida"), "AWY");
        statusList.addItem(LanguageManager.getString("telefonda"), "PHN");
        statusList.addItem(LanguageManager.getString("ogleYemeginde"), "LUN");
        statusList.addItem(LanguageManager.getString("cevrimdisi"), "HDN");

        // Ids follow the vertical order 2 to 7. Each call's last two arguments name the previous
        // and next ids, and after the last toggle the chain goes to 3 rather than back to 2.
        loginList.setNeighbors(2, 2, 7, 3);
        emailField.setNeighbors(3, 3, 2, 4);
        passwordField.setNeighbors(4, 4, 3, 5);
        statusList.setNeighbors(5, 5, 4, 6);
        rememberBox.setNeighbors(6, 6, 5, 7);
        passwordSaveBox.setNeighbors(7, 7, 6, 3);

        addChild(loginList);
        addChild(emailField);
        addChild(passwordField);
        addChild(statusList);
        addChild(rememberBox);
        addChild(passwordSaveBox);
        
        // Called after all children are added, so the scroll range covers them.
        updateContentHeight();
        setLabels(LanguageManager.getString("menu"), LanguageManager.getString("cikis"));       
        setFocusedChild(loginList);

        // Item order must match the cases in onIndex.
        optionsMenu = new PopupMenu(101, this, true);
        optionsMenu.addItem(LanguageManager.getString("baglan"));
        optionsMenu.addItem(LanguageManager.getString("ayarlar"));
        optionsMenu.addItem(LanguageManager.getString("yardim"));
        optionsMenu.addItem(LanguageManager.getString("hakkinda"));
        optionsMenu.addItem(LanguageManager.getString("cikis"));
        optionsMenu.setItemListener(this);

        // Runs last because it writes into the controls created above.
        loadLogins();
    }

    /**
     * Attempt to log in to the server.
     */
    private void attemptLogin()
	{
        // An empty email or password returns without any message.
        if ((emailField.text.compareTo("") == 0) || (passwordField.text.compareTo("") == 0))
        {
            return;
        }
        // A space in the email shows a dialog and keeps this page.
        if (emailField.text.indexOf(" ") != -1) 
		{
            MainCanvas.instance.alertPage.showDialog(LanguageManager.getString("kullaniciAdiboslukIceremez"), this, LanguageManager.getString("tamam"), "");
            return;
        }
        
        // The chosen status index goes to statusPage first, which also sets the status icon.
        MainCanvas.instance.statusPage.setStatus(statusList.getAbsoluteIndex());
        // Also sends the group content value and the typing toggle from chatSettingsPage.
        galmeVia_2.messenger.login(emailField.text, passwordField.text, statusList.getSelectedValue(),MainCanvas.instance.chatSettingsPage.groupTab.groupContentField.getSelectedValue(),MainCanvas.instance.chatSettingsPage.notificationTab.typingToggle.checked);        
        MainCanvas.instance.loadingPage.showMessage(LanguageManager.getString("bekleyiniz")); 
        
    }

    /**
     * Handle the selection of items in the list.
     */
    public final void onItemSelected(ExpandableList list, int index) {
        // The index is not used; the match is made by the selected text.
        fillSavedLogin();
    }

    /**
     * Handle the selection of indices for the middle soft key.
     */
    public final void onIndex(int index) {
        switch (index) {
            case 0:
                attemptLogin();
                break;
            case 1:
                MainCanvas.instance.setCurrentPage(MainCanvas.instance.chatSettingsPage);
                break;
            case 2:
            	// Shows the login help followed by the settings help.
            	String helpText = HelpPage.girisHelp + HelpPage.ayarlarHelp;
            	MainCanvas.instance.alertPage.showMessage(helpText, MainCanvas.instance.loginPage);
                break;
            case 3:
                MainCanvas.instance.alertPage.showAbout(this);
                break;
            case 4:
                galmeVia_2.exitApp();
                break;
        }
    }

    /**
     * Handle the selection of the soft keys.
     */
    protected final void onLeftAction() {
        showMenu();
    }

    protected final void onRightAction() {
        galmeVia_2.exitApp();
    }

    protected final void onOkAction() {
        attemptLogin();
    }

    /**
     * Load the logins from the file.
     */
    private void loadLogins() {
        // With no file the form keeps its constructor defaults.
        try {
            if (!RecordFileStore.exists("loginFile")) {
                return;
            }
            DataInputStream dis;
            if ((dis = galmeVia_2.recordStore.openStream("loginFile")) != null) {
                // Reads entries until the stream is empty. Each pass also copies the entry into
                // the form, so after the loop the form shows the last entry unless fillSavedLogin
                // finds a match for loginList's selection. A truncated entry throws and the error
                // is printed; the entries read before it stay.
                while (dis.available() != 0) {
                    currentLogin = dis.readUTF();
                    loginPassword = dis.readUTF();
                    savedStatus = dis.readInt();
                    rememberLogin = dis.readBoolean();
                    rememberPassword = dis.readBoolean();
                    if (currentLogin != null) {
                        emailField.replaceText(currentLogin);
                        // Every entry is added to loginList, so two entries with the same login
                        // show twice, while savedLogins keeps only the later one.
                        loginList.addItem(currentLogin, loginPassword);
                    }
                    if (loginPassword != null) {
                        passwordField.replaceText(loginPassword);
                    }
                    statusList.setSelectedIndex(savedStatus);
                    rememberBox.checked = rememberLogin;
                    passwordSaveBox.checked = rememberPassword;
                    savedLogins.put(currentLogin, new PageEntry(currentLogin, loginPassword, savedStatus, rememberLogin, rememberPassword));
                }
                fillSavedLogin();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Remove the current selected login from the list of saved logins.
     */
    public final void removeLogin() {
        // Removal is by the email field's text. saveLogins writes the form and puts it back into
        // savedLogins when rememberBox is checked, so removing the login shown in the form lasts
        // only while that box is unchecked. loginList is not changed.
        savedLogins.remove(emailField.text);
        saveLogins();
    }

    public final void setMenu(PopupMenu menu, String value) {
    }

    private void fillSavedLogin() {
        PageEntry entry = null;
        // If no entry matches the selected text, the form stays as it is.
        if ((entry = (PageEntry) savedLogins.get(loginList.getSelectedText())) != null) {
            if (entry.login != null) {
                emailField.replaceText(entry.login);
            }
            if (entry.password != null) {
                passwordField.replaceText(entry.password);
            }
            statusList.setSelectedIndex(entry.status);
            rememberBox.checked = entry.rememberLogin;
            passwordSaveBox.checked = entry.rememberPassword;
        }
    }

    /**
     * Save the current logins to a file.
     */
    public void saveLogins() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        try {
            // When rememberBox is checked, the form is written first, in the same entry layout as
            // the saved ones.
            if (rememberBox.checked) {
                if (rememberBox.checked) {
                    dos.writeUTF(emailField.text);
                } else {
                    dos.writeUTF("@hotmail.com");
                }
                if (passwordSaveBox.checked) {
                    dos.writeUTF(passwordField.text);
                } else {
                    // Without password saving, an empty password is stored.
                    dos.writeUTF("");
                }
                dos.writeInt(statusList.getAbsoluteIndex());
                // remember checked
                dos.writeBoolean(rememberBox.checked);
                // password saved
                dos.writeBoolean(passwordSaveBox.checked);
            }
            // previously saved logins
            Enumeration list = savedLogins.elements();
            // Hashtable enumeration order is not defined, so entries may come out in a different
            // order on each save; a login that is both in the form and in savedLogins is written
            // twice.
            while (list.hasMoreElements()) {
                PageEntry e = (PageEntry) list.nextElement();
                if (e.rememberLogin) {
                    dos.writeUTF(e.login);
                } else {
                    dos.writeUTF("@hotmail.com");
                }
                if (e.rememberPassword) {
                    dos.writeUTF(e.password);
                } else {
                    dos.writeUTF("");
                }
                dos.writeInt(e.status);
                dos.writeBoolean(e.rememberLogin);
                dos.writeBoolean(e.rememberPassword);
            }
            byte[] recData = baos.toByteArray();
            galmeVia_2.recordStore.writeFile("loginFile", recData);
            dos.close();
            // the list now holds what was written, so a later login of this run keeps it
            if (rememberBox.checked) {
                savedLogins.put(emailField.text, new PageEntry(emailField.text, passwordSaveBox.checked ? passwordField.text : "", statusList.getAbsoluteIndex(), true, passwordSaveBox.checked));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
