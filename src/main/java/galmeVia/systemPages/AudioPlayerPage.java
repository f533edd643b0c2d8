/*
 * Plays audio from a URL, with a start/stop soft key and a one-line list showing elapsed and total
 * time. Each time the page is laid out, onShow calls play. play creates the SoundPlayer on first
 * use or stops the current one, and starts the repeating timer only when playback begins. Each
 * tick goes through onTimer to updateTime, which rewrites the player's time text as "m:ss / m:ss".
 * The left label is the only play state: while it reads the "baslat" string the left key plays,
 * otherwise it stops the player and the timer.
 */
package galmeVia.systemPages;

import galmeVia.ImageBox;
import galmeVia.MainCanvas;
import galmeVia.ScrollPage;
import galmeVia.list.ChatList;
import galmeVia.list.PopupMenu;
import galmeVia.listeners.PositionListener;
import galmeVia.services.LanguageManager;
import galmeVia.services.RepeatTimer;
import galmeVia.services.SoundPlayer;

/**
 * Plays audio from mediaUrl. While playing, the timer calls onTimer every refreshInterval ms so
 * the time text stays current.
 */
public final class AudioPlayerPage extends ScrollPage implements PositionListener {

    private ChatList infoList;
    private ImageBox coverImage;
    private String mediaUrl = "";
    private SoundPlayer player;
    private RepeatTimer timer = new RepeatTimer();
    private int refreshInterval = 1000;

    public AudioPlayerPage(int id, int x, int y, int width, int height) {
        super(id, x, y, width, height, 0x00FFFFFF);
        setHeaderImages("local:/data/pageLayoutTopTransparent.png", "local:/data/pageLayoutTopTransparent.png", "local:/data/pageLayoutTopTransparent.png");

        int barWidth = this.width - 4 - 6;
        // A single line of height lineHeight + 4, placed at the bottom edge of the page.
        infoList = new ChatList(1, this, 5, this.height - 1 * lineHeight - 4, barWidth, (lineHeight + 4));
        infoList.setLayout(1, 2, 32);

        coverImage = new ImageBox(2, this, 0, 0, 0, 0);
        coverImage.loadImageFile("local:/data/audio.png");
        // Centres the cover in the area above the info line; for example, a 240-wide page and a
        // 64-wide image give x = (240 - 64) / 2 = 88.
        coverImage.setPosition((this.width - coverImage.getWidth()) / 2, (this.height - (coverImage.getHeight() + lineHeight)) / 2);

        addChild(infoList);
        addChild(coverImage);
        setFocusedChild(infoList);
        setLabels(LanguageManager.getString("baslat"), LanguageManager.getString("geri"));
    }

    /** setCurrentPage and replacePage lay a page out as it comes to the front: onShow runs then. */
    protected final void layout() {
        super.layout();
        onShow();
    }

    public final void onShow() {
        play();
    }

    public final void onTimer(int timerId) {
        updateTime();
    }

    protected final void onLeftAction() {
        if (leftLabel.compareTo(LanguageManager.getString("baslat")) == 0) {
            play();
        } else {
            // player is non-null here: the label only leaves "baslat" after play has created a
            // player and started it.
            player.stop();
            timer.cancel();
            setLabels(LanguageManager.getString("baslat"), LanguageManager.getString("geri"));
        }
    }

    protected final void onRightAction() {
        if (player != null) {
            player.stop();
            timer.cancel();
        }
        setLabels(LanguageManager.getString("baslat"), LanguageManager.getString("geri"));
        MainCanvas.instance.replacePage(parentPage);
    }

    protected final void onOkAction() { }

    /**
     * Parses whole seconds as a decimal integer, so "125" gives 2 minutes and 5 seconds, shown as
     * "2:05". Text that is not a number throws NumberFormatException.
     */
    private static String formatTime(String text) {
        int totalSeconds = Integer.parseInt(text);
        int minute = totalSeconds / 60;
        int second = totalSeconds % 60;
        String buffer = "" + minute;
        String sonBuffer = "" + second;
        if (sonBuffer.length() == 1) {
            sonBuffer = "0" + sonBuffer;
        }
        buffer = buffer + ":" + sonBuffer;
        return buffer;
    }

    public final void setMediaUrl(String url) {
        mediaUrl = url;
    }

    public final void setMenu(PopupMenu menu, String value) { }

    private void updateTime() {
        String text = player.getTimeText();
        // The text before "/" is taken as the duration and the text from two characters after it
        // as the elapsed time, which is shown first. For example, "240 / 65" becomes "1:05 /
        // 4:00". The text must contain a "/".
        String durationText = text.substring(0, text.indexOf("/")).trim();
        String timeText = text.substring(text.indexOf("/") + 2, text.length()).trim();
        text = formatTime(timeText) + " / " + formatTime(durationText);
        infoList.setText(text);
        repaintSelf();
    }

    public final void play() {
        // Only null stops here; the default empty URL is passed on to the player.
        if (mediaUrl == null) {
            return;
        }
        if (player == null) {
            player = new SoundPlayer();
        } else {
            player.stop();
        }
        // When playback does not start, the loading text is shown and neither the timer nor the
        // labels change.
        if (!player.play(mediaUrl, true)) {
            infoList.setText(LanguageManager.getString("yukleniyor"));
            return;
        }
        // The first tick comes at once and later ones every refreshInterval ms.
        timer.start(0, refreshInterval, this);
        setLabels(LanguageManager.getString("durdur"), LanguageManager.getString("geri"));
    }
}
