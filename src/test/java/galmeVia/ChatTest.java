package galmeVia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import org.junit.Test;

import galmeVia.services.RecordFileStore;
import galmeVia.tabPages.ChatPage;

/**
 * Job 6: OK on a contact opens its chat tab; typed text is sent and shown, incoming text shows
 * (unread mark and header notice while the tab is behind), smiley codes become images, the tab
 * closes and its history is kept with "sohbetKaydiTut".
 */
public class ChatTest {
    @Test
    public void chatBothWaysWithUnreadMarkSmileysCloseAndHistory() throws Exception {
        MainCanvas canvas = AppHarness.startWithServer("en");
        canvas.chatSettingsPage.generalTab.saveChatLog.checked = true;
        PeerClient ayse = new PeerClient(AppHarness.server.chatPort(), "ayse@example.com", "pass2", "NLN");
        AppHarness.loginToMain("ali@example.com", "pass1");
        ChatPage chat = AppHarness.openFirstChat();
        StatusItem contact = chat.contact;
        assertEquals(2, canvas.tabsPage.tabContainer.getTabCount());
        assertTrue(contact.chatWindow.selected);

        chat.inputField.replaceText("selam :)");
        AppHarness.key(AppHarness.FIRE);
        assertEquals("1 MSG 8 selam :)", ayse.expect("MSG"));
        assertTrue(chat.messageList.allText.indexOf("selam  <img#src=\"local:/data/emotions/1.png\"/>") >= 0);
        assertEquals("", chat.inputField.text);

        ayse.sendMessage(1, "merhaba Ali");
        assertTrue(AppHarness.waitForText(chat, "merhaba Ali"));
        assertFalse((Boolean) AppHarness.field(contact, "idle"));

        canvas.tabsPage.tabContainer.selectTabAt(0);
        ayse.sendMessage(1, "orada misin");
        assertTrue(AppHarness.waitForText(chat, "orada misin"));
        assertTrue((Boolean) AppHarness.field(contact, "idle"));
        assertEquals("ayse@example.com: orada misin", AppHarness.field(canvas.tabsPage.headerLabel, "text"));

        // Once the tab has been looked at and left, its mark and the notice are gone until the next message.
        canvas.tabsPage.tabContainer.selectTab(contact.chatWindow);
        canvas.tabsPage.tabContainer.selectTabAt(0);
        assertFalse((Boolean) AppHarness.field(contact, "idle"));
        assertFalse("ayse@example.com: orada misin".equals(AppHarness.field(canvas.tabsPage.headerLabel, "text")));
        ayse.sendMessage(1, "hala orada misin");
        assertTrue(AppHarness.waitForText(chat, "hala orada misin"));
        assertTrue((Boolean) AppHarness.field(contact, "idle"));

        canvas.tabsPage.tabContainer.selectTab(contact.chatWindow);
        AppHarness.key(AppHarness.LEFT_SOFT);
        AppHarness.key('8');
        assertEquals(1, canvas.tabsPage.tabContainer.getTabCount());
        assertNull(contact.chatWindow);
        assertTrue(RecordFileStore.exists("ali@example.com#ayse@example.com"));

        contact.showWindow(true);
        assertTrue(((ChatPage) contact.chatWindow.content).messageList.allText.indexOf("orada misin") >= 0);

        // A line sent after reopening is stored with the loaded history, not in its place.
        ((ChatPage) contact.chatWindow.content).inputField.replaceText("tekrar selam");
        AppHarness.key(AppHarness.FIRE);
        AppHarness.key(AppHarness.LEFT_SOFT);
        AppHarness.key('8');
        contact.showWindow(true);
        String shown = ((ChatPage) contact.chatWindow.content).messageList.allText;
        assertTrue(shown, shown.indexOf("orada misin") >= 0 && shown.indexOf("tekrar selam") >= 0);

        // A word that only begins like an image tag is plain text, sent and received.
        ((ChatPage) contact.chatWindow.content).inputField.replaceText("<img> ok");
        AppHarness.key(AppHarness.FIRE);
        assertEquals("1 MSG 8 <img> ok", ayse.expect("<img>"));
        ayse.sendMessage(1, "<image> ok");
        ayse.sendMessage(1, "then this");
        assertTrue(AppHarness.waitForText((ChatPage) contact.chatWindow.content, "then this"));
    }
}
