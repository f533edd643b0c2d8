package galmeVia.pages;

/**
 * Holder for one entry: title, text, height and two flags.
 */
final class PageEntry {
  int height;
  String text;
  boolean highlighted;
  boolean selectable;
  String title;
  
  public PageEntry(final String title, final String text, final int height, final boolean selectable, final boolean highlighted) {
    this.title = title;
    this.text = text;
    this.height = height;
    this.selectable = selectable;
    this.highlighted = highlighted;
  }
}
