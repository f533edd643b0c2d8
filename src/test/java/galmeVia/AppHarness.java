package galmeVia;

import javax.microedition.lcdui.Canvas;

import org.microemu.app.Headless;

/**
 * Test helper: runs the MIDlet galmeVia_2 in headless MicroEmulator (one per test JVM) and drives
 * it by key codes through MainCanvas, as a phone's keys do.
 */
public final class AppHarness {
    public static final int LEFT_SOFT = -6;
    public static final int RIGHT_SOFT = -7;
    public static final int FIRE = -5;

    private AppHarness() {
    }

    /** Starts the MIDlet under the given locale and waits until its first page shows. */
    public static MainCanvas start(String locale) throws Exception {
        System.setProperty("java.awt.headless", "true");
        System.setProperty("microedition.locale", locale);
        Thread host = new Thread() {
            public void run() {
                Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "galmeVia.galmeVia_2"});
            }
        };
        host.setDaemon(true);
        host.start();
        long end = System.currentTimeMillis() + 20000;
        while (MainCanvas.instance2 == null || MainCanvas.instance2.currentPage == null) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("the MIDlet showed no page");
            }
            Thread.sleep(50);
        }
        return MainCanvas.instance2;
    }

    /** Presses one key on the canvas. */
    public static void key(int keyCode) throws InterruptedException {
        MainCanvas.instance2.keyPressed(keyCode);
        Thread.sleep(100);
    }

    /** Presses the key of a game action (Canvas.UP, Canvas.DOWN, ...). */
    public static void action(int gameAction) throws InterruptedException {
        key(MainCanvas.instance2.getKeyCode(gameAction));
    }

    /** Waits until the given page is the current one, up to the given time. */
    public static boolean waitFor(ScrollPage page, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (MainCanvas.instance2.currentPage != page && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        return MainCanvas.instance2.currentPage == page;
    }
}
