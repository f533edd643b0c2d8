/*
 * Implements a one-line text field edited from a phone keypad by multi-tap: a digit key inserts
 * the first character of its keyMap string, and pressing the same key again before the one-second
 * commit timer fires replaces that tentative character with the next one. The text is kept whole
 * and also split at the cursor index into textBefore and textAfter, plus starred copies for
 * PASSWORD fields. Only setText rebuilds these pieces and the cursor's pixel offset, so edits set
 * cursor first and then call setText. paintAt draws both halves around a blinking cursor, scrolled
 * to keep it visible. Mode 3, pointer devices and unhandled keys hand editing to the TextInputBox.
 */
package galmeVia;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;
import galmeVia.services.LanguageManager;
import galmeVia.tabPages.ChatPage;

public final class MultiTapField
extends UiElement {
    /**
     * Separate editor that receives the current text whenever keypad multi-tap is bypassed: mode
     * 3, pointer input, presses and unhandled actions.
     */
    public TextInputBox editor;
    public String title;
    /**
     * Upper bound on text length; once reached, digit keys add no new character. Defaults to 300.
     */
    public int maxSize;
    public int constraints;
    public int inputTextColor = ScrollPage.shadowColor;
    /**
     * Whole current text; after setText it always equals textBefore + textAfter.
     */
    public String text = "";
    /**
     * A run of '*' as long as text, rebuilt on every setText whatever the constraints.
     */
    public String maskedText = "";
    /**
     * Horizontal pixel shift applied when drawing, recomputed by updateScroll on each paint.
     */
    public int scrollX;
    /**
     * Pixel width available for text, ten less than the field width; scrolling starts only when
     * textWidth exceeds it.
     */
    public int visibleWidth;
    /**
     * Text left and right of the cursor; paintAt draws them separately so the cursor line fits
     * between them.
     */
    private String textBefore = "";
    private String textAfter = "";
    /**
     * Starred counterparts of textBefore and textAfter, drawn instead of them for PASSWORD fields.
     */
    private String maskedBefore = "";
    private String maskedAfter = "";
    /**
     * Pixel width of whatever precedes the cursor, starred for PASSWORD, so it is zero when the
     * cursor is at the start.
     */
    private int cursorX;
    /**
     * Character index of the cursor into text, from 0 to text.length(); setText resets a value
     * past the end to 0 unless moveCursorToEnd is set.
     */
    private int cursor;
    /**
     * Width of the shown text plus one "|" character, leaving room for the cursor after the last
     * character.
     */
    public int textWidth;
    private Timer commitTimer;
    /**
     * Milliseconds between cursor visibility toggles.
     */
    private int blinkPeriod;
    private Timer blinkTimer;
    private boolean cursorVisible;
    /**
     * True while the last inserted character is still tentative and pressing the same key again
     * would replace it.
     */
    private boolean multiTapActive;
    /**
     * Key row of the tentative character; a different key starts a new character instead of
     * cycling.
     */
    private int lastKey;
    /**
     * Position of the tentative character within its key's character string.
     */
    int cycleIndex;
    /**
     * Modes 0, 1 and 2 index keyMap's lowercase, uppercase and digit-only strings; mode 3 sends
     * digit keys to the editor instead.
     */
    private int inputMode;
    // indexed by [key][language flag][input mode]; row 10 holds the mode indicator labels
    private String[][][] keyMap;
    /**
     * Parent's soft-key labels captured on select and put back on deselect or when the text
     * becomes empty; labelsSaved keeps a repeated select from overwriting them with the delete
     * label.
     */
    public String savedLeftLabel;
    public String savedRightLabel;
    public boolean labelsSaved;

    public MultiTapField(int id, ScrollPage scrollPage, int x, int y, int width) {
        super(id, scrollPage);
        this.constraints = 0;
        this.maxSize = 300;
        this.cursor = 0;
        this.cursorX = 0;
        this.blinkPeriod = 400;
        this.cursorVisible = false;
        this.multiTapActive = false;
        this.lastKey = 0;
        this.cycleIndex = 0;
        this.savedLeftLabel = "";
        this.savedRightLabel = "";
        this.labelsSaved = false;
        this.inputMode = 0;
        // One text line plus padding; setTitle switches to two lines when a non-empty title is
        // set.
        this.setBounds(x, y, width, 1 * lineHeight + 8);
        // title is still null here; setTitle passes the real title to the editor later.
        this.editor = new TextInputBox(scrollPage, this, this.title, this.text, this.maxSize, this.constraints);
        this.visibleWidth = this.width - 10;
        // For the "ar" locale the field starts in mode 3, so digit keys open the editor instead of
        // multi-tapping.
        if (galmeVia_2.locale.compareTo("ar") == 0) {
            this.inputMode = 3;
        }
        // Rows 0 to 9 match the digit keys; for some keys language flag 0 carries a few more
        // accented letters than flag 1, and mode 2 holds only the digit.
        this.keyMap = new String[11][2][3];
        this.keyMap[0][0][0] = " 0";
        this.keyMap[0][0][1] = " 0";
        this.keyMap[0][0][2] = "0";
        this.keyMap[0][1][0] = " 0";
        this.keyMap[0][1][1] = " 0";
        this.keyMap[0][1][2] = "0";
        this.keyMap[1][0][0] = ".,?!'\"1-()@/:_";
        this.keyMap[1][0][1] = ".,?!'\"1-()@/:_";
        this.keyMap[1][0][2] = "1";
        this.keyMap[1][1][0] = ".,?!'\"1-()@/:_";
        this.keyMap[1][1][1] = ".,?!'\"1-()@/:_";
        this.keyMap[1][1][2] = "1";
        this.keyMap[2][0][0] = "abc\u00e72";
        this.keyMap[2][0][1] = "ABC\u00c72";
        this.keyMap[2][0][2] = "2";
        this.keyMap[2][1][0] = "abc2";
        this.keyMap[2][1][1] = "ABC2";
        this.keyMap[2][1][2] = "2";
        this.keyMap[3][0][0] = "def3";
        this.keyMap[3][0][1] = "DEF3";
        this.keyMap[3][0][2] = "3";
        this.keyMap[3][1][0] = "def3";
        this.keyMap[3][1][1] = "DEF3";
        this.keyMap[3][1][2] = "3";
        this.keyMap[4][0][0] = "g\u011fh\u0131i4";
        this.keyMap[4][0][1] = "G\u011eHI\u01304";
        this.keyMap[4][0][2] = "4";
        this.keyMap[4][1][0] = "ghi4";
        this.keyMap[4][1][1] = "GHI4";
        this.keyMap[4][1][2] = "4";
        this.keyMap[5][0][0] = "jkl5";
        this.keyMap[5][0][1] = "JKL5";
        this.keyMap[5][0][2] = "5";
        this.keyMap[5][1][0] = "jkl5";
        this.keyMap[5][1][1] = "JKL5";
        this.keyMap[5][1][2] = "5";
        this.keyMap[6][0][0] = "mno\u00f66";
        this.keyMap[6][0][1] = "MNO\u00d66";
        this.keyMap[6][0][2] = "6";
        this.keyMap[6][1][0] = "mno6";
        this.keyMap[6][1][1] = "MNO6";
        this.keyMap[6][1][2] = "6";
        this.keyMap[7][0][0] = "pqrs\u015f7";
        this.keyMap[7][0][1] = "PQRS\u015e7";
        this.keyMap[7][0][2] = "7";
        this.keyMap[7][1][0] = "pqrs7";
        this.keyMap[7][1][1] = "PQRS7";
        this.keyMap[7][1][2] = "7";
        this.keyMap[8][0][0] = "tu\u00fcv8";
        this.keyMap[8][0][1] = "TU\u00dcV8";
        this.keyMap[8][0][2] = "8";
        this.keyMap[8][1][0] = "tuv8";
        this.keyMap[8][1][1] = "TUV8";
        this.keyMap[8][1][2] = "8";
        this.keyMap[9][0][0] = "wxyz9";
        this.keyMap[9][0][1] = "WXYZ9";
        this.keyMap[9][0][2] = "9";
        this.keyMap[9][1][0] = "wxyz9";
        this.keyMap[9][1][1] = "WXYZ9";
        this.keyMap[9][1][2] = "9";
        this.keyMap[10][0][0] = "abc";
        this.keyMap[10][0][1] = "ABC";
        this.keyMap[10][0][2] = "123";
        this.keyMap[10][1][0] = "abc";
        this.keyMap[10][1][1] = "ABC";
        this.keyMap[10][1][2] = "123";
    }

    private void cycleKey(int key) {
        // Example with key 2 under language flag 1 in mode 0 ("abc2"): successive presses give a,
        // b, c, 2 and back to a, each replacing the previous tentative character at the same
        // place.
        if (this.multiTapActive && this.lastKey == key) {
            this.cycleIndex = ++this.cycleIndex % this.keyMap[key][galmeVia_2.getLanguageFlag()][this.inputMode].length();
            this.cancelCommitTimer();
            // Steps cursor back and drops the last character of textBefore; the increment and
            // setText below put the new character in that same spot.
            this.removeTentativeChar();
            ++this.cursor;
            this.setText(this.textBefore + this.keyMap[key][galmeVia_2.getLanguageFlag()][this.inputMode].charAt(this.cycleIndex) + this.textAfter, false);
            // Each press restarts the one-second window in which the same key keeps cycling.
            this.startCommitTimer();
        } else {
            // A new character needs room under maxSize; cycling above replaces one in place.
            if (this.text.length() >= this.maxSize) {
                return;
            }
            this.lastKey = key;
            this.multiTapActive = true;
            this.cycleIndex = 0;
            // The cursor stays hidden during multi-tap; the commit timer restarts blinking.
            this.cursorVisible = false;
            this.stopBlink();
            ++this.cursor;
            this.setText(this.textBefore + this.keyMap[key][galmeVia_2.getLanguageFlag()][this.inputMode].charAt(this.cycleIndex) + this.textAfter, false);
            this.startCommitTimer();
        }
    }

    /**
     * Inserts a whole string at the cursor, ending any multi-tap cycle so the tentative character
     * is kept, and leaves the cursor just after the inserted text.
     */
    public final void insertText(String text) {
        this.cancelCommitTimer();
        this.multiTapActive = false;
        this.startBlink();
        this.cursor += text.length();
        this.setText(this.textBefore + text + this.textAfter, false);
    }

    /**
     * Returns true when the action is consumed. Codes are tested in order, and a branch that does
     * not return falls through to the later checks and finally to the superclass.
     */
    protected final boolean handleAction(int action) {
        // 300 moves the cursor one place toward the start; if a character is still tentative the
        // first press only commits it. At position 0 it falls through.
        if (action == 300) {
            if (this.multiTapActive) {
                this.cancelCommitTimer();
                this.multiTapActive = false;
                this.startBlink();
                return true;
            }
            if (this.cursor != 0) {
                --this.cursor;
                this.setCursor(this.cursor);
                return true;
            }
        }
        // 400 moves the cursor one place toward the end, with the same commit-first rule; at the
        // end of the text it falls through.
        if (action == 400) {
            if (this.multiTapActive) {
                this.cancelCommitTimer();
                this.multiTapActive = false;
                this.startBlink();
                return true;
            }
            if (this.cursor < this.text.length()) {
                ++this.cursor;
                this.setCursor(this.cursor);
                return true;
            }
        }
        if (action == 900 && this.constraints != TextField.NUMERIC) {
            // Cycles through modes 0 to 3. NUMERIC fields keep their mode.
            this.inputMode = ++this.inputMode % 4;
            return true;
        }
        if (action >= Canvas.KEY_NUM0 && action <= Canvas.KEY_NUM9) {
            // Subtracting KEY_NUM0 gives the digit, which is the keyMap row.
            action -= Canvas.KEY_NUM0;
            // Mode 3 and pointer devices skip multi-tap; the key just opens the editor with the
            // current text.
            if (this.inputMode == 3 || MainCanvas.instance.hasPointerEvents()) {
                this.editor.showWithText(this.text);
                return true;
            }
            // Digit mode inserts the key's digit directly without cycling; when the text is full
            // the key is still consumed.
            if (this.inputMode == 2) {
                if (this.text.length() >= this.maxSize) {
                    return true;
                }
                ++this.cursor;
                this.setText(this.textBefore + this.keyMap[action][galmeVia_2.getLanguageFlag()][2] + this.textAfter, false);
                return true;
            }
            this.cycleKey(action);
            return true;
        }
        // 600 and -8 delete the character before the cursor and commit any tentative one; on an
        // empty field 600 goes to the superclass instead.
        if (action == 600 || action == -8) {
            if (action == 600 && this.text.compareTo("") == 0) {
                return super.handleAction(action);
            }
            // cursorX is zero when nothing precedes the cursor, so at the start nothing is deleted
            // but the action is still consumed.
            if (this.cursorX != 0) {
                this.deleteChar();
                this.cancelCommitTimer();
                this.multiTapActive = false;
                this.startBlink();
            }
            return true;
        }
        // 800 points the symbol page at this field and makes it the current page; NUMERIC fields
        // ignore it.
        if (action == 800 && this.constraints != TextField.NUMERIC) {
            MainCanvas.instance.symbolPage.setTarget(this);
            MainCanvas.instance.setCurrentPage(MainCanvas.instance.symbolPage);
            return true;
        }
        // Actions the superclass does not take open the editor, except 500, 300, 400, 600 and 700,
        // which are reported as unhandled.
        if (!super.handleAction(action)) {
            if (action == 500 || action == 300 || action == 400 || action == 600 || action == 700) {
                return false;
            }
            this.editor.showWithText(this.text);
            return true;
        }
        return true;
    }

    protected final void layout() {
        // startBlink cancels any running blink timer first, so relayout never stacks timers.
        if (this.selected) {
            this.startBlink();
        }
    }

    public final void deselect() {
        // Restores the captured labels and clears labelsSaved so the next select captures afresh;
        // stopping both timers also commits any tentative character.
        super.deselect();
        this.parent.setLabels(this.savedLeftLabel, this.savedRightLabel);
        this.labelsSaved = false;
        this.stopBlink();
        this.multiTapActive = false;
        this.cancelCommitTimer();
    }

    protected final void paintAt(Graphics graphics, int offsetX, int offsetY) {
        super.paintAt(graphics, offsetX, offsetY);
        int boxX = offsetX + this.x + 2;
        // Text sits one line below the title; when there is no title it moves up by one line.
        int textY = offsetY + this.y + 2 + lineHeight + 4;
        if (this.selected) {
            graphics.setColor(textColor);
        } else {
            graphics.setColor(dividerColor);
        }
        if (this.title == null || this.title.equals("")) {
            textY -= lineHeight;
        } else {
            graphics.drawString(this.title, offsetX + this.x + 8, offsetY + this.y + 2 + 2, Graphics.TOP | Graphics.LEFT);
        }
        graphics.setColor(whiteColor);
        graphics.fillRect(boxX + 3, textY - 2, this.width - 9, lineHeight + 1);
        if (this.selected) {
            graphics.setColor(accentColor);
        } else {
            graphics.setColor(borderColor);
        }
        graphics.drawRect(boxX + 3, textY - 2, this.width - 9, lineHeight);
        if (this.selected) {
            graphics.setColor(this.inputTextColor);
        } else {
            graphics.setColor(dividerColor);
        }
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        // Clips to the box interior so scrolled text is cut at its edges; the previous clip is
        // restored after drawing.
        graphics.setClip(boxX + 4, clipY, this.width - 11, clipHeight);
        this.updateScroll();
        if (this.constraints == TextField.PASSWORD) {
            // While a password character is tentative, the last star of maskedBefore is swapped
            // for the real character until the commit timer fires.
            if (this.multiTapActive) {
                graphics.drawString(this.maskedBefore.substring(0, this.maskedBefore.length() - 1) + this.textBefore.charAt(this.textBefore.length() - 1), boxX + 4 + 2 - this.scrollX, textY, Graphics.TOP | Graphics.LEFT);
                // textAfter starts one pixel past cursorX, leaving the column the cursor line is
                // drawn in.
                graphics.drawString(this.maskedAfter, boxX + 4 + 2 + this.cursorX + 1 - this.scrollX, textY, Graphics.TOP | Graphics.LEFT);
            } else {
                graphics.drawString(this.maskedBefore, boxX + 4 + 2 - this.scrollX, textY, Graphics.TOP | Graphics.LEFT);
                graphics.drawString(this.maskedAfter, boxX + 4 + 2 + this.cursorX + 1 - this.scrollX, textY, Graphics.TOP | Graphics.LEFT);
            }
        } else {
            graphics.drawString(this.textBefore, boxX + 4 + 2 - this.scrollX, textY, Graphics.TOP | Graphics.LEFT);
            graphics.drawString(this.textAfter, boxX + 4 + 2 + this.cursorX + 1 - this.scrollX, textY, Graphics.TOP | Graphics.LEFT);
        }
        if (this.cursorVisible) {
            // The drawing color is saved and put back around the cursor line.
            int color = graphics.getColor();
            graphics.setColor(textColor);
            graphics.drawLine(boxX + 4 + 2 + this.cursorX - this.scrollX, textY - 2, boxX + 4 + 2 + this.cursorX - this.scrollX, textY - 2 + lineHeight);
            graphics.setColor(color);
        }
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        if (this.selected) {
            // Indicator is anchored to the box's right edge and top edge.
            this.drawModeIndicator(graphics, boxX + 3 + this.width - 9, textY - 2, lineHeight - 2);
        }
    }

    private void drawModeIndicator(Graphics graphics, int right, int top, int boxHeight) {
        String label;
        // Other modes take the row 10 label under language flag 0, which matches flag 1 for every
        // mode.
        if (this.inputMode == 3) {
            label = "T9";
        } else {
            label = this.keyMap[10][0][this.inputMode];
        }
        // Box is two pixels wider and taller than the label on each side.
        int indicatorWidth = font.stringWidth(label) + 4;
        int indicatorHeight = font.getHeight() + 4;
        int indicatorX = right - indicatorWidth;
        int indicatorY = top - indicatorHeight;
        // no room above the field, so place the indicator below it
        if (indicatorY < 0) {
            indicatorY = top + boxHeight + 2;
        }
        graphics.setColor(whiteColor);
        graphics.fillRect(indicatorX, indicatorY, indicatorWidth, indicatorHeight);
        graphics.setColor(accentColor);
        graphics.drawRect(indicatorX, indicatorY, indicatorWidth, indicatorHeight);
        graphics.setColor(labelColor);
        graphics.drawString(label, indicatorX + 2, indicatorY + 2, Graphics.TOP | Graphics.LEFT);
    }

    protected final boolean handlePress(int x, int y) {
        // A press the superclass accepts opens the editor with the current text.
        if (super.handlePress(x, y)) {
            this.editor.showWithText(this.text);
            return true;
        }
        return false;
    }

    private void updateScroll() {
        // Centres the cursor when the text is wider than visibleWidth, clamped at both ends.
        // Example with visibleWidth 100 and textWidth 250: cursorX 180 gives 130; cursorX 230
        // gives 180, but only 20 pixels remain after the cursor, below 50, so it becomes 150 and
        // the text end meets the right edge; cursorX 30 gives -20, clamped to 0.
        this.scrollX = 0;
        if (this.textWidth > this.visibleWidth) {
            this.scrollX = this.cursorX - this.visibleWidth / 2;
            if (this.scrollX < 0) {
                this.scrollX = 0;
                return;
            }
            if (this.textWidth - this.cursorX < this.visibleWidth / 2) {
                this.scrollX = this.textWidth - this.visibleWidth;
            }
        }
    }

    private void deleteChar() {
        // Removes the character just before the cursor; its caller checks cursorX first, since
        // textBefore must be non-empty for this substring.
        --this.cursor;
        this.setText(this.textBefore.substring(0, this.textBefore.length() - 1) + this.textAfter, false);
    }

    private void removeTentativeChar() {
        // Called only while cycling, when the tentative character lies just before the cursor; at
        // position 0 nothing is removed.
        if (this.cursor == 0) {
            return;
        }
        --this.cursor;
        this.setText(this.textBefore.substring(0, this.textBefore.length() - 1) + this.textAfter, false);
    }

    private void setCursor(int position) {
        // Keeps the text and lets setText re-split it and recompute cursorX at the new index.
        this.cursor = position;
        this.setText(this.text, false);
    }

    public final void select() {
        // Labels are captured only on the first select after a deselect; then the delete label may
        // be shown and the cursor starts blinking.
        super.select();
        if (!this.labelsSaved) {
            this.savedLeftLabel = this.parent.leftLabel;
            this.savedRightLabel = this.parent.rightLabel;
            this.labelsSaved = true;
        }
        this.showDeleteLabel();
        this.startBlink();
    }

    public final void setTitle(String title) {
        // A non-empty title adds a line above the box; paintAt moves the box up when the title is
        // null or empty.
        if (title != null && !title.equals("")) {
            this.height = 2 * lineHeight + 8;
        } else {
            this.height = 1 * lineHeight + 8;
        }
        this.title = title;
        this.editor.setTitle(title);
    }

    private void showDeleteLabel() {
        // Sets the right label to the "sil" string, keeping the saved left one, only when a left
        // label was captured, text is non-empty and the device has no pointer input.
        if (this.savedLeftLabel.compareTo("") != 0 && this.text.compareTo("") != 0 && this.savedLeftLabel.compareTo("") != 0 && !MainCanvas.instance.hasPointerEvents()) {
            this.parent.setLabels(this.savedLeftLabel, LanguageManager.getString("sil"));
        }
    }

    public final void setChatPage(ChatPage chatPage) {
        // Forwarded to the editor; nothing happens while editor is null.
        if (this.editor != null) {
            this.editor.chatPage = chatPage;
        }
    }

    public final void setInputConstraints(int constraints, int maxSize) {
        this.constraints = constraints;
        if (constraints == TextField.NUMERIC) {
            // NUMERIC forces digit mode, and the 900 and 800 actions are then ignored.
            this.inputMode = 2;
        }
        // The editor's constraints are set only when they differ, while maxSize is always
        // forwarded.
        if (this.editor.getConstraints() != constraints) {
            this.editor.setConstraints(constraints);
        }
        this.maxSize = maxSize;
        this.editor.setMaxSize(maxSize);
    }

    private static String maskText(int length) {
        // Returns length stars; a length of 0 gives the empty string.
        String masked = "";
        for (int i = 0; i < length; ++i) {
            masked = masked + "*";
        }
        return masked;
    }

    private void setText(String text, boolean moveCursorToEnd) {
        this.text = text;
        // Only labels that select captured are restored: a field never selected holds none.
        if (text.compareTo("") == 0 && this.labelsSaved) {
            this.parent.setLabels(this.savedLeftLabel, this.savedRightLabel);
        } else {
            this.showDeleteLabel();
        }
        // Example: text "hello" with cursor 2 gives textBefore "he", textAfter "llo", maskedBefore
        // "**" and maskedAfter "***".
        this.maskedText = MultiTapField.maskText(text.length());
        if (this.constraints == TextField.PASSWORD) {
            // Width includes one "|" so there is room for the cursor after the last character.
            this.textWidth = font.stringWidth(this.maskedText + "|");
        } else {
            this.textWidth = font.stringWidth(text + "|");
        }
        if (text.length() == 0) {
            this.textBefore = "";
            this.textAfter = "";
            this.maskedBefore = "";
            this.maskedAfter = "";
            this.cursor = 0;
        } else if (this.cursor > text.length() && !moveCursorToEnd) {
            this.cursor = 0;
            this.textBefore = "";
            this.textAfter = text;
            this.maskedBefore = "";
            this.maskedAfter = this.maskedText;
        } else {
            if (moveCursorToEnd) {
                this.cursor = text.length();
            }
            this.textBefore = text.substring(0, this.cursor);
            this.textAfter = text.substring(this.cursor);
            this.maskedBefore = MultiTapField.maskText(this.textBefore.length());
            this.maskedAfter = MultiTapField.maskText(this.textAfter.length());
        }
        if (this.constraints == TextField.PASSWORD) {
            this.cursorX = font.stringWidth(this.maskedBefore);
        } else {
            this.cursorX = font.stringWidth(this.textBefore);
        }
    }

    public final void replaceText(String text) {
        // Replaces the whole text, commits any tentative character and puts the cursor at the end.
        this.cancelCommitTimer();
        this.multiTapActive = false;
        this.startBlink();
        this.setText(text, true);
    }

    private void startCommitTimer() {
        // A new Timer replaces any pending one; after one second its task, on the Timer's own
        // thread, commits the tentative character, restarts blinking and repaints.
        this.cancelCommitTimer();
        TimerTask timerTask = new TimerTask(){

            public final void run() {
                multiTapActive = false;
                startBlink();
                MainCanvas.instance.currentPage.repaintSelf();
            }
        };
        this.commitTimer = new Timer();
        this.commitTimer.schedule(timerTask, 1000L);
    }

    public final void startBlink() {
        // At most one blink timer runs because any previous one is cancelled first; an unselected
        // field starts none.
        this.stopBlink();
        if (!this.selected) {
            return;
        }
        TimerTask timerTask = new TimerTask(){

            public final void run() {
                cursorVisible = !cursorVisible;
                // The timer stops itself once the current page is neither the parent nor the
                // parent's parent, so a field off screen stops repainting.
                if (!MainCanvas.instance.currentPage.equals(parent) && (parent.parent == null || !MainCanvas.instance.currentPage.equals(parent.parent))) {
                    MultiTapField.this.stopBlink();
                    return;
                }
                MainCanvas.instance.currentPage.repaintSelf();
            }
        };
        this.blinkTimer = new Timer();
        // First toggle runs at once, then every blinkPeriod milliseconds.
        this.blinkTimer.scheduleAtFixedRate(timerTask, 0L, this.blinkPeriod);
    }

    private void cancelCommitTimer() {
        // Cancels only when a timer exists; the field is always null afterward.
        if (this.commitTimer != null) {
            this.commitTimer.cancel();
        }
        this.commitTimer = null;
    }

    public final void stopBlink() {
        if (this.blinkTimer != null) {
            this.blinkTimer.cancel();
        }
        this.blinkTimer = null;
        // Also hides the cursor, so a stopped field draws no cursor line.
        this.cursorVisible = false;
    }

    protected final void release() {
        // Stopping the blink timer cancels it, which lets its background thread end.
        this.stopBlink();
    }

}
