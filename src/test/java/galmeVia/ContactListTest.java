package galmeVia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Job 5: groups with online/total counts open and close, rows follow presence, the header shows
 * the other name per "kisiGoruntusu", and "grupIcerigi" lists all contacts or the online ones.
 */
public class ContactListTest {
    @Test
    public void groupsCountsPresenceAndDisplaySettings() throws Exception {
        MainCanvas canvas = AppHarness.startWithServer("en");
        canvas.aboutPage.groupTab.groupContentField.setSelectedIndex(1);
        canvas.aboutPage.groupTab.personDisplayField.setSelectedIndex(1);
        new PeerClient(AppHarness.server.chatPort(), "ayse@example.com", "pass2", "AWY");
        AppHarness.loginToMain("ali@example.com", "pass1");

        AppHarness.action(Canvas.DOWN);
        ContactGroup friends = canvas.listPage.tabPanel.selectedItem;
        assertEquals("Friends (1/1)", AppHarness.waitForField(friends, "label", "Friends (1/1)"));
        assertFalse(friends.isOpen());
        AppHarness.key(AppHarness.FIRE);
        assertTrue(friends.isOpen());
        AppHarness.action(Canvas.DOWN);
        assertEquals("AWY", friends.selectedItem.getStatusCode());
        assertEquals("Ayse", AppHarness.field(canvas.listPage.headerLabel, "text"));

        AppHarness.action(Canvas.DOWN);
        ContactGroup work = canvas.listPage.tabPanel.selectedItem;
        assertEquals("Work (0/1)", AppHarness.waitForField(work, "label", "Work (0/1)"));
        new PeerClient(AppHarness.server.chatPort(), "mehmet@example.com", "pass3", "NLN");
        assertEquals("Work (1/1)", AppHarness.waitForField(work, "label", "Work (1/1)"));
        AppHarness.key(AppHarness.FIRE);
        AppHarness.key(AppHarness.FIRE);
        assertFalse(work.isOpen());
    }
}
