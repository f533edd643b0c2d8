/*
 * Checks the static byte counter TabsPage.bytesUsed and the main screen's K label against real
 * traffic with the test chat server. A peer logs in, then Ali; sending one message must raise the
 * counter by a fixed amount, and receiving a long message by at least its length. The label must
 * show the counter's whole kilobytes.
 */
package galmeVia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import galmeVia.pages.TabsPage;

/** Job 21: the main screen's K counter grows with what is sent and received. */
public class TrafficTest {
    @Test
    public void counterGrowsWithSentAndReceivedBytes() throws Exception {
        MainCanvas canvas = AppHarness.startWithServer("en");
        PeerClient ayse = new PeerClient(AppHarness.server.chatPort(), "ayse@example.com", "pass2", "NLN");
        AppHarness.loginToMain("ali@example.com", "pass1");
        // Gives the login traffic time to land before the counter is read.
        Thread.sleep(500);
        int before = TabsPage.bytesUsed;
        assertTrue(before > 0);

        galmeVia_2.messenger.sendMessage(2, "hello");
        ayse.expect("MSG");
        int sent = TabsPage.bytesUsed;
        // For "hello" to id 2, the expected rise is 66 plus the 15 characters of "2 MSG 5
        // \r\nhello".
        assertEquals(before + 66 + "2 MSG 5 \r\nhello".length(), sent);

        StringBuffer big = new StringBuffer();
        // 300 repetitions of "word " make 1500 characters, so the counter must grow by at least
        // 1500.
        for (int i = 0; i < 300; i++) {
            big.append("word ");
        }
        ayse.sendMessage(1, big.toString());
        long end = System.currentTimeMillis() + 5000;
        while (TabsPage.bytesUsed < sent + 1500 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue(TabsPage.bytesUsed >= sent + 1500);
        // The label uses integer division: for example, 2600 bytes show as "2 K".
        assertEquals(TabsPage.bytesUsed / 1024 + " K", AppHarness.field(canvas.tabsPage.trafficLabel, "text"));
    }
}
