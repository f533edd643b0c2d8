package galmeVia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.microedition.lcdui.Canvas;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import chatserver.ChatServer;
import galmeVia.list.ChatList;
import galmeVia.tabPages.ChatPage;

/**
 * Test helper: runs the MIDlet galmeVia_2 in headless MicroEmulator (one per test JVM) and drives
 * it by key codes through MainCanvas, as a phone's keys do.
 */
public final class AppHarness {
    public static final int LEFT_SOFT = -6;
    public static final int RIGHT_SOFT = -7;
    public static final int FIRE = -5;

    /** A MicroEmulator device description for the next start, on the class path; null: the default. */
    public static String device;

    /** The replacement chat server of startWithServer. */
    public static ChatServer server;

    private AppHarness() {
    }

    /** Starts the MIDlet under the given locale and waits until its first page shows. */
    public static MainCanvas start(String locale) throws Exception {
        return start(locale, null);
    }

    /**
     * The same, with the JAD attribute Chat-Server pointing the client at the given server (a
     * replacement ChatServer on loopback).
     */
    public static MainCanvas start(String locale, String chatServer) throws Exception {
        System.setProperty("java.awt.headless", "true");
        System.setProperty("microedition.locale", locale);
        File jad = File.createTempFile("galmeVia", ".jad");
        jad.deleteOnExit();
        Writer out = new OutputStreamWriter(new FileOutputStream(jad), "UTF-8");
        out.write("MIDlet-1: galmeVia,,galmeVia.galmeVia_2\nMIDlet-Name: galmeVia\nMIDlet-Vendor: galmeVia\n"
                + "MIDlet-Version: 2.0\n" + (chatServer == null ? "" : "Chat-Server: " + chatServer + "\n"));
        out.close();
        final String jadPath = jad.getPath();
        Thread host = new Thread() {
            public void run() {
                String[] args = {"--rms", "memory", "--propertiesjad", jadPath, "--appclassloader", "system", "galmeVia.galmeVia_2"};
                if (device != null) {
                    args = new String[] {"--device", device, args[0], args[1], args[2], args[3], args[4], args[5], args[6]};
                }
                Headless.main(args);
            }
        };
        host.setDaemon(true);
        host.start();
        long end = System.currentTimeMillis() + 20000;
        while (MainCanvas.instance == null || MainCanvas.instance.currentPage == null) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("the MIDlet showed no page");
            }
            Thread.sleep(50);
        }
        return MainCanvas.instance;
    }

    /** Starts the replacement chat server on loopback and the MIDlet pointed at it. */
    public static MainCanvas startWithServer(String locale) throws Exception {
        server = ChatServer.start(0, 0, "stubs/chatserver/users.txt");
        // The language files' fixed address reaches the server through the JVM's HTTP proxy.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.httpPort());
        return start(locale, "127.0.0.1:" + server.chatPort());
    }

    /** From the splash: fills the login page's fields and chooses "baglan" from its menu. */
    public static void login(String user, String password) throws Exception {
        MainCanvas canvas = MainCanvas.instance;
        if (canvas.currentPage == canvas.systemPage) {
            key(FIRE);
        }
        canvas.loginPage.emailField.replaceText(user);
        canvas.loginPage.passwordField.replaceText(password);
        key(LEFT_SOFT);
        key('1');
    }

    /** Logs in and waits for the main screen with its list. */
    public static MainCanvas loginToMain(String user, String password) throws Exception {
        login(user, password);
        if (!waitFor(MainCanvas.instance.tabsPage, 5000)) {
            throw new IllegalStateException("no main screen after login");
        }
        Thread.sleep(500);
        return MainCanvas.instance;
    }

    /** On the main screen with a group selected: the menu's "oturumKapat", then OK on its notice. */
    public static void logout() throws Exception {
        key(LEFT_SOFT);
        key('6');
        key(LEFT_SOFT);
    }

    /**
     * Exits the MIDlet as its "cikis" does, then starts it again in the same emulator (same record
     * stores), as a user does from the emulator; waits for the new instance's first page.
     */
    public static MainCanvas restart() throws Exception {
        MainCanvas old = MainCanvas.instance;
        galmeVia_2.exitApp();
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        long end = System.currentTimeMillis() + 20000;
        while (MainCanvas.instance == old || MainCanvas.instance.currentPage == null) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("the MIDlet did not start again");
            }
            Thread.sleep(50);
        }
        return MainCanvas.instance;
    }

    /** The text of the dialog page (alertPage) now shown. */
    public static String dialogText() {
        return ((ChatList) MainCanvas.instance.alertPage.focusedChild).allText;
    }

    /** On the main screen: OK on the first contact of the first group; returns its chat page. */
    public static ChatPage openFirstChat() throws Exception {
        action(Canvas.DOWN);
        key(FIRE);
        action(Canvas.DOWN);
        key(FIRE);
        return (ChatPage) MainCanvas.instance.tabsPage.contactList.selectedItem.selectedItem.chatWindow.content;
    }

    /** Waits up to 5 s until the chat page shows the text. */
    public static boolean waitForText(ChatPage chat, String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (chat.messageList.allText.indexOf(text) < 0 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        return chat.messageList.allText.indexOf(text) >= 0;
    }

    /** Reads a field the app keeps to itself (a widget's shown text, say). */
    public static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** Waits until the field holds the given value, up to 5 s; returns what it holds then. */
    public static Object waitForField(Object owner, String name, Object value) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!value.equals(field(owner, name)) && System.currentTimeMillis() < end) {
            MainCanvas.instance.repaint();
            Thread.sleep(50);
        }
        return field(owner, name);
    }

    /** Presses one key on the canvas. */
    public static void key(int keyCode) throws InterruptedException {
        MainCanvas.instance.keyPressed(keyCode);
        Thread.sleep(100);
    }

    /** Presses the key of a game action (Canvas.UP, Canvas.DOWN, ...). */
    public static void action(int gameAction) throws InterruptedException {
        key(MainCanvas.instance.getKeyCode(gameAction));
    }

    /** Waits until the given page is the current one, up to the given time. */
    public static boolean waitFor(ScrollPage page, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (MainCanvas.instance.currentPage != page && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        return MainCanvas.instance.currentPage == page;
    }
}
