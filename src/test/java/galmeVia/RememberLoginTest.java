package galmeVia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import galmeVia.services.LanguageManager;

/**
 * Job 3: with "beniHatirla" and "sifreyiHatirla" on, a login is saved and fills the page at the
 * next start; a later login replaces its entry.
 */
public class RememberLoginTest {
    @Test
    public void savedLoginFillsTheFieldsAfterRestart() throws Exception {
        MainCanvas canvas = AppHarness.startWithServer("en");
        AppHarness.key(AppHarness.FIRE);
        canvas.profilePage.rememberBox.expanded = true;
        canvas.profilePage.passwordSaveBox.expanded = true;
        loginAndOut();

        canvas = AppHarness.restart();
        AppHarness.key(AppHarness.FIRE);
        assertEquals("ayse@example.com", canvas.profilePage.contactList.getSelectedText());
        assertEquals("ayse@example.com", canvas.profilePage.emailField.text);
        assertEquals("pass2", canvas.profilePage.passwordField.text);
        assertTrue(canvas.profilePage.passwordSaveBox.expanded);

        // Logging in again keeps one entry; without "sifreyiHatirla" it comes back without the
        // password, the page keeping its soft keys; without "beniHatirla" it is forgotten.
        canvas.profilePage.passwordSaveBox.expanded = false;
        loginAndOut();
        canvas = AppHarness.restart();
        AppHarness.key(AppHarness.FIRE);
        assertEquals(1, canvas.profilePage.contactList.items.size());
        assertEquals("", canvas.profilePage.passwordField.text);
        assertEquals(LanguageManager.getString("menu"), canvas.profilePage.labelQ);
        canvas.profilePage.rememberBox.expanded = false;
        loginAndOut();
        canvas = AppHarness.restart();
        AppHarness.key(AppHarness.FIRE);
        assertEquals(0, canvas.profilePage.contactList.items.size());

        // Two users logged in one after the other in one run are both listed, each once, each
        // filling its own values.
        canvas.profilePage.rememberBox.expanded = true;
        canvas.profilePage.passwordSaveBox.expanded = true;
        canvas.profilePage.statusList.setSelectedIndex(1);
        loginAndOut("ali@example.com", "pass1");
        canvas.profilePage.passwordSaveBox.expanded = false;
        canvas.profilePage.statusList.setSelectedIndex(0);
        loginAndOut();
        canvas = AppHarness.restart();
        AppHarness.key(AppHarness.FIRE);
        assertEquals(2, canvas.profilePage.contactList.items.size());
        assertEquals("ayse@example.com", canvas.profilePage.emailField.text);
        assertEquals("", canvas.profilePage.passwordField.text);
        AppHarness.key(AppHarness.FIRE);
        AppHarness.action(Canvas.DOWN);
        AppHarness.key(AppHarness.FIRE);
        assertEquals("ali@example.com", canvas.profilePage.emailField.text);
        assertEquals("pass1", canvas.profilePage.passwordField.text);
        assertEquals("BSY", canvas.profilePage.statusList.getSelectedValue());
        AppHarness.loginToMain("ali@example.com", "pass1");
        AppHarness.logout();
    }

    /** Logs in and out again ("oturumKapat"): the restart runs in the same JVM, where the old connection would stay. */
    private static void loginAndOut() throws Exception {
        loginAndOut("ayse@example.com", "pass2");
    }

    private static void loginAndOut(String user, String password) throws Exception {
        AppHarness.loginToMain(user, password);
        AppHarness.logout();
    }
}
