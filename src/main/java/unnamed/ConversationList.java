/*
 * Keeps the open contact groups, finds them by id or by their chat queue, and turns the next
 * pending outgoing text into a SyncRequest.
 */
package unnamed;

import java.util.Vector;

public final class ConversationList
{

    public Vector entries;

    public ConversationList()
    {
        entries = new Vector(5, 5);
    }

    public final void addGroup(ContactGroup conversation)
    {
        if(entries.indexOf(conversation) == -1)
            entries.addElement(conversation);
    }

    public final ContactGroup findGroup(int id)
    {
        int i = entries.size();

        for(int j = 0; j < i; j++)
        {
            ContactGroup conversation;
            
            if((conversation = (ContactGroup)entries.elementAt(j)).id == id)
                return conversation;
        }

        return null;
    }

    /**
     * Matches by reference, not equals; a null argument returns null rather than matching groups
     * that have no chat.
     */
    public final ContactGroup findGroup(ChatWindow contactentry)
    {
        if(contactentry == null)
            return null;

        int i = entries.size();

        for(int j = 0; j < i; j++)
        {
            ContactGroup conversation;
            if((conversation = (ContactGroup)entries.elementAt(j)).chat == contactentry)
                return conversation;
        }

        return null;
    }

    /**
     * Walks groups in list order and returns a content-write request for the first text polled
     * from an unpaused queue. An unpaused queue that yields nothing is skipped. Each paused queue
     * passed on the way has one entry polled and dropped, while groups after the returned one are
     * untouched. Returns null when no text is found.
     */
    public final SyncRequest findFirstRequest()
    {
        int i = entries.size();

        for(int j = 0; j < i; j++)
        {
            ContactGroup conversation;
            MessageQueue queue;
            
            if((queue = (conversation = (ContactGroup)entries.elementAt(j)).chat) != null && 
                !queue.paused)
            {
                String text;
                
                if((text = queue.poll()) != null)
                    return SyncRequest.forContentWrite(conversation, MsnClient.charsetId, text);
            } else
            if(queue != null && queue.paused)
                queue.poll();
        }

        return null;
    }

    public final void remove(ContactGroup conversation)
    {
        entries.removeElement(conversation);
    }
}
