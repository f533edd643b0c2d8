/*
 * Picks a language from the settings opened through the login menu and saves it with left soft. It
 * then polls the record store for up to 5 s for the language file, and after a restart checks that
 * both a string lookup and the system page's left label use its text.
 */
package galmeVia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import galmeVia.services.LanguageManager;
import galmeVia.services.RecordFileStore;

/** Job 15: a language that is not bundled is fetched over HTTP, stored and used after a restart. */
public class LanguageDownloadTest {
    @Test
    public void arabicIsFetchedStoredAndUsed() throws Exception {
        MainCanvas canvas = AppHarness.startWithServer("en");
        AppHarness.key(AppHarness.FIRE);
        AppHarness.key(AppHarness.LEFT_SOFT);
        AppHarness.key('2');
        assertSame(canvas.chatSettingsPage, canvas.currentPage);
        // Index 1 of the language list must hold "ar", as the next line asserts.
        canvas.chatSettingsPage.generalTab.language.setSelectedIndex(1);
        assertEquals("ar", canvas.chatSettingsPage.generalTab.language.getSelectedValue());
        AppHarness.key(AppHarness.LEFT_SOFT);
        long end = System.currentTimeMillis() + 5000;
        // Polls every 50 ms until the file exists or 5000 ms pass; the assertion after it reports
        // a timeout.
        while (!RecordFileStore.exists("Lang_ar.txt") && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue(RecordFileStore.exists("Lang_ar.txt"));
        AppHarness.key(AppHarness.LEFT_SOFT);

        // restart builds a new canvas, so the reference is replaced before the labels are read.
        canvas = AppHarness.restart();
        assertEquals("\u062f\u062e\u0648\u0644", LanguageManager.getString("giris"));
        assertEquals("\u062f\u062e\u0648\u0644", canvas.systemPage.leftLabel);
    }
}
