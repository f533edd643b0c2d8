/*
 * Drives one end-to-end run of the friend finder against the replacement chat server, with a peer
 * client logged in as Zeynep. A first user logs in and out so the test can show that his published
 * profile does not carry over to Ali, who is then refused a search until he fills and publishes a
 * profile through the menu. Searches with several gender and age criteria are checked by polling
 * the results page's private pageCount, pageNumber and resultIds fields. Each step relies on the
 * page and focus that the step before it leaves.
 */
package galmeVia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import galmeVia.pages.SearchPage;
import galmeVia.services.LanguageManager;
import galmeVia.tabPages.ProfilePage;
import galmeVia.tabPages.SearchResultsPage;

/**
 * Job 10: "arkadasBul" needs a published profile to search; publish it, search with matching and
 * non-matching criteria, page through the results, add one as a contact, unpublish.
 */
public class FriendFinderTest {
    @Test
    public void publishSearchPageAddAndUnpublish() throws Exception {
        MainCanvas canvas = AppHarness.startWithServer("en");
        PeerClient zeynep = new PeerClient(AppHarness.server.chatPort(), "zeynep@example.com", "pass4", "NLN");
        // Another user's profile, shown while he is logged in, is not taken over by the next user.
        AppHarness.loginToMain("can@example.com", "pass5");
        // The first user's profile must read as published before logout, or the refusal Ali meets
        // below would prove nothing.
        assertEquals(Boolean.TRUE, AppHarness.waitForField(canvas.searchPage.profileTab, "published", Boolean.TRUE));
        AppHarness.logout();
        AppHarness.loginToMain("ali@example.com", "pass1");
        AppHarness.key(AppHarness.LEFT_SOFT);
        AppHarness.key('3');
        SearchPage finder = canvas.searchPage;
        assertSame(finder, canvas.currentPage);

        // With the search tab's next control focused, the left key asks for a search, which is
        // refused with the "profilaktifDegil" dialog; the following left key closes it.
        AppHarness.action(Canvas.DOWN);
        AppHarness.key(AppHarness.LEFT_SOFT);
        assertTrue(AppHarness.dialogText().indexOf(LanguageManager.getString("profilaktifDegil")) >= 0);
        AppHarness.key(AppHarness.LEFT_SOFT);
        ProfilePage profile = finder.profileTab;
        profile.nickField.replaceText("Ali");
        profile.ageField.replaceText("24");
        profile.introField.replaceText("Hello there");
        profile.genderList.setSelectedIndex(1);
        AppHarness.key(AppHarness.LEFT_SOFT);
        AppHarness.key('2');
        assertTrue(AppHarness.dialogText().indexOf(LanguageManager.getString("profilyuklendi")) >= 0);
        AppHarness.key(AppHarness.LEFT_SOFT);
        assertTrue(profile.published);

        finder.tabContainer.selectTabAt(0);
        finder.searchTab.genderField.setSelectedIndex(1);
        AppHarness.key(AppHarness.LEFT_SOFT);
        SearchResultsPage results = finder.resultsTab;
        // waitForResults stops as soon as three ids are present, so assertEquals also catches a
        // fourth that had already arrived.
        assertEquals(3, waitForResults(results, 3).size());
        // The female results leave the own profile's gender (male) as it was.
        assertEquals(1, profile.genderList.getAbsoluteIndex());
        AppHarness.action(Canvas.DOWN);
        assertEquals("Zeyno, 22, İzmir", results.resultTree.selectedGroup.selectedLeaf.getText());
        AppHarness.key(AppHarness.LEFT_SOFT);
        assertSame(canvas.alertPage, canvas.currentPage);
        AppHarness.key(AppHarness.LEFT_SOFT);
        assertNotNull(zeynep.expect("LST 1 ali@example.com"));

        AppHarness.key(AppHarness.LEFT_SOFT);
        AppHarness.key('3');
        finder.tabContainer.selectTabAt(0);
        finder.searchTab.minAgeField.setSelectedIndex(20);
        finder.searchTab.maxAgeField.setSelectedIndex(30);
        AppHarness.key(AppHarness.LEFT_SOFT);
        // A search with no match sets pageCount to -1. The call after it returns at once, because
        // a size is never below 0, and only checks that no ids are left from the previous search.
        assertEquals(-1, AppHarness.waitForField(results, "pageCount", -1));
        assertEquals(0, waitForResults(results, 0).size());

        // Zeynep's profile now has no intro, so her result on page 1 ends in an empty field.
        zeynep.send("0 FST Zeyno 0 2 22 0 - 0");
        finder.tabContainer.selectTabAt(0);
        finder.searchTab.genderField.setSelectedIndex(0);
        finder.searchTab.minAgeField.setSelectedIndex(8);
        finder.searchTab.maxAgeField.setSelectedIndex(15);
        AppHarness.key(AppHarness.LEFT_SOFT);
        // The six matches come in two pages: five on page 1 and one on page 2.
        assertEquals(2, AppHarness.waitForField(results, "pageCount", 2));
        assertEquals(5, waitForResults(results, 5).size());
        // Focus is moved to the button directly, so FIRE presses it without any key navigation.
        results.setFocusedChild(results.nextButton);
        AppHarness.key(AppHarness.FIRE);
        assertEquals(2, AppHarness.waitForField(results, "pageNumber", 2));
        assertEquals(1, waitForResults(results, 1).size());
        // Back to page 1, which comes from the cache.
        results.setFocusedChild(results.prevButton);
        AppHarness.key(AppHarness.FIRE);
        assertEquals(5, waitForResults(results, 5).size());

        // A photo from the camera (its callback), then "aktiflestir" uploads it and updates the profile.
        finder.tabContainer.selectTabAt(2);
        // The camera's callback is called directly with the bytes of a PNG file, as if a photo had
        // just been taken.
        profile.onData(Files.readAllBytes(Paths.get("stubs/chatserver/advert.png")));
        AppHarness.key(AppHarness.LEFT_SOFT);
        AppHarness.key('2');
        assertTrue(AppHarness.waitFor(canvas.alertPage, 5000));
        assertTrue(AppHarness.dialogText().indexOf(LanguageManager.getString("profilGuncellendi")) >= 0);
        AppHarness.key(AppHarness.LEFT_SOFT);
        // Zeynep runs her own search over the raw protocol. The reply must list Ali with age 24
        // and an http address on loopback.
        zeynep.send("0 FSE -1 -1 18-30 1 -1 1");
        String found = zeynep.expect("FSI");
        assertTrue(found, found.startsWith("0 FSI 1 Ali 1 ") && found.indexOf(" 24 1 http://127.0.0.1:") > 0);

        AppHarness.key(AppHarness.LEFT_SOFT);
        AppHarness.key('3');
        assertTrue(AppHarness.dialogText().indexOf(LanguageManager.getString("profilPasiflestirildi")) >= 0);
        assertFalse(profile.published);
    }

    @SuppressWarnings("unchecked")
    private static Vector<String> waitForResults(SearchResultsPage results, int count) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (((Vector<String>) AppHarness.field(results, "resultIds")).size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        return (Vector<String>) AppHarness.field(results, "resultIds");
    }
}
