package galmeVia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import galmeVia.grid.GridBase;
import galmeVia.tabPages.ChatPage;
import galmeVia.tree.TreeGroup;
import galmeVia.tree.TreeView;

/**
 * Job 13: a smiley ("smileEkle"), a symbol ("*" in the field) and a template ("sablonEkle") land
 * in the chat's input field; template groups and templates are added, renamed, deleted and kept
 * in "templatesFile".
 */
public class ChatInputTest {
    @Test
    public void smileySymbolAndTemplatesReachTheInputField() throws Exception {
        MainCanvas canvas = AppHarness.startWithServer("en");
        new PeerClient(AppHarness.server.chatPort(), "ayse@example.com", "pass2", "NLN");
        AppHarness.loginToMain("ali@example.com", "pass1");
        ChatPage chat = AppHarness.openFirstChat();

        AppHarness.key(AppHarness.LEFT_SOFT);
        AppHarness.key('3');
        assertSame(canvas.emoticonPage, canvas.currentPage);
        AppHarness.action(Canvas.RIGHT);
        AppHarness.key(AppHarness.LEFT_SOFT);
        assertSame(canvas.tabsPage, canvas.currentPage);
        assertEquals(":D", chat.inputField.text);

        AppHarness.key('*');
        assertSame(canvas.symbolPage, canvas.currentPage);
        pick((GridBase) canvas.symbolPage.focusedChild, "{");
        AppHarness.key(AppHarness.LEFT_SOFT);
        assertEquals(":D{", chat.inputField.text);

        AppHarness.key(AppHarness.LEFT_SOFT);
        AppHarness.key('4');
        assertSame(canvas.templateListScreen, canvas.currentPage);
        prompt('2', "Work");
        prompt('1', "See you");
        prompt('4', "See you soon");
        // Renaming leaves the group selected: down to its template, then "sablonKullan".
        AppHarness.action(Canvas.DOWN);
        AppHarness.key(AppHarness.LEFT_SOFT);
        AppHarness.key('1');
        assertSame(canvas.tabsPage, canvas.currentPage);
        assertEquals("See you soon", chat.inputField.text);
        assertTrue(stored().contains("g#Work"));
        assertTrue(stored().contains("1#See you soon"));

        // The template is deleted, then its group is renamed and deleted.
        AppHarness.key(AppHarness.LEFT_SOFT);
        AppHarness.key('4');
        TreeView tree = (galmeVia.tree.TreeView) canvas.templateListScreen.focusedChild;
        assertEquals("See you soon", tree.selectedGroup.selectedLeaf.getText());
        AppHarness.key(AppHarness.LEFT_SOFT);
        AppHarness.key('5');
        assertTrue(!stored().contains("1#See you soon"));
        for (int i = 0; i < 10 && !(tree.selectedGroup.getText().equals("Work") && tree.selectedGroup.getSelectedIndex() == -1); i++) {
            AppHarness.action(Canvas.DOWN);
        }
        prompt('3', "Office");
        assertTrue(stored().contains("g#Office"));
        // The prompt's right key, "vazgec", cancels as its menu's cancel does.
        AppHarness.key(AppHarness.LEFT_SOFT);
        AppHarness.key('2');
        AppHarness.key(AppHarness.RIGHT_SOFT);
        assertSame(canvas.templateListScreen, canvas.currentPage);
        AppHarness.key(AppHarness.LEFT_SOFT);
        AppHarness.key('4');
        assertEquals(5, stored().size());

        // A tap on the strip below the open group's last template leaves its header selected;
        // with the last group deleted, a tap on the right edge of the empty tree does nothing.
        TreeGroup group = tree.selectedGroup;
        AppHarness.key(AppHarness.FIRE);
        assertTrue(group.getHeight() > group.lineHeight + 2);
        canvas.pointerPressed(group.x + 20, group.y + group.getHeight() - 2);
        assertEquals(-1, group.getSelectedIndex());
        AppHarness.key(AppHarness.LEFT_SOFT);
        AppHarness.key('4');
        assertEquals(0, stored().size());
        canvas.pointerPressed(tree.x + tree.width - 2, tree.y + tree.height / 2);
        assertSame(canvas.templateListScreen, canvas.currentPage);
        // With the last group deleted, the page opens again and its menu starts with "grupEkle".
        AppHarness.key(AppHarness.RIGHT_SOFT);
        AppHarness.key(AppHarness.LEFT_SOFT);
        AppHarness.key('4');
        prompt('1', "Home");
        assertEquals("g#Home", stored().elementAt(0));

        // Taps on the symbols: past the last one of the short last row nothing is selected, and a
        // tap on the selected symbol adds it.
        AppHarness.key(AppHarness.RIGHT_SOFT);
        AppHarness.key('*');
        assertSame(canvas.symbolPage, canvas.currentPage);
        GridBase grid = (GridBase) canvas.symbolPage.focusedChild;
        tapCell(grid, gridInt(grid, "columns") - 1, gridInt(grid, "lastRow"));
        tapCell(grid, gridInt(grid, "columns") - 1, gridInt(grid, "lastRow"));
        assertSame(canvas.symbolPage, canvas.currentPage);
        assertEquals("{", grid.getCurrentLabel());
        tapCell(grid, gridInt(grid, "selectedCol"), gridInt(grid, "selectedRow"));
        assertSame(canvas.tabsPage, canvas.currentPage);
        assertEquals("See you soon{", chat.inputField.text);
    }

    /** Taps the middle of a cell of the grid (one that fits its height), where the grid paints it. */
    private static void tapCell(GridBase grid, int col, int row) throws Exception {
        int cell = gridInt(grid, "cellWidth");
        int x = grid.x + (grid.width - gridInt(grid, "columns") * cell) / 2 + col * cell + cell / 2;
        int y = grid.y - gridInt(grid, "scrollOffset") + row * gridInt(grid, "cellHeight") + cell / 2;
        MainCanvas.instance.pointerPressed(x, y);
        MainCanvas.instance.pointerReleased(x, y);
        Thread.sleep(100);
    }

    private static int gridInt(GridBase grid, String name) throws Exception {
        java.lang.reflect.Field f = GridBase.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.getInt(grid);
    }

    private static void prompt(char item, String text) throws Exception {
        AppHarness.key(AppHarness.LEFT_SOFT);
        AppHarness.key(item);
        MainCanvas canvas = MainCanvas.instance;
        assertSame(canvas.mailPage, canvas.currentPage);
        ((MultiTapField) canvas.mailPage.focusedChild).replaceText(text);
        AppHarness.key(AppHarness.FIRE);
        assertSame(canvas.templateListScreen, canvas.currentPage);
    }

    private static Vector<String> stored() throws Exception {
        DataInputStream in = galmeVia_2.recordStore.openStream("templatesFile");
        Vector<String> entries = new Vector<String>();
        for (int n = in.readInt(); n > 0; n--) {
            entries.addElement(in.readUTF());
        }
        return entries;
    }

    private static void pick(GridBase grid, String label) throws Exception {
        for (int row = 0; row < 20; row++) {
            String first = grid.getCurrentLabel();
            do {
                if (grid.getCurrentLabel().equals(label)) {
                    return;
                }
                AppHarness.action(Canvas.RIGHT);
            } while (!grid.getCurrentLabel().equals(first));
            AppHarness.action(Canvas.DOWN);
        }
        throw new AssertionError(label + " not in the grid");
    }
}
