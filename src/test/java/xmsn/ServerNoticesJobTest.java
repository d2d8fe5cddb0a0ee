package xmsn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * Job 16, the server notices: each <Status> of the authorisation answer (1 and 4 show a notice and the sign-in goes
 * on; 2, 3, 5, 6 and any other value stop it, each with its text and code), the update prompt from <XCome_Result>
 * with the server's text message <MessageFromServer>, and the error screen of a refused sign-in (the screen of a lost
 * connection: ConnectionJobTest).
 */
public class ServerNoticesJobTest extends JobTest {

    @Before
    public void start() throws Exception {
        startPhone();
    }

    private void signIn(String password) {
        ConnectionJobTest.signIn(phone, "alice@example.com", password);
    }

    @Test
    public void statusOneAndFourShowTheirNoticeAndTheSignInGoesOn() {
        // Each pair is a Status value and the code shown with its notice. Both values let the
        // sign-in go on once the notice is closed.
        String[][] cases = { { "1", "3001" }, { "4", "3004" } };
        for (String[] c : cases) {
            standIn.auth.status = c[0];
            standIn.auth.msg = "Notice " + c[0] + ".";
            signIn("alice123");
            phone.waitFor(30000, "Service notice", "Notice " + c[0] + ".", "(Error", c[1]);
            // The sign-in only goes on after the notice is closed with the right soft key.
            phone.key(Phone.RIGHT_SOFT);
            ConnectionJobTest.waitSignedIn(phone);
            assertEquals("2", phone.get(ConnectionJobTest.client("state")));
            // Each round signs out, so the next Status value starts again from the home screen.
            ConnectionJobTest.signOut(phone);
        }
    }

    @Test
    public void theOtherStatusValuesStopTheSignInWithTheirScreens() {
        // Only 2 and 6 show the server's msg. For 3, 5 and 9 the program shows its own text. 9
        // stands for any value outside the handled ones.
        String[][] cases = { { "2", "Notice 2.", "3002" }, { "3", "The connection failed.", "3003" },
                { "5", "Please report this error:", ".7000" }, { "6", "Notice 6.", "2015" },
                { "9", "The service is not available now.", "3006" } };
        for (String[] c : cases) {
            standIn.auth.status = c[0];
            standIn.auth.msg = "Notice " + c[0] + ".";
            signIn("alice123");
            phone.waitFor(30000, c[1], c[2]);
            phone.key(Phone.RIGHT_SOFT);
            phone.waitFor("Sign in", "alice@example.com");
        }
        // This is checked after all rounds: none of these values may let the client reach the
        // messenger server.
        assertEquals("the messenger server never reached", 0, standIn.messenger.accepted);
    }

    @Test
    public void updatePromptCarriesTheServerMessageAndTheSignInGoesOnWhenSkipped() {
        standIn.setSubscribed(true);
        standIn.auth.xcomeResult = "update.example/xmsn_VER_2_0_1.jad";
        standIn.auth.checkUpdatePriority = "0"; // the update may wait
        standIn.auth.messageFromServer = "Maintenance tonight.";
        signIn("alice123");
        phone.waitFor(30000, "A new version is available:", "xmsn 2.0.1", "Maintenance tonight.", "Download", "Back");
        phone.screenshot("update-prompt");
        // Back skips the update. The sign-in goes on because priority "0" lets the update wait.
        phone.key(Phone.RIGHT_SOFT);
        ConnectionJobTest.waitSignedIn(phone);
        assertEquals("2", phone.get(ConnectionJobTest.client("state")));
    }

    @Test
    public void aRefusedSignInShowsItsErrorScreen() {
        standIn.setSubscribed(true);
        signIn("wrong-password");
        phone.waitFor(30000, "Notice", "The request failed.");
        // State "4" follows the refusal, where a completed sign-in gives "2".
        assertEquals("4", phone.get(ConnectionJobTest.client("state")));
        assertTrue(!standIn.messenger.isOnline("alice@example.com"));
        phone.key(Phone.RIGHT_SOFT);
        phone.waitFor("Sign in", "alice@example.com");
    }
}
