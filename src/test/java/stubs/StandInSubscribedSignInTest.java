package stubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

import unnamed.ContactGroup;
import unnamed.MessageDecoder;
import unnamed.SyncRequest;

/**
 * A subscribed sign-in of the real client: xmsn.MsnMIDlet runs in MicroEmulator in a JVM of its own (SignInProbe),
 * with the HTTP proxy settings pointing at the stand-ins, which this test has made answer Status 0 through
 * setSubscribed(true). The client signs in to the contact list with its groups; a contact signing in (a client made
 * of the protocol classes here) shows up online in it, and that contact's message reaches its screen.
 */
public class StandInSubscribedSignInTest {

    private StandIn standIn;
    private Process probe;
    private final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
    private final List<String> seen = new ArrayList<String>();

    @Before
    public void start() throws IOException {
        StandIn.setVerbose(false);
        standIn = StandIn.start(0, 0, Directory.load("stubs/users.txt"));
    }

    @After
    public void stop() {
        if (probe != null) {
            probe.destroy();
        }
        standIn.stop();
        SyncRequest.resetStatics();
    }

    /** Waits for a probe line starting with prefix; null when none came in time. */
    private String await(String prefix, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        for (String s : seen) {
            if (s.startsWith(prefix)) {
                return s;
            }
        }
        while (System.currentTimeMillis() < end) {
            String line = lines.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
            if (line == null) {
                break;
            }
            seen.add(line);
            if (line.startsWith(prefix)) {
                return line;
            }
        }
        return null;
    }

    @Test
    public void subscribedSignInReachesTheContactListAndChat() throws Exception {
        try {
            Class.forName("unnamed.MsnClient");
            Class.forName("xmsn.MsnMIDlet");
        } catch (ClassNotFoundException e) {
            Assume.assumeNoException("the MIDlet is not part of the build yet", e);
        }
        standIn.setSubscribed(true);
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        ProcessBuilder pb = new ProcessBuilder(java, "-Djava.awt.headless=true", "-Dhttp.proxyHost=127.0.0.1",
                "-Dhttp.proxyPort=" + standIn.getHttpPort(), "-cp", System.getProperty("java.class.path"),
                SignInProbe.class.getName(), "alice@example.com", "alice123", "90000");
        pb.redirectErrorStream(true);
        probe = pb.start();
        final BufferedReader out = new BufferedReader(new InputStreamReader(probe.getInputStream(), StandardCharsets.UTF_8));
        Thread t = new Thread(() -> {
            try {
                for (String line; (line = out.readLine()) != null;) {
                    lines.add(line);
                }
            } catch (IOException e) {
                // the probe ended
            }
        });
        t.setDaemon(true);
        t.start();

        assertTrue("the client signed in", await("SIGNED-IN", 60000) != null);
        assertEquals("STATE 2", await("STATE", 0));
        assertTrue(seen.toString(), seen.contains("CONTACT bob@example.com 2"));
        assertTrue(seen.toString(), seen.contains("CONTACT carol@example.com 2"));
        assertTrue(seen.toString(), seen.contains("GROUP Friends bob@example.com"));
        assertTrue(seen.toString(), seen.contains("GROUP Work carol@example.com"));
        assertTrue(standIn.messenger.isOnline("alice@example.com"));

        // bob signs in: his presence reaches alice's client
        TestClient bob = new TestClient(standIn);
        bob.signIn("bob@example.com", "bob123");
        assertTrue(seen.toString(), await("PRESENCE bob@example.com 1", 20000) != null);
        // and alice's presence reaches bob
        assertEquals(22, StandInProtocolTest.presence(bob.read())[0]);

        // bob starts a conversation with alice and writes: the message reaches her screen
        OutputStream in = probe.getOutputStream();
        in.write("Hello from Bob\n".getBytes(StandardCharsets.UTF_8));
        in.flush();
        MessageDecoder d = bob.answer(bob.send(SyncRequest.forItemSelect(bob.contact("alice@example.com"), bob.contacts.savedState, null)));
        int conversation = d.conversationId;
        assertTrue(conversation > 0);
        bob.answer(bob.send(SyncRequest.forContentWrite(new ContactGroup(conversation), 65001, "Hello from Bob")));
        assertTrue(seen.toString(), await("SHOWN Hello from Bob", 20000) != null);
    }
}
