package stubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import unnamed.Contact2;
import unnamed.ContactGroup;
import unnamed.MessageDecoder;
import unnamed.SyncRequest;
import unnamed.WbxmlNode;

/**
 * The stand-ins against the client's own encoding and decoding: requests built by SyncRequest (framed and
 * encrypted as the client sends them) are read by the stand-ins, and their answers and pushes read back through
 * MessageDecoder/WbxmlParser.
 */
public class StandInProtocolTest {

    static final String URL = "http://auth.example:80/servlet/AuthorizeUser";

    private StandIn standIn;

    @Before
    public void start() throws IOException {
        StandIn.setVerbose(false);
        standIn = StandIn.start(0, 0, Directory.load("stubs/users.txt"));
    }

    @After
    public void stop() {
        standIn.stop();
        SyncRequest.resetStatics();
    }

    /** The presence push (MsnClient.handlePresenceUpdate): the status token and the ids. */
    public static int[] presence(MessageDecoder d) {
        assertEquals(11, d.serviceId);
        assertFalse(d.isResponse);
        assertEquals(30, d.bodyFirstChild.tagId);
        WbxmlNode node = d.bodyFirstChild.firstChild().firstChild().firstChild();
        assertEquals(13, node.tagId);
        WbxmlNode entry = node.firstChild();
        int[] ids = entry.firstChild().getIntArray();
        return new int[] { entry.getAttribute("mc:status").token, ids[0] };
    }

    @Test
    public void authorisationIsNotSubscribedByDefault() throws IOException {
        TestClient alice = new TestClient(standIn);
        MessageDecoder d = alice.authorize();
        assertEquals(10, d.serviceId);
        assertTrue(d.isResponse);
        assertEquals(34, d.bodyFirstChild.tagId);
        assertEquals(19, d.bodyFirstChild.getAttribute("c:status").token);
        assertEquals(24, SyncRequest.getEncKey().length);
        assertNotNull(SyncRequest.getAuthKey());
        assertTrue(alice.text, alice.text.contains("<Status>2</Status>"));
        assertTrue(alice.text, alice.text.contains("<Msg>The number 0000000000 has no messenger subscription.</Msg>"));
        assertTrue(alice.text, alice.text.contains("<Proxy>127.0.0.1:" + standIn.getTcpPort() + "</Proxy>"));
        assertEquals("test", standIn.auth.lastHeaders.get("x-version"));

        standIn.setSubscribed(true);
        alice.authorize();
        assertTrue(alice.text, alice.text.contains("<Status>0</Status>"));
    }

    @Test
    public void headAnswers200() throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(URL)
                .openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", standIn.getHttpPort())));
        conn.setRequestMethod("HEAD");
        assertEquals(200, conn.getResponseCode());
    }

    @Test
    public void wrongPasswordIsRefused() throws IOException {
        TestClient alice = new TestClient(standIn);
        alice.authorize();
        alice.connect();
        MessageDecoder d = alice.answer(alice.send(SyncRequest.authRequest("alice@example.com", "wrong", true, false)));
        assertEquals(8, d.serviceId);
        assertEquals(20, d.bodyFirstChild.getAttribute("c:status").token);
    }

    @Test
    public void signInPresenceChatBlockAddDelete() throws IOException {
        TestClient alice = new TestClient(standIn);
        alice.signIn("alice@example.com", "alice123");
        Contact2 bobAtAlice = alice.contact("bob@example.com");
        assertNotNull(bobAtAlice);
        assertTrue(bobAtAlice.isMobileEnabled());
        alice.nothingMore();

        TestClient bob = new TestClient(standIn);
        bob.signIn("bob@example.com", "bob123");
        // bob's own presence pushed to alice, who lists him
        int[] p = presence(alice.read());
        assertEquals(22, p[0]);
        assertEquals(bobAtAlice.id, p[1]);
        // alice's presence pushed to bob after his folder query
        p = presence(bob.read());
        assertEquals(22, p[0]);
        assertEquals(alice.contact("bob@example.com").id, bobAtAlice.id);

        // the keepalive stays unanswered
        alice.send(SyncRequest.forHandshake());
        alice.nothingMore();

        // a conversation: the answer names it, the roster goes to bob first, then the message
        SyncRequest start = alice.send(SyncRequest.forItemSelect(bobAtAlice, alice.contacts.savedState, null));
        MessageDecoder d = alice.answer(start);
        assertEquals(13, d.serviceId);
        assertEquals(10, d.bodyFirstChild.tagId);
        assertEquals(19, d.bodyFirstChild.getAttribute("sip:status").token);
        int conv = d.conversationId;
        assertTrue(conv > 0);
        assertEquals(bobAtAlice.id, d.profileId);

        d = bob.read();
        assertFalse(d.isResponse);
        assertEquals(13, d.serviceId);
        assertEquals(12, d.bodyFirstChild.tagId);
        assertEquals(conv, d.conversationId);
        WbxmlNode member = WbxmlNode.findChild(d.bodyFirstChild, 2, 19);
        Contact2 aliceAtBob = bob.contact("alice@example.com");
        assertEquals(aliceAtBob.id, member.findAttributeById(5).getInt());

        d = alice.answer(alice.send(SyncRequest.forContentWrite(new ContactGroup(conv), 65001, "Hallo Bob, \u00e7a va?")));
        assertEquals(15, d.bodyFirstChild.tagId);
        assertEquals(19, d.bodyFirstChild.getAttribute("sip:status").token);
        d = bob.read();
        assertFalse(d.isResponse);
        assertEquals(14, d.bodyFirstChild.tagId);
        assertEquals(conv, d.conversationId);
        assertEquals(aliceAtBob.id, d.profileId);
        assertEquals("Hallo Bob, \u00e7a va?", d.headerNode.firstChild().firstChild().getString());

        // bob blocks alice: she sees him offline and her messages no longer reach him
        Contact2 changed = aliceAtBob.copy();
        changed.setAllowed(false);
        d = bob.answer(bob.send(SyncRequest.forItemModify(bob.contacts.savedState, changed, aliceAtBob)));
        assertEquals(11, d.serviceId);
        assertEquals(24, d.bodyFirstChild.tagId);
        assertEquals(19, d.bodyFirstChild.getAttribute("c:status").token);
        assertEquals(aliceAtBob.id, WbxmlNode.findChild(d.bodyFirstChild, 0, 28).getAttribute("c:id").getInt());
        p = presence(alice.read());
        assertEquals(21, p[0]);
        d = alice.answer(alice.send(SyncRequest.forContentWrite(new ContactGroup(conv), 65001, "still there?")));
        assertEquals(20, d.bodyFirstChild.getAttribute("sip:status").token);
        bob.nothingMore();
        // and unblocks her again
        d = bob.answer(bob.send(SyncRequest.forItemModify(bob.contacts.savedState, aliceAtBob, changed)));
        assertEquals(19, d.bodyFirstChild.getAttribute("c:status").token);
        p = presence(alice.read());
        assertEquals(22, p[0]);

        // add: a new address, then the same again
        d = alice.answer(alice.send(SyncRequest.forFolderOrder(alice.contacts.savedState, "dave@example.org", new int[] { 1 })));
        assertEquals(16, d.bodyFirstChild.tagId);
        assertEquals(19, d.bodyFirstChild.getAttribute("c:status").token);
        assertEquals(1, d.bodyFirstChild.getAttribute("c:selectednodecount").getInt());
        WbxmlNode added = d.bodyFirstChild.firstChild();
        assertEquals(27, added.tagId);
        int daveId = added.getAttribute("c:id").getInt();
        alice.contacts.savedState = d.contentNode.getAttribute("c:changenumber").getInt();
        d = alice.answer(alice.send(SyncRequest.forFolderOrder(alice.contacts.savedState, "dave@example.org", null)));
        assertEquals(30, d.bodyFirstChild.getAttribute("c:status").token);

        // the changes since the change number: not the whole list (root <0:20>), groups first, then the contacts
        d = alice.answer(alice.send(SyncRequest.forDelete(alice.contacts.savedState)));
        assertEquals(25, d.bodyFirstChild.tagId);
        WbxmlNode changes = d.bodyFirstChild.firstChild();
        assertEquals(20, changes.tagId);
        assertEquals(19, changes.getAttribute("c:status").token);
        assertEquals(8, changes.firstChild().tagId);
        assertEquals(alice.contacts.savedState, d.contentNode.getAttribute("c:changenumber").getInt());

        // delete
        d = alice.answer(alice.send(SyncRequest.forContactList(alice.contacts.savedState, new Contact2(daveId, "dave@example.org"))));
        assertEquals(22, d.bodyFirstChild.tagId);
        assertEquals(19, d.bodyFirstChild.getAttribute("c:status").token);

        // display name: answered, and pushed to bob who lists alice
        d = alice.answer(alice.send(SyncRequest.forProfileLoad(1, 1001, "Alice A.")));
        assertEquals(12, d.serviceId);
        assertEquals(24, d.bodyFirstChild.tagId);
        assertEquals(19, d.bodyFirstChild.getAttribute("c:status").token);
        d = bob.read();
        assertEquals(11, d.serviceId);
        WbxmlNode changedName = d.bodyFirstChild.firstChild().firstChild().firstChild();
        assertEquals(7, changedName.tagId);
        assertEquals(aliceAtBob.id, changedName.findAttributeById(5).getInt());
        assertEquals("Alice A.", changedName.firstChild().getString());

        // sign-out: offline pushed to bob, alice leaves the conversation
        d = alice.answer(alice.send(SyncRequest.forPresence(0, 21, false)));
        assertEquals(19, d.bodyFirstChild.getAttribute("sip:status").token);
        p = presence(bob.read());
        assertEquals(21, p[0]);
        alice.send(SyncRequest.forReset());
        d = bob.read();
        assertEquals(16, d.bodyFirstChild.tagId);
        assertEquals(conv, d.conversationId);
        assertEquals(aliceAtBob.id, d.profileId);
        assertFalse(standIn.messenger.isOnline("alice@example.com"));
    }

    @Test
    public void packetWithAnotherSessionIsDropped() throws IOException {
        TestClient alice = new TestClient(standIn);
        alice.authorize();
        alice.connect();
        byte[] realId = alice.authKey;
        alice.authKey = new byte[] { 1, 2, 3, 4 };
        alice.send(SyncRequest.authRequest("alice@example.com", "alice123", true, false));
        alice.nothingMore();
        alice.authKey = realId;
        MessageDecoder d = alice.answer(alice.send(SyncRequest.authRequest("alice@example.com", "alice123", true, false)));
        assertEquals(19, d.bodyFirstChild.getAttribute("c:status").token);
    }

    @Test
    public void aSessionLeftWithoutSigningOutResumesOnANewConnection() throws IOException {
        TestClient alice = new TestClient(standIn);
        alice.signIn("alice@example.com", "alice123");
        TestClient bob = new TestClient(standIn);
        bob.signIn("bob@example.com", "bob123");
        presence(alice.read());
        presence(bob.read());

        // the connection drops: bob sees alice go offline
        alice.socket.close();
        int[] p = presence(bob.read());
        assertEquals(21, p[0]);

        // the same session on a new connection: signed in again with the last presence
        alice.connect();
        MessageDecoder d = alice.answer(alice.send(SyncRequest.forRefreshId(1)));
        assertEquals(12, d.serviceId);
        assertEquals(19, d.bodyFirstChild.getAttribute("c:status").token);
        p = presence(bob.read());
        assertEquals(22, p[0]);
    }

    @Test
    public void inviteIntoAConversationAndAServerMessage() throws IOException {
        TestClient alice = new TestClient(standIn);
        alice.signIn("alice@example.com", "alice123");
        TestClient bob = new TestClient(standIn);
        bob.signIn("bob@example.com", "bob123");
        presence(alice.read());
        presence(bob.read());
        TestClient carol = new TestClient(standIn);
        carol.signIn("carol@example.com", "carol123");
        presence(alice.read());
        presence(bob.read());
        presence(carol.read());

        MessageDecoder d = alice.answer(alice.send(SyncRequest.forItemSelect(alice.contact("bob@example.com"), alice.contacts.savedState, null)));
        int conv = d.conversationId;
        bob.read();
        ContactGroup group = new ContactGroup(conv);
        d = alice.answer(alice.send(SyncRequest.forItemUpdate(group, alice.contact("carol@example.com"), alice.contacts.savedState)));
        assertEquals(13, d.bodyFirstChild.tagId);
        assertEquals(19, d.bodyFirstChild.getAttribute("sip:status").token);
        // carol gets the roster (alice and bob), bob hears that carol joined
        d = carol.read();
        assertEquals(12, d.bodyFirstChild.tagId);
        assertEquals(conv, d.conversationId);
        WbxmlNode first = d.bodyFirstChild.firstChild();
        assertEquals(2, d.bodyFirstChild.children.size());
        assertEquals("alice@example.com", WbxmlNode.findChild(first, 2, 5).getString());
        d = bob.read();
        assertEquals(30, d.bodyFirstChild.tagId);
        WbxmlNode joined = d.bodyFirstChild.firstChild().firstChild().firstChild();
        assertEquals(19, joined.tagId);
        assertEquals(bob.contact("carol@example.com").id, joined.findAttributeById(5).getInt());

        // a message reaches both others
        alice.answer(alice.send(SyncRequest.forContentWrite(group, 65001, "hi all")));
        assertEquals("hi all", bob.read().headerNode.firstChild().firstChild().getString());
        assertEquals("hi all", carol.read().headerNode.firstChild().firstChild().getString());

        assertTrue(standIn.messenger.pushServerMessage("carol@example.com", "Service notice"));
        d = carol.read();
        assertEquals(11, d.serviceId);
        WbxmlNode message = d.bodyFirstChild.firstChild().firstChild().firstChild();
        assertEquals(17, message.tagId);
        assertEquals("Service notice", WbxmlNode.findChild(message, 1, 5).getString());
    }
}
