/*
 * Starts the two stand-ins this client talks to, in place of servers that cannot be had here:
 *   AuthServer      - the operator's HTTP authorisation service (http://auth.example:80/servlet/AuthorizeUser),
 *                     reached through the JVM's standard HTTP proxy settings;
 *   MessengerServer - the mobile messenger server, reached through the SOCKS5 proxy that the
 *                     authorisation answer's <Proxy> names (this server, on 127.0.0.1).
 * Run:   java -cp <client classes>:<stand-in classes> stubs.StandIn [httpPort [tcpPort [users file]]]
 *        (defaults 8080, 50000, stubs/users.txt; port 0 takes a free port), then start the emulator with
 *        -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<httpPort>.
 * Tests: StandIn.start(0, 0, directory) in their own JVM, then getHttpPort()/getTcpPort(), stop().
 * Not part of the client.
 */
package stubs;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class StandIn {
    private static volatile boolean verbose = true;

    final boolean daemon;
    public final Directory directory;
    public final AuthServer auth;
    public final MessengerServer messenger;
    private final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();

    /** A session the authorisation answer opened: its id and 3DES key, and the user signed in with it. */
    static final class Session {
        final byte[] id;
        final byte[] key;
        volatile Directory.User user;
        volatile int presence;

        Session(byte[] id, byte[] key) {
            this.id = id;
            this.key = key;
        }
    }

    private StandIn(int httpPort, int tcpPort, Directory directory, boolean daemon) throws IOException {
        this.daemon = daemon;
        this.directory = directory;
        this.messenger = new MessengerServer(this, directory, tcpPort);
        AuthServer a;
        try {
            a = new AuthServer(this, httpPort);
        } catch (IOException e) {
            messenger.stop();
            throw e;
        }
        this.auth = a;
    }

    /** Starts both stand-ins on 127.0.0.1 (port 0: a free port), their threads daemon threads. */
    public static StandIn start(int httpPort, int tcpPort, Directory directory) throws IOException {
        return new StandIn(httpPort, tcpPort, directory, true);
    }

    public int getHttpPort() {
        return auth.getPort();
    }

    public int getTcpPort() {
        return messenger.getPort();
    }

    /** Only a test's own call makes the authorisation answer subscribed (Status 0). */
    public void setSubscribed(boolean subscribed) {
        auth.setSubscribed(subscribed);
    }

    public void stop() {
        auth.stop();
        messenger.stop();
    }

    void addSession(byte[] sessionId, byte[] key) {
        sessions.put(Wire.hex(sessionId), new Session(sessionId, key));
    }

    Session session(byte[] sessionId) {
        return sessions.get(Wire.hex(sessionId));
    }

    public static void setVerbose(boolean v) {
        verbose = v;
    }

    static void log(String s) {
        if (verbose) {
            System.err.println("[stand-in] " + s);
        }
    }

    public static void main(String[] args) throws IOException {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        int tcpPort = args.length > 1 ? Integer.parseInt(args[1]) : 50000;
        String file = args.length > 2 ? args[2] : "stubs/users.txt";
        StandIn s = new StandIn(httpPort, tcpPort, Directory.load(file), false);
        System.out.println("authorisation stand-in: HTTP proxy 127.0.0.1:" + s.getHttpPort()
                + " (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + s.getHttpPort() + ")");
        System.out.println("messenger stand-in: 127.0.0.1:" + s.getTcpPort() + " (named in the <Proxy> answer)");
        System.out.println("users: " + file + " (" + s.directory.users().size() + ")");
    }
}
