package galmeVia;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import galmeVia.pages.HelpPage;

/** Job 18, and the login menu's settings entry: each page opens from the menu and returns. */
public class HelpAboutTest {
    @Test
    public void loginMenuOpensSettingsHelpAndAboutAndReturns() throws Exception {
        MainCanvas canvas = AppHarness.start("tr");
        AppHarness.key(AppHarness.FIRE);
        assertTrue(AppHarness.waitFor(canvas.profilePage, 2000));

        AppHarness.key(AppHarness.LEFT_SOFT);
        AppHarness.key('2');
        assertSame(canvas.aboutPage, canvas.currentPage);
        AppHarness.key(AppHarness.RIGHT_SOFT);
        assertSame(canvas.profilePage, canvas.currentPage);

        AppHarness.key(AppHarness.LEFT_SOFT);
        AppHarness.key('3');
        assertSame(canvas.alertPage, canvas.currentPage);
        assertTrue(AppHarness.dialogText().indexOf(HelpPage.girisHelp) >= 0);
        AppHarness.key(AppHarness.LEFT_SOFT);
        assertSame(canvas.profilePage, canvas.currentPage);

        AppHarness.key(AppHarness.LEFT_SOFT);
        AppHarness.key('4');
        assertSame(canvas.alertPage, canvas.currentPage);
        assertTrue(AppHarness.dialogText().indexOf(galmeVia_2.versionString) >= 0);
        AppHarness.key(AppHarness.FIRE);
        assertSame(canvas.profilePage, canvas.currentPage);
    }
}
