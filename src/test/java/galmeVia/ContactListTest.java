package galmeVia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * Job 5: groups with online/total counts open and close (a selected one shows its label), rows
 * follow presence, the header shows the other name per "kisiGoruntusu", and "grupIcerigi" lists
 * all contacts or the online ones.
 */
public class ContactListTest {
    @Test
    public void groupsCountsPresenceAndDisplaySettings() throws Exception {
        MainCanvas canvas = AppHarness.startWithServer("en");
        canvas.chatSettingsPage.groupTab.groupContentField.setSelectedIndex(1);
        canvas.chatSettingsPage.groupTab.personDisplayField.setSelectedIndex(1);
        new PeerClient(AppHarness.server.chatPort(), "ayse@example.com", "pass2", "AWY");
        AppHarness.loginToMain("ali@example.com", "pass1");

        AppHarness.action(Canvas.DOWN);
        ContactGroup friends = canvas.tabsPage.contactList.selectedItem;
        assertEquals("Friends (1/1)", AppHarness.waitForField(friends, "label", "Friends (1/1)"));
        assertFalse(friends.isOpen());
        // The selected row's label is drawn in the text colour, not in the colour of its fill.
        Image row = Image.createImage(friends.width, friends.lineHeight + 4);
        friends.paintAt(row.getGraphics(), -friends.x, -friends.y);
        int[] pixels = new int[row.getWidth() * row.getHeight()];
        row.getRGB(pixels, 0, row.getWidth(), 0, 0, row.getWidth(), row.getHeight());
        int labelPixels = 0;
        for (int i = 0; i < pixels.length; i++) {
            labelPixels += (pixels[i] & 0xFFFFFF) == UiElement.textColor ? 1 : 0;
        }
        assertTrue(labelPixels > 0);
        AppHarness.key(AppHarness.FIRE);
        assertTrue(friends.isOpen());
        AppHarness.action(Canvas.DOWN);
        assertEquals("AWY", friends.selectedItem.getStatusCode());
        assertEquals("Ayse", AppHarness.field(canvas.tabsPage.headerLabel, "text"));

        AppHarness.action(Canvas.DOWN);
        ContactGroup work = canvas.tabsPage.contactList.selectedItem;
        assertEquals("Work (0/1)", AppHarness.waitForField(work, "label", "Work (0/1)"));
        new PeerClient(AppHarness.server.chatPort(), "mehmet@example.com", "pass3", "NLN");
        assertEquals("Work (1/1)", AppHarness.waitForField(work, "label", "Work (1/1)"));
        AppHarness.key(AppHarness.FIRE);
        AppHarness.key(AppHarness.FIRE);
        assertFalse(work.isOpen());

        // A tap on the strip below the open group's last row leaves its header selected.
        AppHarness.action(Canvas.UP);
        AppHarness.action(Canvas.UP);
        assertEquals(-1, friends.selectedIndex);
        canvas.pointerPressed(friends.x + 10, friends.y + friends.getHeight() - 2);
        assertEquals(-1, friends.selectedIndex);
        AppHarness.key(AppHarness.FIRE);
        assertFalse(friends.isOpen());
    }
}
