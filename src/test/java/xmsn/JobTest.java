package xmsn;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;

import stubs.Directory;
import stubs.StandIn;
import unnamed.Resources;
import unnamed.SyncRequest;

/** A job test: the stand-in started on free ports for each test, and the phone that the test starts against it. */
public abstract class JobTest {

    protected StandIn standIn;
    protected Phone phone;

    @Before
    public void startStandIn() throws Exception {
        Resources.load(Resources.read());
        StandIn.setVerbose(false);
        standIn = StandIn.start(0, 0, users());
    }

    /** The stand-in's users: stubs/users.txt. */
    protected Directory users() throws IOException {
        return Directory.load("stubs/users.txt");
    }

    /** Starts the phone against the stand-in and waits for the home screen. */
    protected Phone startPhone() throws IOException {
        phone = Phone.start(standIn);
        phone.waitFor(Resources.texts[130]);
        return phone;
    }

    @After
    public void stopAll() {
        if (phone != null) {
            phone.close();
        }
        standIn.stop();
        SyncRequest.resetStatics();
    }
}
