package galmeVia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import chatserver.ChatServer;
import galmeVia.services.LanguageManager;

/**
 * Job 4: log out from the tab menu; with "otomatikBaglan" a dropped connection reconnects; a login
 * of the same user elsewhere ends the session with its notice.
 */
public class SessionTest {
    @Test
    public void logoutReconnectAndLoginElsewhere() throws Exception {
        MainCanvas canvas = AppHarness.startWithServer("en");
        int port = AppHarness.server.chatPort();
        PeerClient ayse = new PeerClient(port, "ayse@example.com", "pass2", "NLN");
        AppHarness.loginToMain("ali@example.com", "pass1");
        assertNotNull(ayse.expect("ILN NLN 1 "));

        // A group selected, then the last item of the contacts tab's menu: "oturumKapat".
        AppHarness.action(Canvas.DOWN);
        assertNotNull(canvas.tabsPage.contactList.selectedItem);
        AppHarness.key(AppHarness.LEFT_SOFT);
        AppHarness.key('6');
        assertNotNull(ayse.expect("ILN FLN 1 "));
        assertSame(canvas.alertPage, canvas.currentPage);
        assertTrue(AppHarness.dialogText().indexOf(LanguageManager.getString("izninizleBaglantiSonlandirildi")) >= 0);
        assertEquals(1, canvas.tabsPage.tabContainer.getTabCount());
        AppHarness.key(AppHarness.LEFT_SOFT);

        canvas.chatSettingsPage.generalTab.autoConnect.checked = true;
        AppHarness.loginToMain("ali@example.com", "pass1");
        // The group selected before the logout is gone with the old list.
        ContactGroup group = canvas.tabsPage.contactList.selectedItem;
        assertTrue(group == null || ((java.util.Vector) AppHarness.field(canvas.tabsPage.contactList, "items")).contains(group));
        AppHarness.server.stop();
        assertTrue(AppHarness.waitFor(canvas.alertPage, 5000));
        AppHarness.server = ChatServer.start(port, 0, "stubs/chatserver/users.txt");
        assertTrue(AppHarness.waitFor(canvas.tabsPage, 10000));

        new PeerClient(port, "ali@example.com", "pass1", "NLN");
        assertTrue(AppHarness.waitFor(canvas.alertPage, 5000));
        assertTrue(AppHarness.dialogText().indexOf(LanguageManager.getString("baskaOturumAcildi")) >= 0);
        Thread.sleep(6000);
        assertSame(canvas.alertPage, canvas.currentPage);
    }
}
