/*
 * Stand-in support: one element of a WBXML document as this client's own WbxmlParser reads it
 * (code page, tag, attributes, value, children). Used by the stand-in messenger server to read the
 * client's requests; not part of the client.
 */
package stubs;

import java.util.ArrayList;
import java.util.List;

import unnamed.WbxmlAttribute;

public final class Node {
    public int page;
    public int tag;
    public WbxmlAttribute[] attributes = new WbxmlAttribute[0];
    /** String (inline or charset string), Integer (multi-byte int) or byte[] (opaque). */
    public Object value;
    public final List<Node> children = new ArrayList<Node>();
    public Node parent;

    public boolean is(int page, int tag) {
        return this.page == page && this.tag == tag;
    }

    public Node child(int page, int tag) {
        for (Node n : children) {
            if (n.is(page, tag)) {
                return n;
            }
        }
        return null;
    }

    public Node firstChild() {
        return children.isEmpty() ? null : children.get(0);
    }

    public String string() {
        if (value instanceof String) {
            return (String) value;
        }
        if (value instanceof Integer) {
            return String.valueOf(value);
        }
        return null;
    }

    public int intValue() {
        if (value instanceof Integer) {
            return ((Integer) value).intValue();
        }
        return Integer.parseInt(string().trim());
    }

    public byte[] bytes() {
        return value instanceof byte[] ? (byte[]) value : null;
    }

    public WbxmlAttribute attribute(String name) {
        for (WbxmlAttribute a : attributes) {
            if (name.equals(a.name)) {
                return a;
            }
        }
        return null;
    }

    /** The attribute's token (table index + 5), or -1 when the element does not carry it. */
    public int token(String name) {
        WbxmlAttribute a = attribute(name);
        return a == null ? -1 : a.token;
    }

    /**
     * The value of an attribute as the client's WbxmlParser assembled it (the part of the token after '=' and the
     * value that follows it), or null. WbxmlAttribute keeps it private, so it is read reflectively here.
     */
    public String attributeValue(String name) {
        WbxmlAttribute a = attribute(name);
        if (a == null) {
            return null;
        }
        try {
            java.lang.reflect.Field f = WbxmlAttribute.class.getDeclaredField("value");
            f.setAccessible(true);
            Object v = f.get(a);
            return v == null ? null : String.valueOf(v);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append('<').append(page).append(':').append(tag);
        for (WbxmlAttribute a : attributes) {
            sb.append(' ').append(a.name).append('#').append(a.token);
        }
        sb.append('>');
        if (value != null) {
            sb.append(value instanceof byte[] ? "[" + ((byte[]) value).length + " bytes]" : String.valueOf(value));
        }
        for (Node n : children) {
            sb.append(n);
        }
        return sb.append("</>").toString();
    }
}
