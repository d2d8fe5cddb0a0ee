/*
 * Holds one element of a decoded tree: its code page and tag, an optional value, attributes, and
 * links to its parent and ordered children. The value is either a String from a text event or a
 * two-element Vector of an Integer type code and the typed data. The getters read it by that
 * layout and return null or -1 when it is absent or has fewer than two entries. getIntArray
 * combines valueType and getBytes to decode a packed list of variable-length integers. findChild
 * and the navigation methods look only one level down or across, never recursively.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.EmptyStackException;
import java.util.Vector;

// WBXML XML-DOM-Like Node
public final class WbxmlNode {
    public int tagId;
    public int codePage;
    public Object value;
    public WbxmlAttribute[] attributes;
    public WbxmlNode parent;
    public Vector children;
    /**
     * Records the last index served by childAt.
     */
    private int childIndex;

    public WbxmlNode() {
        this.tagId = -1;
        this.codePage = -1;
        this.parent = null;
        this.children = null;
        this.value = null;
        this.childIndex = 0;
    }

    private WbxmlAttribute attributeAt(final int index) {
        if (this.attributes != null && this.attributes.length > index - 1) {
            return this.attributes[index];
        }
        return null;
    }

    private int attributeCount() {
        if (this.attributes == null) {
            return 0;
        }
        return this.attributes.length;
    }

    /**
     * Case-sensitive exact match against "True"; any other text, including "true", gives false.
     */
    public final boolean isTrue() {
        if (this.getString().compareTo("True") == 0) {
            return true;
        }
        return false;
    }

    public final byte[] getBytes() {
        if (!this.hasValidValue()) {
            return null;
        }
        return (byte[]) ((Vector) this.value).elementAt(1);
    }

    public final WbxmlNode firstChild() {
        return this.childAt(0);
    }

    private WbxmlNode childAt(final int index) {
        if (this.children == null) {
            return null;
        }
        // Out-of-range indices give null instead of throwing.
        if (this.children.size() <= index) {
            return null;
        }
        this.childIndex = index;
        return (WbxmlNode) this.children.elementAt(this.childIndex);
    }

    public final int[] getIntArray() {
        // Only data with type code 195 is decoded; other values give null, as do missing or empty
        // bytes.
        if (this.valueType() != 3) {
            return null;
        }
        final byte[] bytes;
        if ((bytes = this.getBytes()) == null || bytes.length == 0) {
            return null;
        }
        final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
        final Vector<Integer> vector = new Vector<Integer>(bytes.length, bytes.length);
        try {
            // A truncated varint at the end throws inside readVarint and ends the loop; the values
            // decoded before it are still returned.
            while (byteArrayInputStream.available() > 0) {
                final int varint = readVarint(byteArrayInputStream);
                vector.addElement(new Integer(varint));
            }
        }
        catch (IOException ex) {}
        final int[] ints = new int[vector.size()];
        for (int i = 0; i < ints.length; ++i) {
            ints[i] = vector.elementAt(i);
        }
        return ints;
    }

    public final int getInt() {
        if (!this.hasValidValue()) {
            return -1;
        }
        // Returns -1 when no typed value is present, which matches a stored value of -1.
        return (Integer) ((Vector) this.value).elementAt(1);
    }

    public final Object getValue() {
        return this.value;
    }

    public final WbxmlNode nextSibling() {
        final int index;
        // The node needs a parent; the index is found by identity because equals is not overridden
        // here, and the last child gets null.
        if ((index = this.parent.children.indexOf(this)) == -1) {
            return null;
        }
        if (this.parent.children.size() > index + 1) {
            return (WbxmlNode) this.parent.children.elementAt(index + 1);
        }
        return null;
    }

    public final String getString() {
        // Plain text is returned before the Vector check, so text nodes are not reported as
        // invalid.
        if (this.value instanceof String) {
            return (String) this.value;
        }
        if (!this.hasValidValue()) {
            return null;
        }
        return (String) ((Vector) this.value).elementAt(1);
    }

    private int valueType() {
        if (this.value instanceof String) {
            return 1;
        }
        if (!this.hasValidValue()) {
            return 0;
        }
        // Maps the stored type code to a kind: 1 for text, 2 for codes 128 to 130, and 3 for code
        // 195. Codes 3, 131 or 193 give 4 when their text is exactly True or False and 1
        // otherwise. No value or any other code gives 0.
        switch ((Integer) ((Vector) this.value).elementAt(0)) {
            case 128:
            case 129:
            case 130: {
                return 2;
            }
            case 3:
            case 131:
            case 193: {
                if (this.getString().compareTo("True") == 0) {
                    return 4;
                }
                if (this.getString().compareTo("False") == 0) {
                    return 4;
                }
                return 1;
            }
            case 195: {
                return 3;
            }
            default: {
                System.out.println("Type not support: call Morgan");
                return 0;
            }
        }
    }

    public final WbxmlAttribute getAttribute(final String s) {
        // Linear search that returns the first attribute whose name equals s, or null.
        for (int i = 0; i < this.attributeCount(); ++i) {
            final WbxmlAttribute attributeAt = this.attributeAt(i);
            if (s.equals(attributeAt.name)) {
                return attributeAt;
            }
        }
        return null;
    }

    public final WbxmlAttribute findAttributeByToken(final int n) {
        for (int i = 0; i < this.attributeCount(); ++i) {
            final WbxmlAttribute attributeAt;
            if ((attributeAt = this.attributeAt(i)).token == n) {
                return attributeAt;
            }
        }
        return null;
    }

    private boolean hasValidValue() {
        boolean valid = true;

        // A valid value is non-null and holds at least the type and data entries; otherwise a
        // message is printed and callers return their empty result.
        if (null == this.value || ((Vector)this.value).size() < 2) {
            valid = false;
        }

        if (!valid) {
            System.out.println("Element value is invalid");
        }

        return valid;
    }

    private static int readVarint(final ByteArrayInputStream byteArrayInputStream) throws IOException {
        int n = 0;
        int read;
        do {
            read = byteArrayInputStream.read();
            if (read == -1) {
                throw new IOException("");
            }
            // Big-endian base-128: each byte adds its low 7 bits and a set high bit means more
            // follow, so 0x81 0x01 gives 129 and 0x05 gives 5. Values wider than 32 bits lose
            // their top bits.
            n = (n << 7 | (read & 0x7F));
        } while ((read & 0x80) != 0x0);
        return n;
    }

    /**
     * Returns null for a null node or one without children; otherwise it returns the first child,
     * in list order, that matches both values.
     */
    public static final WbxmlNode findChild(final WbxmlNode wbxmlNode, final int codePage, final int tagId) {
        if (wbxmlNode == null || wbxmlNode.children == null) {
            return null;
        }
        WbxmlNode wbxmlNode2 = null;
        try {
            for (int i = 0; i < wbxmlNode.children.size(); ++i) {
                if ((wbxmlNode2 = (WbxmlNode) wbxmlNode.children.elementAt(i)).codePage == codePage && wbxmlNode2.tagId == tagId) {
                    return wbxmlNode2;
                }
            }
        }
        catch (EmptyStackException ex) {
            return null;
        }
        return null;
    }
}
