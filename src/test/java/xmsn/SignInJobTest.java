package xmsn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import stubs.AuthServer;
import unnamed.Resources;

/**
 * Job 3: signing in from the home screen. With the stand-in answering subscribed (this test's own call) the user
 * reaches the contact list; a wrong password ends in the program's error; with the default answer the sign-in stops
 * at the not-subscribed notice before the messenger server is reached.
 */
public class SignInJobTest extends JobTest {

    @Before
    public void start() throws Exception {
        startPhone();
    }

    /**
     * As a user signs in with a new account: Sign in on an empty row, the e-mail domain Other, the e-mail address and
     * password, then the first-use notices (network use; the program's new version) are accepted.
     */
    static void signIn(Phone phone, String email, String password) {
        phone.key(Phone.RIGHT_SOFT);
        phone.waitFor(Resources.hints[0]);
        // Choice "2" of the domain list is Other.
        phone.set(0, "2").command("OK");
        phone.waitFor(Resources.hints[7]);
        // Items 0 and 2 are the address and the password. Item 1 is left as it is.
        phone.set(0, email).set(2, password).command("OK");
        phone.waitFor(Resources.hints[16], Resources.hints[50]);
        // Each first-use notice needs the left soft key. The second one only appears after the
        // first is accepted.
        phone.key(Phone.LEFT_SOFT);
        phone.waitFor(Resources.texts[244]);
        phone.key(Phone.LEFT_SOFT);
    }

    /** The contact list after the sign-in: its first group (the stand-in's "Other contacts") and the menu. */
    static void waitForContactList(Phone phone) {
        // The 30 s allow for the whole network sign-in.
        phone.waitFor(30000, "Other contacts", Resources.texts[32]);
    }

    @Test
    public void subscribedSignInReachesTheContactListOfTheUser() throws Exception {
        standIn.setSubscribed(true);
        signIn(phone, "alice@example.com", "alice123");
        phone.waitFor(Resources.extraTexts[20], "alice@example.com");
        waitForContactList(phone);
        // her contacts, both offline, are in the Offline group, before the conversations at the end of the list
        phone.key(Phone.LEFT, Phone.LEFT);
        phone.waitFor(Resources.texts[59], "Bob", "Carol");
        phone.screenshot("signin-contact-list");
        // State "2" is a completed sign-in.
        assertEquals("2", phone.get("unnamed.Settings.accounts[0].session.state"));
        assertEquals("bob@example.com", phone.get("unnamed.Settings.accounts[0].session.contacts.contacts[0].address"));
        assertEquals("carol@example.com", phone.get("unnamed.Settings.accounts[0].session.contacts.contacts[1].address"));
        assertTrue(standIn.messenger.isOnline("alice@example.com"));
    }

    @Test
    public void wrongPasswordEndsInTheProgramsError() throws Exception {
        standIn.setSubscribed(true);
        signIn(phone, "alice@example.com", "wrong123");
        // the passport answer's failure status (20) is the client's error 1
        phone.waitFor(30000, Resources.errorTexts[1]);
        phone.screenshot("signin-wrong-password");
        assertTrue(!standIn.messenger.isOnline("alice@example.com"));
    }

    @Test
    public void defaultAnswerStopsAtTheNotSubscribedNotice() throws Exception {
        signIn(phone, "alice@example.com", "alice123");
        String notice = AuthServer.notSubscribedMessage("");
        String shown = phone.waitFor(30000, "has no", "Code:3002");
        assertTrue(shown, shown.replace("\n", " ").contains(notice.substring(notice.indexOf("has no"))));
        phone.screenshot("signin-not-subscribed");
        assertTrue(standIn.auth.posts > 0);
        assertEquals("the answer's Status is kept", "2", phone.get("unnamed.TextUtils.pendingStrings[3]"));
        // A late connection to the messenger server would show in accepted after this second.
        Phone.pause(1000);
        assertEquals("the sign-in stopped before the messenger server", 0, standIn.messenger.accepted);
    }
}
