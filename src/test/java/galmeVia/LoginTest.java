/*
 * Starts the server with a peer already online as busy, then tries an empty password, a user name
 * holding a space and a wrong password, each of which must keep the user off the main screen. A
 * correct login must then show the peer in the first group with its nickname, status text and
 * status code.
 */
package galmeVia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import galmeVia.services.LanguageManager;

/** Job 2: log in from the login page; wrong password, empty field and a space in the name. */
public class LoginTest {
    @Test
    public void loginRulesThenMainScreenWithGroupsContactsAndPresence() throws Exception {
        MainCanvas canvas = AppHarness.startWithServer("en");
        // The peer logs in first, so it is already online with code BSY when the user's list
        // arrives.
        new PeerClient(AppHarness.server.chatPort(), "ayse@example.com", "pass2", "BSY");

        AppHarness.login("ali@example.com", "");
        // After 500 ms with an empty password the login page must still be current, with no dialog
        // shown.
        Thread.sleep(500);
        assertSame(canvas.loginPage, canvas.currentPage);

        AppHarness.login("ali example.com", "pass1");
        // The space check is asserted at once, while the wrong-password dialog below is given up
        // to 5000 ms.
        assertSame(canvas.alertPage, canvas.currentPage);
        assertTrue(AppHarness.dialogText().indexOf(LanguageManager.getString("kullaniciAdiboslukIceremez")) >= 0);
        AppHarness.key(AppHarness.LEFT_SOFT);

        AppHarness.login("ali@example.com", "wrong");
        assertTrue(AppHarness.waitFor(canvas.alertPage, 5000));
        assertTrue(AppHarness.dialogText().indexOf(LanguageManager.getString("yanlisKullaniciAdi")) >= 0);
        AppHarness.key(AppHarness.LEFT_SOFT);
        assertSame(canvas.loginPage, canvas.currentPage);

        AppHarness.loginToMain("ali@example.com", "pass1");
        // DOWN selects the first group, FIRE opens it and DOWN selects its first contact.
        AppHarness.action(Canvas.DOWN);
        ContactGroup friends = canvas.tabsPage.contactList.selectedItem;
        assertNotNull(friends);
        AppHarness.key(AppHarness.FIRE);
        AppHarness.action(Canvas.DOWN);
        StatusItem ayse = friends.selectedItem;
        assertEquals("ayse@example.com", ayse.getNickname());
        assertEquals("Ayse", ayse.getStatusText());
        assertEquals("BSY", ayse.getStatusCode());
    }
}
