package galmeVia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Test;

import galmeVia.services.CameraCapture;
import galmeVia.services.LanguageManager;
import galmeVia.services.RecordFileStore;
import galmeVia.tabPages.ChatPage;
import galmeVia.tabPages.ProfilePage;

/**
 * Job 11: chat menu "resimGonder" -> "yeniResimCek" starts the camera; its snapshot (at the
 * resolution of the camera settings) is uploaded, its URL sent to the contact and shown inline;
 * a photo received opens in the image viewer; the sent-images list views, resends and deletes;
 * "profilResmi" takes the profile photo, uploaded with "aktiflestir".
 */
public class PhotoTest {
    @Test
    public void snapshotSentReceivedListedAndProfilePhoto() throws Exception {
        MainCanvas canvas = AppHarness.startWithServer("en");
        canvas.chatSettingsPage.generalTab.receivePhotos.checked = true;
        PeerClient ayse = new PeerClient(AppHarness.server.chatPort(), "ayse@example.com", "pass2", "NLN");
        AppHarness.loginToMain("ali@example.com", "pass1");
        ChatPage chat = AppHarness.openFirstChat();

        AppHarness.key(AppHarness.LEFT_SOFT);
        AppHarness.key('5');
        assertSame(canvas.sentImagesPage, canvas.currentPage);
        AppHarness.key(AppHarness.LEFT_SOFT);
        AppHarness.key('1');
        takePhoto(canvas);
        assertTrue(AppHarness.waitFor(canvas.photoSendPage, 5000));
        Image shot = (Image) AppHarness.field(canvas.photoSendPage, "capturedImage");
        assertEquals(160, shot.getWidth());
        assertEquals(120, shot.getHeight());
        AppHarness.key(AppHarness.LEFT_SOFT);
        AppHarness.key('1');
        String sent = ayse.expect("MSG");
        String url = sent.substring(sent.lastIndexOf(' ') + 1);
        assertTrue(sent, url.matches("http://127\\.0\\.0\\.1:\\d+/files/\\d+_\\d+\\.jpg"));
        assertTrue(AppHarness.waitForText(chat, "<img#src=\"" + url + "\"/> " + LanguageManager.getString("gonderildi")));

        // Ayse sends it back: it shows inline, and OK on it opens the image viewer.
        ayse.sendMessage(1, url);
        assertTrue(AppHarness.waitForText(chat, "* <img#src=\"" + url + "\"/>"));
        AppHarness.action(Canvas.UP);
        AppHarness.key(AppHarness.FIRE);
        assertSame(canvas.itemListPage, canvas.currentPage);
        assertEquals(160, ((Image) AppHarness.field(canvas.itemListPage.imageView, "image")).getWidth());
        // A photo that cannot be fetched arrives meanwhile: its error over the viewer, then a pan key.
        ayse.sendMessage(1, url.substring(0, url.lastIndexOf('/') + 1) + "missing.jpg");
        assertTrue(AppHarness.waitFor(canvas.alertPage, 5000));
        AppHarness.key(AppHarness.LEFT_SOFT);
        assertSame(canvas.itemListPage, canvas.currentPage);
        AppHarness.action(Canvas.RIGHT);
        AppHarness.key(AppHarness.RIGHT_SOFT);

        // The sent-images list: view, resend, delete.
        AppHarness.key(AppHarness.LEFT_SOFT);
        AppHarness.key('5');
        assertSame(canvas.sentImagesPage, canvas.currentPage);
        AppHarness.action(Canvas.DOWN);
        AppHarness.key(AppHarness.FIRE);
        assertSame(canvas.itemListPage, canvas.currentPage);
        assertEquals(160, ((Image) AppHarness.field(canvas.itemListPage.imageView, "image")).getWidth());
        AppHarness.key(AppHarness.RIGHT_SOFT);
        AppHarness.key(AppHarness.LEFT_SOFT);
        AppHarness.key('2');
        assertEquals("1 MSG " + url.length() + " " + url, ayse.expect("MSG"));
        AppHarness.key(AppHarness.LEFT_SOFT);
        AppHarness.key('5');
        String key = (String) ((Vector<?>) AppHarness.field(canvas.sentImagesPage, "imageKeys")).elementAt(0);
        assertTrue(RecordFileStore.exists(key));
        AppHarness.key(AppHarness.LEFT_SOFT);
        AppHarness.key('3');
        assertFalse(RecordFileStore.exists(key));
        assertEquals(0, ((Vector<?>) AppHarness.field(canvas.sentImagesPage, "imageNames")).size());

        // Profile photo: friend finder, profile tab, "profilResmi", then "aktiflestir" uploads it.
        AppHarness.key(AppHarness.RIGHT_SOFT);
        canvas.tabsPage.tabContainer.selectTabAt(0);
        AppHarness.key(AppHarness.LEFT_SOFT);
        AppHarness.key('3');
        assertSame(canvas.searchPage, canvas.currentPage);
        canvas.searchPage.tabContainer.selectTabAt(2);
        AppHarness.action(Canvas.DOWN);
        ProfilePage profile = canvas.searchPage.profileTab;
        profile.nickField.replaceText("Ali");
        profile.ageField.replaceText("24");
        profile.introField.replaceText("Hello");
        AppHarness.key(AppHarness.LEFT_SOFT);
        AppHarness.key('1');
        takePhoto(canvas);
        assertTrue(AppHarness.waitFor(canvas.searchPage, 5000));
        assertEquals(160, Image.createImage(profile.photoData, 0, profile.photoData.length).getWidth());
        AppHarness.key(AppHarness.LEFT_SOFT);
        AppHarness.key('2');
        assertTrue(AppHarness.waitFor(canvas.alertPage, 5000));
        assertTrue(AppHarness.dialogText().indexOf(LanguageManager.getString("profilyuklendi")) >= 0);
        assertTrue(RecordFileStore.exists("profile.jpg"));
        assertTrue(((String) AppHarness.field(profile, "imageUrl")).matches("http://127\\.0\\.0\\.1:\\d+/files/\\d+_\\d+\\.jpg"));
    }

    /** On the camera page: the preview runs; OK takes the snapshot. */
    private static void takePhoto(MainCanvas canvas) throws Exception {
        assertSame(canvas.cameraPage, canvas.currentPage);
        CameraCapture camera = (CameraCapture) AppHarness.field(canvas.cameraPage, "cameraView");
        assertEquals(Player.STARTED, ((Player) AppHarness.field(camera, "player")).getState());
        AppHarness.key(AppHarness.FIRE);
    }
}
