package galmeVia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import galmeVia.pages.ChatSettingsPage;
import galmeVia.services.LanguageManager;
import galmeVia.services.RecordFileStore;

/**
 * Jobs 14 and 15: the settings of the five tabs are saved in "settingFile05" and read back at the
 * next start; font size, theme and a bundled language then apply, after the restart notice.
 */
public class SettingsTest {
    @Test
    public void settingsAreSavedAndReadBackAtStart() throws Exception {
        MainCanvas canvas = AppHarness.start("en");
        AppHarness.key(AppHarness.FIRE);
        AppHarness.key(AppHarness.LEFT_SOFT);
        AppHarness.key('2');
        ChatSettingsPage settings = canvas.chatSettingsPage;
        assertSame(settings, canvas.currentPage);
        assertEquals("en", settings.generalTab.language.getSelectedValue());
        // With nothing saved, opening the page keeps the widgets' own defaults.
        assertTrue(settings.generalTab.saveChatLog.checked);
        assertEquals("0xFF9900", settings.messageTab.sentColorList.getSelectedValue());

        // The theme list by keys: into the first tab, down to "tema", open it, two down, choose.
        AppHarness.action(Canvas.DOWN);
        while (settings.generalTab.focusedChild != settings.generalTab.theme) {
            AppHarness.action(Canvas.DOWN);
        }
        AppHarness.key(AppHarness.FIRE);
        AppHarness.action(Canvas.DOWN);
        AppHarness.action(Canvas.DOWN);
        AppHarness.key(AppHarness.FIRE);
        assertEquals("2", settings.generalTab.theme.getSelectedValue());

        settings.generalTab.fontSize.setSelectedIndex(2);
        settings.generalTab.language.setSelectedIndex(0);
        settings.generalTab.autoConnect.checked = true;
        settings.generalTab.receivePhotos.checked = false;
        settings.messageTab.sentColorList.setSelectedIndex(3);
        settings.notificationTab.receiveSoundList.setSelectedIndex(2);
        settings.notificationTab.typingToggle.checked = true;
        settings.groupTab.personDisplayField.setSelectedIndex(1);
        settings.cameraTab.resolutionList.setSelectedIndex(1);
        AppHarness.key(AppHarness.LEFT_SOFT);
        assertSame(canvas.alertPage, canvas.currentPage);
        assertTrue(AppHarness.dialogText().indexOf(LanguageManager.getString("fontDegisikligiText")) >= 0);
        assertTrue(RecordFileStore.exists("settingFile05"));
        AppHarness.key(AppHarness.LEFT_SOFT);

        ChatSettingsPage.savedFontSizeIndex = -1; // as in the new VM of a real restart
        canvas = AppHarness.restart();
        settings = canvas.chatSettingsPage;
        assertEquals("tr", galmeVia_2.locale);
        assertEquals(LanguageManager.getString("giris"), "Giri\u015f");
        assertEquals(16, galmeVia_2.fontSize);
        assertEquals(galmeVia_2.colorThemes[2][0], UiElement.borderColor);
        AppHarness.key(AppHarness.FIRE);
        AppHarness.key(AppHarness.LEFT_SOFT);
        AppHarness.key('2');
        assertTrue(settings.generalTab.autoConnect.checked);
        assertFalse(settings.generalTab.receivePhotos.checked);
        assertEquals("0xFF0000", settings.messageTab.sentColorList.getSelectedValue());
        assertEquals("3", settings.notificationTab.receiveSoundList.getSelectedValue());
        assertTrue(settings.notificationTab.typingToggle.checked);
        assertEquals("mail", settings.groupTab.personDisplayField.getSelectedValue());
        assertEquals(1, settings.cameraQuality);

        // A change of the font size alone gives the restart notice too.
        settings.generalTab.fontSize.setSelectedIndex(1);
        AppHarness.key(AppHarness.LEFT_SOFT);
        assertSame(canvas.alertPage, canvas.currentPage);

        // The MIDlet started again (same VM, same record stores) lists each stored file once.
        Vector<?> files = (Vector<?>) AppHarness.field(galmeVia_2.recordStore, "entries");
        java.util.HashSet<Object> names = new java.util.HashSet<Object>();
        for (Object file : files) {
            names.add(AppHarness.field(file, "name"));
        }
        assertEquals(names.size(), files.size());

        // Back in the settings: a tap on the first tab moves into its content, so a key moves
        // there; the short group tab, centred, lines up with it.
        AppHarness.key(AppHarness.LEFT_SOFT);
        AppHarness.key(AppHarness.LEFT_SOFT);
        AppHarness.key('2');
        settings.paintPage(Image.createImage(MainCanvas.screenWidth, MainCanvas.screenHeight).getGraphics());
        TabItem general = (TabItem) ((Vector<?>) AppHarness.field(settings.tabLayout, "tabs")).elementAt(0);
        canvas.pointerPressed(general.x + 5, general.y + 5);
        AppHarness.action(Canvas.DOWN);
        assertSame(settings.generalTab.receivePhotos, settings.generalTab.focusedChild);
        assertEquals(settings.generalTab.autoConnect.x, settings.groupTab.groupContentField.x);
    }
}
