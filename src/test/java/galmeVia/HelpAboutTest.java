/*
 * Drives the login page's menu with simulated key presses, checking that its settings, help and
 * about entries each open the expected page or dialog and that that page's own dismiss key leads
 * back to the login page. It ends by checking how a tap behaves on the settings page's open
 * language list.
 */
package galmeVia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import galmeVia.pages.HelpPage;
import galmeVia.tabPages.GeneralSettingsPage;

/** Job 18, and the login menu's settings entry: each page opens from the menu and returns. */
public class HelpAboutTest {
    @Test
    public void loginMenuOpensSettingsHelpAndAboutAndReturns() throws Exception {
        MainCanvas canvas = AppHarness.start("tr");
        // FIRE leaves the first page; waitFor allows up to 2000 ms for the login page to become
        // current.
        AppHarness.key(AppHarness.FIRE);
        assertTrue(AppHarness.waitFor(canvas.loginPage, 2000));

        // Left soft opens the login menu and the digit picks an entry; right soft leaves settings
        // without going further.
        AppHarness.key(AppHarness.LEFT_SOFT);
        AppHarness.key('2');
        assertSame(canvas.chatSettingsPage, canvas.currentPage);
        AppHarness.key(AppHarness.RIGHT_SOFT);
        assertSame(canvas.loginPage, canvas.currentPage);

        AppHarness.key(AppHarness.LEFT_SOFT);
        AppHarness.key('3');
        assertSame(canvas.alertPage, canvas.currentPage);
        // The help dialog must contain HelpPage.girisHelp; left soft closes it.
        assertTrue(AppHarness.dialogText().indexOf(HelpPage.girisHelp) >= 0);
        AppHarness.key(AppHarness.LEFT_SOFT);
        assertSame(canvas.loginPage, canvas.currentPage);

        AppHarness.key(AppHarness.LEFT_SOFT);
        AppHarness.key('4');
        assertSame(canvas.alertPage, canvas.currentPage);
        // The about dialog must show versionString; FIRE, not left soft, dismisses this one.
        assertTrue(AppHarness.dialogText().indexOf(galmeVia_2.versionString) >= 0);
        AppHarness.key(AppHarness.FIRE);
        assertSame(canvas.loginPage, canvas.currentPage);

        // In the settings, a tap on the label of the open language list closes it and keeps the
        // language chosen before.
        AppHarness.key(AppHarness.LEFT_SOFT);
        AppHarness.key('2');
        GeneralSettingsPage tab = canvas.chatSettingsPage.generalTab;
        // Each DOWN moves focus one widget on the general tab until the language list has it.
        while (tab.focusedChild != tab.language) {
            AppHarness.action(Canvas.DOWN);
        }
        // FIRE opens the list, DOWN moves to the next entry and FIRE picks it; the picked value is
        // read before the list is opened again.
        AppHarness.key(AppHarness.FIRE);
        AppHarness.action(Canvas.DOWN);
        AppHarness.key(AppHarness.FIRE);
        String chosen = tab.language.getSelectedValue();
        // This FIRE reopens the list, so the tap below lands while it is expanded.
        AppHarness.key(AppHarness.FIRE);
        // The point is 20 px into the list and 2 px above its middle, shifted by the tab's scroll
        // offsets; with x 10, y 50, height 20 and no scroll it is (30, 58).
        int x = tab.language.x + tab.scrollX + 20;
        int y = tab.language.y + tab.scrollY + tab.language.getHeight() / 2 - 2;
        canvas.pointerPressed(x, y);
        canvas.pointerReleased(x, y);
        assertEquals(chosen, tab.language.getSelectedValue());
        assertFalse(tab.language.expanded);
        AppHarness.key(AppHarness.RIGHT_SOFT);
        assertSame(canvas.loginPage, canvas.currentPage);
    }
}
