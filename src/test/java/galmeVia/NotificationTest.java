package galmeVia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Vector;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

import galmeVia.pages.ChatSettingsPage;
import galmeVia.services.LanguageManager;

/**
 * Job 20: with "yeniMesajGeldiginde" and "durumDegistiginde" set to vibration and sound, a new
 * message and a contact's status change each start the notice sound in SoundPlayer and vibrate.
 */
public class NotificationTest {
    @Test
    public void newMessageAndStatusChangeSoundAndVibrate() throws Exception {
        MainCanvas canvas = AppHarness.startWithServer("en");
        PeerClient ayse = new PeerClient(AppHarness.server.chatPort(), "ayse@example.com", "pass2", "NLN");
        AppHarness.loginToMain("ali@example.com", "pass1");
        List<Integer> vibrations = recordVibrations();

        // Settings ("ayarlar", the right soft key): both notices by vibration and sound, saved.
        AppHarness.key(AppHarness.RIGHT_SOFT);
        ChatSettingsPage settings = canvas.chatSettingsPage;
        assertSame(settings, canvas.currentPage);
        settings.notificationTab.receiveSoundList.setSelectedIndex(3);
        settings.notificationTab.statusSoundList.setSelectedIndex(3);
        AppHarness.key(AppHarness.LEFT_SOFT);
        // The first save also tells that a restart applies the language.
        assertTrue(AppHarness.dialogText().indexOf(LanguageManager.getString("fontDegisikligiText")) >= 0);
        AppHarness.key(AppHarness.LEFT_SOFT);
        assertSame(canvas.tabsPage, canvas.currentPage);

        ayse.sendMessage(1, "merhaba");
        Player messageSound = waitForNotice(null);
        assertEquals("local:/data/1.mid", AppHarness.field(galmeVia_2.notifier, "mediaUrl"));
        assertEquals(Player.STARTED, messageSound.getState());
        assertEquals(1000, (int) vibrations.get(0));

        ayse.send("0 CHG BSY");
        Player statusSound = waitForNotice(messageSound);
        assertNotSame(messageSound, statusSound);
        assertEquals(Player.STARTED, statusSound.getState());
        assertEquals(2, vibrations.size());
    }

    /** Waits for SoundPlayer's player of the next notice (another than the one given). */
    private static Player waitForNotice(Player before) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        Player player = null;
        while ((player == null || player == before) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            player = galmeVia_2.notifier == null ? null : (Player) AppHarness.field(galmeVia_2.notifier, "player");
        }
        return player;
    }

    /** Lets MicroEmulator's device note the durations Display.vibrate passes it. */
    private static List<Integer> recordVibrations() {
        final Device device = DeviceFactory.getDevice();
        final List<Integer> durations = new Vector<Integer>();
        DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(), new Class<?>[] {Device.class},
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getName().equals("vibrate")) {
                            durations.add((Integer) args[0]);
                        }
                        return method.invoke(device, args);
                    }
                }));
        return durations;
    }
}
