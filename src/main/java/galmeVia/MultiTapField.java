package galmeVia;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import galmeVia.services.LanguageManager;
import galmeVia.tabPages.ChatPage;

public final class MultiTapField
extends UiElement {
    public TextInputBox editor;
    public String title;
    public int maxSize;
    public int constraints;
    public int textColor2 = ScrollPage.shadowColor;
    public String text = "";
    public String maskedText = "";
    public int scrollX;
    public int visibleWidth;
    private String textBefore = "";
    private String textAfter = "";
    private String maskedBefore = "";
    private String maskedAfter = "";
    private int cursorX;
    private int cursor;
    public int textWidth;
    private Timer commitTimer;
    private int blinkPeriod;
    private Timer blinkTimer;
    private boolean cursorVisible;
    private boolean multiTapActive;
    private int lastKey;
    int cycleIndex;
    private int inputMode;
    // indexed by [key][language flag][input mode]; row 10 holds the mode indicator labels
    private String[][][] keyMap;
    public String storeKey;
    public String storeValue;
    public boolean defaultsLoaded;

    public MultiTapField(int n, ScrollPage scrollPage, int n2, int n3, int n4) {
        super(n, scrollPage);
        this.constraints = 0;
        this.maxSize = 300;
        this.cursor = 0;
        this.cursorX = 0;
        this.blinkPeriod = 400;
        this.cursorVisible = false;
        this.multiTapActive = false;
        this.lastKey = 0;
        this.cycleIndex = 0;
        this.storeKey = "";
        this.storeValue = "";
        this.defaultsLoaded = false;
        this.inputMode = 0;
        this.setBounds(n2, n3, n4, 1 * lineHeight + 8);
        // title is still null at this point. setTitle passes the title to the editor later.
        this.editor = new TextInputBox(scrollPage, this, this.title, this.text, this.maxSize, this.constraints);
        this.visibleWidth = this.width - 10;
        if (galmeVia_2.locale.compareTo("ar") == 0) {
            // An "ar" locale starts in mode 3, where digit keys open the full editor.
            this.inputMode = 3;
        }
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

    private void cycleKey(int n) {
        if (this.multiTapActive && this.lastKey == n) {
            // A repeat press of the same key while a character is pending steps through that key's
            // characters and wraps, so for "abc2" presses give a, b, c, 2, a. The old pending
            // character is removed and the new one goes in the same place.
            this.cycleIndex = ++this.cycleIndex % this.keyMap[n][galmeVia_2.getLanguageFlag()][this.inputMode].length();
            this.cancelCommitTimer();
            this.removeTentativeChar();
            // The cursor is advanced before setText because setText splits the text at the cursor.
            // With textBefore "ab", the new character lands at index 2 and textBefore becomes
            // three characters long.
            ++this.cursor;
            this.setText(this.textBefore + this.keyMap[n][galmeVia_2.getLanguageFlag()][this.inputMode].charAt(this.cycleIndex) + this.textAfter, false);
            this.startCommitTimer();
        } else {
            // A new character needs room under maxSize; cycling above replaces one in place.
            if (this.text.length() >= this.maxSize) {
                return;
            }
            this.lastKey = n;
            this.multiTapActive = true;
            this.cycleIndex = 0;
            this.cursorVisible = false;
            this.stopBlink();
            ++this.cursor;
            this.setText(this.textBefore + this.keyMap[n][galmeVia_2.getLanguageFlag()][this.inputMode].charAt(this.cycleIndex) + this.textAfter, false);
            this.startCommitTimer();
        }
    }

    public final void insertText(String string) {
        this.cancelCommitTimer();
        this.multiTapActive = false;
        this.startBlink();
        this.cursor += string.length();
        this.setText(this.textBefore + string + this.textAfter, false);
    }

    protected final boolean handleAction(int n) {
        if (n == 300) {
            // Left or right while a character is pending only commits it. The cursor moves on the
            // next press.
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
        if (n == 400) {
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
        if (n == 900 && this.constraints != 2) {
            // Cycles through modes 0 to 3. Fields with constraints 2 keep their mode.
            this.inputMode = ++this.inputMode % 4;
            return true;
        }
        if (n >= 48 && n <= 57) {
            // Key codes 48 to 57 are the characters '0' to '9', so subtracting 48 gives the keyMap
            // row.
            n -= 48;
            // Mode 3 and devices with pointer events never multi-tap. Digit keys open the full
            // editor instead.
            if (this.inputMode == 3 || MainCanvas.instance.hasPointerEvents()) {
                this.editor.showWithText(this.text);
                return true;
            }
            if (this.inputMode == 2) {
                // Digit mode inserts the key's single digit directly, with no pending state.
                if (this.text.length() >= this.maxSize) {
                    return true;
                }
                ++this.cursor;
                this.setText(this.textBefore + this.keyMap[n][galmeVia_2.getLanguageFlag()][2] + this.textAfter, false);
                return true;
            }
            this.cycleKey(n);
            return true;
        }
        if (n == 600 || n == -8) {
            // With the field empty, 600 goes to the superclass instead of being used as a delete.
            if (n == 600 && this.text.compareTo("") == 0) {
                return super.handleAction(n);
            }
            // cursorX is the pixel width of textBefore, so a non-zero value means there is a
            // character before the cursor for deleteChar to remove.
            if (this.cursorX != 0) {
                this.deleteChar();
                this.cancelCommitTimer();
                this.multiTapActive = false;
                this.startBlink();
            }
            return true;
        }
        if (n == 800 && this.constraints != 2) {
            MainCanvas.instance.symbolPage.setTarget(this);
            MainCanvas.instance.setCurrentPage(MainCanvas.instance.symbolPage);
            return true;
        }
        if (!super.handleAction(n)) {
            // These codes are left unhandled so the caller can act on them. Any other unhandled
            // action opens the editor.
            if (n == 500 || n == 300 || n == 400 || n == 600 || n == 700) {
                return false;
            }
            this.editor.showWithText(this.text);
            return true;
        }
        return true;
    }

    protected final void layout() {
        if (this.selected) {
            this.startBlink();
        }
    }

    public final void deselect() {
        super.deselect();
        this.parent.setLabels(this.storeKey, this.storeValue);
        // Cleared so that the next select captures the parent's labels again.
        this.defaultsLoaded = false;
        this.stopBlink();
        this.multiTapActive = false;
        this.cancelCommitTimer();
    }

    protected final void paintAt(Graphics graphics, int n, int n2) {
        super.paintAt(graphics, n, n2);
        int n3 = n + this.x + 2;
        int n4 = n2 + this.y + 2 + lineHeight + 4;
        if (this.selected) {
            graphics.setColor(textColor);
        } else {
            graphics.setColor(dividerColor);
        }
        if (this.title == null || this.title.equals("")) {
            // Without a title, the box moves up into the line the title would have used.
            n4 -= lineHeight;
        } else {
            graphics.drawString(this.title, n + this.x + 8, n2 + this.y + 2 + 2, 20);
        }
        graphics.setColor(whiteColor);
        graphics.fillRect(n3 + 3, n4 - 2, this.width - 9, lineHeight + 1);
        if (this.selected) {
            graphics.setColor(accentColor);
        } else {
            graphics.setColor(borderColor);
        }
        graphics.drawRect(n3 + 3, n4 - 2, this.width - 9, lineHeight);
        if (this.selected) {
            graphics.setColor(this.textColor2);
        } else {
            graphics.setColor(dividerColor);
        }
        int n5 = graphics.getClipX();
        int n6 = graphics.getClipY();
        int n7 = graphics.getClipWidth();
        int n8 = graphics.getClipHeight();
        // Clips drawing to the box interior so scrolled text does not spill over the border. The
        // old clip is restored after drawing.
        graphics.setClip(n3 + 4, n6, this.width - 11, n8);
        this.updateScroll();
        if (this.constraints == 65536) {
            if (this.multiTapActive) {
                // While a key is still cycling in masked mode, the pending character is drawn in
                // clear and the rest as asterisks. This relies on textBefore ending with that
                // character whenever multiTapActive is set.
                graphics.drawString(this.maskedBefore.substring(0, this.maskedBefore.length() - 1) + this.textBefore.charAt(this.textBefore.length() - 1), n3 + 4 + 2 - this.scrollX, n4, 20);
                graphics.drawString(this.maskedAfter, n3 + 4 + 2 + this.cursorX + 1 - this.scrollX, n4, 20);
            } else {
                graphics.drawString(this.maskedBefore, n3 + 4 + 2 - this.scrollX, n4, 20);
                graphics.drawString(this.maskedAfter, n3 + 4 + 2 + this.cursorX + 1 - this.scrollX, n4, 20);
            }
        } else {
            graphics.drawString(this.textBefore, n3 + 4 + 2 - this.scrollX, n4, 20);
            // The text after the cursor is drawn one pixel further right, leaving room for the
            // cursor line.
            graphics.drawString(this.textAfter, n3 + 4 + 2 + this.cursorX + 1 - this.scrollX, n4, 20);
        }
        if (this.cursorVisible) {
            int n9 = graphics.getColor();
            graphics.setColor(textColor);
            graphics.drawLine(n3 + 4 + 2 + this.cursorX - this.scrollX, n4 - 2, n3 + 4 + 2 + this.cursorX - this.scrollX, n4 - 2 + lineHeight);
            graphics.setColor(n9);
        }
        graphics.setClip(n5, n6, n7, n8);
        if (this.selected) {
            this.drawModeIndicator(graphics, n3 + 3 + this.width - 9, n4 - 2, lineHeight - 2);
        }
    }

    private void drawModeIndicator(Graphics graphics, int n, int n2, int n3) {
        String string;
        if (this.inputMode == 3) {
            string = "T9";
        } else {
            string = this.keyMap[10][0][this.inputMode];
        }
        int n4 = font.stringWidth(string) + 4;
        int n5 = font.getHeight() + 4;
        int n6 = n - n4;
        int n7 = n2 - n5;
        // no room above the field, so place the indicator below it
        if (n7 < 0) {
            n7 = n2 + n3 + 2;
        }
        graphics.setColor(whiteColor);
        graphics.fillRect(n6, n7, n4, n5);
        graphics.setColor(accentColor);
        graphics.drawRect(n6, n7, n4, n5);
        graphics.setColor(labelColor);
        graphics.drawString(string, n6 + 2, n7 + 2, 20);
    }

    protected final boolean handlePress(int n, int n2) {
        if (super.handlePress(n, n2)) {
            this.editor.showWithText(this.text);
            return true;
        }
        return false;
    }

    private void updateScroll() {
        this.scrollX = 0;
        if (this.textWidth > this.visibleWidth) {
            // Keeps the cursor centred when the text is wider than the box. With visibleWidth 100
            // and textWidth 300, cursorX 120 gives scrollX 70. At cursorX 280 less than half a box
            // is left on the right, so scrollX is pinned to 200.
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
        --this.cursor;
        this.setText(this.textBefore.substring(0, this.textBefore.length() - 1) + this.textAfter, false);
    }

    private void removeTentativeChar() {
        // Does nothing at the start of the text.
        if (this.cursor == 0) {
            return;
        }
        --this.cursor;
        this.setText(this.textBefore.substring(0, this.textBefore.length() - 1) + this.textAfter, false);
    }

    private void setCursor(int n) {
        this.cursor = n;
        // Splitting the same text again recomputes textBefore, textAfter and cursorX for the new
        // position.
        this.setText(this.text, false);
    }

    public final void select() {
        super.select();
        if (!this.defaultsLoaded) {
            // The parent's labels are captured only once per selection, so they can be restored on
            // deselect or when the text becomes empty.
            this.storeKey = this.parent.leftLabel;
            this.storeValue = this.parent.rightLabel;
            this.defaultsLoaded = true;
        }
        this.saveSilenceState();
        this.startBlink();
    }

    public final void setTitle(String string) {
        if (string != null && !string.equals("")) {
            // A title takes its own line above the box, so the field grows by one lineHeight.
            this.height = 2 * lineHeight + 8;
        } else {
            this.height = 1 * lineHeight + 8;
        }
        this.title = string;
        this.editor.setTitle(string);
    }

    private void saveSilenceState() {
        // While the field holds text, the second label shows the localized "sil" string. Devices
        // with pointer events keep their labels.
        if (this.storeKey.compareTo("") != 0 && this.text.compareTo("") != 0 && this.storeKey.compareTo("") != 0 && !MainCanvas.instance.hasPointerEvents()) {
            this.parent.setLabels(this.storeKey, LanguageManager.getString("sil"));
        }
    }

    public final void setTabListener(ChatPage chatPage) {
        if (this.editor != null) {
            this.editor.tabPage = chatPage;
        }
    }

    public final void setInputConstraints(int n, int n2) {
        this.constraints = n;
        if (n == 2) {
            // Constraints 2 force digit mode, and the 900 and 800 actions are then ignored.
            this.inputMode = 2;
        }
        if (this.editor.getConstraints() != n) {
            this.editor.setConstraints(n);
        }
        this.maxSize = n2;
        this.editor.setMaxSize(n2);
    }

    private static String maskText(int n) {
        String string = "";
        for (int i = 0; i < n; ++i) {
            string = string + "*";
        }
        return string;
    }

    private void setText(String string, boolean bl) {
        this.text = string;
        // Only labels that select captured are restored: a field never selected holds none.
        if (string.compareTo("") == 0 && this.defaultsLoaded) {
            this.parent.setLabels(this.storeKey, this.storeValue);
        } else {
            this.saveSilenceState();
        }
        // One asterisk per character, so maskedText always has the same length as text.
        this.maskedText = MultiTapField.maskText(string.length());
        if (this.constraints == 65536) {
            // The width counts a trailing "|" so that a cursor at the end still fits inside the
            // scroll range.
            this.textWidth = font.stringWidth(this.maskedText + "|");
        } else {
            this.textWidth = font.stringWidth(string + "|");
        }
        if (string.length() == 0) {
            this.textBefore = "";
            this.textAfter = "";
            this.maskedBefore = "";
            this.maskedAfter = "";
            this.cursor = 0;
        } else if (this.cursor > string.length() && !bl) {
            this.cursor = 0;
            this.textBefore = "";
            this.textAfter = string;
            this.maskedBefore = "";
            this.maskedAfter = this.maskedText;
        } else {
            // bl moves the cursor to the end of the new text.
            if (bl) {
                this.cursor = string.length();
            }
            this.textBefore = string.substring(0, this.cursor);
            this.textAfter = string.substring(this.cursor);
            this.maskedBefore = MultiTapField.maskText(this.textBefore.length());
            this.maskedAfter = MultiTapField.maskText(this.textAfter.length());
        }
        if (this.constraints == 65536) {
            this.cursorX = font.stringWidth(this.maskedBefore);
        } else {
            this.cursorX = font.stringWidth(this.textBefore);
        }
    }

    public final void replaceText(String string) {
        this.cancelCommitTimer();
        this.multiTapActive = false;
        this.startBlink();
        this.setText(string, true);
    }

    private void startCommitTimer() {
        // Each press restarts the window, so only one commit timer is live at a time.
        this.cancelCommitTimer();
        TimerTask timerTask = new TimerTask(){

            public final void run() {
                multiTapActive = false;
                startBlink();
                MainCanvas.instance.currentPage.repaintSelf();
            }
        };
        this.commitTimer = new Timer();
        // If no further key press arrives within 1000 ms, the pending character is committed and
        // blinking resumes. The task runs on the Timer's own thread.
        this.commitTimer.schedule(timerTask, 1000L);
    }

    public final void startBlink() {
        // Only one blink timer runs at a time, and none while the field is unselected.
        this.stopBlink();
        if (!this.selected) {
            return;
        }
        TimerTask timerTask = new TimerTask(){

            public final void run() {
                cursorVisible = !cursorVisible;
                // The blink timer stops itself once neither the parent page nor that page's parent
                // is the current page.
                if (!MainCanvas.instance.currentPage.equals(parent) && (parent.parent == null || !MainCanvas.instance.currentPage.equals(parent.parent))) {
                    MultiTapField.this.stopBlink();
                    return;
                }
                MainCanvas.instance.currentPage.repaintSelf();
            }
        };
        this.blinkTimer = new Timer();
        // The first toggle runs at once, then one follows every blinkPeriod ms (400 as set in the
        // constructor).
        this.blinkTimer.scheduleAtFixedRate(timerTask, 0L, this.blinkPeriod);
    }

    private void cancelCommitTimer() {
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
        this.cursorVisible = false;
    }

    protected final void release() {
        this.stopBlink();
    }

}
