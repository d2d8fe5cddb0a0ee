package unnamed;

import java.util.Vector;

public final class ContactGroup
{

    public int channelId;
    public MessageQueue state;
    public Vector listeners;

    public ContactGroup(int channelId)
    {
        this.channelId = channelId;
        listeners = new Vector(3, 3);
    }

    public final void addListener(Contact2 contact2)
    {
        if(contact2 == null)
            return;
        
        if(listeners.indexOf(contact2) == -1)
            listeners.addElement(contact2);
    }

    public final boolean hasListenerOfType(int type)
    {
        int size = listeners.size();
        for(int index = 0; index < size; index++)
        {
            Contact2 contact2;
                
            if((contact2 = (Contact2)listeners.elementAt(index)).type == type)
                return true;
        }

        return false;
    }

    public final int getListenerCount()
    {
        return listeners.size();
    }

    public final void removeListener(Contact2 contact2)
    {
        listeners.removeElement(contact2);
    }
}
