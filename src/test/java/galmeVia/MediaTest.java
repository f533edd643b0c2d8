/*
 * Logs in with an online peer and opens the first chat, where the peer sends an audio link on the
 * test server's HTTP port and later a link to an uploaded video. Each link must appear in the chat
 * as a media tag. UP and FIRE open it in the matching player page, which must reach the playing
 * state, and right soft must leave the page and release the player. The player pages hold their
 * Player in private fields, so the test reads them by reflection.
 */
package galmeVia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Test;

import galmeVia.services.LanguageManager;
import galmeVia.services.VideoScreen;
import galmeVia.tabPages.ChatPage;

/**
 * Job 12: OK on an audio or a video link in a chat opens AudioPlayerPage or VideoPlayerPage, which
 * fetch the file over HTTP and play it; back stops it.
 */
public class MediaTest {
    @Test
    public void audioAndVideoLinksAreFetchedAndPlayed() throws Exception {
        MainCanvas canvas = AppHarness.startWithServer("en");
        canvas.chatSettingsPage.generalTab.receivePhotos.checked = true;
        PeerClient ayse = new PeerClient(AppHarness.server.chatPort(), "ayse@example.com", "pass2", "NLN");
        AppHarness.loginToMain("ali@example.com", "pass1");
        ChatPage chat = AppHarness.openFirstChat();

        chat.inputField.replaceText("a song?");
        AppHarness.key(AppHarness.FIRE);
        ayse.sendMessage(1, "http://127.0.0.1:" + AppHarness.server.httpPort() + "/files/tune.mid");
        // waitForText waits until the chat shows the link turned into an audio tag.
        assertTrue(AppHarness.waitForText(chat, "<aud#src="));
        // UP then FIRE selects the link's line and opens it.
        AppHarness.action(Canvas.UP);
        AppHarness.key(AppHarness.FIRE);
        assertSame(canvas.audioPlayerPage, canvas.currentPage);
        assertTrue(waitForPlaying(canvas.audioPlayerPage));
        // The page's "player" field holds an object whose own "player" field is the media Player,
        // reached by two reflective reads.
        Player audio = (Player) AppHarness.field(AppHarness.field(canvas.audioPlayerPage, "player"), "player");
        assertEquals("audio/midi", audio.getContentType());
        assertEquals(Player.STARTED, audio.getState());
        // Its time moves: it has a sound output (without a sound card, the stand-in stubs/alsa.conf).
        Thread.sleep(1000);
        // After 1000 ms the media time must be positive, showing that playback advances and does
        // not only report STARTED.
        assertTrue(audio.getMediaTime() > 0);
        AppHarness.key(AppHarness.RIGHT_SOFT);
        assertSame(canvas.tabsPage, canvas.currentPage);
        // After back the inner field is null, so leaving the page drops the player.
        assertNull(AppHarness.field(AppHarness.field(canvas.audioPlayerPage, "player"), "player"));

        chat.inputField.replaceText("and a clip?");
        AppHarness.key(AppHarness.FIRE);
        // Uploads 3000 zero bytes as clip.3gp and sends the returned address as the message.
        ayse.sendMessage(1, upload("clip.3gp", new byte[3000]));
        assertTrue(AppHarness.waitForText(chat, "<vid#src="));
        AppHarness.action(Canvas.UP);
        AppHarness.key(AppHarness.FIRE);
        assertSame(canvas.videoPlayerPage, canvas.currentPage);
        assertTrue(waitForPlaying(canvas.videoPlayerPage));
        // The video player is read from VideoScreen's static field.
        assertEquals("video/3gpp", VideoScreen.player.getContentType());
        assertEquals(Player.STARTED, VideoScreen.player.getState());
        AppHarness.key(AppHarness.RIGHT_SOFT);
        assertSame(canvas.tabsPage, canvas.currentPage);
        assertNull(VideoScreen.player);
    }

    /** Uploads a file to the server as a second phone does; returns its address. */
    private static String upload(String name, byte[] data) throws Exception {
        // Sends a header line with user, type, name and byte length, reads back the address, then
        // writes the bytes and expects "file saved".
        Socket socket = new Socket("127.0.0.1", AppHarness.server.uploadPort());
        OutputStream out = socket.getOutputStream();
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
        out.write(("ayse@example.com image " + name + " " + data.length + "\n").getBytes("UTF-8"));
        // The first three characters of the server's reply are dropped; the rest is the file's
        // address.
        String url = in.readLine().substring(3);
        out.write(data);
        assertEquals("file saved", in.readLine());
        socket.close();
        return url;
    }

    /** Waits until the player page's left label says "durdur" (stop): the page plays. */
    private static boolean waitForPlaying(ScrollPage page) throws InterruptedException {
        // Polls every 50 ms for up to 5000 ms and returns whether the label reads "durdur" at the
        // end, so a page that never starts gives false.
        long end = System.currentTimeMillis() + 5000;
        while (!page.leftLabel.equals(LanguageManager.getString("durdur")) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        return page.leftLabel.equals(LanguageManager.getString("durdur"));
    }
}
