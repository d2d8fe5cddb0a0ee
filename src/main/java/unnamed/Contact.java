/*
 * Holds one contact and fills it from a WbxmlNode. Two attributes set the mobile flag and the id,
 * and the node's children supply the address and the display name. getDisplayName falls back to
 * the part of the address before '@'.
 */
package unnamed;

public final class Contact {
    public int itemId;
    private String address;
    public String displayName;
    public boolean mobileEnabled = true;
    public int sortOrder  = 0;

    public Contact() {

    }

    /**
     * With no display name, "abc@def" yields "abc". An address without '@' makes substring throw,
     * and a null address throws too.
     */
    public final String getDisplayName() {
        if (displayName == null) {
            int pos = address.indexOf('@');
            return address.substring(0, pos);
        }
        return displayName;
    }


    /**
     * Returns false only for a null node. Absent attributes or children leave earlier values in
     * place, a later child with a repeated tag overwrites an earlier one, and other tag ids are
     * skipped.
     */
    public final boolean update(WbxmlNode wbxmlNode)
    {
        if (wbxmlNode == null) return false;

        WbxmlAttribute wbxmlAttr = wbxmlNode.getAttribute("mc:mobileenabled");

        if (wbxmlAttr != null)
        {
            this.mobileEnabled = wbxmlAttr.getBoolean();
        }

        wbxmlAttr = wbxmlNode.getAttribute("mc:id");

        if (wbxmlAttr != null)
        {
            this.itemId = wbxmlAttr.getInt();
        }

        wbxmlNode = wbxmlNode.firstChild();

        while (wbxmlNode != null)
        {
            int tagType = wbxmlNode.tagId;
            // child tag 5 holds the address, 6 the display name
            switch (tagType) {
                case 5:
                    this.address = wbxmlNode.getString();
                    break;
                case 6:
                    this.displayName = wbxmlNode.getString();
                    break;
            }
            wbxmlNode = wbxmlNode.nextSibling();
        }
        return true;
    }
}
