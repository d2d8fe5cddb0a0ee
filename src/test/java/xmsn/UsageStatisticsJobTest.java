package xmsn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import stubs.TestClient;

/**
 * Job 17, the usage statistics and the time-out log: the message counts and bytes of a session are kept in the record
 * store "stat" when the user signs out, and the next authorisation request carries them as X-... headers, after a
 * restart too; a request left unanswered past the 120 s answer watchdog is noted in the record store "TimeOutLog",
 * which the next authorisation request carries as X-TimeOutLog and which is cleared once sent.
 */
public class UsageStatisticsJobTest extends JobTest {

    @Before
    public void start() throws Exception {
        standIn.setSubscribed(true);
        startPhone();
    }

    @Test
    public void messageCountsAndBytesGoWithTheNextAuthorisation() throws Exception {
        phone.signIn("alice@example.com", "alice123");
        // The first session has no figures yet, so no count header is sent.
        assertFalse("no figures before a session", standIn.auth.lastHeaders.containsKey("x-out-msg-num"));
        TestClient bob = new TestClient(standIn);
        bob.signIn("bob@example.com", "bob123");
        ConnectionJobTest.write(bob, "alice@example.com", "Hello Alice"); // 11 bytes in
        phone.waitFor("Bob says:", "Hello Alice");
        phone.key(Phone.LEFT_SOFT); // View: the chat
        phone.waitFor("[Bob]");
        phone.key(Phone.LEFT_SOFT, Phone.SELECT); // Menu, Write
        phone.waitFor("Write message");
        phone.set(0, "Hi Bob!").command("OK"); // 7 bytes out
        phone.waitFor("Send");
        phone.key(Phone.SELECT);
        phone.waitFor("Alice says:", "Hi Bob!");
        phone.key(Phone.RIGHT_SOFT); // Contacts
        phone.waitFor("Menu");
        ConnectionJobTest.signOut(phone); // the figures are kept in the record store
        phone.restart();
        phone.waitFor("Sign in", "alice@example.com");
        phone.signIn("alice@example.com", "alice123");
        Map<String, String> h = standIn.auth.lastHeaders;
        // There is one message each way. The sizes 7 and 11 are the byte lengths of "Hi Bob!" and
        // "Hello Alice".
        assertEquals(h.toString(), "1", h.get("x-out-msg-num"));
        assertEquals(h.toString(), "7", h.get("x-out-msg-size"));
        assertEquals(h.toString(), "1", h.get("x-in-msg-num"));
        assertEquals(h.toString(), "11", h.get("x-in-msg-size"));
        assertEquals(h.toString(), "alice@example.com", h.get("x-account"));
        assertEquals("the Txid of the answer that opened the session", "1", h.get("x-txid"));
        // The time stamp is digits only.
        assertTrue(h.toString(), h.get("x-time-stamp").matches("\\d+"));
        assertTrue(h.toString(), h.containsKey("x-l-status") && h.containsKey("x-d-status") && h.containsKey("x-counter"));
    }

    @Test
    public void timeOutLogGoesWithTheNextAuthorisation() throws Exception {
        phone.signIn("alice@example.com", "alice123");
        // While muted, the request gets no answer, so the watchdog can fire.
        standIn.messenger.mute = true; // the display name change is not answered
        phone.act(0x07);
        phone.waitFor("Display name:");
        phone.act(0x0E);
        // The watchdog must be armed before its start time is moved.
        assertEquals("true", phone.get("unnamed.PacketReader.waitingForResponse"));
        phone.put("unnamed.PacketReader.waitStartTime", "0"); // stands for the 120 s gone by
        // 2007 is the code of the time-out screen.
        phone.waitFor("The connection timed out.", "2007");
        String entry = phone.get("unnamed.TextUtils.logBuffer");
        // The entry is one token, a space, digits and two trailing spaces. The trim below drops
        // those spaces for the header comparison.
        assertTrue(entry, entry.matches("\\S+ \\d+  "));
        // Unmuted, so the next sign-in is answered.
        standIn.messenger.mute = false;
        phone.restart(); // the log is kept in the record store TimeOutLog
        phone.waitFor("Sign in", "alice@example.com");
        phone.signIn("alice@example.com", "alice123");
        assertEquals(entry.trim(), standIn.auth.lastHeaders.get("x-timeoutlog"));
        // The buffer reads "null" once the log has been sent.
        assertEquals("cleared once sent", "null", phone.get("unnamed.TextUtils.logBuffer"));
        // A second restart shows that the record store was cleared, not only the buffer in memory.
        phone.restart();
        phone.waitFor("Sign in", "alice@example.com");
        assertEquals("cleared in the record store too", "null", phone.get("unnamed.TextUtils.logBuffer"));
    }
}
