package unnamed;

import java.util.Vector;

public final class ConversationList
{

    public Vector entries;

    public ConversationList()
    {
        entries = new Vector(5, 5);
    }

    public final void addGroup(ContactGroup contactgroup)
    {
        if(entries.indexOf(contactgroup) == -1)
            entries.addElement(contactgroup);
    }

    public final ContactGroup findGroup(int id)
    {
        int i = entries.size();

        for(int j = 0; j < i; j++)
        {
            ContactGroup contactgroup;
            
            if((contactgroup = (ContactGroup)entries.elementAt(j)).id == id)
                return contactgroup;
        }

        return null;
    }

    public final ContactGroup findGroup(ChatWindow contactentry)
    {
        if(contactentry == null)
            return null;

        int i = entries.size();

        for(int j = 0; j < i; j++)
        {
            ContactGroup contactgroup;
            if((contactgroup = (ContactGroup)entries.elementAt(j)).chat == contactentry)
                return contactgroup;
        }

        return null;
    }

    public final SyncRequest findFirstRequest()
    {
        int i = entries.size();

        for(int j = 0; j < i; j++)
        {
            ContactGroup contactgroup;
            MessageQueue messagequeue;
            
            if((messagequeue = (contactgroup = (ContactGroup)entries.elementAt(j)).chat) != null && 
                !messagequeue.paused)
            {
                String s;
                
                if((s = messagequeue.poll()) != null)
                    return SyncRequest.forContentWrite(contactgroup, MsnClient.charsetId, s);
            } else
            if(messagequeue != null && messagequeue.paused)
                messagequeue.poll();
        }

        return null;
    }

    public final void remove(ContactGroup contactgroup)
    {
        entries.removeElement(contactgroup);
    }
}
