package galmeVia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import galmeVia.services.LanguageManager;

/** Job 1: the splash shows, "giris" opens the login page, "cikis" exits. */
public class StartExitTest {
    @Test
    public void splashLoginAndExit() throws Exception {
        MainCanvas canvas = AppHarness.start("en");
        assertSame(canvas.systemPage, canvas.currentPage);
        assertEquals(LanguageManager.getString("giris"), canvas.systemPage.leftLabel);
        assertEquals(LanguageManager.getString("cikis"), canvas.systemPage.rightLabel);

        AppHarness.key(AppHarness.LEFT_SOFT);
        assertTrue(AppHarness.waitFor(canvas.loginPage, 2000));

        // Started again on a device that reports no locale: the splash shows, in English.
        System.clearProperty("microedition.locale");
        canvas = AppHarness.restart();
        assertSame(canvas.systemPage, canvas.currentPage);
        assertEquals("Enter", canvas.systemPage.leftLabel);
        AppHarness.key(AppHarness.LEFT_SOFT);
        assertTrue(AppHarness.waitFor(canvas.loginPage, 2000));

        AppHarness.key(AppHarness.RIGHT_SOFT);
        assertNull(galmeVia_2.instance);
    }
}
