package galmeVia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import galmeVia.list.PopupMenu;
import galmeVia.list.ScrollList;

/** Job 8: "profilim" changes the own display name and status; the contacts see both. */
public class StatusTest {
    @Test
    public void statusAndNameReachTheContacts() throws Exception {
        MainCanvas canvas = AppHarness.startWithServer("en");
        PeerClient ayse = new PeerClient(AppHarness.server.chatPort(), "ayse@example.com", "pass2", "NLN");
        AppHarness.loginToMain("ali@example.com", "pass1");
        ayse.expect("ILN NLN 1 ");

        AppHarness.key(AppHarness.LEFT_SOFT);
        // A tap just above the main menu chooses none of its entries ("profilim" is the first).
        PopupMenu menu = canvas.tabsPage.optionsMenu;
        assertSame(menu, canvas.tabsPage.focusedChild);
        java.lang.reflect.Field rows = ScrollList.class.getDeclaredField("visibleCount");
        rows.setAccessible(true);
        int y = menu.y + menu.height - menu.lineHeight * (rows.getInt(menu) + 1) - 10;
        canvas.pointerPressed(20, y);
        canvas.pointerReleased(20, y);
        assertSame(canvas.tabsPage, canvas.currentPage);
        AppHarness.key('1');
        assertSame(canvas.statusPage, canvas.currentPage);
        assertEquals("Ali Yilmaz", canvas.statusPage.nameField.text);
        canvas.statusPage.nameField.replaceText("Ali Y");
        AppHarness.action(Canvas.DOWN);
        AppHarness.key(AppHarness.FIRE);
        AppHarness.action(Canvas.DOWN);
        AppHarness.key(AppHarness.FIRE);
        assertEquals("BSY", canvas.statusPage.statusList.getSelectedValue());
        AppHarness.key(AppHarness.LEFT_SOFT);
        AppHarness.key('1');
        assertSame(canvas.tabsPage, canvas.currentPage);
        assertEquals("0 ILN BSY 1 Ali+Yilmaz 0", ayse.expect("ILN BSY"));
        assertEquals("0 ILN BSY 1 Ali+Y 0", ayse.expect("ILN"));

        // A '%' without two hex digits after it stays as typed.
        AppHarness.key(AppHarness.LEFT_SOFT);
        AppHarness.key('1');
        canvas.statusPage.nameField.replaceText("Ali 100% 100%");
        AppHarness.key(AppHarness.LEFT_SOFT);
        AppHarness.key('1');
        assertEquals("0 ILN BSY 1 Ali+100%25+100%25 0", ayse.expect("ILN"));

        // The server sends '+' and '%' as %2B and %25, also at the start of a name (Ayse's row is
        // the next below Friends, which the tap beside the menu opened).
        ayse.send("0 REA +90 Ayse");
        AppHarness.action(Canvas.DOWN);
        AppHarness.action(Canvas.DOWN);
        assertEquals("+90 Ayse", AppHarness.waitForField(canvas.tabsPage.contactList.selectedItem.selectedItem, "statusText", "+90 Ayse"));
    }
}
