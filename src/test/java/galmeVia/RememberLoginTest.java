package galmeVia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
    }

    /** Logs in and out again ("oturumKapat"): the restart runs in the same JVM, where the old connection would stay. */
    private static void loginAndOut() throws Exception {
        AppHarness.loginToMain("ayse@example.com", "pass2");
        AppHarness.logout();
    }
}
