/*
 * Stand-in for the mobile messenger server (services.mobile.msn.com:50000 behind the SOCKS5 proxies that the
 * authorisation answer's <Proxy> names; here the <Proxy> names this server on 127.0.0.1).
 * It takes the client's SOCKS5 greeting and CONNECT (MsnClient.socksHandshake), then the client's packets
 * (framing, session id, counter, 3DES-CBC: see Wire), and does the work of what the client sends:
 *   sign-in (passport, with the password checked by encrypting the stored one the way the client does),
 *   own presence pushed to the signed-in users who list the user, profile, contact list with groups,
 *   add, delete, block and unblock, conversations (the roster pushed first, then the messages relayed between
 *   signed-in users), the keepalive left unanswered, sign-out.
 * Only the requests this client sends and only the answers it reads (MsnClient.handlePacket and its handlers).
 * Users come from the Directory (stubs/users.txt) and live in memory only. Not part of the client.
 */
package stubs;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import unnamed.BlockCipherCodec;

public final class MessengerServer {

    private final StandIn owner;
    private final Directory directory;
    private final ServerSocket server;
    private volatile boolean stopped;

    /** Signed-in users: user id to its connection. */
    private final Map<Integer, Conn> online = new HashMap<Integer, Conn>();
    private final Map<Integer, List<Integer>> conversations = new LinkedHashMap<Integer, List<Integer>>();
    private int nextConversation = 1;
    private final List<Conn> connections = Collections.synchronizedList(new ArrayList<Conn>());
    /** Number of connections accepted (tests check that a stopped sign-in never got here). */
    public volatile int accepted;
    /** Keepalives received, and the address of the last SOCKS5 CONNECT ("host:port"). */
    public volatile int keepalives;
    public volatile String connectedTo;
    /** For tests: while true, the requests (other than keepalives) are read and left unanswered. */
    public volatile boolean mute;

    MessengerServer(StandIn owner, Directory directory, int port) throws IOException {
        this.owner = owner;
        this.directory = directory;
        this.server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(this::acceptLoop, "messenger-stand-in");
        t.setDaemon(owner.daemon);
        t.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** Whether the user is signed in with a presence other than offline. */
    public synchronized boolean isOnline(String email) {
        Directory.User u = directory.user(email);
        Conn c = u == null ? null : online.get(u.id);
        return c != null && c.presence != Answer.SIP_STATUS_OFFLINE;
    }

    /**
     * For tests: closes the user's connection as a lost network would (the session stays, so that the client can
     * resume it on a new connection). False when the user is not signed in.
     */
    public boolean drop(String email) {
        Conn c = connection(directory.user(email));
        if (c == null) {
            return false;
        }
        c.close();
        return true;
    }

    void stop() {
        stopped = true;
        try {
            server.close();
        } catch (IOException e) {
        }
        synchronized (connections) {
            for (Conn c : connections) {
                c.close();
            }
        }
    }

    private void acceptLoop() {
        while (!stopped) {
            try {
                Socket s = server.accept();
                accepted++;
                Conn c = new Conn(s);
                connections.add(c);
                Thread t = new Thread(c, "messenger-stand-in-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!stopped) {
                    StandIn.log("messenger: " + e);
                }
            }
        }
    }

    /** One request as read from the client's packet (SyncRequest.writeRequestHeader and serialize). */
    static final class Request {
        int requestId = -1;
        String user;
        String target;
        int conversation = -1;
        int service = -1;
        boolean keepalive;
        Node content;
        Node body;

        static Request of(Node root) {
            Request r = new Request();
            Node header = AuthServer.path(root, 0, 46, 0, 63);
            if (header != null) {
                Node n = header.child(0, 8);
                if (n != null) {
                    r.requestId = n.intValue();
                }
                n = header.child(0, 7);
                if (n != null) {
                    r.user = n.string();
                }
                n = header.child(0, 6);
                if (n != null) {
                    r.target = n.string() == null ? "" : n.string();
                }
            }
            Node conv = AuthServer.path(root, 0, 46, 0, 11);
            if (conv != null) {
                r.conversation = conv.intValue();
            }
            r.content = AuthServer.path(root, 0, 46, 0, 14);
            if (r.content != null) {
                r.service = r.content.token("c:service");
                r.keepalive = r.content.attribute("c:keepalive") != null;
            }
            Node body = AuthServer.path(root, 0, 39);
            r.body = body == null ? null : body.firstChild();
            return r;
        }
    }

    final class Conn implements Runnable {
        private final Socket socket;
        private OutputStream out;
        private byte[] sessionId;
        private byte[] key;
        StandIn.Session session;
        private int counter = 1;
        Directory.User user;
        int presence = Answer.SIP_STATUS_OFFLINE;

        Conn(Socket socket) {
            this.socket = socket;
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }

        public void run() {
            try {
                socket.setTcpNoDelay(true);
                InputStream raw = new BufferedInputStream(socket.getInputStream());
                DataInputStream in = new DataInputStream(raw);
                out = socket.getOutputStream();
                socks(in);
                byte[] packet;
                while ((packet = Wire.readPacket(in)) != null) {
                    try {
                        handle(packet);
                    } catch (Exception e) {
                        StandIn.log("messenger: request not handled: " + e);
                    }
                }
            } catch (IOException e) {
                // connection closed
            } finally {
                close();
                connections.remove(this);
                signOut(this);
            }
        }

        /** SOCKS5: greeting (no authentication) and CONNECT (MsnClient.socksGreeting, socksConnectRequest). */
        private void socks(DataInputStream in) throws IOException {
            int version = in.readUnsignedByte();
            if (version != 5) {
                throw new IOException("not a SOCKS5 greeting");
            }
            int methods = in.readUnsignedByte();
            in.readFully(new byte[methods]);
            // The stub always picks method 0 (no authentication) and never reads which methods the
            // client offered, whereas a SOCKS5 server under RFC 1928 answers 0xFF when none of the
            // offered methods is acceptable.
            out.write(new byte[] { 5, 0 });
            out.flush();
            byte[] head = new byte[4];
            in.readFully(head);
            if (head[0] != 5 || head[1] != 1) {
                out.write(new byte[] { 5, 7, 0, 1, 0, 0, 0, 0, 0, 0 });
                out.flush();
                throw new IOException("not a SOCKS5 CONNECT");
            }
            String host;
            if (head[3] == 3) {
                byte[] name = new byte[in.readUnsignedByte()];
                in.readFully(name);
                host = new String(name, "ISO-8859-1");
            } else {
                // Only type 3 (a domain name) and type 4 (16 IPv6 bytes) are told apart: any other
                // address type is read as four IPv4 bytes, whereas RFC 1928 has a server answer 8
                // (address type not supported) for a type it does not know.
                byte[] addr = new byte[head[3] == 4 ? 16 : 4];
                in.readFully(addr);
                host = InetAddress.getByAddress(addr).getHostAddress();
            }
            int port = in.readUnsignedShort();
            StandIn.log("messenger: SOCKS5 CONNECT " + host + ":" + port);
            connectedTo = host + ":" + port;
            out.write(new byte[] { 5, 0, 0, 1, 127, 0, 0, 1, (byte) (getPort() >> 8), (byte) getPort() });
            out.flush();
        }

        void send(byte[] wbxml) {
            synchronized (this) {
                try {
                    byte[] p = Wire.frame(wbxml, sessionId, counter, key, 0);
                    counter = (counter + 1) & 0xFFFF;
                    out.write(p);
                    out.flush();
                } catch (Exception e) {
                    close();
                }
            }
        }

        private void handle(byte[] packet) throws Exception {
            Wire.Frame f = Wire.parseFrame(packet);
            if (f.sessionId == null) {
                return;
            }
            if (sessionId == null) {
                StandIn.Session s = owner.session(f.sessionId);
                if (s == null) {
                    StandIn.log("messenger: unknown session, packet dropped");
                    return;
                }
                session = s;
                sessionId = s.id;
                key = s.key;
                if (s.user != null) {
                    resume(this, s);
                }
            } else if (!Arrays.equals(sessionId, f.sessionId)) {
                return;
            }
            Node root = Wire.parse(Wire.payload(f, key));
            Request r = Request.of(root);
            StandIn.log("messenger: <- " + root);
            if (r.keepalive || r.body == null) {
                keepalives += r.keepalive ? 1 : 0;
                return;
            }
            if (mute) {
                return;
            }
            switch (r.service) {
                case Answer.PASSPORT:
                    signIn(this, r);
                    break;
                case Answer.MOBILEMYSERVICES:
                    if (r.body.is(0, 55)) {
                        session.user = null;
                        signOut(this);
                    }
                    break;
                case Answer.MYPROFILE:
                    profile(this, r);
                    break;
                case Answer.MYCONTACTS:
                    contacts(this, r);
                    break;
                case Answer.MESSAGING:
                    messaging(this, r);
                    break;
                default:
                    break;
            }
        }
    }

    // ---- sign-in and sign-out

    private void signIn(Conn c, Request r) throws IOException {
        Directory.User u = directory.user(r.user);
        Node pass = r.body.child(0, 37);
        boolean ok = false;
        if (u != null && pass != null && pass.bytes() != null) {
            try {
                // the client sends its password 3DES-ECB encrypted and zero padded (SyncRequest case 2)
                byte[] expected = new BlockCipherCodec(c.key).encrypt(u.password.getBytes());
                ok = Arrays.equals(expected, pass.bytes());
            } catch (Exception e) {
                ok = false;
            }
        }
        Conn previous = null;
        synchronized (this) {
            if (ok) {
                previous = online.get(u.id);
                c.user = u;
                online.put(u.id, c);
                c.session.user = u;
            }
        }
        if (previous != null && previous != c) {
            previous.user = null;
            previous.close();
        }
        c.send(new Answer(r.requestId, -1, -1, true, Answer.PASSPORT, -1)
                .status(0, 36, ok ? Answer.C_STATUS_SUCCESS : Answer.C_STATUS_FAILURE).finish());
    }

    /**
     * A new connection of a session whose user signed in and did not sign out (the client resuming after
     * "exit without signing out" or a lost connection): the user is signed in again with the last presence.
     */
    private void resume(Conn c, StandIn.Session s) throws IOException {
        Directory.User u = s.user;
        Conn previous;
        synchronized (this) {
            previous = online.get(u.id);
            c.user = u;
            c.presence = s.presence == 0 ? Answer.SIP_STATUS_OFFLINE : s.presence;
            online.put(u.id, c);
        }
        if (previous != null && previous != c) {
            previous.user = null;
            previous.close();
        }
        if (c.presence != Answer.SIP_STATUS_OFFLINE) {
            pushPresenceOf(u);
        }
    }

    /** Marks the connection's user offline: presence pushed, conversations left. */
    private void signOut(Conn c) {
        Directory.User u;
        boolean wasPresent;
        synchronized (this) {
            u = c.user;
            if (u == null || online.get(u.id) != c) {
                return;
            }
            online.remove(u.id);
            wasPresent = c.presence != Answer.SIP_STATUS_OFFLINE;
            c.presence = Answer.SIP_STATUS_OFFLINE;
        }
        try {
            if (wasPresent) {
                pushPresenceOf(u);
            }
            for (int conv : conversationsOf(u.id)) {
                leave(u, conv);
            }
        } catch (IOException e) {
            StandIn.log("messenger: " + e);
        }
        c.user = null;
    }

    // ---- presence

    /** The presence of user as the watcher sees it: offline when not signed in or when user blocks the watcher. */
    private synchronized int presenceFor(Directory.User user, Directory.User watcher) {
        Conn c = online.get(user.id);
        if (c == null) {
            return Answer.SIP_STATUS_OFFLINE;
        }
        Directory.Entry e = user.entry(watcher.id);
        if (e != null && e.blocked) {
            return Answer.SIP_STATUS_OFFLINE;
        }
        return c.presence;
    }

    /** Signed-in users, other than user, whose lists have user. */
    private synchronized List<Conn> watchersOf(Directory.User user) {
        List<Conn> list = new ArrayList<Conn>();
        for (Conn c : online.values()) {
            if (c.user != null && c.user != user && c.user.entry(user.id) != null) {
                list.add(c);
            }
        }
        return list;
    }

    private void pushPresenceOf(Directory.User user) throws IOException {
        for (Conn w : watchersOf(user)) {
            pushPresence(w, user.id, presenceFor(user, w.user));
        }
    }

    /** Presence push, read by MsnClient.handlePresenceUpdate: service mycontacts, <0:30>..<1:13><1:14 mc:status><1:9>ids. */
    private void pushPresence(Conn to, int id, int status) throws IOException {
        Answer a = new Answer(-1, -1, -1, false, Answer.MYCONTACTS, -1);
        a.w.startElement(0, 30);
        a.w.startElement(0, 31);
        a.w.startElement(0, 32);
        a.w.startElement(1, 13);
        a.w.startElement(1, 14);
        a.w.writeAttribute(1, status, null);
        a.w.startElement(1, 9);
        a.w.writeIntList(new int[] { id });
        a.w.endElement();
        a.w.endElement();
        a.w.endElement();
        a.w.endElement();
        a.w.endElement();
        a.w.endElement();
        to.send(a.finish());
    }

    /** The presence of the user's listed contacts who are signed in, pushed to the user. */
    private void pushContactsPresence(Conn c) throws IOException {
        Directory.User u = c.user;
        List<Directory.Entry> entries;
        synchronized (this) {
            entries = new ArrayList<Directory.Entry>(u.entries);
        }
        for (Directory.Entry e : entries) {
            Directory.User other = directory.user(e.id);
            if (other != null) {
                int status = presenceFor(other, u);
                if (status != Answer.SIP_STATUS_OFFLINE) {
                    pushPresence(c, other.id, status);
                }
            }
        }
    }

    /**
     * The contact request "address has added you" to a signed-in user (MsnClient.handleServerMessage: service
     * mycontacts, <0:30>..<1:17><1:5>address</1:5></1:17>, shown by AccountController case 43). False when the
     * user is not signed in.
     */
    public boolean pushServerMessage(String email, String text) throws IOException {
        Conn c = connection(directory.user(email));
        if (c == null) {
            return false;
        }
        Answer a = new Answer(-1, -1, -1, false, Answer.MYCONTACTS, -1);
        a.w.startElement(0, 30);
        a.w.startElement(0, 31);
        a.w.startElement(0, 32);
        a.w.startElement(1, 17);
        a.text(1, 5, text);
        a.w.endElement();
        a.w.endElement();
        a.w.endElement();
        a.w.endElement();
        c.send(a.finish());
        return true;
    }

    // ---- messaging service: presence, conversation list, conversations

    private void messaging(Conn c, Request r) throws IOException {
        Directory.User u = c.user;
        Node b = r.body;
        if (u == null) {
            return;
        }
        if (b.is(2, 7)) {
            // own presence: <2:7>[<2:17>..]<2:22 sip:status=X sip:presenceupdates=../></2:7>
            Node state = b.child(2, 22);
            int status = state == null ? -1 : state.token("sip:status");
            boolean ok = status >= Answer.SIP_STATUS_OFFLINE && status <= 27;
            if (ok) {
                synchronized (this) {
                    c.presence = status;
                    c.session.presence = status;
                }
            }
            c.send(new Answer(r.requestId, -1, -1, true, Answer.MESSAGING, -1)
                    .status(2, 8, ok ? Answer.SIP_STATUS_SUCCESS : Answer.SIP_STATUS_FAILURE).finish());
            if (ok) {
                pushPresenceOf(u);
            }
        } else if (b.is(0, 13)) {
            conversationList(c, r);
            pushContactsPresence(c);
        } else if (b.is(2, 9)) {
            startConversation(c, r);
        } else if (b.is(2, 12)) {
            invite(c, r);
        } else if (b.is(2, 14)) {
            relay(c, r);
        } else if (b.is(2, 16)) {
            c.send(new Answer(r.requestId, -1, r.conversation, true, Answer.MESSAGING, -1)
                    .status(2, 17, Answer.SIP_STATUS_SUCCESS).finish());
            leave(u, r.conversation);
        }
    }

    private synchronized List<Integer> conversationsOf(int userId) {
        List<Integer> list = new ArrayList<Integer>();
        for (Map.Entry<Integer, List<Integer>> e : conversations.entrySet()) {
            if (e.getValue().contains(userId)) {
                list.add(e.getKey());
            }
        }
        return list;
    }

    private synchronized List<Integer> members(int conversation) {
        List<Integer> m = conversations.get(conversation);
        return m == null ? null : new ArrayList<Integer>(m);
    }

    /** Answer to the folder query: <0:25><0:19 c:status=success>[<2:11 sip:id=conv><2:19 sip:id=..>..]</0:19></0:25>. */
    private void conversationList(Conn c, Request r) throws IOException {
        Directory.User u = c.user;
        Answer a = new Answer(r.requestId, -1, -1, true, Answer.MESSAGING, -1);
        a.w.startElement(0, 25);
        a.w.startElement(0, 19);
        a.w.writeAttribute(0, Answer.C_STATUS_SUCCESS, null);
        for (int conv : conversationsOf(u.id)) {
            List<Integer> m = members(conv);
            m.remove(Integer.valueOf(u.id));
            if (m.isEmpty()) {
                continue;
            }
            a.w.startElement(2, 11);
            a.w.writeIntAttribute(2, Answer.SIP_ID, conv);
            for (int id : m) {
                writeMember(a, directory.user(id));
            }
            a.w.endElement();
        }
        a.w.endElement();
        a.w.endElement();
        c.send(a.finish());
    }

    /** A conversation member as the client's ContactList.parseContact reads it: <2:19 sip:id><2:5>address<2:6>name. */
    private static void writeMember(Answer a, Directory.User m) throws IOException {
        a.w.startElement(2, 19);
        a.w.writeIntAttribute(2, Answer.SIP_ID, m.id);
        a.text(2, 5, m.email);
        a.text(2, 6, m.name);
        a.w.endElement();
    }

    private Directory.User resolve(String target) {
        if (target == null) {
            return null;
        }
        try {
            return directory.user(Integer.parseInt(target.trim()));
        } catch (NumberFormatException e) {
            return directory.user(target.trim());
        }
    }

    /** Whether `from` may talk to `to`: `to` is signed in, not offline, and does not block `from`. */
    private synchronized boolean reachable(Directory.User from, Directory.User to) {
        if (to == null || to == from) {
            return false;
        }
        Conn c = online.get(to.id);
        if (c == null || c.presence == Answer.SIP_STATUS_OFFLINE) {
            return false;
        }
        Directory.Entry e = to.entry(from.id);
        return e == null || !e.blocked;
    }

    /** forItemSelect: <2:9/> with the target in <0:6>; answer <2:10 sip:status>, the roster pushed to the target. */
    private void startConversation(Conn c, Request r) throws IOException {
        Directory.User u = c.user;
        Directory.User t = resolve(r.target);
        if (!reachable(u, t)) {
            c.send(new Answer(r.requestId, -1, -1, true, Answer.MESSAGING, -1)
                    .status(2, 10, Answer.SIP_STATUS_FAILURE).finish());
            return;
        }
        int conv;
        synchronized (this) {
            conv = nextConversation++;
            conversations.put(conv, new ArrayList<Integer>(Arrays.asList(u.id, t.id)));
        }
        c.send(new Answer(r.requestId, t.id, conv, true, Answer.MESSAGING, -1)
                .status(2, 10, Answer.SIP_STATUS_SUCCESS).finish());
        pushRoster(t, conv);
    }

    /** The roster of a conversation pushed to a member (MsnClient.handleConversationRoster): <2:12><2:19 ..>... */
    private void pushRoster(Directory.User to, int conv) throws IOException {
        Conn c = connection(to);
        List<Integer> m = members(conv);
        if (c == null || m == null) {
            return;
        }
        Answer a = new Answer(-1, -1, conv, false, Answer.MESSAGING, -1);
        a.w.startElement(2, 12);
        for (int id : m) {
            if (id != to.id) {
                writeMember(a, directory.user(id));
            }
        }
        a.w.endElement();
        c.send(a.finish());
    }

    private synchronized Conn connection(Directory.User u) {
        return u == null ? null : online.get(u.id);
    }

    /** forItemUpdate: <2:12/> with <0:11> and the target in <0:6>; answer <2:13 sip:status>. */
    private void invite(Conn c, Request r) throws IOException {
        Directory.User u = c.user;
        Directory.User t = resolve(r.target);
        List<Integer> m = members(r.conversation);
        boolean ok = m != null && m.contains(u.id) && reachable(u, t);
        List<Integer> before = null;
        if (ok) {
            synchronized (this) {
                List<Integer> live = conversations.get(r.conversation);
                before = new ArrayList<Integer>(live);
                if (!live.contains(t.id)) {
                    live.add(t.id);
                }
            }
        }
        c.send(new Answer(r.requestId, ok ? t.id : -1, r.conversation, true, Answer.MESSAGING, -1)
                .status(2, 13, ok ? Answer.SIP_STATUS_SUCCESS : Answer.SIP_STATUS_FAILURE).finish());
        if (!ok || before.contains(t.id)) {
            return;
        }
        pushRoster(t, r.conversation);
        for (int id : before) {
            if (id == u.id) {
                continue;
            }
            Conn other = connection(directory.user(id));
            if (other != null) {
                // a member joined (MsnClient.handleMemberJoined): <0:30>..<2:19 sip:id>..
                Answer a = new Answer(-1, t.id, r.conversation, false, Answer.MESSAGING, -1);
                a.w.startElement(0, 30);
                a.w.startElement(0, 31);
                a.w.startElement(0, 32);
                writeMember(a, t);
                a.w.endElement();
                a.w.endElement();
                a.w.endElement();
                other.send(a.finish());
            }
        }
    }

    /** forContentWrite: <2:14><2:21>text</2:21></2:14>; relayed to the other members; answer <2:15 sip:status>. */
    private void relay(Conn c, Request r) throws IOException {
        Directory.User u = c.user;
        Node textNode = r.body.child(2, 21);
        String text = textNode == null ? null : textNode.string();
        List<Integer> m = members(r.conversation);
        int delivered = 0;
        if (text != null && m != null && m.contains(u.id)) {
            for (int id : m) {
                Directory.User to = directory.user(id);
                Conn target = connection(to);
                if (id == u.id || target == null || !reachableForMessage(u, to)) {
                    continue;
                }
                Answer a = new Answer(-1, u.id, r.conversation, false, Answer.MESSAGING, -1);
                a.w.startElement(2, 14);
                a.w.startElement(2, 21);
                a.w.writeText(text);
                a.w.endElement();
                a.w.endElement();
                target.send(a.finish());
                delivered++;
            }
        }
        c.send(new Answer(r.requestId, -1, r.conversation, true, Answer.MESSAGING, -1)
                .status(2, 15, delivered > 0 ? Answer.SIP_STATUS_SUCCESS : Answer.SIP_STATUS_FAILURE).finish());
    }

    private synchronized boolean reachableForMessage(Directory.User from, Directory.User to) {
        if (to == null || online.get(to.id) == null) {
            return false;
        }
        Directory.Entry e = to.entry(from.id);
        return e == null || !e.blocked;
    }

    /** The user leaves a conversation; the others get <2:16/> with the user in <0:7> (MsnClient.handleMemberLeft). */
    private void leave(Directory.User u, int conv) throws IOException {
        List<Integer> rest;
        synchronized (this) {
            List<Integer> m = conversations.get(conv);
            if (m == null || !m.remove(Integer.valueOf(u.id))) {
                return;
            }
            rest = new ArrayList<Integer>(m);
            if (m.size() < 2) {
                conversations.remove(conv);
            }
        }
        for (int id : rest) {
            Conn other = connection(directory.user(id));
            if (other != null) {
                Answer a = new Answer(-1, u.id, conv, false, Answer.MESSAGING, -1);
                a.w.startElement(2, 16);
                a.w.endElement();
                other.send(a.finish());
            }
        }
    }

    // ---- profile service

    private void profile(Conn c, Request r) throws IOException {
        Directory.User u = c.user;
        if (u == null) {
            return;
        }
        Node b = r.body;
        if (b.is(0, 13)) {
            // profile query: <0:19 c:status=success><1:16 mc:id><1:5>address<1:6>name</1:16></0:19>
            Answer a = new Answer(r.requestId, -1, -1, true, Answer.MYPROFILE, u.profileVersion);
            a.w.startElement(0, 19);
            a.w.writeAttribute(0, Answer.C_STATUS_SUCCESS, null);
            a.w.startElement(1, 16);
            a.w.writeIntAttribute(1, Answer.MC_ID, u.id);
            a.w.writeAttribute(1, Answer.MC_MOBILEENABLED_TRUE, null);
            a.text(1, 5, u.email);
            a.text(1, 6, u.name);
            a.w.endElement();
            a.w.endElement();
            c.send(a.finish());
        } else if (b.is(0, 23)) {
            // display name: <0:23 c:select=/myprofile/..><1:16><1:6>name</1:6></1:16></0:23>
            Node name = b.child(1, 16) == null ? null : b.child(1, 16).child(1, 6);
            boolean ok = name != null && name.string() != null && name.string().length() > 0;
            if (ok) {
                synchronized (this) {
                    u.name = name.string();
                    u.profileVersion++;
                }
            }
            Answer a = new Answer(r.requestId, -1, -1, true, Answer.MYPROFILE, u.profileVersion);
            a.w.startElement(0, 24);
            a.w.writeAttribute(0, ok ? Answer.C_STATUS_SUCCESS : Answer.C_STATUS_FAILURE, null);
            a.w.writeIntAttribute(0, Answer.C_SELECTEDNODECOUNT, 1);
            a.w.startElement(0, 28);
            a.w.writeIntAttribute(0, Answer.C_ID, u.id);
            a.w.endElement();
            a.w.endElement();
            c.send(a.finish());
            if (ok) {
                for (Conn w : watchersOf(u)) {
                    pushName(w, u);
                }
            }
        }
    }

    /** A listed contact's new name (MsnClient.handleContactUpdate): <0:30>..<1:7 mc:id mc:changenumber><1:6>name. */
    private void pushName(Conn to, Directory.User u) throws IOException {
        int version;
        int entryVersion;
        synchronized (this) {
            Directory.Entry e = to.user.entry(u.id);
            if (e == null) {
                return;
            }
            version = ++to.user.listVersion;
            entryVersion = ++e.changeNumber;
        }
        Answer a = new Answer(-1, -1, -1, false, Answer.MYCONTACTS, version);
        a.w.startElement(0, 30);
        a.w.startElement(0, 31);
        a.w.startElement(0, 32);
        a.w.startElement(1, 7);
        a.w.writeIntAttribute(1, Answer.MC_ID, u.id);
        a.w.writeIntAttribute(1, Answer.MC_CHANGENUMBER, entryVersion);
        a.text(1, 6, u.name);
        a.w.endElement();
        a.w.endElement();
        a.w.endElement();
        a.w.endElement();
        to.send(a.finish());
    }

    // ---- contact list service

    private void contacts(Conn c, Request r) throws IOException {
        Directory.User u = c.user;
        if (u == null) {
            return;
        }
        Node b = r.body;
        if (b.is(0, 13) && b.child(0, 18) != null) {
            contactChanges(c, r);
        } else if (b.is(0, 13)) {
            contactList(c, r);
        } else if (b.is(0, 15)) {
            addContact(c, r);
        } else if (b.is(0, 21)) {
            deleteContact(c, r);
        } else if (b.is(0, 23)) {
            modifyContact(c, r);
        }
    }

    /** A list entry: <1:7 mc:id mc:changenumber mc:mobileenabled><1:5>address<1:6>name<1:10>1|2[<1:9>group ids]</1:7>. */
    private void writeEntry(Answer a, Directory.Entry e) throws IOException {
        if (!e.listed) {
            return;
        }
        Directory.User listed = directory.user(e.id);
        a.w.startElement(1, 7);
        a.w.writeIntAttribute(1, Answer.MC_ID, e.id);
        a.w.writeIntAttribute(1, Answer.MC_CHANGENUMBER, e.changeNumber);
        a.w.writeAttribute(1, Answer.MC_MOBILEENABLED_TRUE, null);
        a.text(1, 5, e.email);
        a.text(1, 6, listed != null ? listed.name : e.email);
        // list membership, read into Contact2.setAllowed: 1 allowed, 2 blocked
        a.w.startElement(1, 10);
        a.w.writeInt(e.blocked ? 2 : 1);
        a.w.endElement();
        if (!e.groupIds.isEmpty()) {
            int[] ids = new int[e.groupIds.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = e.groupIds.get(i);
            }
            a.w.startElement(1, 9);
            a.w.writeIntList(ids);
            a.w.endElement();
        }
        a.w.endElement();
    }

    /** The whole list: <0:25><0:19 c:status=success> contacts <1:7 mc:id mc:changenumber mc:mobileenabled>
     * <1:5>address<1:6>name<1:10>1|2[<1:9>group ids]</1:7>, then groups <1:8 mc:id><1:5>name</1:8></0:19></0:25>. */
    private void contactList(Conn c, Request r) throws IOException {
        Directory.User u = c.user;
        Answer a;
        synchronized (this) {
            a = new Answer(r.requestId, -1, -1, true, Answer.MYCONTACTS, u.listVersion);
            a.w.startElement(0, 25);
            a.w.startElement(0, 19);
            a.w.writeAttribute(0, Answer.C_STATUS_SUCCESS, null);
            for (Directory.Entry e : u.entries) {
                writeEntry(a, e);
            }
            // groups after the contacts: MsnClient.handleContactListResult reads a group node only once the list has
            // a folder (getGroupCount() > 0), and a contact's unknown group id makes a placeholder folder, with the
            // contact in it, that the group node then names
            writeGroups(a, u);
            a.w.endElement();
            a.w.endElement();
        }
        c.send(a.finish());
    }

    /**
     * The changes since the client's change number (forContactListSync: <0:13><0:18/></0:13>), read by
     * MsnClient.handleContactListResult as a list that is not the whole one (its root is not <0:19>): the client keeps
     * its contacts (and their presence), drops its groups and takes what follows. Answered with every group, then every
     * contact: <0:25><0:20 c:status=success> groups, contacts </0:20></0:25>.
     */
    private void contactChanges(Conn c, Request r) throws IOException {
        Directory.User u = c.user;
        Answer a;
        synchronized (this) {
            a = new Answer(r.requestId, -1, -1, true, Answer.MYCONTACTS, u.listVersion);
            a.w.startElement(0, 25);
            a.w.startElement(0, 20);
            a.w.writeAttribute(0, Answer.C_STATUS_SUCCESS, null);
            writeGroups(a, u);
            for (Directory.Entry e : u.entries) {
                writeEntry(a, e);
            }
            a.w.endElement();
            a.w.endElement();
        }
        c.send(a.finish());
    }

    /** The user's groups, each <1:8 mc:id><1:5>name</1:8>. */
    private static void writeGroups(Answer a, Directory.User u) throws IOException {
        for (Directory.Group g : u.groups) {
            a.w.startElement(1, 8);
            a.w.writeIntAttribute(1, Answer.MC_ID, g.id);
            a.text(1, 5, g.name);
            a.w.endElement();
        }
    }

    /** forContactAdd: <0:15><1:7><1:5>address[<1:9>group ids]; answer <0:16 c:status ..><0:27 c:id c:changenumber/>. */
    private void addContact(Conn c, Request r) throws IOException {
        Directory.User u = c.user;
        Node item = r.body.child(1, 7);
        Node address = item == null ? null : item.child(1, 5);
        String email = address == null ? null : address.string();
        Node groups = item == null ? null : item.child(1, 9);
        int status;
        Directory.Entry added = null;
        int version;
        synchronized (this) {
            if (email == null || email.trim().length() == 0) {
                status = Answer.C_STATUS_FAILURE;
            } else if (u.entry(email.trim()) != null && u.entry(email.trim()).listed) {
                status = Answer.C_STATUS_DUPLICATE;
            } else {
                u.entries.remove(u.entry(email.trim()));
                added = new Directory.Entry(directory.idFor(email.trim()), email.trim());
                if (groups != null && groups.bytes() != null) {
                    for (int id : readInts(groups.bytes())) {
                        added.groupIds.add(id);
                    }
                }
                u.entries.add(added);
                u.listVersion++;
                status = Answer.C_STATUS_SUCCESS;
            }
            version = u.listVersion;
        }
        Answer a = new Answer(r.requestId, -1, -1, true, Answer.MYCONTACTS, version);
        a.w.startElement(0, 16);
        a.w.writeAttribute(0, status, null);
        a.w.writeIntAttribute(0, Answer.C_SELECTEDNODECOUNT, added != null ? 1 : 0);
        if (added != null) {
            a.w.startElement(0, 27);
            a.w.writeIntAttribute(0, Answer.C_ID, added.id);
            a.w.writeIntAttribute(0, Answer.C_CHANGENUMBER, added.changeNumber);
            a.w.endElement();
        }
        a.w.endElement();
        c.send(a.finish());
        if (added != null) {
            Directory.User other = directory.user(added.id);
            if (other != null) {
                int presence = presenceFor(other, u);
                if (presence != Answer.SIP_STATUS_OFFLINE) {
                    pushPresence(c, other.id, presence);
                }
                boolean unlisted;
                synchronized (this) {
                    unlisted = other.entry(u.id) == null;
                }
                if (unlisted) {
                    pushServerMessage(other.email, u.email);
                }
            }
        }
    }

    /** The int list of an opaque value (WbxmlNode.getIntArray's multi-byte ints). */
    static int[] readInts(byte[] b) {
        List<Integer> list = new ArrayList<Integer>();
        int n = 0;
        for (byte x : b) {
            n = n << 7 | (x & 0x7F);
            if ((x & 0x80) == 0) {
                list.add(n);
                n = 0;
            }
        }
        int[] out = new int[list.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = list.get(i);
        }
        return out;
    }

    /** The id in an XPath value such as "/mycontacts/*[@id=12]" or "12]". */
    static int idIn(String xpath) {
        if (xpath == null) {
            return -1;
        }
        int start = xpath.lastIndexOf('=') + 1;
        int end = xpath.indexOf(']', start);
        try {
            return Integer.parseInt(xpath.substring(start, end == -1 ? xpath.length() : end).trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** forContactRemove: <0:21 c:select=/"mycontacts/*[@id=N]"/>; answer <0:22 c:status c:selectednodecount/>. */
    private void deleteContact(Conn c, Request r) throws IOException {
        Directory.User u = c.user;
        int id = idIn(r.body.attributeValue("c:select"));
        Directory.Entry e;
        int version;
        synchronized (this) {
            e = u.entry(id);
            if (e != null) {
                if (e.blocked) {
                    e.listed = false;
                } else {
                    u.entries.remove(e);
                }
                u.listVersion++;
            }
            version = u.listVersion;
        }
        Answer a = new Answer(r.requestId, -1, -1, true, Answer.MYCONTACTS, version);
        a.w.startElement(0, 22);
        a.w.writeAttribute(0, e != null ? Answer.C_STATUS_SUCCESS : Answer.C_STATUS_FAILURE, null);
        a.w.writeIntAttribute(0, Answer.C_SELECTEDNODECOUNT, e != null ? 1 : 0);
        a.w.endElement();
        c.send(a.finish());
    }

    /**
     * forItemModify (block and unblock): <0:23 mc:select=.."N]"><1:7>[<1:10>1|2</1:10>]</1:7></0:23>, the list
     * membership that the client's Contact2.setAllowed sets (1 allowed, 2 blocked); answer
     * <0:24 c:status c:selectednodecount><0:28 c:id/></0:24>.
     */
    private void modifyContact(Conn c, Request r) throws IOException {
        Directory.User u = c.user;
        int id = idIn(r.body.attributeValue("mc:select"));
        Node item = r.body.child(1, 7);
        Directory.Entry e;
        int version;
        synchronized (this) {
            e = u.entry(id);
            if (e != null && item != null) {
                Node allowed = item.child(1, 10);
                if (allowed != null && allowed.value instanceof Integer) {
                    e.blocked = allowed.intValue() == 2;
                }
                e.changeNumber++;
                u.listVersion++;
            }
            version = u.listVersion;
        }
        Answer a = new Answer(r.requestId, -1, -1, true, Answer.MYCONTACTS, version);
        a.w.startElement(0, 24);
        a.w.writeAttribute(0, e != null ? Answer.C_STATUS_SUCCESS : Answer.C_STATUS_FAILURE, null);
        a.w.writeIntAttribute(0, Answer.C_SELECTEDNODECOUNT, e != null ? 1 : 0);
        if (e != null) {
            a.w.startElement(0, 28);
            a.w.writeIntAttribute(0, Answer.C_ID, e.id);
            a.w.endElement();
        }
        a.w.endElement();
        c.send(a.finish());
        if (e != null) {
            // the contact now sees this user as blocked (offline) or again as present
            Directory.User other = directory.user(e.id);
            Conn w = connection(other);
            if (w != null && other.entry(u.id) != null) {
                pushPresence(w, u.id, presenceFor(u, other));
            }
        }
    }
}
