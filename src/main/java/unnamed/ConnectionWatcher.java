/*
 * Runs a background thread that keeps a client connection going. Each pass sends a periodic status
 * update while the client is in state 2 with an open socket, decides whether to call reconnect,
 * and then waits on a private lock. The constructor starts the thread. setReconnect and shutdown
 * wake the thread through that lock, so their change acts before the poll interval ends.
 */
package unnamed;

public final class ConnectionWatcher extends Thread
{
    private MsnClient client;
    /**
     * Static, so one setting covers every watcher, and run reads it again on each pass.
     */
    private static boolean autoReconnect = false;
    private boolean reconnectRequested;
    public volatile boolean autoConnect;
    private Object lock;
    private volatile long lastStatusUpdate;
    private boolean stopped;
    private int pollInterval;
    private int statusUpdateInterval;

    public ConnectionWatcher(MsnClient client)
    {
        reconnectRequested = false;
        autoConnect = false;
        lastStatusUpdate = 0L;
        stopped = false;
        // Milliseconds between passes unless woken (15 s), against 120 s between status updates.
        pollInterval = 15000;
        statusUpdateInterval = 120000;
        this.client = client;
        lock = new Object();
        start();
    }

    public final void shutdown()
    {
        // Set before waking so the woken loop sees it at its next condition check and exits.
        stopped = true;
        wakeUp();
    }

    public static boolean isAutoReconnect()
    {
        return autoReconnect;
    }

    private void wakeUp()
    {
        synchronized(lock)
        {
            lock.notifyAll();
        }
    }

    public final void run() 
    {
        while(!stopped)
        {
            if(2 == client.state && client.isSocketOpen())
            {
                long l = System.currentTimeMillis();
                
                // lastStatusUpdate starts at 0, so the first connected pass always sends an
                // update. After that at most one is sent per 120000 ms, checked only as often as
                // the loop runs.
                if(l - lastStatusUpdate >= statusUpdateInterval)
                {
                    client.sendStatusUpdate();
                    lastStatusUpdate = l;
                }
            }
            
            // With auto-reconnect on, an explicit request wins; otherwise an idle client (state 0,
            // socket closed) is reconnected on each pass while autoConnect is set. With it off,
            // only explicit requests reconnect.
            if(autoReconnect)
            {
                if(reconnectRequested)
                {
                    client.reconnect(autoReconnect, autoConnect);
                    reconnectRequested = false;
                } else
                if(autoConnect && !client.isSocketOpen() && client.state == 0)
                    client.reconnect(autoReconnect, autoConnect);
            } else
            if(reconnectRequested)
            {
                client.reconnect(autoReconnect, autoConnect);
                reconnectRequested = false;
            }
            
            synchronized(lock)
            {
                try
                {
                    lock.wait(pollInterval);
                } catch(InterruptedException e)
                {
                    // woken early; the loop re-checks its state
                }
            }
        }

    }

    public final void setAutoConnect(boolean flag)
    {
        (new StringBuffer()).append("setAutoConnect()").append(flag).toString();
        autoConnect = flag;
    }

    public static void setAutoReconnect(boolean flag)
    {
        (new StringBuffer()).append("setAutoReconnectConfig()").append(flag).toString();

        // Shows the message unless the setting was on already and stays on.
        if(!autoReconnect || !flag)
            MsnClient.setShowMessage(true);
        
        autoReconnect = flag;
    }

    public final void setReconnect(boolean flag)
    {
        (new StringBuffer()).append("setReconnect()").append(flag).toString();
        reconnectRequested = flag;
        wakeUp();
    }
}
