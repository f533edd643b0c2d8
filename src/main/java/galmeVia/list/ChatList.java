/*
 * Lays out chat text as rows of RichTextItem that fit the box width, and scrolls by the selected
 * row. setText and append pass text to appendWrapped, which splits it at newlines and spaces and
 * measures each piece with measureItem. It cuts words wider than a line and adds rows through
 * addItem, which drops the oldest row beyond maxItems, then selects the newest row or the first
 * screenful. The selected row index drives recalculateScroll, whose totalHeight and scrollPixels
 * are read by drawItems, drawScrollbar, isHitThumb and handleDragMove. allText keeps every chunk
 * since clearText, so onReady can rewrap it all through refreshText.
 */
package galmeVia.list;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import galmeVia.MainCanvas;
import galmeVia.ScrollPage;
import galmeVia.UiElement;
import galmeVia.galmeVia_2;
import galmeVia.listeners.ReadyListener;

public final class ChatList extends ScrollList implements ReadyListener {
  /**
   * Remembered so that onReady and setPosition can load the background again at the current size.
   */
  public boolean backgroundShown;
  /**
   * Every chunk since the last clearText, unwrapped. refreshText wraps it again, and append reads
   * its last character to decide whether a row-ending space is dropped.
   */
  public String allText = "";
  /**
   * A word starting with one of these three tags is measured as media and is never cut.
   * measureItem reads an image path as the text between the tag's ten characters and the word's
   * last three.
   */
  public static String IMAGE_TAG = "<img#src=\"";
  public static String VIDEO_TAG = "<vid#src=\"";
  public static String AUDIO_TAG = "<aud#src=\"";
  
  /**
   * The selected row and its index, with -1 meaning none. The index decides how far
   * recalculateScroll shifts the rows.
   */
  private RichTextItem selectedItem;
  private int selectedLine;
  
  /**
   * Box height minus 12, the height images are scaled to fit: a box 100 tall allows images 88
   * tall.
   */
  private int maxImageHeight;
  private int maxLineWidth;
  /**
   * Both are recomputed by recalculateScroll: totalHeight is the sum of all row heights, and
   * scrollPixels is how far the rows are shifted up.
   */
  private int scrollPixels;
  private int totalHeight;
  
  /**
   * The newest row, which append takes out and wraps again with the next chunk. It is null after
   * clearText, so the first chunk starts a fresh row.
   */
  private RichTextItem lastItem = null;
  public Image backgroundImage;
  
  private String videoIconPath = "local:/data/play.png";
  private String audioIconPath = "local:/data/audio.png";
  /**
   * When a new row takes the count past this, the oldest row is removed.
   */
  private int maxItems = 50;
  
  // 1 centres the lines, 8 aligns them right, any other value keeps them left
  private int layoutMode = 4;
  
  // 16 selects the first screenful of lines instead of the last line
  private int scrollMode = 32;
  
  // 2 centres a text shorter than the box vertically
  private int alignment = 16;
  
  /**
   * setBounds and loadArrowImages come first because the scrollbar column, list top and list
   * height are derived from the box and the arrow images.
   */
  public ChatList(int id, ScrollPage page, int left, int top, int boxWidth, int boxHeight) {
    super(id, page, left, top, boxWidth, boxHeight);
    this.maxImageHeight = 0;
    this.selectedItem = null;
    this.maxLineWidth = 0;
    this.selectedLine = -1;
    this.backgroundShown = false;
    this.setBounds(left, top, boxWidth, boxHeight);
    this.loadArrowImages();
    // The scrollbar column starts the up arrow's height plus 4 pixels in from the right edge.
    // listTop and listHeight leave room for one arrow above and one below.
    this.scrollbarLeft = this.x + this.width - UiElement.upArrowImage.getHeight() - 4;
    this.listTop = this.y + UiElement.upArrowImage.getHeight();
    this.listHeight = this.height - (UiElement.upArrowImage.getHeight() + UiElement.downArrowImage.getHeight());
    this.maxImageHeight = boxHeight - 12;
    // Text may run up to 2 pixels short of the scrollbar. With x 6, width 200 and a 10-pixel
    // arrow, scrollbarLeft is 192 and the line limit is 184.
    this.maxLineWidth = this.scrollbarLeft - this.x - 2;
  }
  
  /**
   * A word is placed only while lineWidth plus its width stays strictly below maxLineWidth, and
   * each placed word adds a trailing space and its width. With a limit of 184, a space of 4 and
   * words 100 and 90 wide, the first word makes lineWidth 104. Since 104 + 90 = 194 does not fit,
   * the row "first " is emitted. j advances only when a word is placed, so a word that did not fit
   * is tried again on the empty row.
   */
  private void appendWrapped(final String text) {
    final String[] lines = galmeVia_2.splitString(text, '\n');
    for (int i = 0; i < lines.length; ++i) {
      final String[] words = galmeVia_2.splitString(lines[i], ' ');
      int j = 0;
      String currentText = "";
      int lineWidth = 0;
      while (j < words.length) {
        final int wordWidth = this.measureItem(words[j]);
        if (lineWidth + wordWidth < this.maxLineWidth) {
          currentText = currentText + words[j] + " ";
          lineWidth += wordWidth + UiElement.font.stringWidth(" ");
          ++j;
        }
        else {
          if (lineWidth == 0 && wordWidth >= this.maxLineWidth) {
            // a word wider than a line is cut; a media tag gets a line of its own
            boolean splitting = true;
            int charIndex = 0;
            final int lastIndex = words[j].length() - 1;
            if (words[j].startsWith(ChatList.IMAGE_TAG) || words[j].startsWith(ChatList.AUDIO_TAG) || words[j].startsWith(ChatList.VIDEO_TAG)) {
              currentText = words[j];
              words[j] = "";
              splitting = false;
            }
            while (splitting) {
              final int charWidth = UiElement.font.stringWidth("" + words[j].charAt(charIndex));
              // Stops before the character that would make the width reach the limit, or at the
              // word's last character. currentText held only these characters, so the substring
              // leaves the uncut rest in words[j]; as j is not advanced, that rest is wrapped on
              // the next row.
              if (charIndex >= lastIndex || lineWidth + charWidth >= this.maxLineWidth) {
                splitting = false;
                words[j] = words[j].substring(currentText.length(), words[j].length());
              }
              else {
                currentText = currentText + words[j].charAt(charIndex);
                lineWidth += charWidth;
                ++charIndex;
              }
            }
          }
          // The filled row is emitted and the loop retries the same word on an empty row.
          this.addItem(new RichTextItem(this.items.size(), this.parent, currentText, this.maxImageHeight, this.maxLineWidth, this));
          currentText = "";
          lineWidth = 0;
        }
      }
      // Each newline-separated part ends with its own row, so an empty part, or a part whose last
      // word just closed a row, gives an empty row.
      this.addItem(new RichTextItem(this.items.size(), this.parent, currentText, this.maxImageHeight, this.maxLineWidth, this));
    }
    // Remembered so that append can join the next chunk onto this line.
    this.lastItem = (RichTextItem)this.items.elementAt(this.items.size() - 1);
    if (this.scrollMode == 16) {
      this.selectItem(this.findTopVisibleIndex());
    }
    else {
      this.selectItem(this.items.size() - 1);
    }
  }
  
  /**
   * Only one row is dropped per add. With maxItems 50, the 51st row removes row 0, and lowering
   * maxItems trims at most one row per later add.
   */
  private void addItem(final RichTextItem richTextItem) {
    this.items.addElement(richTextItem);
    if (this.items.size() > this.maxItems) {
      this.items.removeElementAt(0);
    }
  }
  
  /**
   * The last line is taken out and wrapped again together with the new text, so a chunk that
   * continues a line joins it instead of starting a new row. The wrap ends each placed word with a
   * space; that space is dropped when the text so far ends inside a word, so a word cut between
   * two chunks joins again.
   */
  public final void append(final String chunk) {
    String text = chunk;
    if (this.lastItem != null) {
      text = this.lastItem.getText();
      // Example: the last row is "hel " and the text so far ends in 'l'. The wrap's space is
      // dropped and chunk "lo" gives "hello". If the text so far ended in a space, that space
      // would be kept.
      if (text.endsWith(" ") && this.allText.length() > 0 && this.allText.charAt(this.allText.length() - 1) > ' ') {
        text = text.substring(0, text.length() - 1);
      }
      text = text + chunk;
      // The old last row is removed so that the rewrapped text does not appear twice.
      this.items.removeElement(this.lastItem);
    }
    // Updated only after the check above, which must see the character that ended the previous
    // chunk.
    this.allText += chunk;
    this.appendWrapped(text);
  }
  
  /**
   * The thumb is the down arrow's width plus 4 wide and listHeight * (height - 10) / totalHeight
   * tall: 25 for 100, 110 and 400. The values come from the last recalculateScroll.
   */
  public final boolean isHitThumb(final int px, final int py) {
    // Thumb top = listTop + listHeight * scrollPixels / totalHeight. For 100, 50 and 400 that is
    // 12 pixels down. This must match the formula in drawScrollbar.
    return this.isInside(px, py, this.scrollbarLeft, this.listTop + this.listHeight * this.scrollPixels / this.totalHeight, UiElement.downArrowImage.getWidth() + 4, this.listHeight * (this.height - 10) / this.totalHeight);
  }
  
  /**
   * scrollPixels and totalHeight are left alone here; the next paint recomputes them.
   */
  public final void clearText() {
    this.items.removeAllElements();
    this.lastItem = null;
    this.selectedItem = null;
    this.selectedLine = -1;
    this.allText = "";
  }
  
  /**
   * ChatList passes itself to the image cache loads in measureItem and setBackgroundShown. This
   * call rewraps all text with current widths and loads the background again.
   */
  public final void onReady() {
    this.refreshText();
    this.setBackgroundShown(this.backgroundShown);
    MainCanvas.instance.currentPage.repaintSelf();
  }
  
  /**
   * Images are scaled to a row's width and maxImageHeight; an image that is not yet available
   * measures 0. Video and audio take their icon's width, colour tags starting "<clr" take none,
   * and anything else takes its font width.
   */
  public final int measureItem(final String segment) {
    int width = 0;
    if (segment.startsWith(ChatList.IMAGE_TAG)) {
      // the image path lies between the tag's first ten and last three characters; an image that
      // cannot be loaded takes no width
      final String path = segment.substring(10, segment.length() - 3);
      final Image image = MainCanvas.imageCache.loadScaled(path, this.maxLineWidth, this.maxImageHeight, UiElement.whiteColor, this);
      if (image != null) {
        width = image.getWidth();
      }
    }
    else if (segment.startsWith(ChatList.VIDEO_TAG)) {
      width = MainCanvas.imageCache.load(this.videoIconPath, this).getWidth();
    }
    else if (segment.startsWith(ChatList.AUDIO_TAG)) {
      width = MainCanvas.imageCache.load(this.audioIconPath, this).getWidth();
    }
    else if (!segment.startsWith("<clr")) {
      width = UiElement.font.stringWidth(segment);
    }
    return width;
  }
  
  /**
   * Scans the rows above the selected one and stops at the first that has inline media.
   */
  private boolean hasMediaAbove() {
    boolean found = false;
    for (int i = 0; i < this.selectedLine && !found; i++) {
      found = ((RichTextItem)this.items.elementAt(i)).hasInlineMedia();
    }
    return found;
  }
  
  /**
   * The selected row gets the action first. If handling it left no row selected (clearText sets
   * selectedItem to null), ScrollList also gets the action.
   */
  protected final boolean handleAction(final int action) {
    if (this.selectedItem != null && this.selectedItem.handleAction(action)) {
      if (this.selectedItem == null) {
        return super.handleAction(action);
      }
      return true;
    }
    else if (action == 100) {
      if (this.selectedLine == 0 || this.selectedLine == -1) {
        return super.handleAction(action);
      }
      // Action 100 moves the selection one row up only while the rows are scrolled or an earlier
      // row has media; otherwise ScrollList takes it.
      if (this.scrollPixels != 0 || this.hasMediaAbove()) {
        this.selectItem(this.selectedLine - 1);
        return true;
      }
      return super.handleAction(action);
    }
    else {
      if (action == 200) {
        // Action 200 moves the selection one row down until the last row, after which ScrollList
        // takes it.
        if (this.selectedLine != this.items.size() - 1) {
          this.selectItem(this.selectedLine + 1);
          return true;
        }
        return super.handleAction(action);
      }
      else {
        return super.handleAction(action);
      }
    }
  }
  
  protected final void layout() {
  }
  
  public final void deselect() {
    super.deselect();
  }
  
  protected final void drawItems(final Graphics graphics, final int dx, final int dy) {
    final int clipX = graphics.getClipX();
    final int clipY = graphics.getClipY();
    final int clipWidth = graphics.getClipWidth();
    final int clipHeight = graphics.getClipHeight();
    // Drawing is clipped to the box less 2 pixels on each side, and the caller's clip is restored
    // at the end.
    graphics.setClip(this.x + 2, this.y, this.width - 4, this.height);
    if (this.backgroundImage != null) {
      // When the scrollbar shows, the background is centred in the width left beside it.
      if (this.items != null && this.totalHeight >= this.height) {
        graphics.drawImage(this.backgroundImage, this.x + (this.width - UiElement.downArrowImage.getWidth() - this.backgroundImage.getWidth()) / 2, this.y + (this.height - this.backgroundImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
      }
      else {
        graphics.drawImage(this.backgroundImage, this.x + (this.width - this.backgroundImage.getWidth()) / 2, this.y + (this.height - this.backgroundImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
      }
    }
    // Recomputed on every paint, so rows added since the last paint are counted.
    this.recalculateScroll();
    int centerOffset = 0;
    
    if (this.alignment == 2 && this.totalHeight < this.height) {
      // For a box 100 tall holding 40 pixels of rows, the offset is (100 - 40) / 2 - 4 = 26.
      centerOffset = (this.height - this.totalHeight) / 2 - 4;
    }
    final int itemX = this.x - this.parent.x;
    int itemY = this.y + 1 - this.scrollPixels + centerOffset;
    for (int i = 0; i < this.items.size(); ++i) {
      final RichTextItem richTextItem = (RichTextItem)this.items.elementAt(i);
      int indent = 4;
      if (this.layoutMode == 1) {
        // Example: in a box 200 wide, a row 100 wide gets an indent of 49, or 44 with a scrollbar
        // whose arrow is 10 wide.
        indent = (this.width - richTextItem.measureWidth()) / 2 - 1;
        if (this.items != null && this.totalHeight >= this.height) {
          indent -= UiElement.downArrowImage.getWidth() / 2;
        }
      }
      else if (this.layoutMode == 8) {
        // For a box 200 wide, a row 100 wide and a scrollbar arrow 10 wide, the indent is 90.
        indent = this.width - richTextItem.measureWidth() - ((this.totalHeight >= this.height) ? UiElement.downArrowImage.getWidth() : 0);
      }
      richTextItem.setPosition(itemX + indent, itemY - this.parent.y);
      // Rows above the screen top are skipped but still advance itemY. Painting stops at the first
      // row that starts below screenHeight.
      if (itemY + richTextItem.getHeight() < 0) {
        itemY += richTextItem.getHeight();
      }
      else if (itemY < MainCanvas.screenHeight) {
        richTextItem.paintAt(graphics, dx, dy);
        itemY += richTextItem.getHeight();
      }
      else {
        break;
      }
    }
    graphics.setClip(clipX, clipY, clipWidth, clipHeight);
  }
  
  protected final void drawScrollbar(final Graphics graphics, final int dx, final int dy) {
    // The scrollbar is drawn only when the rows at least fill the box height. The thumb uses the
    // same position formula as isHitThumb.
    if (this.items != null && this.totalHeight >= this.height) {
      this.paintScrollBar(graphics, super.dragging, this.scrollbarLeft + dx, this.listTop + dy, this.listHeight, this.listTop + dy + this.listHeight * this.scrollPixels / this.totalHeight, this.listHeight * (this.height - 10) / this.totalHeight);
    }
  }
  
  protected final boolean handleDragMove(final int dragX, final int dragY) {
    if (!super.dragging) {
      return false;
    }
    // Converts finger movement into content pixels. With listHeight 80 and totalHeight 400, a
    // 10-pixel drag gives 50. That moves the selection one row past a 20-pixel row, and pressY is
    // reset so the next step is measured from here.
    final int delta = (dragY - super.pressY) * this.totalHeight / this.listHeight;
    // A row must be selected while dragging, because its height is read here without a check.
    if (delta > this.selectedItem.getHeight()) {
      if (this.selectedLine < this.items.size() - 1) {
        this.selectItem(this.selectedLine + 1);
      }
      super.pressY = dragY;
    }
    else if (-1 * delta > this.selectedItem.getHeight()) {
      // An upward drag moves the selection only while the rows are scrolled.
      if (this.scrollPixels != 0) {
        this.selectItem(this.selectedLine - 1);
      }
      super.pressY = dragY;
    }
    this.recalculateScroll();
    this.parent.repaintSelf();
    return true;
  }
  
  protected final boolean handlePress(int px, int py) {
    // Returns false whenever ScrollList does not accept the press.
    if (!super.handlePress(px, py)) {
      return false;
    }
    for (int i = 0; i < this.items.size(); ++i) {
      this.items.elementAt(i);
    }
    return true;
  }
  
  /**
   * The text is copied first, because clearText empties allText.
   */
  private void refreshText() {
    final String allText = this.allText;
    this.clearText();
    this.append(allText);
  }
  
  /**
   * Example: with rows 20 tall, selectedLine 9 and a box 100 tall, rows 0 to 9 total 200, and 200
   * - 100 plus 12 gives 112. Row 9 then ends 11 pixels above the box bottom. A sum within the box
   * height, or selectedLine -1, leaves scrollPixels 0.
   */
  private void recalculateScroll() {
    this.totalHeight = 0;
    this.scrollPixels = 0;
    for (int i = 0; i < this.items.size(); ++i) {
      final RichTextItem richTextItem = (RichTextItem)this.items.elementAt(i);
      this.totalHeight += richTextItem.getHeight();
      if (i <= this.selectedLine) {
        this.scrollPixels += richTextItem.getHeight();
      }
    }
    this.scrollPixels -= this.height;
    if (this.scrollPixels <= 0) {
      this.scrollPixels = 0;
    }
    else {
      this.scrollPixels += 12;
    }
  }
  
  /**
   * The codes match Graphics constants (HCENTER 1, VCENTER 2, LEFT 4, RIGHT 8, TOP 16). The
   * defaults 4, 16 and 32 keep rows left, uncentred vertically and selected at the last row.
   */
  public final void setLayout(final int layoutMode, final int alignment, final int scrollMode) {
    this.layoutMode = layoutMode;
    this.alignment = alignment;
    this.scrollMode = scrollMode;
    this.repaintSelf();
  }
  
  /**
   * The background is scaled to the box less the arrow width and 12 pixels of height.
   */
  public final void setBackgroundShown(final boolean shown) {
    this.backgroundShown = shown;
    if (this.backgroundShown) {
      this.backgroundImage = MainCanvas.imageCache.loadScaled(MainCanvas.backgroundPath, this.width - UiElement.downArrowImage.getWidth(), this.height - 12, UiElement.whiteColor, this);
    }
    else {
      this.backgroundImage = null;
    }
    MainCanvas.instance.repaint();
  }
  
  public final void select() {
    super.select();
    if (this.selectedItem == null) {
      // For an empty list outside mode 16, the index is -1, which selects no row.
      if (this.scrollMode == 16 && this.items.size() > 0) {
        this.selectItem(this.findTopVisibleIndex());
      }
      else {
        this.selectItem(this.items.size() - 1);
      }
    }
  }
  
  /**
   * The index must be -1 or a valid row. Any selected row is deselected first, so at most one row
   * is selected.
   */
  public final void selectItem(final int index) {
    if (this.selectedItem != null) {
      this.selectedItem.deselect();
    }
    this.selectedLine = index;
    if (this.selectedLine != -1) {
      (this.selectedItem = (RichTextItem)this.items.elementAt(index)).select();
    }
  }
  
  /**
   * Takes effect on the next addItem.
   */
  public final void setMaxItems(final int maxItems) {
    this.maxItems = maxItems;
  }
  
  /**
   * Recomputes the scrollbar geometry as the constructor does, and loads the background again for
   * the new place.
   */
  public final void setPosition(final int px, final int py) {
    super.setPosition(px, py);
    this.scrollbarLeft = this.x + this.width - UiElement.upArrowImage.getHeight() - 4;
    this.listTop = this.y + UiElement.upArrowImage.getHeight();
    this.listHeight = this.height - (UiElement.upArrowImage.getHeight() + UiElement.downArrowImage.getHeight());
    this.setBackgroundShown(this.backgroundShown);
  }
  
  public final void setText(final String text) {
    this.clearText();
    this.append(text);
  }
  
  public final void release() {
  }
  
  /**
   * Counts rows until their heights fill the box, then steps back two. In a box 100 tall with rows
   * 30 tall, the loop stops at index 4 and returns 2. Rows 0 to 2 total 90, so recalculateScroll
   * leaves the top in view. Two rows, or none, return 0.
   */
  private int findTopVisibleIndex() {
    int index = 0;
    int remaining = this.height;
    while (remaining > 0 && index < this.items.size()) {
      remaining -= ((RichTextItem)this.items.elementAt(index)).getHeight();
      ++index;
    }
    --index;
    if (--index < 0) {
      return 0;
    }
    return index;
  }
}
