/*
 * Draws one contact row in a scrolling list: a 20 px icon cut from a shared vertical icon strip,
 * then either the status message or, when the person-display setting is "mail", the nickname,
 * scrolled sideways by a shared timer when it is wider than the row. The same object also owns the
 * contact's chat tab: showWindow builds the ChatPage and tab on first use, appendMessage feeds
 * messages into it, and status, flag and alert changes refresh the tab icon through getIconIndex.
 * The icon depends on statusCode, statusLevel, idle, alerting and the blocked bit. closeWindow and
 * resetWindow drop the tab, so the next showWindow builds a new one.
 */
package galmeVia;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import galmeVia.listeners.PositionListener;
import galmeVia.services.LanguageManager;
import galmeVia.services.RepeatTimer;
import galmeVia.tabPages.ChatPage;

public final class StatusItem extends UiElement implements PositionListener {

    /**
     * Bit set seeded from listFlags and changed by addStatus and removeStatus: 1 for 'F', 2 for
     * 'A', 4 for 'B', 8 for 'R', 16 for 'P'. Of these, only bits 2 and 4 are read, by isBlocked
     * and isUnlisted.
     */
    private int         flags;
    /**
     * Null until showWindow creates it, and set back to null together with chatPage by
     * resetWindow.
     */
    public TabItem      chatWindow;
    /**
     * When true, getIconIndex returns the alert offset before testing anything else. setFlashing
     * sets it, and the blink timer's tick clears it.
     */
    public boolean      alerting = false;
    private ChatPage    chatPage;

    // PRIVATE VARIABLES *********************************************************************************************

    private int         textStart;
    /**
     * Chooses between the first icon set (0) and the second (1). Any other value falls through to
     * the offline offset 60 unless alerting or an "FLN" case matches.
     */
    private int         statusLevel = 0;
    private int         groupIndex = 0;

    private String      statusText  = "";
    private String      statusCode = "FLN";

    private static int  padding     = 2;
    private int         iconWidth;
    private int         textWidth;
    /**
     * X where the row text is drawn. Scroll ticks move it left, and select, deselect and the first
     * paint reset it to textStart.
     */
    private int         scrollX;
    private int         scrollStep = 3;
    private int         scrollDelay = 100;
    /**
     * textStart is only known once paintAt has run, so the first paint seeds scrollX from it.
     */
    private boolean     firstDraw = true;
    private boolean     idle = false;
    private String      nickname = "";
    private RepeatTimer blinkTimer;

    // STATIC VARIABLES ***********************************************************************************************

    private static Image        icons;
    private static RepeatTimer scrollTimer;

    public StatusItem(String nickName, String statusMsg, String status, int userId, int groupIndex, int listFlags, ScrollPage parent) {
        super(userId, parent);
        nickname = nickName;
        statusText = statusMsg;
        // Measures the same string that paintAt draws: the nickname in "mail" mode, otherwise the
        // status message.
        textWidth = font.stringWidth(MainCanvas.instance.chatSettingsPage.groupTab.personDisplayField.getSelectedValue().equals("mail") ? nickName : statusMsg);
        statusCode = status;
        id = userId;
        this.groupIndex = groupIndex;
        flags = listFlags;

        // The scroll timer is static, so all rows share it. Id 0 tells its ticks apart from the
        // blink timer's id 1 in onTimer.
        if (scrollTimer == null) {
            scrollTimer = new RepeatTimer(0);
        }

        updateLayout();

        if (icons == null) {
            icons = MainCanvas.imageCache.load("local:/data/icons.png", null);
        }

        // Grows lineHeight so the icon fits, e.g. a 22 px wide strip gives 24. getHeight runs
        // updateLayout again, so height picks up the raised value.
        if ((icons.getWidth() + (2)) > lineHeight) {
            lineHeight = icons.getWidth() + (2);
        }
    }

    /**
     * Only the first character is read, so an empty string throws. 'P' also sets the 4 and 2 bits,
     * which makes isBlocked true and isUnlisted false.
     */
    public final void addStatus(String status) {
        switch (status.charAt(0)) {
            case 'F' : {
                this.flags |= 1;
                break;
            }
            case 'A' : {
                this.flags |= 2;
                break;
            }
            case 'B' : {
                this.flags |= 4;
                break;
            }
            case 'R' : {
                this.flags |= 8;
                break;
            }
            case 'P' : {
                this.flags |= 16 | 4 | 2;
                break;
            }
        }

        // Only 'B' and 'P' change the tab icon, because bit 4 is the only flag read by
        // getIconIndex through isBlocked.
        if ((status.charAt(0) == 'B' || status.charAt(0) == 'P') && chatWindow != null && chatPage != null) {
            chatWindow.setIcon(icons, getIconIndex(), 20, 20);
        }
    }

    /**
     * Builds the tab if needed without selecting it, then adds the message. If the tab is not
     * selected, the row turns idle and "nickname: message" is pushed onto the status stack.
     * setFlashing(false) at the end clears any alert and cancels the blink timer.
     */
    public final void appendMessage(String message, boolean fromMe) {
        showWindow(false);
        chatPage.appendMessage(message, fromMe);

        if (!chatWindow.selected) {
            setIdle(true);
            MainCanvas.instance.statusStack.push(getNickname(), getNickname() + ": " + message);
        }

        MainCanvas.instance.chatSettingsPage.alertNewMessage(chatWindow.selected);

        chatWindow.setIcon(icons, getIconIndex(), 20, 20);

        setFlashing(false);
        MainCanvas.instance.currentPage.repaintSelf();
    }

    /**
     * The tab is asked to close before the references are cleared, so the next showWindow creates
     * a fresh tab and page.
     */
    public final void closeWindow() {
        if (chatWindow != null) {
            chatWindow.requestClose();
        }
        resetWindow();
    }

    public int getGroupIndex() {
        return this.groupIndex;
    }
    
    public int getHeight() {
        updateLayout();
        return height;
    }

    public String getNickname() {
        return nickname;
    }

    public String getStatusText() {
        return statusText;
    }
    
    public String getStatusCode() {
        return statusCode;
    }

    // vertical offset of the matching icon inside the icon strip, 20 px per icon
    private int getIconIndex() {

        // The tests run in order and the first match wins: alerting, then level-0 cases, then
        // "FLN" cases for any level, then level-1 cases. E.g. level 1, "NLN", not idle, not
        // blocked fails every earlier test and returns 9 * 20 = 180.
        if (alerting) {
            return 13 * 20;
        }
        else if (statusLevel == 0 && (getStatusCode().equals("BSY") || getStatusCode().equals("PHN")) && !idle && !isBlocked()) {
            return 0;
        } else if (statusLevel == 0 && getStatusCode().equals("NLN") && !idle && !isBlocked()) {
            return 1 * 20;
        } else if (statusLevel == 0 && (getStatusCode().equals("BRB") || getStatusCode().equals("AWY") || getStatusCode().equals("LUN") || getStatusCode().equals("IDL")) && !idle && !isBlocked()) {
            return 2 * 20;
        } else if (getStatusCode().equals("FLN") && !idle && !isBlocked()) {
            return 3 * 20;
        } else if (statusLevel == 0 && !getStatusCode().equals("FLN") && !idle && isBlocked()) {
            return 4 * 20;
        } else if (getStatusCode().equals("FLN") && !idle && isBlocked()) {
            return 5 * 20;
        } else if (statusLevel == 0 && !getStatusCode().equals("FLN") && idle) {
            return 6 * 20;
        } else if (getStatusCode().equals("FLN") && idle) {
            return 7 * 20;
        }
        else if (statusLevel == 1 && (getStatusCode().equals("BSY") || getStatusCode().equals("PHN")) && !idle && !isBlocked()) {
            return 8 * 20;
        } else if (statusLevel == 1 && getStatusCode().equals("NLN") && !idle && !isBlocked()) {
            return 9 * 20;
        } else if (statusLevel == 1 && (getStatusCode().equals("BRB") || getStatusCode().equals("AWY") || getStatusCode().equals("LUN") || getStatusCode().equals("IDL")) && !idle && !isBlocked()) {
            return 10 * 20;
        } else if (statusLevel == 1 && !getStatusCode().equals("FLN") && !idle && isBlocked()) {
            return 11 * 20;
        } else if (statusLevel == 1 && !getStatusCode().equals("FLN") && idle) {
            return 12 * 20;
        }
        return 3 * 20;
    }

    public final boolean isBlocked() {
        if ((this.flags & 4) == 4) {
            return true;
        }
        return false;
    }

    public final boolean isUnlisted() {
        // Mask 6 keeps bits 2 and 4, giving 0, 2, 4 or 6. So this is true only when both bits are
        // clear.
        return (this.flags & 6) < 2;
    }

    /**
     * Action 500 opens the chat tab and brings it to the front.
     */
    protected final boolean handleAction(int action) {
        if (action == 500) {
            showWindow(true);
            MainCanvas.instance.currentPage.repaintSelf();
            return true;
        }
        return false;
    }

    protected final void layout() {
    }

    /**
     * Stops the shared scroll timer and rewinds the text so the row is drawn unscrolled.
     */
    public void deselect() {
        super.deselect();
        scrollX = textStart;
        scrollTimer.cancel();
        MainCanvas.instance.statusStack.showIfEmpty("");
    }

    /**
     * A scroll tick moves the text 3 px left. Once it has moved farther than textWidth, it
     * restarts near the right of the row. E.g. textStart 28 and width 176 wrap to 28 + 176 - 20 -
     * 20 - 4 = 160.
     */
    public final void onTimer(int timerId) {
        if (timerId == scrollTimer.id) {
            scrollX -= scrollStep;
            MainCanvas.instance.tabsPage.repaintSelf();

            if (textStart - scrollX > textWidth) {
                scrollX = textStart + width - iconWidth - 20 - padding * 2;
            }
        } else if (timerId == blinkTimer.id) {
            setFlashing(false);
        }
    }

    public void showWindow(boolean forceShow) {
        if (chatWindow == null) {
            // Sizes the page to the tab container's area below its tab strip, extended by the
            // bottom bar height.
            chatPage = new ChatPage(10, MainCanvas.instance.tabsPage.tabContainer.x,
            MainCanvas.instance.tabsPage.tabContainer.y + MainCanvas.instance.tabsPage.tabContainer.tabHeight + 2,
            MainCanvas.instance.tabsPage.tabContainer.getWidth(), MainCanvas.instance.tabsPage.tabContainer.getHeight() - MainCanvas.instance.tabsPage.tabContainer.tabHeight - 4 + ScrollPage.bottomBarHeight, this);
            chatWindow = MainCanvas.instance.tabsPage.tabContainer.addTab(getNickname(), chatPage, true);
        }

        chatWindow.setIcon(icons, getIconIndex(), 20, 20);

        if (forceShow && chatWindow != null) {
            MainCanvas.instance.tabsPage.tabContainer.selectTab(chatWindow);
        }
    }

    public void paintAt(Graphics g, int x, int y) {
        paintArea(g, x + this.x, y + this.y + padding, width, lineHeight);

        if (selected) {
            g.setColor(textColor);
        } else {
            g.setColor(dividerColor);
        }
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();

        // If the clip top is more than 2 px below the row top (row partly scrolled off), the icon
        // is pinned 2 px below the clip top; otherwise it sits 4 px below the row top.
        int iconY = clipY > y + this.y + 2 ? clipY + 2 : y + this.y + 4;
        g.setClip(x + this.x + 4, iconY, 20, 20);
        // The whole strip is drawn shifted up by the offset, so the 20x20 clip shows just one
        // icon.
        g.drawImage(icons, x + this.x + 4, iconY - getIconIndex(), Graphics.LEFT | Graphics.TOP);
        g.setClip(clipX, clipY, clipWidth, clipHeight);

        iconWidth = 20;

        textStart = (x + this.x) + iconWidth + (padding * 2);

        if (firstDraw) {
            scrollX = textStart;
            firstDraw = false;
        }

        int tempClipX = g.getClipX();
        int tempClipY = g.getClipY();
        int tempClipWidth = g.getClipWidth();
        int tempClipHeight = g.getClipHeight();

        String rowText;
        if (!MainCanvas.instance.chatSettingsPage.groupTab.personDisplayField.getSelectedValue().equals("mail")) {
         rowText = statusText;
        } else {
            rowText = this.nickname;
        }

        // Clips the text to the area right of the icon, so scrolled text does not cover it.
        g.setClip(textStart + 2, tempClipY, (width) - textStart + 4, tempClipHeight);
        g.drawString(rowText, (scrollX) + 4, y + this.y + (height - font.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);

        // When the text is wider than the space beside the icon, a second copy is drawn after the
        // first, so the scrolling text keeps following on.
        if (textWidth > width - 10 - iconWidth) {
            g.drawString(rowText, (scrollX) + 2 + textWidth - textStart + (width) - 7, y + this.y + (height - font.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
        }

        g.setClip(tempClipX, tempClipY, tempClipWidth, tempClipHeight);
    }

    /**
     * Each mask clears one bit and also clears every bit above the low 16. Clearing 'P' leaves
     * bits 4 and 2, which addStatus set with it.
     */
    public final void removeStatus(String status) {
        switch (status.charAt(0)) {
            case 'F' : {
                this.flags &= 0xfffe;
                break;
            }
            case 'A' : {
                this.flags &= 0xfffd;
                break;
            }
            case 'B' : {
                this.flags &= 0xfffb;
                break;
            }
            case 'R' : {
                this.flags &= 0xfff7;
                break;
            }
            case 'P' : {
                this.flags &= 0xffef;
                break;
            }
        }

        if (status.charAt(0) == 'B' && chatWindow != null && chatPage != null) {
            chatWindow.setIcon(icons, getIconIndex(), 20, 20);
        }
    }

    public final void setStatusLevel(int level) {
        this.statusLevel = level;
    }

    public void select() {
        super.select();

        String titleText;
        if (!MainCanvas.instance.chatSettingsPage.groupTab.personDisplayField.getSelectedValue().equals("mail")) {
            textWidth = font.stringWidth(statusText);
            titleText = nickname;
        } else {
            textWidth = font.stringWidth(nickname);
            titleText = this.statusText;
        }

        scrollX = textStart;

        // Scrolling starts 300 ms later and ticks every 100 ms, but only if the text overflows the
        // space beside the icon.
        if (textWidth > width - 10 - iconWidth) {
            scrollTimer.start(300, scrollDelay, this);
        }

        // The title shows the opposite string from the row: the nickname when the row shows the
        // status message, and the status message in "mail" mode.
        MainCanvas.instance.statusStack.showIfEmpty(titleText);
    }

    public void setIdle(boolean value) {
        idle = value;
    }

    /**
     * Keeps rows at least 24 px tall, plus padding.
     */
    private void updateLayout() {
        if (lineHeight < 24) {
            lineHeight = 24;
        }
        height = lineHeight + padding;
    }

    public final void setStatusText(String status) {
        statusText = status;
        // As in select: in "mail" mode the row draws the nickname.
        textWidth = font.stringWidth(MainCanvas.instance.chatSettingsPage.groupTab.personDisplayField.getSelectedValue().equals("mail") ? nickname : statusText);
    }

    public final void setBounds(int x, int y, int width) {
        // The x passed in is converted to be relative to the parent before it is stored.
        super.setPosition(x - parent.x, y);
        this.width = width;
        updateLayout();
    }

    public void setStatus(String statusString) {
        statusCode = statusString;

        // The icon refresh, the system message and the alert happen only once a chat tab exists.
        // The status name is looked up by code in the login page's table.
        if (chatWindow != null && chatPage != null) {
            chatWindow.setIcon(icons, getIconIndex(), 20, 20);
            chatPage.appendSystemMessage(LanguageManager.getString("durum") + " : " + MainCanvas.instance.loginPage.statusNames.get(statusCode));

            MainCanvas.instance.chatSettingsPage.alertStatusChange();
        }
    }

    public void resetWindow() {
        chatWindow = null;
        chatPage = null;
    }

    public void setFlashing(boolean flash) {
        this.alerting = flash;
        if (chatWindow != null && chatPage != null) {
            chatWindow.setIcon(icons, getIconIndex(), 20, 20);
            MainCanvas.instance.repaint();
        }

        // The blink timer is created lazily, one per row. It is cancelled before any restart, so
        // only one 8 s clear of the row's alert is ever pending.
        if (blinkTimer == null) {
            blinkTimer = new RepeatTimer(1);
        }

        blinkTimer.cancel();
        if (flash) {
            blinkTimer.start(8000, 8000, this);
        }
    }

    /**
     * The timer is static, so this also stops scrolling for whichever row started it.
     */
    public void release() {
        scrollTimer.cancel();
    }
}
