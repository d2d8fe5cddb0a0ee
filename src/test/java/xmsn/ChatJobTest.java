package xmsn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.SocketTimeoutException;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

import stubs.TestClient;
import unnamed.ContactGroup;
import unnamed.MessageDecoder;
import unnamed.SyncRequest;

/**
 * Job 7, chat, and job 8, canned messages: alice in the MIDlet, bob and carol as clients of the protocol classes, all
 * signed in to the stand-in.
 */
public class ChatJobTest extends JobTest {

    static final String AC = "unnamed.Settings.accounts[0].";

    @Before
    public void start() throws Exception {
        standIn.setSubscribed(true);
    }

    /** The next packet pushed to c with this body tag (presence and other pushes passed over). */
    static MessageDecoder next(TestClient c, int tag) throws Exception {
        long end = System.currentTimeMillis() + Phone.TIMEOUT;
        while (true) {
            MessageDecoder d;
            try {
                d = c.read();
            } catch (SocketTimeoutException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                continue;
            }
            if (!d.isResponse && d.bodyFirstChild.tagId == tag) {
                return d;
            }
        }
    }

    static String text(MessageDecoder d) {
        return d.bodyNode.firstChild().firstChild().getString();
    }

    static void say(TestClient c, int conversation, String text) throws Exception {
        c.send(SyncRequest.forContentWrite(new ContactGroup(conversation), 65001, text));
    }

    /** The MIDlet signed in as alice, on the contact list; bob signed in; alice opens the chat with him. */
    static int openChatWithBob(Phone phone, TestClient bob) throws Exception {
        phone.signIn("alice@example.com", "alice123");
        for (int i = 0; i < 5 && !phone.screen().contains("Bob"); i++) {
            phone.key(Phone.RIGHT); // the group Friends
        }
        phone.waitFor("Friends", "Bob");
        phone.key(Phone.SELECT);
        phone.waitFor("[bob@example.com]", "Send");
        int conversation = next(bob, 12).conversationId;
        for (long end = System.currentTimeMillis() + Phone.TIMEOUT; "0".equals(phone.get(AC + "session.conversations.entries.size()")); Phone.pause(100)) {
            assertTrue("the conversation answered", System.currentTimeMillis() < end);
        }
        return conversation;
    }

    /** Types the text in the chat's Write box. */
    static void write(Phone phone, String text) {
        phone.act('I');
        phone.waitFor("Write message");
        phone.set(0, text).command("OK");
        phone.waitFor("Send");
    }

    /** From a chat to the conversation list, the tab after the groups of the contact list. */
    static String conversations(Phone phone) {
        phone.key(Phone.RIGHT_SOFT);
        for (int i = 0; i < 6 && !phone.screen().contains("Conversations"); i++) {
            phone.key(Phone.RIGHT);
        }
        return phone.waitFor("Conversations", "Open");
    }

    @Test
    public void chat() throws Exception {
        startPhone();
        TestClient bob = new TestClient(standIn);
        bob.signIn("bob@example.com", "bob123");
        TestClient carol = new TestClient(standIn);
        carol.signIn("carol@example.com", "carol123");
        int withBob = openChatWithBob(phone, bob);

        // a message with an emoticon: bob receives it as typed
        write(phone, "Hi Bob :) ok");
        phone.key(Phone.SELECT);
        assertEquals("Hi Bob :) ok", text(next(bob, 14)));
        phone.waitFor("Alice says:", "Hi Bob", "ok");

        // his reply, then one while the contact list is shown: the pop-up opens the chat
        say(bob, withBob, "Hello Alice ;)");
        assertFalse("the header's mark not drawn", phone.waitFor("Bob says:", "Hello Alice").contains("\u0003"));
        phone.key(Phone.RIGHT_SOFT);
        phone.waitFor("Friends", "Chat");
        say(bob, withBob, "are you there?");
        phone.waitFor("Bob says:", "are you there?", "View", "Ignore");
        phone.key(Phone.LEFT_SOFT);
        phone.waitFor("are you there?", "Send");
        assertEquals("20", phone.get(AC + "currentState"));

        // nudge
        phone.act('d');
        assertEquals("<ding>", text(next(bob, 14)));
        phone.waitFor("You have sent a nudge!");

        // an empty message is not sent
        String history = phone.get(AC + "wrappedMessages[0]");
        phone.act('H');
        bob.nothingMore();
        assertEquals(history, phone.get(AC + "wrappedMessages[0]"));

        // carol writes too: two chats in the conversation list, switching between them
        ConnectionJobTest.write(carol, "alice@example.com", "Hi from Carol");
        phone.waitFor("Carol says:", "Hi from Carol", "Ignore");
        phone.key(Phone.RIGHT_SOFT);
        phone.waitFor("are you there?", "Send");
        String list = conversations(phone);
        assertTrue(list, list.contains("[bob@example.com]") && list.contains("[carol@example.com]"));
        phone.key(Phone.DOWN, Phone.SELECT);
        phone.waitFor("[carol@example.com]", "Hi from Carol");
        conversations(phone);
        phone.key(Phone.UP, Phone.SELECT);
        phone.waitFor("are you there?", "Send");

        // invite carol into the chat with bob: the participants
        phone.act(0x11);
        phone.waitFor("Invite", "Carol");
        phone.key(Phone.LEFT_SOFT);
        MessageDecoder roster = next(carol, 12);
        assertEquals(withBob, roster.conversationId);
        assertEquals(2, roster.bodyFirstChild.children.size());
        next(bob, 30);
        for (long end = System.currentTimeMillis() + Phone.TIMEOUT; !phone.get(AC + "wrappedMessages[0]").contains("Carol has joined the conversation."); Phone.pause(200)) {
            assertTrue("the join shown in the chat", System.currentTimeMillis() < end);
        }
        conversations(phone);
        phone.act(0xD3);
        phone.waitFor("Carol", "Bob");
        phone.key(Phone.RIGHT_SOFT);

        // close the chat: both others see alice leave, the list keeps carol's own chat
        phone.waitFor("Conversations", "[bob@example.com, carol@example.com]");
        phone.key(Phone.SELECT);
        phone.waitFor("Send");
        phone.act(0x13);
        phone.waitFor("Do you want to close this chat?");
        phone.key(Phone.LEFT_SOFT);
        assertEquals(withBob, next(bob, 16).conversationId);
        assertEquals(withBob, next(carol, 16).conversationId);
        list = phone.waitFor("Conversations", "[carol@example.com]");
        assertFalse(list, list.contains("bob@example.com"));
        phone.screenshot("chat-closed");
    }

    @Test
    public void cannedMessages() throws Exception {
        startPhone();
        TestClient bob = new TestClient(standIn);
        bob.signIn("bob@example.com", "bob123");
        openChatWithBob(phone, bob);

        // edit the second one
        phone.act(0xFA);
        phone.waitFor("Canned messages", "How are you?");
        phone.key(Phone.DOWN);
        phone.act('j');
        phone.waitFor("[How are you?]");
        phone.set(0, "Running late :)!").command("Save");
        String list = phone.waitFor("Canned messages", "Running late", "Hello!");
        assertTrue("the text after the emoticon drawn: " + list, Arrays.asList(list.split("\n")).contains("!"));

        // kept after a restart
        phone.restart();
        openChatWithBob(phone, bob);
        phone.act(0xFA);
        phone.waitFor("Canned messages", "Running late", "Hello!");

        // inserted into the chat, then sent
        phone.key(Phone.DOWN);
        phone.act(0x17);
        phone.waitFor("[bob@example.com]", "Running late", "Send");
        phone.key(Phone.SELECT);
        assertEquals("Running late :)!", text(next(bob, 14)));
    }
}
