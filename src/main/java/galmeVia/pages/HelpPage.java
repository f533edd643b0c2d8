/*
 * Shows a text in a full-page ChatList as either a plain dialog or a two-button confirmation.
 * showDialog and showConfirm set the shared static state and replace the list's text with a
 * shadow-coloured copy. They then set the soft-key labels and make this page current. In the idle
 * state the left and OK keys return to parentPage and the right key does nothing. In the confirm
 * state, left and OK call the DataListener's onAccept and right calls its onReject, each with the
 * stored data. The help strings are read from LanguageManager once, when the class is initialised.
 */
package galmeVia.pages;

import javax.microedition.lcdui.Graphics;

import galmeVia.MainCanvas;
import galmeVia.ScrollPage;
import galmeVia.UiElement;
import galmeVia.galmeVia_2;
import galmeVia.list.ChatList;
import galmeVia.list.PopupMenu;
import galmeVia.listeners.DataListener;
import galmeVia.services.LanguageManager;

public final class HelpPage extends ScrollPage {
  public static final String arkadasBulHelp;
  public static final String tavsiyeHelp;
  public static String girisHelp;
  public static final String resimGondermeHelp;
  public static final String kisiEkleHelp;
  public static final String profilimHelp;
  public static final String sohbetHelp;
  public static final String kisiListesiHelp;
  public static String ayarlarHelp;
  public static final String aboutText;
  public static final String sablonHelp;
  public static final String ifadeHelp;
  /**
   * Static, so it is shared by every HelpPage. Idle makes the left key go back. Confirm sends both
   * soft keys to confirmListener.
   */
  static byte currentState;
  public static byte STATE_IDLE;
  public static byte STATE_CONFIRM;
  public static byte MODE_THIRD;
  public static byte MODE_FIRST;
  public static byte MODE_SECOND;
  private ChatList chatList;
  private Object confirmData = null;
  private DataListener confirmListener = null;
  
  static {
    HelpPage.STATE_IDLE = 0;
    HelpPage.STATE_CONFIRM = 1;
    HelpPage.MODE_THIRD = 2;
    HelpPage.girisHelp = LanguageManager.getString("girisYardim");
    HelpPage.ayarlarHelp = LanguageManager.getString("ayarlarYardim");
    kisiListesiHelp = LanguageManager.getString("kisiListesiYardim");
    kisiEkleHelp = LanguageManager.getString("kisiEkleYardim");
    tavsiyeHelp = LanguageManager.getString("tavsiyeYardim");
    arkadasBulHelp = LanguageManager.getString("arkadasBulYardim");
    profilimHelp = LanguageManager.getString("profilimYardim");
    resimGondermeHelp = LanguageManager.getString("resimGondermeYardim");
    sohbetHelp = LanguageManager.getString("sohbetYardim");
    sablonHelp = LanguageManager.getString("sablonYardim");
    ifadeHelp = LanguageManager.getString("ifadeYardim");
    // Starts with a space, so the colour tag becomes a word of its own, which ChatList.measureItem
    // gives no width. The version follows, then a blank line before the about text.
    aboutText = " <clr#0x000000/> galmeVia_2 " + galmeVia_2.versionString + "\n\n" + 
            LanguageManager.getString("hakkimizda");
  }
  
  public HelpPage(final int id, final int left, final int top, final int pageWidth, final int pageHeight) {
    super(id, left, top, pageWidth, pageHeight, 16777215);
    super.setHeaderImages("local:/data/pageLayoutTopTransparent.png", "local:/data/pageLayoutTopTransparent.png", "local:/data/pageLayoutTopTransparent.png");
    super.setLabels("", LanguageManager.getString("geri"));
    // Inset 6 pixels at the sides and 2 at the top and bottom. maxItems is lifted so no row of a
    // long help text is dropped.
    this.chatList = new ChatList(1, this, 6, 2, super.width - 12, super.height - 4);
    // Graphics HCENTER (1), VCENTER (2) and TOP (16) are the codes ChatList.setLayout compares
    // with. Rows are centred, a short text is centred vertically, and selection starts at the
    // first screenful so reading begins at the top.
    this.chatList.setLayout(Graphics.HCENTER, Graphics.VCENTER, Graphics.TOP);
    this.chatList.setMaxItems(Integer.MAX_VALUE);
    super.addChild(this.chatList);
    super.setFocusedChild(this.chatList);
  }
  
  protected final void onLeftAction() {
    if (HelpPage.currentState == HelpPage.STATE_IDLE) {
      MainCanvas.instance.replacePage(super.parentPage);
    }
    else if (HelpPage.currentState == HelpPage.STATE_CONFIRM && this.confirmListener != null) {
      this.confirmListener.onAccept(this.confirmData);
    }
  }
  
  /**
   * In the idle state the right key is ignored; both dialog helpers give it an empty label.
   */
  protected final void onRightAction() {
    if (HelpPage.currentState == HelpPage.STATE_IDLE) {
      return;
    }
    if (HelpPage.currentState == HelpPage.STATE_CONFIRM && this.confirmListener != null) {
      this.confirmListener.onReject(this.confirmData);
    }
  }
  
  protected final void onOkAction() {
    // OK behaves as the left key: back, or accept.
    this.onLeftAction();
  }
  
  public final void showAbout(final ScrollPage parentPage) {
    this.showDialog(HelpPage.aboutText, parentPage, LanguageManager.getString("tamam"), "");
  }
  
  public final void showMessage(final String text, final ScrollPage parentPage) {
    this.showDialog(text, parentPage, LanguageManager.getString("tamam"), "");
  }
  
  public final void setMenu(final PopupMenu popupMenu, final String value) {
  }
  
  /**
   * parentPage is left as it was. The listener and data stay stored after the prompt, but are used
   * only while the state is confirm.
   */
  public final void showConfirm(final String text, final DataListener confirmListener, final String leftLabel, final String rightLabel, final Object confirmData) {
    HelpPage.currentState = HelpPage.STATE_CONFIRM;
    this.chatList.setText(UiElement.toColorTag(UiElement.shadowColor) + text);
    this.confirmListener = confirmListener;
    this.confirmData = confirmData;
    super.setLabels(leftLabel, rightLabel);
    MainCanvas.instance.setCurrentPage(this);
  }
  
  /**
   * parentPage is where the left and OK keys return to while the state is idle.
   */
  public final void showDialog(final String text, final ScrollPage parentPage, final String leftLabel, final String rightLabel) {
    HelpPage.currentState = HelpPage.STATE_IDLE;
    this.chatList.setText(UiElement.toColorTag(UiElement.shadowColor) + text);
    super.setLabels(leftLabel, rightLabel);
    MainCanvas.instance.setCurrentPage(this);
    super.parentPage = parentPage;
  }
  
  static {
    HelpPage.MODE_FIRST = 0;
    HelpPage.MODE_SECOND = 1;
  }
}
