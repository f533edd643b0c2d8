/*
 * Prompts for a line of text in a single MultiTapField and hands it to a PromptListener.
 * showPrompt stores the listener, sets the field's title and text and makes the page current. The
 * text is sent through the menu's first entry or the OK key, and the menu's second entry or the
 * right key reports a cancel. With no listener set, every one of these actions is ignored.
 */
package galmeVia.pages;

import galmeVia.MainCanvas;
import galmeVia.MultiTapField;
import galmeVia.ScrollPage;
import galmeVia.list.PopupMenu;
import galmeVia.listeners.IndexListener;
import galmeVia.listeners.PromptListener;
import galmeVia.services.LanguageManager;

public final class MailPage extends ScrollPage implements IndexListener {
  private MultiTapField promptField;
  private PromptListener promptListener = null;
  
  public MailPage(final int id, final int left, final int top, final int pageWidth, final int pageHeight) {
    super(id, left, top, pageWidth, pageHeight, 16777215);
    super.setHeaderImages("local:/data/pageLayoutTopTransparent.png", "local:/data/pageLayoutTopTransparent.png", "local:/data/pageLayoutTopTransparent.png");
    this.promptField = new MultiTapField(1, this, 6, 0, super.width - 12);
    this.promptField.setTitle(LanguageManager.getString("mailAdresi") + " : ");
    super.addChild(this.promptField);
    super.setLabels(LanguageManager.getString("menu"), LanguageManager.getString("vazgec"));
    super.setFocusedChild(this.promptField);
    (super.optionsMenu = new PopupMenu(101, this, true)).addItem(LanguageManager.getString("ekle"));
    super.optionsMenu.addItem(LanguageManager.getString("geri"));
    super.optionsMenu.setItemListener(this);
    this.updateContentHeight();
  }
  
  /**
   * Indexes other than 0 and 1 are ignored.
   */
  public final void onIndex(final int index) {
    switch (index) {
      case 0: {
        if (this.promptListener != null) {
          this.promptListener.onPromptResult(this.promptField.text);
        }
        break;
      }
      case 1: {
        if (this.promptListener != null) {
          this.promptListener.onPromptCancel();
        }
        break;
      }
    }
  }
  
  /**
   * Replaces any earlier listener, so only the latest caller is answered.
   */
  public final void showPrompt(final PromptListener promptListener, final String title, final String text) {
    this.promptListener = promptListener;
    this.promptField.setTitle(title);
    this.promptField.replaceText(text);
    super.setHeaderImages("local:/data/pageLayoutTopTransparent.png", "local:/data/pageLayoutTopTransparent.png", "local:/data/pageLayoutTopTransparent.png");
    MainCanvas.instance.setCurrentPage(this);
  }
  
  /**
   * The left key opens the options menu rather than submitting.
   */
  protected final void onLeftAction() {
    this.showMenu();
  }
  
  /**
   * "vazgec": the same as the menu's cancel entry.
   */
  protected final void onRightAction() {
    this.onIndex(1);
  }
  
  /**
   * OK submits directly, with the same result as the menu's first entry.
   */
  protected final void onOkAction() {
    if (this.promptListener != null) {
      this.promptListener.onPromptResult(this.promptField.text);
    }
  }
  
  public final void setMenu(final PopupMenu popupMenu, final String value) {
  }
}
