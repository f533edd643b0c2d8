/*
 * Checks typing notices in both directions between the client and a peer. Saving the settings with
 * the typing toggle on must reach Ayse as "1 TYP". Ayse's message followed by "0 TYP 1" must set
 * the contact row's alerting flag.
 */
package galmeVia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Job 7: saving the settings with "iletiYazilirken" on sends "0 TYP 1", which reaches the chat
 * partner; an incoming TYP makes the contact's icon flash.
 */
public class TypingTest {
    @Test
    public void typingNoticesBothWays() throws Exception {
        MainCanvas canvas = AppHarness.startWithServer("en");
        PeerClient ayse = new PeerClient(AppHarness.server.chatPort(), "ayse@example.com", "pass2", "NLN");
        AppHarness.loginToMain("ali@example.com", "pass1");
        // The chat server sends "<id> TYP" only to the sender's last conversation partner, so this
        // message first makes Ayse that partner.
        galmeVia_2.messenger.sendMessage(2, "hi");
        assertNotNull(ayse.expect("MSG"));

        AppHarness.key(AppHarness.RIGHT_SOFT);
        assertSame(canvas.chatSettingsPage, canvas.currentPage);
        canvas.chatSettingsPage.notificationTab.typingToggle.checked = true;
        AppHarness.key(AppHarness.LEFT_SOFT);
        // Saving the settings, not typing in a chat, is what sends the notice.
        assertEquals("1 TYP", ayse.expect("TYP"));
        AppHarness.key(AppHarness.LEFT_SOFT);
        assertSame(canvas.tabsPage, canvas.currentPage);

        // Opens the first group, then selects the first contact row inside it.
        AppHarness.action(Canvas.DOWN);
        AppHarness.key(AppHarness.FIRE);
        AppHarness.action(Canvas.DOWN);
        StatusItem contact = canvas.tabsPage.contactList.selectedItem.selectedItem;
        assertFalse(contact.alerting);
        // Makes Ali Ayse's last partner, so her TYP is forwarded to Ali.
        ayse.sendMessage(1, "hello");
        ayse.send("0 TYP 1");
        long end = System.currentTimeMillis() + 5000;
        // The flag is set by the client's reader thread, so the test polls for up to 5 s.
        while (!contact.alerting && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue(contact.alerting);
    }
}
