/*
 * Decodes one received binary message into a node tree and then pulls routing fields out of it.
 * parse first walks a fixed header through findPayloadOffset, which checks marker bytes, takes or
 * verifies the session ID and reads the counter and encryption mode. It then decrypts the payload
 * with the shared key when the mode asks for it, and builds a tree of WbxmlNode from the parser's
 * events. resolve must run after a successful parse, since it reads the tree root; it fills the
 * public fields that callers read, leaving -1 or null where a tag is absent. Key and session ID
 * are shared with SyncRequest: they are read at construction, and the session ID is written back
 * when the first one arrives.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Vector;

// Incoming Message Parser/Decoder
public final class MessageDecoder {
    private byte[] rawData;
    private byte[] sessionId;
    private byte[] key;
    /**
     * 16-bit value read from the header when the flag byte equals 4, and handed to the cipher as
     * its counter.
     */
    private int counter;
    /**
     * Signed byte read from the header; only the value 1 triggers decryption.
     */
    private int encryptionMode;
    public int sequenceNumber;
    public int conversationId;
    public int serviceId;
    public boolean isResponse;
    public int contactId;
    public Contact2 contact;
    public WbxmlNode bodyNode;
    public WbxmlNode bodyFirstChild;
    public WbxmlNode payloadNode;
    public WbxmlNode contentNode;
    public WbxmlNode errorNode;
    /**
     * Top node of the parsed tree; it stays null until parse sees its first element, and resolve
     * does nothing while it is null.
     */
    private WbxmlNode root;

    /**
     * Unset numeric fields start at -1 so callers can tell a missing tag from a real value;
     * isResponse starts true and only resolve clears it. A null session ID from SyncRequest lets
     * the first message set it.
     */
    public MessageDecoder(final byte[] rawData) {
        this.isResponse = true;
        this.sessionId = null;
        this.key = null;
        this.counter = 0;
        this.encryptionMode = 0;
        this.contactId = -1;
        this.sequenceNumber = -1;
        this.conversationId = -1;
        this.serviceId = 0;
        this.rawData = rawData;
        this.key = SyncRequest.getEncKey();
        this.sessionId = SyncRequest.getAuthKey();
    }

    /**
     * Orders two arrays by signed byte value; a null first array is below anything, and arrays of
     * different length are always reported as 1. Only a result of 0 is used here, as an exact
     * match test.
     */
    private static int compareArrays(final byte[] array, final byte[] array2) {
        if (array == null) {
            return -1;
        }
        if (array2 == null) {
            return 1;
        }
        if (array.length != array2.length) {
            return 1;
        }
        for (int i = 0; i < array.length; ++i) {
            if (array[i] > array2[i]) {
                return 1;
            }
            if (array[i] < array2[i]) {
                return -1;
            }
        }
        return 0;
    }

    public final boolean parse() {
        if (this.rawData == null || this.rawData.length == 0) {
            return false;
        }
        final int n;
        // An offset of -1 means the header was rejected, which includes a session ID that differs
        // from the stored one.
        if ((n = this.findPayloadOffset()) == -1) {
            return false;
        }
        final int length;
        // The payload runs from the offset to the end of the message, e.g. 60 bytes with offset 15
        // gives 45.
        byte[] array = new byte[length = this.rawData.length - n];
        if (this.encryptionMode == 1) {
            System.arraycopy(this.rawData, n, array, 0, length);
            try {
                final BlockCipherCodec instance;
                instance = new BlockCipherCodec(this.key);
                // decrypt the payload
                array = instance.decryptWithCounter(this.counter, array);
            }
            catch (Exception ex) {
                "Descrypt content exception: ".concat(String.valueOf(ex.getMessage()));
            }
        }
        else {
            System.arraycopy(this.rawData, n, array, 0, length);
        }
        // skip the 3-byte prefix and the trailing bytes counted by the first byte
        final byte b = array[0];
        // The first payload byte counts trailing bytes to drop; with 45 bytes and a first byte of
        // 5 the parser reads 37 bytes starting at index 3.
        final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(array, 3, length - 3 - b);
        WbxmlNode root = null;
        WbxmlNode currentNode = null;
        try {
            final WbxmlParser instance2;
            (instance2 = WbxmlTokenTables.createParser()).setInput(byteArrayInputStream, null);
            int eventType = instance2.eventType;
            do {
                if (eventType == 2) {
                    // The first start event creates the root; both locals point to it, and from
                    // here on the local root acts as the parent pointer.
                    if (this.root == null) {
                        this.root = new WbxmlNode();
                        root = (currentNode = this.root);
                    }
                    else {
                        // Later start events descend: the current node becomes the parent and a
                        // new child is appended to its list, which is created on first use.
                        root = currentNode;
                        currentNode = new WbxmlNode();
                        if (root.children == null) {
                            root.children = new Vector();
                        }
                        root.children.addElement(currentNode);
                        currentNode.parent = root;
                    }
                    final int intValue = instance2.getIntValue();
                    // The parser's int packs the code page above the low 8 bits and the tag in
                    // them, e.g. 0x0207 gives page 2, tag 7; findChild matches on both.
                    currentNode.codePage = intValue >> 8;
                    currentNode.tagId = intValue - (currentNode.codePage << 8);
                    final int attrCount;
                    if ((attrCount = instance2.attrCount) > 0) {
                        // The node gets its own array holding exactly attrCount entries from the
                        // parser's attribute array.
                        currentNode.attributes = new WbxmlAttribute[attrCount];
                        System.arraycopy(instance2.attributes, 0, currentNode.attributes, 0, attrCount);
                    }
                }
                else if (eventType == 4) {
                    // Text is stored as a plain String, which getString returns directly.
                    currentNode.value = instance2.text;
                }
                else if (eventType == 64) {
                    // Typed values are stored as a two-element Vector of type code then value, the
                    // layout that getInt, getBytes and valueType read by index.
                    final Vector value;
                    (value = new Vector()).addElement(new Integer(instance2.valueType));
                    value.addElement(instance2.value);
                    currentNode.value = value;
                }
                else if (eventType == 3) {
                    // An end event climbs back: the parent becomes current and its own parent
                    // becomes the new parent pointer; once the root closes, both end up null.
                    currentNode = root;
                    if (root != null) {
                        root = currentNode.parent;
                    }
                }
            } while ((eventType = instance2.nextToken()) != 1);
        }
        catch (IOException ex2) {
            "WBXML parse exception: ".concat(String.valueOf(ex2.getMessage()));
            return false;
        }
        return true;
    }

    private int findPayloadOffset() {
        int n = 0;
        // Bytes 0 to 2 must match fixed markers; bytes 3 to 7 are not examined and the next marker
        // sits at index 8.
        if (this.rawData[0] != -15 || this.rawData[1] != 2 || this.rawData[2] != 4) {
            return -1;
        }
        int n2 = 8;
        if (this.rawData[n2++] != -14) {
            return -1;
        }
        byte b;
        // A flag byte of 1 introduces a length-prefixed session ID followed by a further flag
        // byte; e.g. length 4 puts the ID at indices 11 to 14 and the next flag at 15.
        if ((b = this.rawData[n2++]) == 1) {
            final byte b2;
            final byte[] array = new byte[b2 = this.rawData[n2++]];
            while (n < b2) {
                array[n] = this.rawData[n2++];
                ++n;
            }
            b = this.rawData[n2++];
            // The first session ID seen is stored both here and in SyncRequest; after that, any
            // message carrying a different ID is rejected.
            if (this.sessionId == null) {
                SyncRequest.setAuthKey(array);
                this.sessionId = array;
            }
            else if (compareArrays(this.sessionId, array) != 0) {
                return -1;
            }
        }
        // A flag of 4 skips one byte and reads a little-endian 16-bit counter (bytes 0x34 then
        // 0x12 give 0x1234). It then moves past the counter and one more byte.
        if (b == 4) {
            ++n2;
            this.counter = (this.rawData[n2] & 0xFF | (this.rawData[n2 + 1] << 8 & 0xFF00));
            n2 += 3;
        }
        // Three more marker bytes come next, then the mode byte, and the payload starts two bytes
        // after it. Without a session block or counter the markers are at 10 to 12, the mode at 13
        // and the result is 15.
        if (this.rawData[n2] != -13 || this.rawData[n2 + 1] != 2 || this.rawData[n2 + 2] != 1) {
            return -1;
        }
        this.encryptionMode = this.rawData[n2 += 3];
        return n2 + 2;
    }

    public final void resolve(final ContactList list, final ContactList list2) {
        if (this.root == null) {
            return;
        }
        // Every lookup here searches only direct children, takes the first match and uses code
        // page 0; fields whose tags are missing keep their defaults.
        if ((this.payloadNode = findNode(this.root, 0, 46)) != null) {
            // Header tags are looked up in a tag-63 child when there is one, otherwise in the
            // payload node itself.
            WbxmlNode wbxmlNode = findNode(this.payloadNode, 0, 63);
            if (wbxmlNode == null) {
                wbxmlNode = this.payloadNode;
            }
            final WbxmlNode wbxmlNode2;
            if ((wbxmlNode2 = findNode(wbxmlNode, 0, 8)) != null) {
                wbxmlNode2.getInt();
            }
            final WbxmlNode wbxmlNode3;
            if ((wbxmlNode3 = findNode(wbxmlNode, 0, 9)) != null) {
                this.sequenceNumber = wbxmlNode3.getInt();
            }
            final WbxmlNode wbxmlNode4;
            if ((wbxmlNode4 = findNode(wbxmlNode, 0, 7)) != null) {
                this.contactId = wbxmlNode4.getInt();
                Contact2 contact;
                // The contact is looked up in the first list, then the second; if neither has it,
                // contactId is still set but the contact field keeps its previous value.
                if ((contact = list.findContactById(this.contactId)) == null) {
                    contact = list2.findContactById(this.contactId);
                }
                if (contact != null) {
                    this.contact = contact;
                }
            }
            final WbxmlNode wbxmlNode5;
            if ((wbxmlNode5 = findNode(this.payloadNode, 0, 11)) != null) {
                this.conversationId = wbxmlNode5.getInt();
            }
            WbxmlNode contentNode;
            // A tag-40 child is preferred; only the tag-14 fallback marks the message as not a
            // response.
            if ((contentNode = findNode(this.payloadNode, 0, 40)) == null) {
                if ((contentNode = findNode(this.payloadNode, 0, 14)) != null) {
                    this.contentNode = contentNode;
                    this.isResponse = false;
                }
            }
            else {
                this.contentNode = contentNode;
            }
            WbxmlAttribute attribute;
            // serviceId comes from the token of the content node's c:service attribute and stays 0
            // when either is missing.
            if (this.contentNode != null && (attribute = this.contentNode.getAttribute("c:service")) != null) {
                this.serviceId = attribute.token;
            }
        }
        // Body and error nodes are direct children of the root and are looked up whether or not a
        // payload node was found.
        this.bodyNode = findNode(this.root, 0, 39);
        if (this.bodyNode != null) {
            this.bodyFirstChild = this.bodyNode.firstChild();
        }
        this.errorNode = findNode(this.root, 0, 26);
    }

    /**
     * Shallow lookup that returns the first direct child matching both code page and tag, or null.
     */
    public static WbxmlNode findNode(final WbxmlNode wbxmlNode, final int n, final int n2) {
        return WbxmlNode.findChild(wbxmlNode, n, n2);
    }
}
