/*
 * Stand-in support: the packet framing and encryption as this client writes and reads them
 * (SyncRequest.buildPacket, PacketReader.readPacket, MessageDecoder.findPayloadOffset/parse):
 *   F1 02 04 <total length LE32> 00 | F2 [01 len sessionId] [04 02 counter LE16] 00 | F3 02 01 mode 00 | payload
 * payload = [pad, 0x26, 0x01] + WBXML + pad bytes, 3DES-CBC (mode 1) with the IV from HMAC-SHA1(key, counter),
 * done with the client's own BlockCipherCodec; WBXML read with the client's own WbxmlParser and written with
 * its own XmlDocument. Used by the stand-in servers; not part of the client.
 */
package stubs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import unnamed.BlockCipherCodec;
import unnamed.WbxmlParser;
import unnamed.WbxmlTokenTables;

public final class Wire {
    private Wire() {
    }

    /** One packet as read off the wire. */
    public static final class Frame {
        public byte[] sessionId;
        public int counter = -1;
        public int mode;
        public byte[] data;
    }

    /** Reads one framed packet (PacketReader's framing); null at the end of the stream. */
    public static byte[] readPacket(DataInputStream in) throws IOException {
        byte[] header = new byte[8];
        try {
            in.readFully(header);
        } catch (java.io.EOFException e) {
            return null;
        }
        if ((header[0] & 0xFF) != 0xF1 || header[1] != 2 || header[2] != 4 || header[7] != 0) {
            throw new IOException("bad packet header");
        }
        int total = (header[3] & 0xFF) | (header[4] & 0xFF) << 8 | (header[5] & 0xFF) << 16 | (header[6] & 0xFF) << 24;
        if (total < 8 || total > 1 << 20) {
            throw new IOException("bad packet length " + total);
        }
        byte[] packet = new byte[total];
        System.arraycopy(header, 0, packet, 0, 8);
        in.readFully(packet, 8, total - 8);
        return packet;
    }

    public static Frame parseFrame(byte[] p) throws IOException {
        if ((p[0] & 0xFF) != 0xF1 || p[1] != 2 || p[2] != 4 || (p[8] & 0xFF) != 0xF2) {
            throw new IOException("bad frame");
        }
        Frame f = new Frame();
        int i = 9;
        int b = p[i++];
        if (b == 1) {
            int len = p[i++] & 0xFF;
            f.sessionId = new byte[len];
            System.arraycopy(p, i, f.sessionId, 0, len);
            i += len;
            b = p[i++];
        }
        if (b == 4) {
            i++;
            f.counter = (p[i] & 0xFF) | (p[i + 1] & 0xFF) << 8;
            i += 2;
            b = p[i++];
        }
        if (b != 0 || (p[i] & 0xFF) != 0xF3 || p[i + 1] != 2 || p[i + 2] != 1) {
            throw new IOException("bad frame body");
        }
        f.mode = p[i + 3];
        i += 5;
        f.data = new byte[p.length - i];
        System.arraycopy(p, i, f.data, 0, f.data.length);
        return f;
    }

    /** The WBXML part of a frame's payload, decrypted with the session key when mode is 1. */
    public static byte[] payload(Frame f, byte[] key) throws Exception {
        byte[] plain = f.data;
        if (f.mode == 1) {
            plain = new BlockCipherCodec(key).decryptWithCounter(f.counter, f.data);
        }
        int pad = plain[0];
        int len = plain.length - 3 - pad;
        byte[] wbxml = new byte[len];
        System.arraycopy(plain, 3, wbxml, 0, len);
        return wbxml;
    }

    /** Reads a WBXML document with the client's WbxmlParser into a tree; the root element, or null. */
    public static Node parse(byte[] wbxml) throws IOException {
        WbxmlParser parser = WbxmlTokenTables.createParser();
        parser.setInput(new ByteArrayInputStream(wbxml), null);
        Node root = null;
        Node current = null;
        int event = parser.eventType;
        try {
            do {
                if (event == 2) {
                    Node n = new Node();
                    int id = parser.getIntValue();
                    n.page = id >> 8;
                    n.tag = id & 0xFF;
                    n.attributes = new unnamed.WbxmlAttribute[parser.attrCount];
                    System.arraycopy(parser.attributes, 0, n.attributes, 0, parser.attrCount);
                    if (current == null) {
                        root = n;
                    } else {
                        current.children.add(n);
                        n.parent = current;
                    }
                    current = n;
                } else if (event == 4) {
                    current.value = parser.text;
                } else if (event == 64) {
                    current.value = parser.value;
                } else if (event == 3) {
                    current = current.parent;
                }
            } while ((event = parser.nextToken()) != 1);
        } catch (IOException e) {
            // trailing zero bytes of the cipher padding may cut the document short after its end
        }
        return root;
    }

    /**
     * Frames an answer: [pad, 0x26, 0x01] + WBXML (+ extra filler bytes), encrypted (mode 1) when key is not null.
     */
    public static byte[] frame(byte[] wbxml, byte[] sessionId, int counter, byte[] key, int filler) throws Exception {
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        int pad;
        if (key != null) {
            pad = (8 - (wbxml.length + 3) % 8) % 8;
        } else if (filler <= 127) {
            pad = filler;
        } else {
            pad = filler % 2;
        }
        payload.write(pad);
        payload.write(0x26);
        payload.write(0x01);
        payload.write(wbxml);
        byte[] data;
        int mode;
        if (key != null) {
            data = new BlockCipherCodec(key).encryptWithCounter(counter, payload.toByteArray());
            mode = 1;
        } else {
            // filler beyond the pad count is read by the parser as page switches to page 0 after the document
            payload.write(new byte[filler]);
            data = payload.toByteArray();
            mode = 0;
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(0xF2);
        if (sessionId != null) {
            body.write(1);
            body.write(sessionId.length);
            body.write(sessionId);
        }
        if (counter >= 0) {
            body.write(4);
            body.write(2);
            body.write(counter & 0xFF);
            body.write((counter >> 8) & 0xFF);
        }
        body.write(0);
        body.write(new byte[] { (byte) 0xF3, 2, 1, (byte) mode, 0 });
        body.write(data);
        byte[] b = body.toByteArray();
        int total = 8 + b.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] { (byte) 0xF1, 2, 4, (byte) total, (byte) (total >> 8), (byte) (total >> 16), (byte) (total >> 24), 0 });
        out.write(b);
        return out.toByteArray();
    }

    public static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xFF));
        }
        return sb.toString();
    }

    static byte[] readAll(InputStream in, int n) throws IOException {
        byte[] b = new byte[n];
        new DataInputStream(in).readFully(b);
        return b;
    }
}
