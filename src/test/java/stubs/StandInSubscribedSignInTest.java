package stubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.ContactGroup;
import unnamed.MessageDecoder;
import unnamed.SyncRequest;
import xmsn.JobTest;
import xmsn.Phone;

/**
 * A subscribed sign-in of the real client: xmsn.MsnMIDlet runs in MicroEmulator in a JVM of its own (xmsn.Phone),
 * with the HTTP proxy settings pointing at the stand-ins, which this test has made answer Status 0 through
 * setSubscribed(true). The client signs in to the contact list with its groups; a contact signing in (a client made
 * of the protocol classes here) shows up online in it, and that contact's message reaches its screen.
 */
public class StandInSubscribedSignInTest extends JobTest {

    private String contacts(String path) {
        return phone.get("unnamed.Settings.accounts[0].session.contacts." + path);
    }

    @Test
    public void subscribedSignInReachesTheContactListAndChat() throws Exception {
        standIn.setSubscribed(true);
        phone = Phone.start(standIn);
        phone.signIn("alice@example.com", "alice123");
        assertEquals("bob@example.com", contacts("contacts[0].address"));
        assertEquals("2", contacts("contacts[0].status"));
        assertEquals("carol@example.com", contacts("contacts[1].address"));
        assertEquals("2", contacts("contacts[1].status"));
        assertEquals("Friends", contacts("groups[1].name"));
        assertEquals("bob@example.com", contacts("groups[1].members[0].address"));
        assertEquals("Work", contacts("groups[2].name"));
        assertEquals("carol@example.com", contacts("groups[2].members[0].address"));
        assertTrue(standIn.messenger.isOnline("alice@example.com"));

        // bob signs in: his presence reaches alice's client
        TestClient bob = new TestClient(standIn);
        bob.signIn("bob@example.com", "bob123");
        for (long end = System.currentTimeMillis() + 20000; !"1".equals(contacts("contacts[0].status")) && System.currentTimeMillis() < end;) {
            Phone.pause(200);
        }
        assertEquals("1", contacts("contacts[0].status"));
        // and alice's presence reaches bob
        assertEquals(22, StandInProtocolTest.presence(bob.read())[0]);

        // bob starts a conversation with alice and writes: the message reaches her screen
        MessageDecoder d = bob.answer(bob.send(SyncRequest.forItemSelect(bob.contact("alice@example.com"), bob.contacts.savedState, null)));
        int conversation = d.conversationId;
        assertTrue(conversation > 0);
        bob.answer(bob.send(SyncRequest.forContentWrite(new ContactGroup(conversation), 65001, "Hello from Bob")));
        phone.waitFor("Hello from Bob");
    }
}
