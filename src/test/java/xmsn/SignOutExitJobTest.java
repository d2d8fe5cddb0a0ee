package xmsn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import stubs.TestClient;
import unnamed.Resources;

/**
 * Job 15: sign out (asked first while a conversation is open), exit (which signs out), and exit without signing out,
 * after which the next start resumes the session without a new authorisation.
 */
public class SignOutExitJobTest extends JobTest {

    @Before
    public void start() throws Exception {
        // Subscribed before the start, so the sign-in in this setup reaches the messenger server.
        standIn.setSubscribed(true);
        startPhone();
        phone.signIn("alice@example.com", "alice123");
        assertTrue(standIn.messenger.isOnline("alice@example.com"));
    }

    @Test
    public void signOutAsksFirstWhileAConversationIsOpen() throws Exception {
        TestClient bob = new TestClient(standIn);
        bob.signIn("bob@example.com", "bob123");
        // bob, online, in his group Friends, the next one of the list
        phone.key(Phone.RIGHT);
        phone.waitFor("Friends", "Bob");
        // Open the conversation with Bob, so that sign-out has to ask first.
        phone.act(6);
        phone.waitFor("[bob@example.com]");
        // back to the contact list, the conversation stays open
        phone.key(Phone.RIGHT_SOFT);
        phone.waitFor("Bob");

        // With a conversation open, sign-out asks before signing out.
        phone.act(0x0C);
        phone.waitFor(Resources.texts[180], Resources.texts[181]);
        phone.screenshot("signout-confirm");
        // Back keeps the user signed in
        phone.key(Phone.RIGHT_SOFT);
        phone.waitFor(Resources.texts[32]);
        assertTrue(standIn.messenger.isOnline("alice@example.com"));
        phone.act(0x0C);
        phone.waitFor(Resources.texts[180], Resources.texts[181]);
        // The left soft key confirms the sign-out.
        phone.key(Phone.LEFT_SOFT);
        phone.waitFor(Resources.texts[196], "alice@example.com");
        // The server sees the sign-out some time later, hence the pause before checking.
        Phone.pause(1000);
        assertFalse(standIn.messenger.isOnline("alice@example.com"));
    }

    @Test
    public void signOutWithoutConversationsGoesHome() throws Exception {
        // With no conversation open there is no question: sign-out goes straight home.
        phone.act(0x0C);
        phone.waitFor(Resources.texts[196], "alice@example.com");
        Phone.pause(1000);
        assertFalse(standIn.messenger.isOnline("alice@example.com"));
    }

    @Test
    public void exitSignsOutAndEndsTheProgram() throws Exception {
        phone.act(1);
        // The MIDlet has up to 20 s to sign out and exit.
        assertTrue("the MIDlet exited", phone.waitForExit(20000));
        Phone.pause(500);
        assertFalse(standIn.messenger.isOnline("alice@example.com"));
    }

    @Test
    public void exitWithoutSigningOutIsResumedAtTheNextStart() throws Exception {
        // Exit without signing out asks first. The left soft key confirms.
        phone.act(0xE9);
        phone.waitFor(Resources.texts[239]);
        phone.screenshot("exit-without-signout-confirm");
        phone.key(Phone.LEFT_SOFT);
        assertTrue("the MIDlet exited", phone.waitForExit(20000));

        // the next start signs in by itself, asking the authorisation service to resume the session
        phone.restart();
        SignInJobTest.waitForContactList(phone);
        phone.screenshot("exit-without-signout-resumed");
        // "False" asks the service to resume the session instead of opening a new one.
        assertEquals("False", standIn.auth.lastHeaders.get("x-sessioninit"));
        assertEquals("2", phone.get("unnamed.Settings.accounts[0].session.state"));
        assertTrue(standIn.messenger.isOnline("alice@example.com"));

        // Exit of the resumed session signs out as after a fresh sign-in
        phone.act(1);
        assertTrue("the MIDlet exited", phone.waitForExit(20000));
        Phone.pause(500);
        assertFalse(standIn.messenger.isOnline("alice@example.com"));
    }
}
