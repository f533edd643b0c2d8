/*
 * Plays video in a VideoScreen above a one-line status list and shows progress as "m:ss / m:ss".
 * Each time the page is laid out, onShow calls play, and a successful play starts the timer. Its
 * ticks turn the player's media time and duration into seconds for display. The left label is the
 * play state: OK and the left key toggle between play and stop. stop halts playback, cancels the
 * timer and shows the final position once. The right key stops and returns to parentPage.
 */
package galmeVia.systemPages;

import galmeVia.MainCanvas;
import galmeVia.ScrollPage;
import galmeVia.list.ChatList;
import galmeVia.list.PopupMenu;
import galmeVia.listeners.PositionListener;
import galmeVia.services.LanguageManager;
import galmeVia.services.RepeatTimer;
import galmeVia.services.VideoScreen;

public final class VideoPlayerPage extends ScrollPage implements PositionListener {

    /**
     * Looked up once, when the class is initialised.
     */
    private static String loadingText = LanguageManager.getString("yukleniyor");
    private String mediaUrl = "";
    private ChatList infoList;
    /**
     * Static, so one timer is shared by every instance of this page.
     */
    private static RepeatTimer progressTimer = new RepeatTimer();
    private int refreshInterval = 1000;
    private VideoScreen videoPlayer;

    public VideoPlayerPage(int id, int x, int y, int width, int height) {
        super(id, x, y, width, height, 0x00FFFFFF);
        setHeaderImages("local:/data/pageLayoutTopTransparent.png", "local:/data/pageLayoutTopTransparent.png", "local:/data/pageLayoutTopTransparent.png");

        infoList = new ChatList(1, this, 2, this.height - 1 * lineHeight - 4, this.width - 4, (lineHeight + 4));
        infoList.setLayout(1, 2, 32);

        // Fills the page above the status line, with a 2-pixel inset on each side.
        videoPlayer = new VideoScreen(2, this, 2, 0, this.width - 4, this.height - infoList.getHeight());

        addChild(infoList);
        addChild(videoPlayer);
        setLabels(LanguageManager.getString("baslat"), LanguageManager.getString("geri"));
        setFocusedChild(infoList);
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
        updateProgress();
    }

    protected final void onLeftAction() {
        onOkAction();
    }

    protected final void onRightAction() {
        stop();
        MainCanvas.instance.replacePage(parentPage);
    }

    protected final void onOkAction() {
        // The label text is the only record of whether video is playing.
        if (leftLabel.compareTo(LanguageManager.getString("baslat")) == 0) {
            play();
        } else {
            stop();
        }
    }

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

    private void updateProgress() {
        // The player is a static field of VideoScreen; until it exists, the status line keeps its
        // last text.
        if (videoPlayer == null || VideoScreen.player == null) {
            return;
        }
        // The Player times are in microseconds, so integer division gives whole seconds; for
        // example, 95,000,000 becomes "95" and shows as "1:35". An unknown time of -1 divides to 0
        // and shows as "0:00".
        String durationText = "" + (VideoScreen.player.getDuration() / 1000000L);
        String timeText = "" + (VideoScreen.player.getMediaTime() / 1000000L);

        showStatus(formatTime(timeText) + " / " + formatTime(durationText));
    }

    private void showStatus(String status) {
        infoList.setText(status);
        repaintSelf();
    }

    public final void play() {
        // On failure the loading text is shown, and the labels and timer stay as they were.
        if (!videoPlayer.playVideo(mediaUrl, true)) {
            showStatus(loadingText);
            return;
        }
        progressTimer.start(0, refreshInterval, this);
        setLabels(LanguageManager.getString("durdur"), LanguageManager.getString("geri"));
    }

    private void stop() {
        videoPlayer.stopPlayback(true);
        progressTimer.cancel();
        // Runs once after the timer is cancelled, so the status shows the position where playback
        // stopped.
        updateProgress();
        setLabels(LanguageManager.getString("baslat"), LanguageManager.getString("geri"));
    }
}
