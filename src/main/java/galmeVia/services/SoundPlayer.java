/*
 * Plays audio from an "http:" URL, through ImageCache.loadBytes, or from a "local:" bundled
 * resource, and picks the content type by file ending. When the remote bytes are not cached yet,
 * creation fails. ImageCache later calls onReady, which replays through the audio player page if
 * that page is still current. stop closes the player so the next play builds a new one.
 */
package galmeVia.services;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import galmeVia.MainCanvas;
import galmeVia.listeners.ReadyListener;

public final class SoundPlayer implements ReadyListener {

    private boolean loop;

    private String mediaUrl = "";

    private Player player;

    private boolean createPlayer() {
        Player newPlayer = null;
        try {
            InputStream sound = null;

            if (mediaUrl.startsWith("http:")) {
                // null means a download was started or is pending. This object is registered to be
                // told when it finishes.
                byte[] data = MainCanvas.imageCache.loadBytes(mediaUrl, this);
                if (data == null)
                    return false;

                sound = new DataInputStream(new ByteArrayInputStream(data));

            } else if (mediaUrl.startsWith("local:")) {

                String[] supportedTypes = Manager.getSupportedContentTypes("http");

                sound = getClass().getResourceAsStream(
                        mediaUrl.substring("local:".length()));
            }

            try {
                // ".wav" maps to audio/x-wav, "mid" or "midi" to audio/midi, and any other ending
                // to audio/mpeg.
                if (mediaUrl.endsWith("wav")) {
                    newPlayer = Manager.createPlayer(sound, "audio/x-wav");

                } else if (mediaUrl.endsWith("mid") || mediaUrl.endsWith("midi")) {
                    newPlayer = Manager.createPlayer(sound, "audio/midi");

                } else {
                    newPlayer = Manager.createPlayer(sound, "audio/mpeg");

                }
            } catch (Exception e) {
            }

            // A loop count of -1 repeats playback indefinitely.
            if (loop) {
                newPlayer.setLoopCount(-1);
            }
        } catch (Exception e) {
            if (newPlayer != null) {
                newPlayer.close();
                newPlayer = null;
            }
            return false;

        } finally {
            // Runs on every exit, so a failed creation leaves player null and the next play tries
            // again.
            player = newPlayer;
        }

        return true;
    }

    public final void onReady() {
        if (MainCanvas.instance.currentPage == MainCanvas.instance.audioPlayerPage)
            MainCanvas.instance.audioPlayerPage.play();
    }

    public final String getTimeText() {
        if (player != null) {

            // Both values are microseconds, so dividing by 1000000 gives whole seconds, e.g.
            // 95000000 shows as "95".
            return "" + player.getDuration() / 1000000 + " / "
                    + player.getMediaTime() / 1000000;
        }
        return "";
    }

    public final boolean play(String mediaUrl, boolean shouldLoop) {
        loop = shouldLoop;
        this.mediaUrl = mediaUrl;

        if (mediaUrl == null)
            return false;

        // An existing player is restarted without looking at the new mediaUrl. Call stop first to
        // switch media.
        if (player == null) {
            return startPlayback();
        } else {
            try {
                player.start();
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }

    private boolean startPlayback() {
        boolean isok = false;

        if (player == null) {
            try {
                isok = createPlayer();
                if (isok) {
                    // A Player must be realized before start.
                    player.realize();
                    player.start();
                }
            } catch (Exception e) {
            }
        }

        return isok;
    }

    public final void stop() {
        try {
            Thread.sleep(100);
            if (player != null) {
                player.close();
                player = null;
            }
        } catch (Exception e) {
        }
    }
}
