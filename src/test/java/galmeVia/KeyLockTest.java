/*
 * Locks the keys from the main menu, then checks that ordinary keys stay on the lock page, that a
 * right-then-left pair spaced too far apart fails, and that a quick pair returns to the tabs page.
 */
package galmeVia;

import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Job 16: "tusKilidi" locks the keys; only the right key and then the left within 2 s unlock. */
public class KeyLockTest {
    @Test
    public void keysAreIgnoredUntilUnlocked() throws Exception {
        MainCanvas canvas = AppHarness.startWithServer("en");
        AppHarness.loginToMain("ali@example.com", "pass1");
        AppHarness.key(AppHarness.LEFT_SOFT);
        AppHarness.key('2');
        assertSame(canvas.lockPage, canvas.currentPage);

        // FIRE, left soft, DOWN and a digit must all be ignored while locked.
        AppHarness.key(AppHarness.FIRE);
        AppHarness.key(AppHarness.LEFT_SOFT);
        AppHarness.action(Canvas.DOWN);
        AppHarness.key('5');
        assertSame(canvas.lockPage, canvas.currentPage);

        AppHarness.key(AppHarness.RIGHT_SOFT);
        // 2500 ms is past the 2 s window, so this left soft must not unlock.
        Thread.sleep(2500);
        AppHarness.key(AppHarness.LEFT_SOFT);
        assertSame(canvas.lockPage, canvas.currentPage);

        AppHarness.key(AppHarness.RIGHT_SOFT);
        AppHarness.key(AppHarness.LEFT_SOFT);
        assertSame(canvas.tabsPage, canvas.currentPage);
    }
}
