package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.io.IOException;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

public class ProtocolTest {

    private static final byte[] KEY = "0123456789abcdefghijklmn".getBytes();
    private static final byte[] SESSION = { 0x11, 0x22, 0x33, 0x44 };

    @Before
    public void keys() {
        SyncRequest.resetStatics();
        SyncRequest.setEncKey(KEY);
        SyncRequest.setAuthKey(SESSION);
    }

    // the bytes of one packet as PacketReader takes them off the socket (its own threads are stopped
    // first; without a client its watchdog thread ends on its first round)
    private static byte[] readPacket(byte[] sent) throws Exception {
        PacketReader reader = new PacketReader(null, new DataInputStream(new ByteArrayInputStream(new byte[0])));
        reader.shutdown();
        reader.join();
        set(reader, "input", new DataInputStream(new ByteArrayInputStream(sent)));
        set(reader, "stopped", Boolean.FALSE);
        Method read = PacketReader.class.getDeclaredMethod("readPacket");
        read.setAccessible(true);
        return (byte[]) read.invoke(reader);
    }

    private static void set(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    private static WbxmlNode root(MessageDecoder decoder) throws Exception {
        Field field = MessageDecoder.class.getDeclaredField("root");
        field.setAccessible(true);
        return (WbxmlNode) field.get(decoder);
    }

    // a server packet: frame, session id, counter, plain mode, then [pad, 0x26, 0x01] + WBXML
    private static byte[] answer(byte[] session, byte[] wbxml) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(0xF2);
        body.write(1);
        body.write(session.length);
        body.write(session, 0, session.length);
        body.write(4);
        body.write(2);
        body.write(7);
        body.write(0);
        body.write(0);
        body.write(new byte[] { (byte) 0xF3, 2, 1, 0, 0, 0, 0x26, 1 }, 0, 8);
        body.write(wbxml, 0, wbxml.length);
        int length = 8 + body.size();
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        packet.write(new byte[] { (byte) 0xF1, 2, 4, (byte) length, (byte) (length >> 8), 0, 0, 0 }, 0, 8);
        packet.write(body.toByteArray(), 0, body.size());
        return packet.toByteArray();
    }

    // <0:5><0:46><0:63><0:9>seq</0:63><0:11>conversation<0:40 c:service=messaging/></0:46>
    // <0:39><2:10 sip:status=success><0:11>conversation</0:11></2:10></0:39></0:5>
    private static byte[] inviteAnswer(int sequence, int conversation) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XmlDocument doc = WbxmlTokenTables.createDocument();
        doc.setOutput(out);
        doc.startElement(0, 5);
        doc.startElement(0, 46);
        doc.startElement(0, 63);
        doc.startElement(0, 9);
        doc.writeInt(sequence);
        doc.endElement();
        doc.endElement();
        doc.startElement(0, 11);
        doc.writeInt(conversation);
        doc.endElement();
        doc.startElement(0, 40);
        doc.writeAttribute(0, 13, null);
        doc.endElement();
        doc.endElement();
        doc.startElement(0, 39);
        doc.startElement(2, 10);
        doc.writeAttribute(2, 19, null);
        doc.startElement(0, 11);
        doc.writeInt(conversation);
        doc.endElement();
        doc.endElement();
        doc.endElement();
        doc.endElement();
        doc.finish();
        return out.toByteArray();
    }

    @Test
    public void encryptedRequestReadsBackWithItsTagsAttributesAndValues() throws Exception {
        SyncRequest.setSeed(300);
        SyncRequest.setSequence(12);
        SyncRequest request = SyncRequest.forContentWrite(new ContactGroup(4242), 65001, "h\u00e9llo");
        byte[] sent = request.serialize();
        int mode = 8 + 3 + SESSION.length + 5 + 3; // after the frame, F2 01 len id 04 02 counter 00, F3 02 01
        assertEquals(1, sent[mode]);

        MessageDecoder decoder = new MessageDecoder(readPacket(sent));
        assertTrue(decoder.parse());
        WbxmlNode root = root(decoder);
        assertEquals(0, root.codePage);
        assertEquals(5, root.tagId);

        WbxmlNode message = MessageDecoder.findNode(root, 0, 46);
        assertEquals("12", MessageDecoder.findNode(MessageDecoder.findNode(message, 0, 63), 0, 8).getString());
        assertEquals("4242", MessageDecoder.findNode(message, 0, 11).getString());
        WbxmlNode call = MessageDecoder.findNode(message, 0, 14);
        assertEquals(13, call.getAttribute("c:service").token);
        assertEquals(15, call.getAttribute("c:genresponse").token);

        WbxmlNode text = MessageDecoder.findNode(MessageDecoder.findNode(MessageDecoder.findNode(root, 0, 39), 2, 14), 2, 21);
        assertEquals(2, text.codePage);
        assertEquals(21, text.tagId);
        assertEquals("h\u00e9llo", text.getString());
    }

    @Test
    public void requestWithATextAttributeReadsBack() throws Exception {
        SyncRequest request = SyncRequest.forContactRemove(5, new Contact2(77, "bob@example.com"));
        MessageDecoder decoder = new MessageDecoder(readPacket(request.serialize()));
        assertTrue(decoder.parse());
        WbxmlNode delete = MessageDecoder.findNode(MessageDecoder.findNode(root(decoder), 0, 39), 0, 21);
        assertEquals(22, delete.getAttribute("c:select").token);
    }

    @Test
    public void answerIsKeyedByItsTagNotItsCodePage() throws Exception {
        MessageDecoder decoder = new MessageDecoder(readPacket(answer(SESSION, inviteAnswer(12, 300))));
        assertTrue(decoder.parse());
        decoder.resolve(new ContactList(), new ContactList());

        assertEquals(13, decoder.serviceId);
        assertTrue(decoder.isResponse);
        assertEquals(12, decoder.sequenceNumber);
        assertEquals(300, decoder.conversationId);
        WbxmlNode body = decoder.bodyFirstChild;
        assertEquals(10, body.tagId);
        assertEquals(2, body.codePage);
        assertEquals(19, body.getAttribute("sip:status").token);
    }

    @Test
    public void packetWithAnotherSessionIdIsDropped() throws Exception {
        assertTrue(new MessageDecoder(answer(SESSION, inviteAnswer(1, 2))).parse());
        assertFalse(new MessageDecoder(answer(new byte[] { 0x11, 0x22, 0x33, 0x45 }, inviteAnswer(1, 2))).parse());

        SyncRequest.setAuthKey(null);
        assertTrue(new MessageDecoder(answer(SESSION, inviteAnswer(1, 2))).parse());
        assertArrayEquals(SESSION, SyncRequest.getAuthKey());
    }

    @Test
    public void contactKeepsItsChangeNumberAsVersion() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XmlDocument doc = WbxmlTokenTables.createDocument();
        doc.setOutput(out);
        doc.startElement(0, 5);
        doc.startElement(0, 39);
        doc.startElement(1, 7);
        doc.writeIntAttribute(1, 5, 77);
        doc.writeIntAttribute(1, 6, 9);
        doc.startElement(1, 5);
        doc.writeString("bob@example.com");
        doc.endElement();
        doc.startElement(1, 6);
        doc.writeText("Bob");
        doc.endElement();
        doc.endElement();
        doc.endElement();
        doc.endElement();
        doc.finish();
        MessageDecoder decoder = new MessageDecoder(answer(SESSION, out.toByteArray()));
        assertTrue(decoder.parse());
        decoder.resolve(new ContactList(), new ContactList());

        ContactList list = new ContactList();
        Contact2 contact = list.addFromNode(decoder.bodyFirstChild, false, false);
        assertEquals(77, contact.id);
        assertEquals(9, contact.version);
        assertEquals("bob@example.com", contact.address);
        assertEquals("Bob", contact.getDisplayName());
        assertTrue(contact.isMobileEnabled());
        assertEquals(contact, list.findContactByName("bob@example.com"));
        assertNull(list.findContactById(78));
    }

    @Test(timeout = 5000)
    public void connectionClosedInsideAPacketEndsTheRead() throws Exception {
        try {
            readPacket(new byte[] { (byte) 0xF1, 2, 4, 20, 0, 0, 0, 0 });
            throw new AssertionError("read on after the end");
        } catch (InvocationTargetException e) {
            assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof IOException);
        }
    }

    // six attributes, the second without a value after a number; then a string table reference, which no document has
    @Test
    public void attributesParseAndAStringTableReferenceIsRefused() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XmlDocument doc = WbxmlTokenTables.createDocument();
        doc.setOutput(out);
        doc.startElement(0, 5);
        doc.writeIntAttribute(0, 5, 7);
        for (int token : new int[] { 21, 19, 25, 24, 31 }) {
            doc.writeAttribute(0, token, null);
        }
        doc.endElement();
        doc.finish();
        MessageDecoder decoder = new MessageDecoder(answer(SESSION, out.toByteArray()));
        assertTrue(decoder.parse());
        assertEquals(7, root(decoder).getAttribute("c:id").getInt());
        assertEquals("c:subject", root(decoder).getAttribute("c:subject").name);

        assertFalse(new MessageDecoder(answer(SESSION, new byte[] { 0x45, (byte) 0x83, 0, 1 })).parse());
    }

    @Test(timeout = 5000)
    public void idListEndingInsideANumberKeepsTheNumbersBefore() {
        WbxmlNode node = new WbxmlNode();
        Vector<Object> value = new Vector<Object>();
        value.addElement(195);
        value.addElement(new byte[] { 5, (byte) 0x81 });
        node.value = value;
        assertArrayEquals(new int[] { 5 }, node.getIntArray());
    }

    @Test
    public void clientInfoCarriesACharsetOtherThanUtf8() throws Exception {
        MsnClient.localeId = 1033;
        MsnClient.charsetId = 936;
        MsnClient.gatewayName = "gateway";
        MsnClient.phoneNumber = "0000000000";
        try {
            MessageDecoder decoder = new MessageDecoder(readPacket(SyncRequest.forClientInfo().serialize()));
            assertTrue(decoder.parse());
            WbxmlNode info = MessageDecoder.findNode(MessageDecoder.findNode(MessageDecoder.findNode(root(decoder), 0, 39), 0, 33), 4, 5);
            String values = "";
            for (WbxmlNode n = info.firstChild(); n != null; n = n.nextSibling()) {
                values += n.getString() + " ";
            }
            assertTrue(values, values.startsWith("1033 936 "));
        } finally {
            MsnClient.charsetId = 65001;
        }
    }

    @Test
    public void aClearedChatQueueKeepsATimeForEachMessage() throws Exception {
        MessageQueue queue = new MessageQueue(null, "bob@example.com");
        queue.enqueue("one");
        queue.clear();
        queue.enqueue("two");
        Field times = MessageQueue.class.getDeclaredField("timestamps");
        times.setAccessible(true);
        assertEquals(1, ((Vector<?>) times.get(queue)).size());
    }
}
