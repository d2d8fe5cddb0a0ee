/*
 * Pulls events from a WBXML byte stream. setInput selects code page 0, and switchCodePage reads
 * that page's attribute tables from tables, so they must already be stored through
 * setAttrStartTable. Each nextToken call runs readToken one or more times. readToken consumes a
 * single token through peekByte and readByte, and nextToken merges adjacent text and entity tokens
 * into one text event. Event codes are 1 end of stream, 2 start tag, 3 end tag, 4 text, 6 entity
 * and 64 extension. Element names are kept in tagStack, four slots per depth, so an end tag can
 * report the name of the element it closes.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

public final class WbxmlParser
{
    public int eventType;
    /**
     * One int per depth; each new level copies its parent's entry when an element opens.
     */
    private int[] namespaceStack;
    private int depth;
    private String namespace;
    public int valueType;
    public Object value;
    private InputStream input;
    private String tokenValue;
    /**
     * Four slots per open element, starting at depth times 4; slots 2 and 3 of each group hold the
     * element name.
     */
    private String[] tagStack;
    /**
     * Set by a start tag that lacks the content bit; the next readToken then reports the matching
     * end tag without reading input.
     */
    private boolean emptyPending;
    /**
     * -2 means no byte is buffered; any other value is the byte peekByte read, or -1 at end of
     * stream.
     */
    private int lookahead;
    /**
     * Three entries per code page: offset attrStartSlot holds the attribute-start names and offset
     * attrValueSlot the attribute-value names.
     */
    private Vector tables;
    private String charset;
    private int codePage;
    private byte[] stringTable;
    private String[] attrValueTable;
    public int attrCount;
    private String[] attrStartTable;
    public WbxmlAttribute[] attributes;
    /**
     * Maps a string-table offset to its decoded string; created on first use.
     */
    private Hashtable stringCache;
    
    private int attrStartSlot;
    private int attrValueSlot;
    public String text;
    
    /**
     * Returns the same array when it already has n slots, otherwise a copy with 16 spare slots, so
     * pushing elements one by one does not reallocate every time.
     */
    private static String[] growStrings(String[] s, int n) {
        if (s.length >= n)
            return s;
        String[] tmp = new String[n + 16];
        System.arraycopy(s, 0, tmp, 0, s.length);
        return tmp;
    }
    
    private static WbxmlAttribute[] growAttributes(WbxmlAttribute[] a, int n) {
        if (a.length >= n)
            return a;
        WbxmlAttribute[] tmp = new WbxmlAttribute[n + 5];
        System.arraycopy(a, 0, tmp, 0, a.length);
        return tmp;
    }
    private static void throwError(final String s) throws IOException {
        throw new IOException(s);
    }
    
    /**
     * Parses tokenValue as decimal; this works for tag names in numeric form, and Integer.parseInt
     * throws NumberFormatException for anything else, such as the # form of an entity.
     */
    public final int getIntValue() {
        return Integer.parseInt(tokenValue);
    }
    
    public final int nextToken() throws IOException {
        // minLevel keeps the lowest event code read during this call, so a start or end tag read
        // after text decides the event that is returned.
        int minLevel = 9999;
        while (true) {
            String saveText = text;
            readToken();
            if (eventType < minLevel) {
                minLevel = eventType;
            }
            if (minLevel <= 5) {
                // Text prepends the earlier pieces, and the next byte decides whether to keep
                // merging (entity, inline string or literal codes 2, 3, 4, 68, 132, 196); an
                // inline string ab, an entity, then END give one text event of ab plus the entity
                // character.
                if (minLevel >= 4) {
                    if (saveText != null) {
                        text = ((text == null) ? saveText : (saveText + text));
                    }
                    switch (peekByte()) {
                        case 2:
                        case 3:
                        case 4:
                        case 68:
                        case 132:
                        case 196: {
                            continue;
                        }
                        default: {
                            eventType = minLevel;
                            if (eventType > 4) {
                                eventType = 4;
                            }
                            return eventType;
                        }
                    }
                }
                else {
                    eventType = minLevel;
                    if (eventType > 4) {
                        eventType = 4;
                    }
                    return eventType;
                }
            }
            else {
                // Codes above 5 end the loop only when an extension was the first token read; an
                // entity read first keeps the loop going, with its text carried in saveText until
                // a text token arrives.
                if (minLevel == 64) {
                    return eventType;
                }
                continue;
            }
        }
    }
    
    private final void readToken() throws IOException {
        // Depth drops only on the call after an end tag, so while the end tag is the current event
        // its tagStack slots still name the closed element.
        if (eventType == 3) {
            --depth;
        }
        if (emptyPending) {
            eventType = 3;
            emptyPending = false;
            return;
        }
        text = null;
        tokenValue = null;
        namespace = null;
        int token;
        // Code-page switches (token 0) are consumed here and never surface as events.
        for (token = peekByte(); token == 0; token = peekByte()) {
            lookahead = -2;
            switchCodePage(readByte(), false);
        }
        // Marks the peeked byte as consumed so the next peekByte reads fresh input.
        lookahead = -2;
        switch (token) {
            case -1: {
                eventType = 1;
                return;
            }
            case 2: {
                eventType = 6;
                // The entity's code point becomes text, and # followed by the code becomes
                // tokenValue: 65 yields text A and tokenValue #65.
                final char ch = (char)readMbInt();
                text = new StringBuffer().append("").append(ch).toString();
                tokenValue = new StringBuffer().append("#").append((int) ch).toString();
                return;
            }
            case 3: {
                eventType = 4;
                text = readString();
                return;
            }
            case 131: {
                eventType = 4;
                text = readTableString();
                return;
            }
            case 64:
            case 65:
            case 66:
            case 128:
            case 129:
            case 130:
            case 192:
            case 193:
            case 194:
            case 195: {
                readValue(token);
                return;
            }
            case 67: {
                // Token 67 throws instead of producing an event.
                throw new RuntimeException("");
            }
            case 1: {
                // Each depth owns four slots, so at depth 2 the closing element's group starts at
                // (2-1)<<2 = 4 and its name is in slot 6.
                final int base = depth - 1 << 2;
                eventType = 3;
                namespace = tagStack[base + 1];
                tokenValue = tagStack[base + 2];
                return;
            }
            default: {
                pushElement(token);
            }
        }
    }
    
    private void pushElement(int token) throws IOException {
        // The low six bits are the tag id, and resolveString prefixes the code page: tag 0x05 on
        // page 1 gives tokenValue 261, while tag 0x04 reads its name from the string table.
        eventType = 2;
        // tag names are resolved without a table, giving their numeric form
        tokenValue = resolveString(null, token & 0x3F);
        attrCount = 0;
        // A fresh array for each element, so attributes of the previous tag are no longer visible
        // once a new tag is read.
        attributes = new WbxmlAttribute[5];
        if ((token & 0x80) != 0x0) {
            readAttributes();
        }
        // Bit 0x40 marks content; without it the element is empty and readToken reports its end
        // tag next.
        emptyPending = (((token & 0x40) == 0x0));
        // Post-increment: base comes from the old depth, so a root element uses slots 0 to 3.
        final int base = depth++ << 2;
        tagStack = growStrings(tagStack, base + 4);
        tagStack[base + 3] = tokenValue;
        if (depth >= namespaceStack.length) {
            final int[] hlp = new int[depth + 4];
            System.arraycopy(namespaceStack, 0, hlp, 0, namespaceStack.length);
            namespaceStack = hlp;
        }
        namespaceStack[depth] = namespaceStack[depth - 1];
        tagStack[base] = "";
        tagStack[base + 1] = namespace;
        tagStack[base + 2] = tokenValue;
    }
    
    private void readValue(int token) throws IOException {
        // valueType keeps the raw token so that callers can tell the extension kinds apart.
        eventType = 64;
        valueType = token;
        // Inline extensions carry a zero-terminated string; 128 to 130 and 192 carry a multi-byte
        // integer; 194 carries no data and leaves value as the previous extension set it; 195
        // carries a length-prefixed byte array.
        switch (token) {
            case 64:
            case 65:
            case 66: {
                value = readString();
                break;
            }
            case 128:
            case 129:
            case 130: {
                value = new Integer(readMbInt());
                break;
            }
            case 192: {
                value = new Integer(readMbInt());
                break;
            }
            case 194: {
                break;
            }
            case 195: {
                final byte[] buf = new byte[readMbInt()];
                for (int i = 0; i < buf.length; ++i) {
                    buf[i] = (byte)readByte();
                }
                value = buf;
                break;
            }
            case 193: {
                // Token 193 carries two 2-byte little-endian fields, a decoding id and then a byte
                // length, followed by that many bytes, which go to TextUtils.decodeBytes.
                token = this.readMultiByte(2);
                final byte[] cData = new byte[this.readMultiByte(2)];
                this.input.read(cData);
                value = TextUtils.decodeBytes(cData, cData.length, token);
                break;
            }
            default: {
                WbxmlParser.throwError("");
                break;
            }
        }
    }
    
    private int peekByte() throws IOException {
        // Reads only when nothing is buffered, so repeated peeks return the same byte.
        if (lookahead == -2) {
            try {
                lookahead = input.read();
            }
            catch (Throwable e) {
                // a failed read leaves the lookahead unset
            }
        }
        return lookahead;
    }
    
    private void readAttributes() throws IOException {
        // Reads attributes until the END token 1; code-page switches may come before any attribute
        // start.
        int token = readByte();
        String name;
        while (token != 1) {
            // 1 text, 2 number
            int valueKind = 0;
            while (token == 0) {
                switchCodePage(readByte(), false);
                token = readByte();
            }
            final int tmp = token;
            // A start name may hold an initial value after '=': token 8 on page 0 resolves to
            // c:service=passport, giving the name c:service and the value passport.
            final String s = resolveString(attrStartTable, token);
            final int idx = s.indexOf(61);
            StringBuffer value;
            if (idx == -1) {
                name = s;
                value = new StringBuffer();
            }
            else {
                name = s.substring(0, idx);
                value = new StringBuffer(s.substring(idx + 1));
                valueKind = 1;
            }
            token = readByte();
            // All tokens of 128 and above, plus 0, 2, 3 and 64 to 66, continue the current value;
            // any other token below 128 starts the next attribute, or ends the list if it is 1.
            while (token > 128 || token == 0 || token == 2 || token == 3 || token == 131 || token >= 64 && token <= 66 || token >= 128 && token <= 130) {
                switch (token) {
                    case 0: {
                        switchCodePage(readByte(), false);
                        token = readByte();
                        break;
                    }
                    case 2:
                    case 128: {
                        // Entity and 128 values are appended as decimal text and mark the
                        // attribute as a number.
                        value.append(Integer.toString(readMbInt()));
                        token = readByte();
                        valueKind = 2;
                        break;
                    }
                    case 64:
                    case 65:
                    case 66:
                    case 129:
                    case 130:
                    case 192:
                    case 194:
                    case 195: {
                        new StringBuffer().append("id=[").append(token).append("]:Wap extension in attr not supported yet: call Casey").toString();
                        // Other extension tokens inside an attribute value throw.
                        throw new RuntimeException("wap extension in attr not supported yet");
                    }
                    case 3: {
                        value.append(readString());
                        token = readByte();
                        valueKind = 1;
                        break;
                    }
                    case 193: {
                        final int id = readMultiByte(2);
                        final byte[] cData = new byte[this.readMultiByte(2)];
                        this.input.read(cData);
                        value.append(TextUtils.decodeBytes(cData, cData.length, id));
                        token = readByte();
                        valueKind = 1;
                        break;
                    }
                    case 131: {
                        value.append(readTableString());
                        token = readByte();
                        valueKind = 1;
                        break;
                    }
                    default: {
                        // Remaining tokens index attrValueTable by their low seven bits minus 5,
                        // so 0x85 gives entry 0; with no table the numeric page-and-token form is
                        // appended instead.
                        value.append(resolveString(attrValueTable, token));
                        token = readByte();
                        valueKind = 1;
                        break;
                    }
                }
            }
            // valueKind is whatever the last value token set, so text that follows a number
            // reports 1.
            attributes[attrCount] = new WbxmlAttribute();
            attributes[attrCount].token = tmp;
            attributes[attrCount].valueKind = valueKind;
            attributes[attrCount].name = name;
            attributes[attrCount].setValue(value.toString());
            // Keeps at least one free slot beyond the next index, so the following attribute can
            // be stored directly.
            attributes = growAttributes(attributes, attrCount + 2);
            new StringBuffer().append("Attribute Name: ").append(name).append(", value:").append(value.toString()).toString();
            ++attrCount;
        }
    }
    
    private int readByte() throws IOException {
        // Unlike peekByte, end of stream is an error here, because the token being read is
        // incomplete.
        final int i = input.read();
        if (i == -1) {
            throw new IOException("");
        }
        return i;
    }
    
    private int readMultiByte(final int n) throws IOException {
        int retval = 0;
        for (int i = 0; i < n; ++i) {
            // Little-endian: the bytes 0x34 and then 0x12 give 0x1234.
            retval += (readByte() << 8 * i);
        }
        return retval;
    }
    
    private int readMbInt() throws IOException {
        int ret = 0;
        int tmp;
        do {
            tmp = readByte();
            ret <<= 7;
            // Seven bits per byte, most significant group first, continuing while the high bit is
            // set: 0x81 0x20 gives 128 + 32 = 160.
            ret |= (tmp & 0x7F);
        } while ((tmp & 0x80) != 0x0);
        return ret;
    }
    
    private String readString() throws IOException {
        final ByteArrayOutputStream bas = new ByteArrayOutputStream();
        while (true) {
            // Reads up to the terminating zero byte, which is consumed but not kept; reaching end
            // of stream first is an error.
            final int i = input.read();
            if (i == 0) {
                break;
            }
            if (i == -1) {
                throw new IOException("Unexpected EOF");
            }
            bas.write(i);
        }
        // Decoded with the charset given to setInput, which is UTF-8 by default.
        final String str = new String(bas.toByteArray(), charset);
        bas.close();
        return str;
    }
    
    private String readTableString() throws IOException {
        final int i = readMbInt();
        if (stringCache == null) {
            stringCache = new Hashtable();
        }
        // Results are cached by offset, so each table string is decoded only once.
        String str = (String)stringCache.get(new Integer(i));
        if (str == null) {
            if (stringTable == null) {
                throwError("no string table");
            }
            int endagain;
            // The string runs from the offset to the next zero byte or to the end of the table.
            for (endagain = i; endagain < stringTable.length && stringTable[endagain] != 0; ++endagain) {}
            str = new String(stringTable, i, endagain - i, charset);
            stringCache.put(new Integer(i), str);
        }
        return str;
    }
    
    private String resolveString(final String[] tab, final int i) throws IOException {
        // A token whose low seven bits are 4 gives -1 and means a string-table reference; other
        // values index the table from 0, so token 5 maps to entry 0.
        final int ii = (i & 0x7F) - 5;
        if (ii == -1) {
            return readTableString();
        }
        if (ii < 0 || tab == null || ii >= tab.length || tab[ii] == null) {
            // Missing names fall back to codePage*256 plus the token's low seven bits: token 0x1A
            // on page 0, whose cTokens entry is null, gives 26.
            return new StringBuffer().append("").append((codePage << 8) + (ii + 5)).toString();
        }
        return tab[ii];
    }
    
    private void switchCodePage(final int page, final boolean fromString) throws IOException {
        // With fromString set, only the page number is recorded and no tables are loaded.
        if (fromString) {
            codePage = page;
            return;
        }
        codePage = page;
        // Page n uses elements 3n+1 and 3n+2 of tables; a page with no stored entries makes
        // elementAt throw ArrayIndexOutOfBoundsException.
        attrStartTable = (String[])tables.elementAt(page * 3 + attrStartSlot);
        attrValueTable = (String[])tables.elementAt(page * 3 + attrValueSlot);
    }
    
    /**
     * The slot argument is the code page whose attribute-start names this table supplies.
     */
    public final void setAttrStartTable(final int slot, final String[] table) {
        storeTable(slot, attrStartSlot, table);
    }
    
    /**
     * Must come after the setAttrStartTable calls, because selecting page 0 reads that page's
     * tables; a null charset means UTF-8.
     */
    public final void setInput(final InputStream source, String charset) throws IOException {
    	if (null == charset){
    		charset = "UTF-8";
    	}
        this.charset = charset;
        input = source;
        eventType = 0;
        try {
            switchCodePage(0, false);
        }
        catch (final IOException e) {
            // Rethrows as a new IOException that keeps only the message.
            WbxmlParser.throwError(e.getMessage());
        }
    }
    
    public WbxmlParser() {
        // Within each page's three entries, attribute-start names sit at offset 1 and value names
        // at offset 2.
        attrStartSlot = 1;
        attrValueSlot = 2;
        codePage = 0;
        stringCache = null;
        tagStack = new String[16];
        namespaceStack = new int[4];
        lookahead = -2;
        tables = new Vector();
    }
    
    private final void storeTable(final int n, final int offset, final String[] table) {
        // Tables can be stored only while no string table is set.
        if (stringTable != null) {
            throw new RuntimeException("");
        }
        // Pads with nulls until page n's three entries exist; storing page 4 grows the vector to
        // 15 entries.
        while (tables.size() < 3 * n + 3) {
            tables.addElement(null);
        }
        tables.setElementAt(table, n * 3 + offset);
    }
}
