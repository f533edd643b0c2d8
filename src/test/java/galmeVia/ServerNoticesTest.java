package galmeVia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;


import org.junit.Test;

import galmeVia.services.RecordFileStore;
import galmeVia.tabPages.ChatPage;

/**
 * Job 19: VER 2 sends the user back to login with its notice, VER 1 shows its notice and logs
 * in; SYS shows a dialog; the REK adverts put their text into the open chat, and their image,
 * fetched with IMG, becomes the chat background.
 */
public class ServerNoticesTest {
    @Test
    public void versionNoticesSysAndAdverts() throws Exception {
        MainCanvas canvas = AppHarness.startWithServer("en");
        AppHarness.server.setVersions("0.7", "0.6");
        AppHarness.login("ali@example.com", "pass1");
        assertTrue(AppHarness.waitFor(canvas.alertPage, 5000));
        assertTrue(AppHarness.dialogText().indexOf("0.7") >= 0);
        AppHarness.key(AppHarness.LEFT_SOFT);
        assertSame(canvas.loginPage, canvas.currentPage);

        AppHarness.server.setVersions("0.7", "0.5");
        AppHarness.login("ali@example.com", "pass1");
        assertTrue(AppHarness.waitFor(canvas.alertPage, 5000));
        assertTrue(AppHarness.dialogText().indexOf("0.7") >= 0);
        AppHarness.key(AppHarness.LEFT_SOFT);
        assertTrue(AppHarness.waitFor(canvas.tabsPage, 5000));

        AppHarness.server.broadcast("Maintenance at noon");
        assertTrue(AppHarness.waitFor(canvas.alertPage, 5000));
        assertTrue(AppHarness.dialogText().indexOf("Maintenance at noon") >= 0);
        AppHarness.key(AppHarness.LEFT_SOFT);

        long end = System.currentTimeMillis() + 5000;
        while (!RecordFileStore.exists("advert.png") && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals("local:advert.png", MainCanvas.backgroundPath);
        new PeerClient(AppHarness.server.chatPort(), "ayse@example.com", "pass2", "NLN");
        ChatPage chat = AppHarness.openFirstChat();
        assertNotNull(chat.messageList.backgroundImage);
        assertEquals(60, chat.messageList.backgroundImage.getWidth());
        // The advert timer asks again 5 s after login; the answer is the next text advert.
        end = System.currentTimeMillis() + 8000;
        while (chat.messageList.allText.indexOf("Tip:") < 0 && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertTrue(chat.messageList.allText.indexOf("Tip:") >= 0);
    }
}
