/*
 * Runs contact-list behaviour end to end with alice signed in through the Phone and shown her
 * contact list before each test. A test drives her with actions, keys and form fields. Other users
 * are TestClient connections that send SyncRequests and read the packets pushed to them. Results
 * are checked in three places: the screen text, session fields read by path through phone.get, and
 * the entries in standIn's directory. The packet helpers read at most eight packets and drop the
 * ones that do not match.
 */
package xmsn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;

import stubs.Directory;
import stubs.TestClient;
import unnamed.ContactGroup;
import unnamed.MessageDecoder;
import unnamed.SyncRequest;
import unnamed.WbxmlNode;

/**
 * Jobs 4, 5, 6, 9, 10, 11 and 18 of JOBS.md: alice signs in through the MIDlet (Phone) to the stand-in, made
 * subscribed by this test's own call; bob (and carol, dave, erin) are clients made of the protocol classes
 * (TestClient). dave and erin are users whom nobody lists.
 */
public class ContactJobsTest extends JobTest {

    /**
     * Path prefix of the first saved account; the helpers append session fields to it for
     * phone.get.
     */
    private static final String ME = "unnamed.Settings.accounts[0].";

    /**
     * The user file's text with two more records in the same pipe-separated layout. Each appended
     * record ends in a newline, but the first one starts on its own line only if stubs/users.txt
     * itself ends with one. The path is taken relative to the working directory.
     */
    @Override
    protected Directory users() throws IOException {
        String users = new String(Files.readAllBytes(Paths.get("stubs/users.txt")), StandardCharsets.UTF_8);
        return Directory.load(new StringReader(users + "dave@example.com|dave123|Dave||\nerin@example.com|erin123|Erin||\n"));
    }

    /**
     * The subscription is switched on before the phone starts, so the sign-in below already runs
     * against a subscribed server; the test body begins on the contact list.
     */
    @Before
    public void start() throws IOException {
        standIn.setSubscribed(true);
        startPhone();
        phone.signIn("alice@example.com", "alice123");
        SignInJobTest.waitForContactList(phone);
    }

    /**
     * Each call opens a separate connection that stays signed in, so the test can read the pushes
     * it gets.
     */
    private TestClient signIn(String email, String password) throws IOException {
        TestClient c = new TestClient(standIn);
        c.signIn(email, password);
        return c;
    }

    /** Shows the group of the contact list with this title (the right key steps to the next group). */
    private String group(String title, String... texts) {
        // At most eight right-key presses, stopping once the title is a whole line; the newlines
        // on both sides keep it from matching inside another line. If the title never appears,
        // waitFor below fails.
        for (int i = 0; i < 8 && !phone.screen().contains("\n" + title + "\n"); i++) {
            phone.key(Phone.RIGHT);
        }
        // Puts the title in front of the texts, so group("Offline", "Bobby", "Carol") waits for
        // all three.
        String[] all = new String[texts.length + 1];
        all[0] = title;
        System.arraycopy(texts, 0, all, 1, texts.length);
        return phone.waitFor(all);
    }

    /** A value of the contact with this address in the client's contact list (e.g. "status", "isMobileEnabled()"). */
    private String contact(String email, String value) {
        // Only indexes 0 to 9 are tried, in order. The first entry whose address equals email
        // gives the value; with no match among them the result is null.
        for (int i = 0; i < 10; i++) {
            if (email.equals(phone.get(ME + "session.contacts.contacts[" + i + "].address"))) {
                return phone.get(ME + "session.contacts.contacts[" + i + "]." + value);
            }
        }
        return null;
    }

    @Test
    public void contactListGroupsModesAndRefresh() throws Exception {
        // Only bob being online matters here, so his client is not kept.
        signIn("bob@example.com", "bob123");
        // groups in order, each with its online contacts; the offline ones in "Offline"; previous group with the left key
        String s = group("Friends", "Bob");
        assertFalse(s, s.contains("Carol"));
        // In the default mode the right key goes Friends, Work, Offline, Conversations; two left
        // presses from Conversations land on Work.
        phone.key(Phone.RIGHT);
        assertTrue(phone.waitFor("Work", "No contacts").length() > 0);
        phone.key(Phone.RIGHT);
        s = phone.waitFor("Offline", "Carol");
        assertFalse(s, s.contains("Bob"));
        phone.key(Phone.RIGHT);
        phone.waitFor("Conversations");
        phone.key(Phone.LEFT, Phone.LEFT);
        phone.waitFor("Work", "No contacts");

        // refresh: the changes since the list's change number are asked for, the list is shown again
        phone.act(0xB9);
        // The refresh ends on a notice, which the left soft key dismisses.
        phone.waitFor("Refresh", "refreshed.");
        phone.key(Phone.LEFT_SOFT);
        group("Friends", "Bob");

        // list mode "Groups with offline" (settings): groups with their offline contacts, no "Offline" group
        phone.act(0x0B).key(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.RIGHT);
        phone.waitFor("Groups with offline");
        phone.act(0x0E);
        group("Work", "Carol");
        // Choosing "Groups with offline" leaves the saved list mode at "1".
        assertEquals("1", phone.get("unnamed.Settings.listMode"));
        group("Friends", "Bob");
        // list mode "Online/Offline": two lists
        phone.act(0x0B).key(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.RIGHT);
        phone.waitFor("Online/Offline");
        phone.act(0x0E);
        s = group("Online", "Bob");
        assertFalse(s, s.contains("Carol"));
        s = group("Offline", "Carol");
        assertFalse(s, s.contains("Bob"));
    }

    /** Reads packets until one whose body is the tag (code page 0: 30 pushes, 2: 10..14 messaging) is found. */
    private static MessageDecoder readUntil(TestClient c, int page, int tag, int innerTag) throws IOException {
        // A packet matches on its body's code page and tag. With innerTag below zero that is
        // enough; otherwise the tag three first-children below the body must equal innerTag too.
        // For example, nextPresence asks for page 0, tag 30, inner tag 13.
        for (int i = 0; i < 8; i++) {
            MessageDecoder d = c.read();
            WbxmlNode b = d.bodyFirstChild;
            if (b != null && b.codePage == page && b.tagId == tag) {
                if (innerTag < 0 || b.firstChild().firstChild().firstChild().tagId == innerTag) {
                    return d;
                }
            }
        }
        // Reached after eight packets without a match.
        throw new AssertionError("no <" + page + ":" + tag + "> came");
    }

    private static int[] nextPresence(TestClient c) throws IOException {
        return presence(readUntil(c, 0, 30, 13));
    }

    /** The presence push (MsnClient.handlePresenceUpdate): the status token and the ids. */
    private static int[] presence(MessageDecoder d) {
        // Checks the push's shape before reading into it. It returns the status token from the
        // entry's mc:status attribute and the first id from the int array of the entry's first
        // child.
        assertEquals(11, d.serviceId);
        assertFalse(d.isResponse);
        assertEquals(30, d.bodyFirstChild.tagId);
        WbxmlNode node = d.bodyFirstChild.firstChild().firstChild().firstChild();
        assertEquals(13, node.tagId);
        WbxmlNode entry = node.firstChild();
        int[] ids = entry.firstChild().getIntArray();
        return new int[] { entry.getAttribute("mc:status").token, ids[0] };
    }

    /**
     * Reads the name push (inner tag 7); the string sits one first-child below the tag-7 node.
     */
    private static String nextName(TestClient c) throws IOException {
        return readUntil(c, 0, 30, 7).bodyFirstChild.firstChild().firstChild().firstChild().firstChild().getString();
    }

    /** Sends the request and reads up to its answer (pushes that come first are passed over). */
    private static MessageDecoder call(TestClient c, SyncRequest request) throws IOException {
        // A response matches when its sequence number equals the request's id. Pushes read on the
        // way are lost, so a push a test needs later must not arrive in between.
        c.send(request);
        for (int i = 0; i < 8; i++) {
            MessageDecoder d = c.read();
            if (d.isResponse && d.sequenceNumber == request.requestId) {
                return d;
            }
        }
        throw new AssertionError("no answer");
    }

    /** The answer to a conversation start with the address (sip:status 19 success, 20 failure). */
    private static MessageDecoder startChat(TestClient c, String email) throws IOException {
        // The request carries the client's current change number.
        return call(c, SyncRequest.forItemSelect(c.contact(email), c.contacts.currentChangeNumber, null));
    }

    @Test
    public void ownPresenceAndDisplayNameReachTheOtherUser() throws Exception {
        TestClient bob = signIn("bob@example.com", "bob123");
        // Alice's id in bob's list, compared below with the id carried in the presence push.
        int alice = bob.contact("alice@example.com").id;
        assertEquals(22, nextPresence(bob)[0]);

        // My status: "Busy", saved
        phone.act(0x07).waitFor("My status", "Busy");
        // The saved status must reach bob as token 23, about alice, and show as "4" in her
        // session.
        phone.key(Phone.DOWN, Phone.DOWN).act(0x0E);
        phone.waitFor("changed.");
        int[] p = nextPresence(bob);
        assertEquals(23, p[0]);
        assertEquals(alice, p[1]);
        assertEquals("4", phone.get(ME + "session.myStatus"));
        phone.key(Phone.LEFT_SOFT);

        // the display name editor, then saved
        phone.act(0x07).waitFor("My status");
        phone.key(Phone.SELECT).waitFor("commands OK");
        phone.set(0, "Alice at work").command("OK");
        phone.waitFor("My status", "Alice at work");
        phone.act(0x0E);
        phone.waitFor("changed.");
        // One other name push may come first, so a second is read when the first differs; a third
        // is not tried.
        String name = nextName(bob);
        if (!name.equals("Alice at work")) {
            name = nextName(bob);
        }
        assertEquals("Alice at work", name);
        // The name is also stored in the server's directory.
        assertEquals("Alice at work", standIn.directory.user("alice@example.com").name);
    }

    @Test
    public void presenceChangesOfAContactAreShownAsTheyCome() throws Exception {
        // Friends is empty before bob signs in, so the Bob line that follows comes from his
        // sign-in.
        group("Friends", "No contacts");
        TestClient bob = signIn("bob@example.com", "bob123");
        phone.waitFor("Friends", "Bob");
        assertEquals("1", contact("bob@example.com", "status"));

        call(bob, SyncRequest.forPresence(240, 23, true));
        // Polls up to 50 times at 100 ms, about five seconds; if the status never reaches "4", the
        // assertion below fails.
        for (int i = 0; i < 50 && !"4".equals(contact("bob@example.com", "status")); i++) {
            Phone.pause(100);
        }
        assertEquals("4", contact("bob@example.com", "status"));
        phone.waitFor("Friends", "Bob");

        // bob takes carol's name, then another: each time bob alone leaves and rejoins the sorted list
        for (String name : new String[] { "Carol", "Bobby" }) {
            // "Carol" matches carol's own display name; the check on carol's address below shows
            // her entry is untouched.
            call(bob, SyncRequest.forProfileUpdate(0, 0, name));
            phone.waitFor("Friends", name);
        }
        assertEquals("Bobby", contact("bob@example.com", "displayName"));
        assertEquals("carol@example.com", contact("carol@example.com", "address"));

        // After the presence change and the reset, bob's status reads "2" and he is listed in
        // Offline with carol.
        call(bob, SyncRequest.forPresence(0, 21, false));
        bob.send(SyncRequest.forReset());
        phone.waitFor("Friends", "No contacts");
        assertEquals("2", contact("bob@example.com", "status"));
        group("Offline", "Bobby", "Carol");
    }

    @Test
    public void addAContactWithTheDomainChoiceAndChatWithAnAddressNotInTheList() throws Exception {
        phone.act(0x08).waitFor("E-mail domain:", "commands OK");
        phone.set(0, "0").command("OK");
        phone.waitFor("@hotmail.com", "E-mail name:");
        phone.set(0, "dave").command("OK");
        phone.waitFor("Add contact", "dave@hotmail.com", "added");
        assertTrue(standIn.directory.user("alice@example.com").entry("dave@hotmail.com").listed);
        phone.key(Phone.LEFT_SOFT);
        // the list is then brought up to date
        phone.waitFor("Refresh", "refreshed.");
        phone.key(Phone.LEFT_SOFT);
        group("Offline", "dave@hotmail.com");

        // a malformed address is refused by the program, an address already listed by the server
        phone.act(0x08).waitFor("E-mail domain:", "commands OK");
        phone.set(0, "2").command("OK");
        phone.waitFor("E-mail address:", "commands");
        // "dave@" is turned away on the phone, and the right soft key closes the notice.
        phone.set(0, "dave@").command("OK");
        phone.waitFor("The e-mail address is not valid:", "dave@");
        phone.key(Phone.RIGHT_SOFT);
        phone.act(0x08).waitFor("E-mail domain:", "commands OK");
        phone.set(0, "2").command("OK");
        phone.waitFor("E-mail address:", "commands");
        // bob is already in alice's list, so the refusal here comes back from the server.
        phone.set(0, "bob@example.com").command("OK");
        phone.waitFor("Add contact", "already in your");
        phone.key(Phone.LEFT_SOFT);

        // chat with dave, whom alice does not list
        TestClient dave = signIn("dave@example.com", "dave123");
        phone.act(0xB8).waitFor("Chat with address", "commands");
        // Field 0 holds the address and field 1 the first message; "dave" without a domain is
        // turned away like "dave@" above.
        phone.set(0, "dave").set(1, "Hello Dave").command("Send");
        phone.waitFor("The e-mail address is not valid:", "dave");
        phone.key(Phone.RIGHT_SOFT);
        phone.act(0xB8).waitFor("Chat with address", "commands");
        phone.set(0, "dave@example.com").set(1, "Hello Dave").command("Send");
        phone.waitFor("Hello Dave");
        // The conversation push (page 2, tag 12) names alice in its child at page 2, tag 5; the
        // message push (tag 14) carries the text.
        MessageDecoder d = readUntil(dave, 2, 12, -1);
        assertEquals("alice@example.com", WbxmlNode.findChild(d.bodyFirstChild.firstChild(), 2, 5).getString());
        d = readUntil(dave, 2, 14, -1);
        assertEquals("Hello Dave", d.bodyFirstChild.firstChild().getString());
        // dave replies in the conversation id taken from the message push.
        call(dave, SyncRequest.forContentWrite(new ContactGroup(d.conversationId), 65001, "Hi Alice"));
        phone.waitFor("Hi Alice");
        // invite (job 7) while no contact is online
        phone.act(0x11);
        // Only the opening of the Invite screen is checked.
        phone.waitFor("Invite");
    }

    @Test
    public void deleteAContactWithAndWithoutBlockingIt() throws Exception {
        // carol signs in at the start, and her first presence push is read before her entry is
        // deleted.
        TestClient bob = signIn("bob@example.com", "bob123");
        TestClient carol = signIn("carol@example.com", "carol123");
        group("Friends", "Bob");
        phone.act(0x09).waitFor("bob@example.com", "commands OK");
        // OK with the form left as it is deletes without blocking; setting field 2 to "1" below
        // blocks as well.
        phone.command("OK");
        String s = phone.waitFor("bob@example.com", "deleted");
        assertFalse(s, s.contains("blocked"));
        // Deleting without blocking removes the entry, while deleting with blocking keeps it with
        // listed false.
        assertNull(standIn.directory.user("alice@example.com").entry("bob@example.com"));
        phone.key(Phone.LEFT_SOFT);
        phone.waitFor("Friends", "No contacts");
        // not blocked: bob still reaches alice
        assertEquals(19, startChat(bob, "alice@example.com").bodyFirstChild.getAttribute("sip:status").token);

        assertEquals(22, nextPresence(carol)[0]);
        group("Work", "Carol");
        phone.act(0x09).waitFor("carol@example.com", "commands OK");
        phone.set(2, "1").command("OK");
        phone.waitFor("carol@example.com", "deleted", "blocked.");
        assertFalse(standIn.directory.user("alice@example.com").entry("carol@example.com").listed);
        phone.key(Phone.LEFT_SOFT);
        phone.waitFor("Work", "No contacts");
        // blocked: carol sees alice offline and cannot start a conversation with her
        assertEquals(21, nextPresence(carol)[0]);
        assertEquals(20, startChat(carol, "alice@example.com").bodyFirstChild.getAttribute("sip:status").token);
    }

    @Test
    public void blockAndUnblock() throws Exception {
        TestClient bob = signIn("bob@example.com", "bob123");
        assertEquals(22, nextPresence(bob)[0]);
        group("Friends", "Bob");
        // Blocking sets the server entry's blocked flag and turns isMobileEnabled() false on the
        // phone; unblocking turns it true again.
        phone.act(0xB6).waitFor("Do you want to block", "bob@example.com");
        phone.key(Phone.LEFT_SOFT);
        phone.waitFor("bob@example.com", "blocked.");
        phone.key(Phone.LEFT_SOFT);
        // bob sees alice offline, his conversation and messages do not reach her
        assertEquals(21, nextPresence(bob)[0]);
        assertEquals(20, startChat(bob, "alice@example.com").bodyFirstChild.getAttribute("sip:status").token);
        assertTrue(standIn.directory.user("alice@example.com").entry("bob@example.com").blocked);
        assertEquals("false", contact("bob@example.com", "isMobileEnabled()"));

        phone.waitFor("Friends", "Bob");
        phone.act(0xBB).waitFor("Do you want to unblock", "bob@example.com");
        phone.key(Phone.LEFT_SOFT);
        phone.waitFor("bob@example.com", "unblocked.");
        phone.key(Phone.LEFT_SOFT);
        assertEquals("true", contact("bob@example.com", "isMobileEnabled()"));
        // After the unblock bob gets token 22 again, and a conversation and a message reach alice.
        assertEquals(22, nextPresence(bob)[0]);
        MessageDecoder d = startChat(bob, "alice@example.com");
        call(bob, SyncRequest.forContentWrite(new ContactGroup(d.conversationId), 65001, "Hello again"));
        phone.waitFor("Hello again");
    }

    @Test
    public void contactRequestAddOrBlock() throws Exception {
        // dave adds alice; the left soft key on her request adds him back to her list, and a
        // refresh notice follows.
        TestClient dave = signIn("dave@example.com", "dave123");
        call(dave, SyncRequest.forContactAdd(dave.contacts.currentChangeNumber, "alice@example.com", null));
        phone.waitFor("Contact request", "dave@example.com has added you");
        phone.key(Phone.LEFT_SOFT);
        phone.waitFor("dave@example.com", "has been added to your contact list.");
        assertTrue(standIn.directory.user("alice@example.com").entry("dave@example.com").listed);
        phone.key(Phone.LEFT_SOFT);
        phone.waitFor("Refresh", "refreshed.");
        phone.key(Phone.LEFT_SOFT);

        TestClient erin = signIn("erin@example.com", "erin123");
        call(erin, SyncRequest.forContactAdd(erin.contacts.currentChangeNumber, "alice@example.com", null));
        phone.waitFor("Contact request", "erin@example.com has added you");
        // The right soft key blocks erin instead: her entry is blocked and not listed.
        phone.key(Phone.RIGHT_SOFT);
        phone.waitFor("erin@example.com", "has been blocked.");
        Directory.Entry e = standIn.directory.user("alice@example.com").entry("erin@example.com");
        assertTrue(e.blocked);
        assertFalse(e.listed);
    }
}
