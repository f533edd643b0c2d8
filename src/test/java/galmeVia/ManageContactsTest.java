/*
 * A user whom an online peer has added logs in and confirms the dialog about it, which must send
 * ADD to the peer. Through the contact menu the test then opens the contact's profile, blocks and
 * unblocks it, removes it and adds it back by address through the prompt page. The peer's expect
 * checks each protocol line the server relays. The select helper finds a contact by moving the
 * selection, and waitFor polls the contact's blocked flag.
 */
package galmeVia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import galmeVia.services.LanguageManager;

/**
 * Job 9: the "X added you" confirm adds the contact; the contact menu shows its profile, blocks
 * and unblocks it and removes it; "kisiEkle" adds one by address through the prompt page.
 */
public class ManageContactsTest {
    @Test
    public void confirmProfileBlockRemoveAndAdd() throws Exception {
        MainCanvas canvas = AppHarness.startWithServer("en");
        // Index 1 of the group content option is set on the settings page before the login.
        canvas.chatSettingsPage.groupTab.groupContentField.setSelectedIndex(1);
        PeerClient zeynep = new PeerClient(AppHarness.server.chatPort(), "zeynep@example.com", "pass4", "NLN");
        AppHarness.login("mehmet@example.com", "pass3");
        assertTrue(AppHarness.waitFor(canvas.alertPage, 5000));
        assertTrue(AppHarness.dialogText().indexOf(LanguageManager.getString("kisiEklediUyarisi")) >= 0);
        AppHarness.key(AppHarness.LEFT_SOFT);
        // expect returns the first relayed line holding "ADD" within 10 s, and it must match
        // exactly.
        assertEquals("0 ADD R 3", zeynep.expect("ADD"));
        assertSame(canvas.tabsPage, canvas.currentPage);

        AppHarness.action(Canvas.DOWN);
        AppHarness.key(AppHarness.FIRE);
        // DOWN and FIRE open the first group, then select moves down to the peer's row.
        StatusItem z = select(canvas, "zeynep@example.com");
        AppHarness.key(AppHarness.LEFT_SOFT);
        AppHarness.key('4');
        assertSame(canvas.alertPage, canvas.currentPage);
        assertTrue(AppHarness.dialogText().indexOf("zeynep@example.com") >= 0);
        AppHarness.key(AppHarness.LEFT_SOFT);

        AppHarness.key(AppHarness.LEFT_SOFT);
        AppHarness.key('5');
        // The first '5' blocks, and the peer sees the contact's status as FLN; waitFor then polls
        // until isBlocked turns true.
        assertNotNull(zeynep.expect("ILN FLN 3"));
        waitFor(z, true);
        AppHarness.key(AppHarness.LEFT_SOFT);
        AppHarness.key('5');
        // The second '5' unblocks, and the peer sees NLN again.
        assertNotNull(zeynep.expect("ILN NLN 3"));
        waitFor(z, false);
        // A cleared flag moves the selection back to the group's header.
        select(canvas, "zeynep@example.com");

        AppHarness.key(AppHarness.LEFT_SOFT);
        AppHarness.key('7');
        assertEquals("0 REM R 3", zeynep.expect("REM"));

        // The removed row is gone and the group's header is selected: its menu's "kisiEkle".
        AppHarness.key(AppHarness.LEFT_SOFT);
        AppHarness.key('4');
        assertSame(canvas.mailPage, canvas.currentPage);
        ((MultiTapField) canvas.mailPage.focusedChild).replaceText("zeynep@example.com");
        AppHarness.key(AppHarness.FIRE);
        assertSame(canvas.alertPage, canvas.currentPage);
        assertEquals("0 ADD R 3", zeynep.expect("ADD"));
    }

    /**
     * Presses DOWN at most five times, each time reading the contact selected in the selected
     * group, and returns the first whose nickname equals address; otherwise it fails.
     */
    private static StatusItem select(MainCanvas canvas, String address) throws Exception {
        for (int i = 0; i < 5; i++) {
            AppHarness.action(Canvas.DOWN);
            StatusItem item = canvas.tabsPage.contactList.selectedItem.selectedItem;
            if (item != null && item.getNickname().equals(address)) {
                return item;
            }
        }
        throw new AssertionError(address + " not in the list");
    }

    private static void waitFor(StatusItem item, boolean blocked) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        // Polls every 50 ms for up to 5000 ms; the final assertion then reports the flag's actual
        // value.
        while (item.isBlocked() != blocked && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(blocked, item.isBlocked());
    }
}
