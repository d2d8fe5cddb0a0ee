package xmsn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import stubs.TestClient;
import unnamed.ContactGroup;
import unnamed.SyncRequest;

/**
 * The rules the chat rests on: the emoticon codes both ways, the 1800-byte limit of a message, and long messages
 * wrapped and kept in the chat's history (whole messages dropped from its start past MagicLen, unread ones kept).
 */
public class ChatRulesTest extends JobTest {

    static final String AC = ChatJobTest.AC;

    private TestClient bobChattingWithAlice() throws Exception {
        standIn.setSubscribed(true);
        startPhone();
        TestClient bob = new TestClient(standIn);
        bob.signIn("bob@example.com", "bob123");
        return bob;
    }

    /** The lines of the first chat's history. */
    private List<String> history() {
        String v = phone.get(AC + "wrappedMessages[0]");
        return new ArrayList<String>(Arrays.asList(v.substring(1, v.length() - 1).split(", ")));
    }

    @Test
    public void emoticonCodesBothWays() throws Exception {
        TestClient bob = bobChattingWithAlice();
        int conversation = ChatJobTest.openChatWithBob(phone, bob);

        // typed codes become one emoticon each, sent as the first code of that emoticon
        ChatJobTest.write(phone, "a :-) b ;) c (L) d <:o) e");
        assertEquals("a \uffff b \uffff c \uffff d \uffff e", phone.get(AC + "editor.text"));
        phone.key(Phone.SELECT);
        assertEquals("a :) b ;) c (l) d <:o) e", ChatJobTest.text(ChatJobTest.next(bob, 14)));

        // one chosen from the emoticon grid: the third tile is ;)
        phone.act(0x10);
        phone.waitFor("Emoticons");
        phone.key(Phone.RIGHT, Phone.RIGHT, Phone.SELECT);
        phone.waitFor("Send");
        phone.key(Phone.SELECT);
        assertEquals(";)", ChatJobTest.text(ChatJobTest.next(bob, 14)));

        // received: each code a marker in the history line, its tile (low byte) and position
        ChatJobTest.say(bob, conversation, "x (H) y :D");
        phone.waitFor("Bob says:");
        List<String> lines = history();
        assertEquals("x \uffff y \uffff", lines.get(lines.size() - 1));
        String attributes = phone.get(AC + "attributes[0]");
        int line = lines.size() - 1;
        assertTrue(attributes, attributes.endsWith(", " + (5 | 2 << 8 | line << 16) + ", " + (1 | 6 << 8 | line << 16) + "]"));
    }

    @Test
    public void messagesOfMoreThan1800BytesAreNotWritten() {
        ContactGroup conversation = new ContactGroup(1);
        char[] text = new char[1800];
        Arrays.fill(text, 'a');
        assertNotNull(SyncRequest.forContentWrite(conversation, 65001, new String(text)));
        assertNull(SyncRequest.forContentWrite(conversation, 65001, new String(text) + "a"));
        // bytes, not characters: 600 three-byte characters fill it
        char[] euros = new char[600];
        Arrays.fill(euros, '\u20ac');
        assertNotNull(SyncRequest.forContentWrite(conversation, 65001, new String(euros)));
        assertNull(SyncRequest.forContentWrite(conversation, 65001, new String(euros) + "a"));
        assertNull(SyncRequest.forContentWrite(conversation, 65001, ""));
    }

    @Test
    public void longMessagesAreWrappedAndKeptInTheHistory() throws Exception {
        TestClient bob = bobChattingWithAlice();
        int conversation = ChatJobTest.openChatWithBob(phone, bob);
        StringBuilder words = new StringBuilder();
        for (int i = 0; i < 30; i++) {
            words.append(" word").append(i);
        }
        // the chat shown: past MagicLen (3072) the oldest whole messages go, the newest stay
        for (int m = 1; m <= 10; m++) {
            ChatJobTest.say(bob, conversation, "m" + m + words);
            Phone.pause(150);
        }
        for (long end = System.currentTimeMillis() + Phone.TIMEOUT; !phone.get(AC + "wrappedMessages[0]").contains("m10 "); Phone.pause(200)) {
            assertTrue("m10 shown", System.currentTimeMillis() < end);
        }
        List<String> lines = history();
        assertEquals("\u0003Bob says:", lines.get(0));
        StringBuilder last = new StringBuilder();
        for (String l : lines.subList(lines.lastIndexOf("\u0003Bob says:") + 1, lines.size())) {
            assertTrue(l, l.length() < 40);
            last.append(last.length() == 0 ? "" : " ").append(l);
        }
        assertEquals("m10" + words, last.toString());
        int kept = 0;
        for (String l : lines) {
            kept += l.equals("\u0003Bob says:") ? 1 : 0;
        }
        assertTrue("kept " + kept, kept >= 5 && kept < 10);
        assertFalse(lines.toString(), lines.toString().contains("m1 "));

        // the chat not shown: its unread messages are kept; one more than fits is refused with a notice to bob
        phone.key(Phone.RIGHT_SOFT);
        phone.waitFor("Friends");
        for (int m = 11; m <= 18; m++) {
            ChatJobTest.say(bob, conversation, "u" + m + words);
        }
        String notice;
        do {
            notice = ChatJobTest.text(ChatJobTest.next(bob, 14));
        } while (!notice.startsWith("[Automatic message]"));
        assertTrue(phone.get(AC + "wrappedMessages[0]").contains("u11 "));
    }
}
