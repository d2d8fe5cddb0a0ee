/*
 * Plain holder for one chat's client and its three state flags.
 */
package unnamed;

// a chat held with the client
public class ChatWindow {
    public MsnClient2 client;
    public boolean unread;
    public boolean startPending;
    public boolean active;

    /**
     * A new window starts active, with nothing unread and no start pending.
     */
    public ChatWindow(MsnClient2 client) {
        this.client = client;
        this.unread = false;
        this.startPending = false;
        this.active = true;
    }
}
