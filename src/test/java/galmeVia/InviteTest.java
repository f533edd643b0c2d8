package galmeVia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;

import org.junit.Test;

import galmeVia.services.LanguageManager;

/**
 * Job 17: "tavsiyeEt" opens InvitePage; an invalid number gets a dialog, a valid one (completed to
 * the 90 prefix) gets the invite text by SMS, which the SMS stand-in keeps.
 */
public class InviteTest {
    @Test
    public void validNumberGetsTheInviteInvalidOneADialog() throws Exception {
        MainCanvas canvas = AppHarness.startWithServer("en");
        AppHarness.loginToMain("ali@example.com", "pass1");
        AppHarness.key(AppHarness.LEFT_SOFT);
        AppHarness.key('4');
        assertSame(canvas.invitePage, canvas.currentPage);

        canvas.invitePage.phoneField.replaceText("12345");
        AppHarness.key(AppHarness.LEFT_SOFT);
        AppHarness.key('1');
        assertTrue(AppHarness.dialogText().indexOf(LanguageManager.getString("gecersizTelNo")) >= 0);
        AppHarness.key(AppHarness.LEFT_SOFT);
        assertSame(canvas.invitePage, canvas.currentPage);

        // A digit key opens the field's native editor (a touch-screen phone), which takes the whole number.
        AppHarness.key('5');
        canvas.invitePage.phoneField.editor.setString("5321234567");
        canvas.invitePage.phoneField.editor.commandAction(new Command("", Command.OK, 1), null);
        AppHarness.key(AppHarness.LEFT_SOFT);
        AppHarness.key('1');
        assertTrue(AppHarness.dialogText().indexOf(LanguageManager.getString("davetLinkiGonderildi")) >= 0);
        long end = System.currentTimeMillis() + 5000;
        while (org.microemu.cldc.sms.Connection.sent.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(1, org.microemu.cldc.sms.Connection.sent.size());
        assertArrayEquals(new String[] {"905321234567", LanguageManager.getString("smsText")},
                (String[]) org.microemu.cldc.sms.Connection.sent.elementAt(0));
        AppHarness.key(AppHarness.LEFT_SOFT);
        assertSame(canvas.tabsPage, canvas.currentPage);
    }
}
