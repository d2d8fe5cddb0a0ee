/*
 * Stand-in support: writes the messenger server's answers and pushes in the shape this client reads them
 * (MessageDecoder.resolve): <0:5><0:46><0:63>[<0:7>sender id][<0:9>request id]</0:63>[<0:11>conversation id]
 * <0:40|0:14 c:service=X [c:changenumber=N]/></0:46><0:39>body</0:39></0:5>, written with the client's own
 * XmlDocument. Not part of the client.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import unnamed.XmlDocument;

public final class Answer {
    /** Service tokens of the c:service attribute (table index + 5). */
    public static final int PASSPORT = 8, MOBILEMYSERVICES = 10, MYCONTACTS = 11, MYPROFILE = 12, MESSAGING = 13;

    /** c: tokens */
    public static final int C_ID = 5, C_CHANGENUMBER = 6, C_SELECTEDNODECOUNT = 18, C_STATUS_SUCCESS = 19,
            C_STATUS_FAILURE = 20, C_STATUS_DUPLICATE = 30;
    /** mc: tokens */
    public static final int MC_ID = 5, MC_CHANGENUMBER = 6, MC_MOBILEENABLED_TRUE = 9, MC_MOBILEENABLED_FALSE = 10;
    /** sip: tokens */
    public static final int SIP_ID = 5, SIP_STATUS_SUCCESS = 19, SIP_STATUS_FAILURE = 20, SIP_STATUS_OFFLINE = 21;

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    public final XmlDocument w = new XmlDocument();

    /**
     * Starts a message and leaves the writer inside <0:39>, ready for the body.
     * requestId/sender/conversation/changeNumber: -1 leaves them out; response: <0:40> (an answer) or <0:14> (a push).
     */
    public Answer(int requestId, int sender, int conversation, boolean response, int service, int changeNumber) throws IOException {
        w.setOutput(out);
        w.startElement(0, 5);
        w.startElement(0, 46);
        w.startElement(0, 63);
        if (sender != -1) {
            w.startElement(0, 7);
            w.writeInt(sender);
            w.endElement();
        }
        if (requestId != -1) {
            w.startElement(0, 9);
            w.writeInt(requestId);
            w.endElement();
        }
        w.endElement();
        if (conversation != -1) {
            w.startElement(0, 11);
            w.writeInt(conversation);
            w.endElement();
        }
        w.startElement(0, response ? 40 : 14);
        w.writeAttribute(0, service, null);
        if (changeNumber != -1) {
            w.writeIntAttribute(0, C_CHANGENUMBER, changeNumber);
        }
        w.endElement();
        w.endElement();
        w.startElement(0, 39);
    }

    /** An empty element carrying one attribute token: <page:tag token/>. */
    public Answer status(int page, int tag, int token) throws IOException {
        w.startElement(page, tag);
        w.writeAttribute(page, token, null);
        w.endElement();
        return this;
    }

    public Answer text(int page, int tag, String text) throws IOException {
        w.startElement(page, tag);
        w.writeText(text);
        w.endElement();
        return this;
    }

    /** Closes <0:39> and <0:5>; the WBXML bytes. */
    public byte[] finish() throws IOException {
        w.endElement();
        w.endElement();
        w.finish();
        return out.toByteArray();
    }
}
