/*
 * Holds one contact's identity, presence status and list flags, with a display name cut to a
 * shared length limit. The flags byte packs five bits, read and written by the paired accessors
 * through hasFlag and setFlag. copy duplicates all the state, while updateFrom takes only the
 * flags from a changed contact.
 */
package unnamed;

public final class Contact2 {
    /**
     * Shared by all contacts and applied only when a name is set, so names set before a change
     * keep their length.
     */
    private static int maxNameLength = 30;
    public int id;
    public String address;
    public String displayName;
    public int version;
    public byte status;
    public byte lastStatus;
    public byte flags;

    /**
     * id -1 marks a contact with no id yet; flags 4 makes a new contact report isMobileEnabled
     * true.
     */
    public Contact2() {
        this.id = -1;
        this.version = 0;
        this.status = 2;
        this.flags = 4;
    }

    public Contact2(String address) {
        this();
        this.address = address;
    }

    public Contact2(int id, String address) {
        this(address);
        this.id = id;
    }

    /**
     * Each constructor chains to the shorter one, so all of them get the defaults first.
     */
    public Contact2(int id, String address, int version) {
        this(id, address);
        this.version = version;
    }

    public static void setMaxNameLength(int length) {
        maxNameLength = length;
    }

    public final String getDisplayName() {
        if (displayName == null) {
            // Falls back to the address, so callers get null only when both fields are null.
            return address;
        }
        return displayName;
    }

    public final void setDisplayName(String name) {
        // With the limit at 30, a 45-character name keeps its first 30 characters; null passes
        // through and clears the name.
        if (name != null && name.length() > maxNameLength) {
            name = name.substring(0, maxNameLength);
        }
        displayName = name;
    }

    private boolean hasFlag(int bit) {
        return (flags & bit) != 0;
    }

    private void setFlag(int bit, boolean on) {
        if (on) {
            // The byte cast keeps the low 8 bits, which is enough for bits 1 to 16.
            flags = (byte)(flags | bit);
        } else {
            flags = (byte)(flags & ~bit);
        }
    }

    // mc:presenceupdates
    public final boolean isAllowed() {
        // Reads bit 1, the same bit that setPresenceUpdates writes.
        return hasFlag(1);
    }

    public final void setPresenceUpdates(boolean on) {
        setFlag(1, on);
    }

    // mc:propertyupdates
    public final boolean isBlocked() {
        // Reads bit 2, the same bit that setPropertyUpdates writes.
        return hasFlag(2);
    }

    public final void setPropertyUpdates(boolean on) {
        setFlag(2, on);
    }

    // list membership <1:10>: 1 allowed, 2 blocked
    public final boolean isMobileEnabled() {
        // Reads bit 4, the bit that setAllowed writes and the default constructor sets.
        return hasFlag(4);
    }

    public final void setAllowed(boolean on) {
        setFlag(4, on);
    }

    // mc:mobileenabled
    public final void setMobileEnabled(boolean on) {
        // Bits 8 and 16 have no reader in this class.
        setFlag(8, on);
    }

    // mc:mobilelogin
    public final void setMobileLogin(boolean on) {
        setFlag(16, on);
    }

    public final Contact2 copy() {
        // The String fields are shared with the copy, not duplicated.
        Contact2 contact = new Contact2(id, address, version);
        contact.displayName = displayName;
        contact.status = status;
        contact.lastStatus = lastStatus;
        contact.flags = flags;
        return contact;
    }

    public final void updateFrom(Contact2 changed) {
        // Only the flags are taken; status, name and version stay as they were.
        flags = changed.flags;
    }
}
