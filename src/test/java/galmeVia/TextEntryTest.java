package galmeVia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

import org.junit.Test;

/**
 * Job 22, on a keypad phone: multi-tap letters (Turkish ones under "tr"), "#" cycling the modes,
 * the password mask, and the native editor of the last mode.
 */
public class TextEntryTest {
    @Test
    public void multiTapModesMaskAndNativeEditor() throws Exception {
        AppHarness.device = "org/microemu/device/default/keypad.xml";
        MainCanvas canvas = AppHarness.start("tr");
        assertFalse(canvas.hasPointerEvents());
        AppHarness.key(AppHarness.FIRE);
        AppHarness.action(Canvas.DOWN);
        MultiTapField field = canvas.loginPage.emailField;
        assertSame(field, canvas.currentPage.focusedChild);
        for (int i = 0; i < "@hotmail.com".length(); i++) {
            AppHarness.key(AppHarness.RIGHT_SOFT);
        }
        assertEquals("", field.text);

        tap('4', 2);
        tap('2', 4);
        tap('4', 4);
        AppHarness.key('#');
        tap('8', 3);
        AppHarness.key('#');
        tap('5', 1);
        assertEquals("\u011f\u00e7\u0131\u00dc5", field.text);

        AppHarness.action(Canvas.DOWN);
        MultiTapField password = canvas.loginPage.passwordField;
        tap('7', 2);
        tap('2', 1);
        assertEquals("qa", password.text);
        assertEquals("**", AppHarness.field(password, "maskedText"));

        AppHarness.action(Canvas.UP);
        AppHarness.key('#');
        AppHarness.key('1');
        assertSame(field.editor, Display.getDisplay(galmeVia_2.instance).getCurrent());
        field.editor.setString("ali@example.com");
        field.editor.commandAction(new Command("OK", Command.OK, 1), field.editor);
        assertEquals("ali@example.com", field.text);
        Thread.sleep(300);
        assertSame(canvas, Display.getDisplay(galmeVia_2.instance).getCurrent());
    }

    /** Presses a digit key n times in a row, then waits for the pending letter to be taken. */
    private static void tap(char key, int n) throws Exception {
        for (int i = 0; i < n; i++) {
            MainCanvas.instance.keyPressed(key);
        }
        Thread.sleep(1500);
    }
}
