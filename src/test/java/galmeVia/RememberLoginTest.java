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
        canvas.loginPage.rememberBox.checked = true;
        canvas.loginPage.passwordSaveBox.checked = true;
        loginAndOut();

        canvas = AppHarness.restart();
        AppHarness.key(AppHarness.FIRE);
        assertEquals("ayse@example.com", canvas.loginPage.loginList.getSelectedText());
        assertEquals("ayse@example.com", canvas.loginPage.emailField.text);
        assertEquals("pass2", canvas.loginPage.passwordField.text);
        assertTrue(canvas.loginPage.passwordSaveBox.checked);

        // Logging in again keeps one entry; without "sifreyiHatirla" it comes back without the
        // password, the page keeping its soft keys; without "beniHatirla" it is forgotten.
        canvas.loginPage.passwordSaveBox.checked = false;
        loginAndOut();
        canvas = AppHarness.restart();
        AppHarness.key(AppHarness.FIRE);
        assertEquals(1, canvas.loginPage.loginList.items.size());
        assertEquals("", canvas.loginPage.passwordField.text);
        assertEquals(LanguageManager.getString("menu"), canvas.loginPage.leftLabel);
        canvas.loginPage.rememberBox.checked = false;
        loginAndOut();
        canvas = AppHarness.restart();
        AppHarness.key(AppHarness.FIRE);
        assertEquals(0, canvas.loginPage.loginList.items.size());

        // Two users logged in one after the other in one run are both listed, each once, each
        // filling its own values.
        canvas.loginPage.rememberBox.checked = true;
        canvas.loginPage.passwordSaveBox.checked = true;
        canvas.loginPage.statusList.setSelectedIndex(1);
        loginAndOut("ali@example.com", "pass1");
        canvas.loginPage.passwordSaveBox.checked = false;
        canvas.loginPage.statusList.setSelectedIndex(0);
        loginAndOut();
        canvas = AppHarness.restart();
        AppHarness.key(AppHarness.FIRE);
        assertEquals(2, canvas.loginPage.loginList.items.size());
        assertEquals("ayse@example.com", canvas.loginPage.emailField.text);
        assertEquals("", canvas.loginPage.passwordField.text);
        AppHarness.key(AppHarness.FIRE);
        AppHarness.action(Canvas.DOWN);
        AppHarness.key(AppHarness.FIRE);
        assertEquals("ali@example.com", canvas.loginPage.emailField.text);
        assertEquals("pass1", canvas.loginPage.passwordField.text);
        assertEquals("BSY", canvas.loginPage.statusList.getSelectedValue());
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
