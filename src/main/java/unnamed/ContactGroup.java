/*
 * Holds a numbered group of contacts in insertion order plus an optional chat queue; containsId
 * finds a contact by id with a linear scan.
 */
package unnamed;

import java.util.Vector;

public final class ContactGroup
{

    public int id;
    public MessageQueue chat;
    public Vector contacts;

    public ContactGroup(int id)
    {
        this.id = id;
        contacts = new Vector(3, 3);
    }

    public final void addContact(Contact2 contact)
    {
        if(contact == null)
            return;
        
        // indexOf compares with equals, so a contact equal to one already listed is not added
        // again.
        if(contacts.indexOf(contact) == -1)
            contacts.addElement(contact);
    }

    public final boolean containsId(int id)
    {
        int size = contacts.size();
        for(int index = 0; index < size; index++)
        {
            Contact2 contact;
                
            if((contact = (Contact2)contacts.elementAt(index)).id == id)
                return true;
        }

        return false;
    }

    public final int size()
    {
        return contacts.size();
    }

    public final void removeContact(Contact2 contact)
    {
        contacts.removeElement(contact);
    }
}
