/*
 * Buffers outgoing text for a chat window and expires entries that have waited too long. enqueue
 * appends a message and its enqueue time to two parallel vectors, and every removal trims both, so
 * index i in one matches index i in the other. poll first sends any expired messages, oldest
 * first, to the account controller. It then returns the oldest remaining message unless the queue
 * is paused. The address is either a single user name or a comma-separated list of contact
 * addresses.
 */
package unnamed;

import java.util.Vector;

public final class MessageQueue extends ChatWindow
{
  private Vector messages;
  private Vector timestamps;
  public int count;
  public boolean paused;
  public String address;
  
  public MessageQueue(MsnClient2 respChannel, Vector contacts)
  {
    super(respChannel);
    paused = false;
    count = 0;
    StringBuffer buf = new StringBuffer();
    int tos = contacts.size();
    // Joins contact addresses with commas: contacts a@x and b@y give a@x,b@y, with no comma after
    // the last entry.
    for (int i = 0; i < tos; i++)
    {
      Contact2 t = (Contact2) contacts.elementAt(i);
      if (null == t) continue;
      buf.append(t.address);
      if (tos <= i + 1) continue;
      buf.append(",");
    }
    address = buf.toString().trim();
  }

  public MessageQueue(MsnClient2 respChannel, String userName)
  {
    super(respChannel);
    paused = false;
    count = 0;
    address = userName;
  }

  public final void increment()
  {
    count++;
  }
  
  public final void clear()
  {
    if (messages != null)
      messages.removeAllElements();
    if (timestamps != null)
      timestamps.removeAllElements();
  }

  public final String poll()
  {
    // Checks for timeouts and fires off the timeout message.

    if (messages == null)
      return null;
    if (messages.size() == 0)
      return null;
    else
    {
      // First check for timeouts: messages queued six seconds or longer ago.
      int numMessages = timestamps.size();
      int timeoutCount = 0;
      long currentTime = System.currentTimeMillis();
      // Timestamps are in enqueue order, so the scan stops at the first message that has waited
      // less than 6000 ms; messages queued at 0 and 5000 ms, with the time now 7000 ms, give
      // timeoutCount 1.
      for (timeoutCount = 0; timeoutCount < numMessages; timeoutCount++)  
        if ((currentTime - ((Long) timestamps.elementAt(timeoutCount)).longValue()) < 6000L)
          break;
      if (timeoutCount > 0)
      {
        Vector timeouts = new Vector();
        // Timeout state has been reached.
        timeouts.addElement(this);
        while (timeoutCount > 0)
        {
          String m = (String) messages.elementAt(0);
          messages.removeElementAt(0);
          timestamps.removeElementAt(0);
          timeouts.addElement(m);
          timeoutCount--;
        }
        // The first element is this queue, followed by the timed-out messages.
        client.controller.send((byte) 60, timeouts);
      }
      // Expired messages are reported even while the queue is paused; only the return of live
      // messages waits.
      if (!paused && messages.size() > 0)
      {
        Object message = messages.firstElement();
        messages.removeElementAt(0);
        timestamps.removeElementAt(0);
        return (String) message;
      }
      else
        return null;
    }
  }

  public final boolean hasMessages()
  {
    if (messages == null)
      return false;
    if (messages.size() > 0)
      return true;
    return false;
  }

  public final void enqueue(String s)
  {
    if (messages == null)
    {
      // The vectors are created on the first enqueue; until then poll, clear and hasMessages treat
      // the queue as empty.
      messages = new Vector(1, 3);
      timestamps = new Vector(1, 3);
    }
    messages.addElement(s);
    timestamps.addElement(new Long(System.currentTimeMillis()));
  }

}
