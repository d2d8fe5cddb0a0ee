package xmsn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import stubs.TestClient;
import unnamed.ContactGroup;
import unnamed.MessageDecoder;
import unnamed.SyncRequest;

/**
 * Job 14, the connection: the keepalive after the idle time that the authorisation answer sets (<4:18>), the SOCKS5
 * path through the proxies the answer names, and the reconnect after the stand-in drops the connection, by the
 * reconnect command and by itself, the contact list and the chats kept.
 */
public class ConnectionJobTest extends JobTest {

    @Before
    public void start() throws Exception {
        standIn.setSubscribed(true);
    }

    /** Signs in from the home screen as a user does (the account form, then the one-time notices); returns once the sign-in has begun. */
    static void signIn(Phone phone, String email, String password) {
        // The screens can come in any order, so the loop answers whichever one is shown until the
        // client's state is no longer "4".
        phone.act(0xC4);
        for (long end = System.currentTimeMillis() + Phone.TIMEOUT; System.currentTimeMillis() < end; Phone.pause(200)) {
            String s = phone.screen();
            if (s.contains("title Account") && s.contains("E-mail domain:")) {
                // Choice "2" on the domain form leads to the full-address account form.
                phone.set(0, "2").command("OK");
            } else if (s.contains("title Account")) {
                phone.set(0, email).set(2, password).command("OK");
            } else if (s.contains("Network use") || s.contains("for the first time.")) {
                phone.key(Phone.LEFT_SOFT);
            } else if (s.contains("signs in automatically")) {
                phone.command("OK");
            } else if (!"4".equals(phone.get(client("state")))) {
                return;
            }
        }
        throw new AssertionError("the sign-in did not begin:\n" + phone.screen());
    }

    /** bob starts a conversation with the address and writes the text in it (pushes coming first are passed over). */
    static void write(TestClient bob, String to, String text) throws Exception {
        // The conversation id comes from the answer to the start request, so the write must wait
        // for it.
        MessageDecoder d = answer(bob, bob.send(SyncRequest.forItemSelect(bob.contact(to), bob.contacts.currentChangeNumber, null)));
        answer(bob, bob.send(SyncRequest.forContentWrite(new ContactGroup(d.conversationId), 65001, text)));
    }

    static MessageDecoder answer(TestClient bob, SyncRequest request) throws Exception {
        while (true) {
            MessageDecoder d = bob.read();
            // Pushes and other answers are skipped; only the answer whose sequence number equals
            // this request's id is returned.
            if (d.isResponse && d.sequenceNumber == request.requestId) {
                return d;
            }
        }
    }

    /** Waits until the client is signed in (state 2) and the contact list with its menu is shown. */
    static void waitSignedIn(Phone phone) {
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Phone.pause(250)) {
            if ("2".equals(phone.get(client("state"))) && phone.screen().contains("Menu")) {
                return;
            }
        }
        throw new AssertionError("not signed in: state " + phone.get(client("state")) + "\n" + phone.screen() + "\n" + phone.logTail());
    }

    /** Signs out from the contact list (0x0C), through its confirmation when chats are open; waits for the home screen. */
    static void signOut(Phone phone) {
        phone.act(0x0C);
        // The pause gives the confirmation time to appear. If the home screen is not shown, the
        // left soft key confirms closing the open chats.
        Phone.pause(300);
        if (!phone.screen().contains("Sign in")) {
            phone.key(Phone.LEFT_SOFT);
        }
        phone.waitFor("Sign in", "alice@example.com");
    }

    static String client(String path) {
        return "unnamed.Settings.accounts[0].session." + path;
    }

    @Test
    public void keepaliveProxiesAndReconnectKeepTheListAndChats() throws Exception {
        // A keepalive follows 4 * 1000 - 3000 = 1000 ms of idle time, so the 2500 ms pause below
        // leaves room for at least one.
        standIn.auth.keepAliveSeconds = 4; // <4:18>: keepalive after 4 * 1000 - 3000 ms idle
        // Port 1 refuses the connection, so reaching standIn's own port proves the client moves on
        // to the second proxy.
        standIn.auth.proxy = "127.0.0.1:1@127.0.0.1:" + standIn.getTcpPort(); // the first proxy refuses
        phone = Phone.start(standIn);
        phone.waitFor("Sign in");
        phone.signIn("alice@example.com", "alice123");
        assertEquals("2", phone.get(client("state")));
        assertEquals("SOCKS5 CONNECT through the second proxy", "services.mobile.msn.com:50000", standIn.messenger.connectedTo);

        TestClient bob = new TestClient(standIn);
        bob.signIn("bob@example.com", "bob123");
        write(bob, "alice@example.com", "Hello before");
        phone.waitFor("Bob says:", "Hello before");
        // Read before the drop so that it can be compared with the chat after the reconnect.
        String chat = phone.get(client("chats[0]"));
        int keepalives = standIn.messenger.keepalives;
        Phone.pause(2500);
        assertTrue("keepalives after the idle time", standIn.messenger.keepalives > keepalives);

        // the connection drops: the reader finds its end; the user chooses Retry (the reconnect command 0xF5)
        int accepted = standIn.messenger.accepted;
        standIn.messenger.drop("alice@example.com");
        phone.waitFor("The connection was lost. Try to", "Retry");
        phone.screenshot("connection-lost");
        phone.key(Phone.LEFT_SOFT);
        waitSignedInAgain(accepted);
        assertEquals("the contact list kept", "2", phone.get(client("contacts.contacts.size()")));
        assertEquals("the chat kept", chat, phone.get(client("chats[0]")));
        write(bob, "alice@example.com", "Hello after");
        phone.waitFor("Bob says:", "Hello after");
    }

    private void waitSignedInAgain(int accepted) {
        for (long end = System.currentTimeMillis() + 40000; System.currentTimeMillis() < end; Phone.pause(250)) {
            // Both conditions are needed: the state can still read "2" from before the drop until
            // the new connection is accepted.
            if (standIn.messenger.accepted > accepted && "2".equals(phone.get(client("state")))) {
                assertTrue(standIn.messenger.isOnline("alice@example.com"));
                return;
            }
        }
        throw new AssertionError("not signed in again: state " + phone.get(client("state")) + "\n" + phone.screen());
    }

    @Test
    public void reconnectsByItselfWhenSignInAutomaticallyIsOn() throws Exception {
        // At 60 s idle, the loss is found by the reader and not by a keepalive.
        standIn.auth.keepAliveSeconds = 60; // the loss is found before any keepalive
        phone = Phone.start(standIn);
        phone.waitFor("Sign in");
        // Settings: "Sign in automatically" (the sixth setting) on, saved
        phone.act(0x0B);
        phone.waitFor("Sign out when idle");
        // Five steps down reach the sixth setting, the right key turns it on, and the left soft
        // key saves it.
        phone.key(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.RIGHT, Phone.LEFT_SOFT);
        phone.waitFor("Automatic sign-in is on");
        phone.key(Phone.LEFT_SOFT);
        phone.signIn("alice@example.com", "alice123");
        int accepted = standIn.messenger.accepted;
        standIn.messenger.drop("alice@example.com");
        // No key is pressed, so only the automatic reconnect can satisfy the wait.
        waitSignedInAgain(accepted); // no key pressed
        assertEquals("2", phone.get(client("contacts.contacts.size()")));
    }
}
