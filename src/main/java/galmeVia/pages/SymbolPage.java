/*
 * Offers a grid of punctuation and symbols; choosing one inserts it into the target MultiTapField
 * and returns to parentPage. The grid's click callback and the left key both insert, the right key
 * goes back without inserting, and the OK key does nothing on this page. setTarget chooses the
 * field, and with no target a choice only closes the page.
 */
package galmeVia.pages;

import galmeVia.MainCanvas;
import galmeVia.MultiTapField;
import galmeVia.ScrollPage;
import galmeVia.UiElement;
import galmeVia.grid.TextGrid;
import galmeVia.list.PopupMenu;
import galmeVia.listeners.ClickListener;
import galmeVia.services.LanguageManager;

public final class SymbolPage extends ScrollPage implements ClickListener {
  private TextGrid symbolGrid;
  private MultiTapField symbolTarget;
  
  public SymbolPage(final int id, final int left, final int top, final int pageWidth, final int pageHeight) {
    super(id, left, top, pageWidth, pageHeight, 16777215);
    super.setHeaderImages("local:/data/pageLayoutTopTransparent.png", "local:/data/pageLayoutTopTransparent.png", "local:/data/pageLayoutTopTransparent.png");
    // Square cells sized from the width of "w" plus 10 pixels, so a "w" 8 pixels wide gives 18 by
    // 18 cells.
    final int cellSize = UiElement.font.stringWidth("w") + 10;
    (this.symbolGrid = new TextGrid(1, this.parent, 3, super.y, super.width - 6, super.height, cellSize, cellSize)).setListener(this);
    // Each cell's label and value are the same character, and the label of the current cell is
    // what gets inserted.
    this.symbolGrid.addItem(".", ".");
    this.symbolGrid.addItem(",", ",");
    this.symbolGrid.addItem("'", "'");
    this.symbolGrid.addItem("?", "?");
    this.symbolGrid.addItem("!", "!");
    this.symbolGrid.addItem("\"", "\"");
    this.symbolGrid.addItem("-", "-");
    this.symbolGrid.addItem("(", "(");
    this.symbolGrid.addItem(")", ")");
    this.symbolGrid.addItem("@", "@");
    this.symbolGrid.addItem("/", "/");
    this.symbolGrid.addItem(":", ":");
    this.symbolGrid.addItem("_", "_");
    this.symbolGrid.addItem(";", ";");
    this.symbolGrid.addItem("+", "+");
    this.symbolGrid.addItem("&", "&");
    this.symbolGrid.addItem("%", "%");
    this.symbolGrid.addItem("*", "*");
    this.symbolGrid.addItem("=", "=");
    this.symbolGrid.addItem("<", "<");
    this.symbolGrid.addItem(">", ">");
    this.symbolGrid.addItem("\u20ac", "\u20ac");
    this.symbolGrid.addItem("$", "$");
    this.symbolGrid.addItem("[", "[");
    this.symbolGrid.addItem("]", "]");
    this.symbolGrid.addItem("{", "{");
    this.symbolGrid.addItem("\\", "\\");
    this.symbolGrid.addItem("~", "~");
    this.symbolGrid.addItem("^", "^");
    this.symbolGrid.addItem("`", "`");
    this.symbolGrid.addItem("i", "i");
    this.symbolGrid.addItem("#", "#");
    this.symbolGrid.addItem("|", "|");
    this.symbolGrid.setNeighbors(1, 1, 1, 1);
    super.addChild(this.symbolGrid);
    super.setFocusedChild(this.symbolGrid);
    super.setLabels(LanguageManager.getString("ekle"), LanguageManager.getString("vazgec"));
  }
  
  /**
   * Called by the grid through ClickListener; does exactly what the left key does.
   */
  public final void onClick() {
    if (this.symbolTarget != null) {
      this.symbolTarget.insertText(this.symbolGrid.getCurrentLabel());
    }
    MainCanvas.instance.replacePage(super.parentPage);
  }
  
  protected final void onLeftAction() {
    if (this.symbolTarget != null) {
      this.symbolTarget.insertText(this.symbolGrid.getCurrentLabel());
    }
    MainCanvas.instance.replacePage(super.parentPage);
  }
  
  protected final void onRightAction() {
    MainCanvas.instance.replacePage(super.parentPage);
  }
  
  protected final void onOkAction() {
  }
  
  /**
   * Held until set again, so each insert goes to the field set last.
   */
  public final void setTarget(final MultiTapField symbolTarget) {
    this.symbolTarget = symbolTarget;
  }
  
  public final void setMenu(final PopupMenu popupMenu, final String value) {
  }
}
