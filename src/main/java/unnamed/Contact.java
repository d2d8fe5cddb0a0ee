package unnamed;

public final class Contact {
    public int serverId;
    private String address;
    public String displayName;
    public boolean mobileEnabled = true;
    public int sortOrder  = 0;

    public Contact() {

    }

    public final String getName() {
        if (displayName == null) {
            int pos = address.indexOf('@');
            return address.substring(0, pos);
        }
        return displayName;
    }


    public final boolean load(WbxmlNode wbxmlNode)
    {
        if (wbxmlNode == null) return false;

        WbxmlAttribute wbxmlAttr = wbxmlNode.findAttribute("mc:mobileenabled");

        if (wbxmlAttr != null)
        {
            this.mobileEnabled = wbxmlAttr.asBoolean();
        }

        wbxmlAttr = wbxmlNode.findAttribute("mc:id");

        if (wbxmlAttr != null)
        {
            this.serverId = wbxmlAttr.asInt();
        }

        wbxmlNode = wbxmlNode.firstChild();

        while (wbxmlNode != null)
        {
            int tagType = wbxmlNode.subTag;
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
