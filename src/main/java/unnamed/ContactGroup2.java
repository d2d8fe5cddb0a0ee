/*
 * One contact-list folder: its id, version and name, a kind byte whose bit 1 holds property
 * updates and bit 2 presence updates, and a vector of Contact2 members kept free of duplicates.
 */
package unnamed;

import java.util.Vector;

// a folder of the contact list
public final class ContactGroup2 {
    public int id;
    public int version;
    public byte kind;
    public String name;
    public Vector members;

    public ContactGroup2(int id) {
        this.id = id;
        // Starts with room for 5 members and grows by 5 at a time.
        this.members = new Vector(5, 5);
    }

    public ContactGroup2(int id, boolean propertyUpdates, boolean presenceUpdates, String name) {
        this(id);
        setPropertyUpdates(propertyUpdates);
        setPresenceUpdates(presenceUpdates);
        this.name = name;
    }

    public final void addMember(Contact2 contact) {
        // Null is ignored, and so is a contact already present; Contact2 keeps Object equality, so
        // that means the same object.
        if (contact != null && members.indexOf(contact) == -1) {
            members.addElement(contact);
        }
    }

    public final void removeMember(Contact2 contact) {
        members.removeElement(contact);
    }

    public final int count() {
        return members.size();
    }

    public final void setPropertyUpdates(boolean on) {
        // For example, with kind 3, turning this off gives 3 & ~1 = 2.
        kind = (byte)(on ? kind | 1 : kind & ~1);
    }

    public final void setPresenceUpdates(boolean on) {
        kind = (byte)(on ? kind | 2 : kind & ~2);
    }
}
