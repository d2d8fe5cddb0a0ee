/*
 * Stand-in for the operator's HTTP authorisation service, http://auth.example:80/servlet/AuthorizeUser
 * (MsnClient.authenticate and MsnClient.checkGprsConnection). The client reaches it through Java's standard
 * HTTP proxy settings (http.proxyHost=127.0.0.1, http.proxyPort=<this port>), so requests come proxy-style
 * with the absolute URI in the request line.
 *   HEAD: 200.
 *   POST (the ClientInfo packet, or one 0x00 byte when resuming): 200 with Content-Length; the body is four
 *   length digits, the ClientInfo answer packet carrying a fresh 3DES session key, then the text tags the
 *   client reads (Txid, No, LogStatus, Status, Proxy, DueDate, Code, Msg, MessageFromServer, XCome_Result).
 * <Status> is the subscription check and stays in force: the answer is Status 2 (no messenger subscription)
 * unless a test calls setSubscribed(true) or sets the field status on this object; nothing else changes it.
 * Not part of the client.
 */
package stubs;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class AuthServer {
    public static final String PATH = "/servlet/AuthorizeUser";

    private final StandIn owner;
    private final ServerSocket server;
    private final SecureRandom random = new SecureRandom();
    private volatile boolean subscribed;
    private volatile boolean stopped;
    private int txid = 1;

    /** The headers of the last POST (lower-case names), with the X-... usage figures the client sends. */
    public volatile Map<String, String> lastHeaders = Collections.emptyMap();
    /** Number of POSTs answered. */
    public volatile int posts;
    /**
     * For tests, set only by a test's own call: the <Status> answered (null: 0 when subscribed, else 2), its <Msg>
     * (null: the not-subscribed text unless Status is 0), <MessageFromServer>, <XCome_Result>, <CheckUpdate_Priority>
     * (null: none), the <Proxy> text
     * (null: this messenger stand-in) and the keepalive seconds of the ClientInfo answer's <4:18>.
     */
    public volatile String status;
    public volatile String msg;
    public volatile String messageFromServer = "";
    public volatile String xcomeResult = "";
    public volatile String checkUpdatePriority;
    public volatile String proxy;
    public volatile int keepAliveSeconds = 32;

    AuthServer(StandIn owner, int port) throws IOException {
        this.owner = owner;
        this.server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(this::acceptLoop, "auth-stand-in");
        t.setDaemon(owner.daemon);
        t.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** Only a test's own call makes the subscription check answer 0 (subscribed). */
    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    void stop() {
        stopped = true;
        try {
            server.close();
        } catch (IOException e) {
        }
    }

    private void acceptLoop() {
        while (!stopped) {
            try {
                Socket s = server.accept();
                Thread t = new Thread(() -> serve(s), "auth-stand-in-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!stopped) {
                    StandIn.log("auth: " + e);
                }
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                b.write(c);
            }
        }
        if (c == -1 && b.size() == 0) {
            return null;
        }
        return new String(b.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    private void serve(Socket s) {
        try (Socket socket = s) {
            socket.setSoTimeout(60000);
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            while (true) {
                String line = readLine(in);
                if (line == null) {
                    return;
                }
                if (line.length() == 0) {
                    continue;
                }
                String[] parts = line.split(" ");
                String method = parts[0];
                String target = parts.length > 1 ? parts[1] : "";
                String version = parts.length > 2 ? parts[2] : "HTTP/1.0";
                Map<String, String> headers = new LinkedHashMap<String, String>();
                for (String h; (h = readLine(in)) != null && h.length() > 0;) {
                    int colon = h.indexOf(':');
                    if (colon > 0) {
                        headers.put(h.substring(0, colon).trim().toLowerCase(), h.substring(colon + 1).trim());
                    }
                }
                byte[] body = readBody(in, headers);
                String path = target;
                if (path.startsWith("http://")) {
                    int slash = path.indexOf('/', 7);
                    path = slash == -1 ? "/" : path.substring(slash);
                }
                int q = path.indexOf('?');
                if (q != -1) {
                    path = path.substring(0, q);
                }
                boolean close = "close".equalsIgnoreCase(headers.get("connection"))
                        || (version.equals("HTTP/1.0") && !"keep-alive".equalsIgnoreCase(headers.get("connection")));
                StandIn.log("auth: " + method + " " + target);
                if (!path.equals(PATH)) {
                    respond(out, 404, new byte[0], false);
                } else if (method.equals("HEAD")) {
                    respond(out, 200, new byte[0], true);
                } else if (method.equals("POST")) {
                    lastHeaders = Collections.unmodifiableMap(headers);
                    for (Map.Entry<String, String> h : headers.entrySet()) {
                        if (h.getKey().startsWith("x-")) {
                            StandIn.log("auth:   " + h.getKey() + ": " + h.getValue());
                        }
                    }
                    byte[] answer = authorize(body);
                    posts++;
                    respond(out, 200, answer, false);
                } else {
                    respond(out, 405, new byte[0], false);
                }
                if (close) {
                    return;
                }
            }
        } catch (SocketException e) {
            // the client closed the connection
        } catch (IOException e) {
            if (!stopped) {
                StandIn.log("auth: " + e);
            }
        }
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            while (true) {
                String size = readLine(in);
                int semi = size.indexOf(';');
                int n = Integer.parseInt((semi == -1 ? size : size.substring(0, semi)).trim(), 16);
                if (n == 0) {
                    while (true) {
                        String trailer = readLine(in);
                        if (trailer == null || trailer.length() == 0) {
                            return b.toByteArray();
                        }
                    }
                }
                b.write(Wire.readAll(in, n));
                readLine(in);
            }
        }
        String length = headers.get("content-length");
        if (length == null) {
            return new byte[0];
        }
        return Wire.readAll(in, Integer.parseInt(length.trim()));
    }

    private static void respond(OutputStream out, int code, byte[] body, boolean head) throws IOException {
        String reason = code == 200 ? "OK" : code == 404 ? "Not Found" : "Method Not Allowed";
        String h = "HTTP/1.1 " + code + " " + reason + "\r\n"
                + "Content-Type: application/octet-stream\r\n"
                + "Content-Length: " + body.length + "\r\n"
                + "\r\n";
        out.write(h.getBytes(StandardCharsets.ISO_8859_1));
        if (!head) {
            out.write(body);
        }
        out.flush();
    }

    /** The answer body: four length digits, the ClientInfo answer packet, the text tags. */
    byte[] authorize(byte[] body) throws IOException {
        int requestId = -1;
        String number = "";
        byte[] packet = new byte[0];
        if (body.length > 1) {
            try {
                Wire.Frame f = Wire.parseFrame(body);
                Node root = Wire.parse(Wire.payload(f, null));
                Node header = path(root, 0, 46, 0, 63, 0, 8);
                if (header != null) {
                    requestId = header.intValue();
                }
                Node phone = path(root, 0, 39, 0, 33, 4, 5, 4, 13);
                if (phone != null && phone.string() != null) {
                    number = phone.string();
                }
            } catch (Exception e) {
                StandIn.log("auth: unreadable ClientInfo packet: " + e);
            }
            byte[] key = new byte[24];
            random.nextBytes(key);
            byte[] sessionId = new byte[16];
            random.nextBytes(sessionId);
            owner.addSession(sessionId, key);
            packet = clientInfoAnswer(requestId, sessionId, key, keepAliveSeconds);
        }
        String st = status != null ? status : subscribed ? "0" : "2";
        boolean ok = st.equals("0");
        StringBuilder text = new StringBuilder();
        text.append("<Txid>").append(txid++).append("</Txid>");
        text.append("<No>").append(number).append("</No>");
        text.append("<LogStatus>0</LogStatus>");
        text.append("<Status>").append(st).append("</Status>");
        text.append("<Proxy>").append(proxy != null ? proxy : "127.0.0.1:" + owner.messenger.getPort()).append("</Proxy>");
        text.append("<DueDate></DueDate>");
        text.append("<Code>").append(st).append("</Code>");
        text.append("<Msg>").append(msg != null ? msg : ok ? "" : notSubscribedMessage(number)).append("</Msg>");
        text.append("<MessageFromServer>").append(messageFromServer).append("</MessageFromServer>");
        text.append("<XCome_Result>").append(xcomeResult).append("</XCome_Result>");
        if (checkUpdatePriority != null) {
            text.append("<CheckUpdate_Priority>").append(checkUpdatePriority).append("</CheckUpdate_Priority>");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(lengthDigits(packet.length).getBytes(StandardCharsets.US_ASCII));
        out.write(packet);
        out.write(text.toString().getBytes(StandardCharsets.UTF_8));
        return out.toByteArray();
    }

    public static String notSubscribedMessage(String number) {
        return number.length() == 0 ? "This number has no messenger subscription."
                : "The number " + number + " has no messenger subscription.";
    }

    /** The ClientInfo answer: <0:34 c:status=success><0:38>key</0:38><4:5><4:17>..</4:17><4:18>..</4:18></4:5></0:34>. */
    private static byte[] clientInfoAnswer(int requestId, byte[] sessionId, byte[] key, int keepAlive) throws IOException {
        Answer a = new Answer(requestId, -1, -1, true, Answer.MOBILEMYSERVICES, -1);
        a.w.startElement(0, 34);
        a.w.writeAttribute(0, Answer.C_STATUS_SUCCESS, null);
        a.w.startElement(0, 38);
        a.w.writeBytes(key);
        a.w.endElement();
        a.w.startElement(4, 5);
        a.w.startElement(4, 17);
        a.w.writeInt(60);
        a.w.endElement();
        a.w.startElement(4, 18);
        a.w.writeInt(keepAlive);
        a.w.endElement();
        a.w.endElement();
        a.w.endElement();
        byte[] wbxml = a.finish();
        try {
            int plain = Wire.frame(wbxml, sessionId, -1, null, 0).length;
            // the client reads the length as four digits 0-9 weighted 4096/256/16/1: fill up to such a length
            int target = plain;
            while (!digitsOnly(target)) {
                target++;
            }
            return Wire.frame(wbxml, sessionId, -1, null, target - plain);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static boolean digitsOnly(int n) {
        return n <= 0x9999 && String.format("%04x", n).matches("[0-9]{4}");
    }

    private static String lengthDigits(int n) {
        return String.format("%04x", n);
    }

    /** Follows (page, tag) pairs down from the root element <0:5>. */
    static Node path(Node root, int... pt) {
        if (root == null || !root.is(0, 5)) {
            return null;
        }
        Node n = root;
        for (int i = 0; i < pt.length && n != null; i += 2) {
            n = n.child(pt[i], pt[i + 1]);
        }
        return n;
    }
}
