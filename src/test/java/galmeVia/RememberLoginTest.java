package galmeVia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 3: with "beniHatirla" and "sifreyiHatirla" on, a login is saved and fills the page at the next start. */
public class RememberLoginTest {
    @Test
    public void savedLoginFillsTheFieldsAfterRestart() throws Exception {
        MainCanvas canvas = AppHarness.startWithServer("en");
        AppHarness.key(AppHarness.FIRE);
        canvas.profilePage.rememberBox.expanded = true;
        canvas.profilePage.passwordSaveBox.expanded = true;
        AppHarness.loginToMain("ayse@example.com", "pass2");

        canvas = AppHarness.restart();
        AppHarness.key(AppHarness.FIRE);
        assertEquals("ayse@example.com", canvas.profilePage.contactList.getSelectedText());
        assertEquals("ayse@example.com", canvas.profilePage.emailField.text);
        assertEquals("pass2", canvas.profilePage.passwordField.text);
        assertTrue(canvas.profilePage.passwordSaveBox.expanded);
    }
}
