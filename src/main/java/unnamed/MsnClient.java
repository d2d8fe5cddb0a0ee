/*
 * Runs a mobile instant-messaging session: it logs in, keeps contacts, profile and conversations
 * in step with the server, and reports outcomes to the controller as numbered messages. Callers
 * queue SyncRequest commands; run sends them one by one, the login command through authenticate
 * (HTTP authorization, then a direct or SOCKS5-proxied socket), and each command waits in inFlight
 * until the reply with its sequence number arrives. handlePacket routes decoded replies by service
 * and tag to handlers that queue the next login step until handleConversationList sets state 2.
 * The outgoing monitor guards the queues; lock starts run and sendLock wakes it.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.io.SocketConnection;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class MsnClient extends MsnClient2 {

    /**
     * Login-response timing value scaled to milliseconds (node value times 1000); it is only
     * carried between runs by saveSettings and loadSettings.
     */
    private int sequenceNo;

	/**
	 * Host for the direct socket and, through a proxy, the domain name inside the SOCKS5 connect
	 * request; openSocket also compares proxy hosts against it. shutdown sets it to null.
	 */
	private String serverHost = "services.mobile.msn.com";
    /**
     * Port for the direct socket and the two DST.PORT bytes of the SOCKS5 connect request.
     */
    public int serverPort = 50000;

    /**
     * Open chat queues; each ContactGroup in conversations points at one of these through its chat
     * field. handleConversationList replaces the whole vector while not online, and shutdown sets
     * it to null.
     */
    public Vector chats;

    /**
     * -1 outside a scheduled login; scheduleLogin sets 5 and sendCommand puts it back to -1 after
     * authenticate. With 5, authenticate skips the HTTP authorization and beginLogin can resume
     * with a refresh instead of a fresh client-info command.
     */
    public byte loginStage = -1;

    /**
     * Entries of the form host:port, split from the authorization reply's proxy field at each '@';
     * openSocket tries them in this order.
     */
    public String[] proxyAddresses;

    /**
     * Parallel to proxyAddresses and filled by authenticate, so index i here belongs to entry i
     * there; both arrays have five slots.
     */
    private String[] proxyHosts = new String[5];
    public int[] proxyPorts = new int[5];

	/**
	 * Milliseconds from the login response (node value times 1000); only stored and persisted with
	 * the settings.
	 */
	private int keepAliveMs;
	/**
	 * Milliseconds the run loop waits on sendLock, and the idle time after which it queues a
	 * keepalive. initState sets 29000; handleLoginResponse sets the server value times 1000 minus
	 * 3000, so 30 becomes 27000.
	 */
	private int responseTimeout;

    /**
     * Set by authenticate from the proxy field; when true, openSocket connects through proxyHosts
     * and performs the SOCKS5 handshake.
     */
    public boolean useProxy;

	/**
	 * Session phase as the code uses it: 1 while beginLogin's login runs, 5 while a scheduled
	 * login or resume runs, 2 online (see isOnline), 0 after a lost connection, and 4 signed out,
	 * where most public calls return at once. 3 is only tested.
	 */
	public byte state;

    /**
     * Static time of the last successful contact-list reply that arrived while the session was not
     * online.
     */
    public static long lastResponseTime;
    /**
     * Time of the last send or socket open; the run loop subtracts it from the current time to
     * decide on a keepalive.
     */
    public long lastActivity;

    /**
     * running false makes the run loop disconnect and return to waiting on lock; stopped ends the
     * run loop for good. Both are volatile because other threads set them.
     */
    private volatile boolean running;
    private volatile boolean stopped;

    // normal presence
    public byte myStatus;

    /**
     * contacts is the user's own list; otherContacts holds people met only in conversations.
     * Lookups by name or id try contacts first, then otherContacts, and an unknown address is
     * added to otherContacts.
     */
    private ContactList contacts;
    private ContactList otherContacts;

	/**
	 * Conversation groups keyed by server conversation id, each tied to a chat queue;
	 * handleConversationList replaces the whole list.
	 */
	private ConversationList conversations;
	/**
	 * Created in the constructor; its autoConnect flag decides whether connection errors silence
	 * later messages while reconnection runs.
	 */
	private ConnectionWatcher watcher;
	/**
	 * Profile data; current holds the profile change number sent with refresh and profile
	 * requests.
	 */
	private ChannelState profile;

    /**
     * Socket and both streams are set together by openSocket and cleared together by closeSocket;
     * a null socketOut makes sendCommand drop a command.
     */
    private SocketConnection socket;
	private DataInputStream socketIn;
    private OutputStream socketOut;
	/**
	 * Reader thread of the current socket. Non-null means a connection is live: scheduleLogin then
	 * does nothing, and handleConnectionError only reacts when called on this thread. disconnect
	 * shuts it down and sets it to null.
	 */
	private PacketReader reader;

    /**
     * Commands waiting to be sent; run sends the head and removes it only after a successful
     * write. Its monitor also guards inFlight and pendingOutgoing.
     */
    private Vector outgoing;
    /**
     * Commands set aside by swapOutgoing when scheduleLogin starts a login, so the login command
     * is sent first; flushDeferred returns them to outgoing once the resume completes.
     */
    private Vector pendingOutgoing;
    /**
     * Every queued command is also added here and stays until takeInFlightCommand matches a
     * reply's sequence number to its requestId.
     */
    public Vector inFlight;

    /**
     * Packets that arrived before state 2; created on first use and replayed in arrival order by
     * handleConversationList.
     */
    private Vector queuedPackets;

    /**
     * Monitor the run loop waits on between sends; notifyAll on it makes the loop look at the
     * queue at once instead of after responseTimeout.
     */
    private Object sendLock;

	/**
	 * Open only inside loadSettings and saveSettings; closeSettingsStore sets it back to null.
	 */
	private RecordStore settingsStore;

	/**
	 * Presence updates applied since the last contact-list success, shown as a count in the
	 * progress text.
	 */
	public int presenceCount;

    /**
     * Set by a status-53 contact-list or profile reply and cleared by a status-19 reply; while
     * set, a further reply merges without resetting the list or profile first, so a run of 53, 53,
     * 19 resets only once.
     */
    private boolean contactsSynced;
    /**
     * Persisted flag: initState sets it true and loadSettings restores the saved value.
     */
    private boolean errorDialogs;
    /**
     * Set when the authorization reply names an application; see authenticate.
     */
    public boolean pendingNotice;
    public short statusCode;
    public boolean connectionLost = false;

    /**
     * Keeps handleFault and handlePacket from queuing a second presence re-send while one is in
     * progress; cleared when the conversation list brings the session online and at each new
     * login.
     */
    private boolean reconnecting;

    /**
     * Static and shared by all instances; when false, connection errors skip the network probe and
     * the message to the user.
     */
    private static boolean showMessage = true;

    /**
     * Set by startChatWith; it chains the add, modify and remove results so an added address ends
     * up blocked and outside the own list again (see startChatWith).
     */
    private boolean blockingNonContact;

	/**
	 * True from initState until handlePacket handles any packet; while true, handleConnectionError
	 * restarts a full login instead of reporting a timeout.
	 */
	private boolean waitingFirstResponse;

    /**
     * loggedIn turns true when the conversation list first brings the session online and false in
     * initState; authFailed records a rejected session until a presence reply succeeds.
     */
    private static volatile boolean loggedIn = false;
    private static volatile boolean authFailed;

	/**
	 * Server-message text from the last first-stage authorization reply.
	 */
	public String serverMessage;

    /**
     * Read from the CID application property in the constructor, 229 when missing; authenticate
     * chooses the portal page by it.
     */
    public static int clientId;
    public static String gatewayName;

    /**
     * Defaults set in the constructor; handleLoginResponse may overwrite bufferSize, and
     * loadSettings restores charsetId.
     */
    public static int bufferSize;
    public static int maxRetries;
    public static int maxContacts;
    public static int charsetId;//65001, UTF-8
    public static int localeId;//1033, US English
	public static String phoneNumber;

	static {
		authFailed = false;
        lastResponseTime = 0;
	}

    /**
     * Reads application properties first, then initState builds the empty lists and queues, and
     * only then is the watcher created with this instance.
     */
    public MsnClient() {
        super( (byte)1, Resources.texts[98] );

        useProxy = false;
        state = 4;
        myStatus = 2;
        sequenceNo = -1;

        sendLock = new Object();

        settingsStore = null;
        contactsSynced = false;
        blockingNonContact = false;
        statusCode = -1;
        pendingNotice = false;
        serverMessage = null;

		// Slot 4 of the log lines is sent as the X-MSP-Server header by authenticate.
		TextUtils.logLines[4] = "production";

        // Each application property falls back to a default when absent or not a number:
        // Integer.parseInt throws on null or bad text and the catch takes the default, so no
        // NickNameLen property gives 30.
        int nicknameMaxLen;
        try {
            nicknameMaxLen = Integer.parseInt( TextUtils.getMidlet().getAppProperty( "NickNameLen" ) );
        }
        catch ( Throwable tex ) {
            nicknameMaxLen = 30;
        }

        try {
            clientId = Integer.parseInt( TextUtils.getMidlet().getAppProperty( "CID" ) );
        }
        catch ( Throwable tex ) {
            clientId = 229;
        }

        try {
            maxContacts = Integer.parseInt( TextUtils.getMidlet().getAppProperty( "MaxContact" ) );
        }
        catch ( Throwable tex ) {
            maxContacts = 300;
        }

        // MSN Device
        bufferSize = 10240;
        maxRetries = 10;
        charsetId = 65001;
        localeId = 1033;
        gatewayName = "YOUR_GATEWAY_CLIENT_ID";
        phoneNumber = "0000000000";

        Contact2.setMaxNameLength( nicknameMaxLen );

        // Must run before any chat or contact call, since it creates the contact lists,
        // conversations and queues these use.
        initState();

        watcher = new ConnectionWatcher( this );
	}

    /**
     * Resolves the chat's address to a contact (own list, then otherContacts, else a new
     * otherContacts entry), asks for a conversation unless one is already pending for this chat,
     * and starts a login when no connection exists. Returns null while signed out, otherwise the
     * same chat.
     */
    public final MessageQueue openChat( MessageQueue chat ) {
        if ( state == 4 ) {
            return null;
        }

        Contact2 participant = this.contacts.findContactByName( chat.address );

        if ( participant == null ) {
            participant = this.otherContacts.findContactByName( chat.address );
        }

        if ( participant == null ) {
            participant = new Contact2( chat.address );
            this.otherContacts.addContact( participant );
        }

        requestConversation( chat, participant );
        scheduleLogin();

        return chat;
    }

    /**
     * Like openChat but makes a new chat queue for target and adds it to chats before the
     * conversation request; an existing chat with the same address is not looked for.
     */
    public final MessageQueue startChat( String target ) {
        if ( state == 4 ) {
            return null;
        }

        Contact2 participant = this.contacts.findContactByName( target );

        if ( participant == null ) {
            participant = this.otherContacts.findContactByName( target );
        }

        if ( participant == null ) {
            participant = new Contact2( target );
            this.otherContacts.addContact( participant );
        }

        MessageQueue chat = new MessageQueue( this, target );

        this.chats.addElement( chat );
        requestConversation( chat, participant );
        scheduleLogin();

        return chat;
    }

	/**
	 * Moves usage statistics saved in the "stat" record store into log-line slots 5 to 14 for the
	 * next authorization request, then deletes the store. A missing store or any read error leaves
	 * statsLoaded false.
	 */
	private static void loadStats() {
		try {
			RecordStore store;
			try {
		        store = RecordStore.openRecordStore( "stat", false );
			}
			catch ( Exception ex ) {
				TextUtils.statsLoaded = false;

				return;
			}

			RecordEnumeration statsEnum;
			statsEnum = store.enumerateRecords( null, null, false );

			// Records 1 to 10 fill slots 5 to 14 in order, except that records 6 and 7 go to slots
			// 11 and 10 and records 8 and 9 to slots 13 and 12.
			if ( statsEnum != null && statsEnum.numRecords() != 0 ) {
				TextUtils.logLines[5] = TextUtils.readUtfString( store.getRecord( 1 ) );
				TextUtils.logLines[6] = TextUtils.readUtfString( store.getRecord( 2 ) );
				TextUtils.logLines[7] = TextUtils.readUtfString( store.getRecord( 3 ) );
				TextUtils.logLines[8] = TextUtils.readUtfString( store.getRecord( 4 ) );
				TextUtils.logLines[9] = TextUtils.readUtfString( store.getRecord( 5 ) );
				TextUtils.logLines[11] = TextUtils.readUtfString( store.getRecord( 6 ) );
				TextUtils.logLines[10] = TextUtils.readUtfString( store.getRecord( 7 ) );
				TextUtils.logLines[13] = TextUtils.readUtfString( store.getRecord( 8 ) );
				TextUtils.logLines[12] = TextUtils.readUtfString( store.getRecord( 9 ) );
				TextUtils.logLines[14] = TextUtils.readUtfString( store.getRecord( 10 ) );

				TextUtils.statsLoaded = true;
			}

			new StringBuffer().append( "XHandset.postSubNoResult[XHandset.X_Txid]=" ).append( TextUtils.logLines[5] ).toString();
			new StringBuffer().append( "XHandset.postSubNoResult[XHandset.X_LStatus]=" ).append( TextUtils.logLines[6] ).toString();
			new StringBuffer().append( "XHandset.postSubNoResult[XHandset.X_DStatus]=" ).append( TextUtils.logLines[7] ).toString();
			new StringBuffer().append( "XHandset.postSubNoResult[XHandset.X_Account]=" ).append( TextUtils.logLines[8] ).toString();
			new StringBuffer().append( "XHandset.postSubNoResult[XHandset.X_TimeStamp]=" ).append( TextUtils.logLines[9] ).toString();
			new StringBuffer().append( "XHandset.postSubNoResult[XHandset.X_InMsgSize]=" ).append( TextUtils.logLines[11] ).toString();
			new StringBuffer().append( "XHandset.postSubNoResult[XHandset.X_OutMsgSize ]=" ).append( TextUtils.logLines[10] ).toString();
			new StringBuffer().append( "XHandset.postSubNoResult[XHandset.X_InMsgNum ]=" ).append( TextUtils.logLines[13] ).toString();
			new StringBuffer().append( "XHandset.postSubNoResult[XHandset.X_OutMsgNum]=" ).append( TextUtils.logLines[12] ).toString();
			new StringBuffer().append( "XHandset.postSubNoResult[XHandset.X_Counter]=" ).append( TextUtils.logLines[14] ).toString();

			// Set even when the store held no records; authenticate clears it again if any slot
			// from 5 upward is still null.
			TextUtils.statsLoaded = true;

			// close the Record Store
			statsEnum.destroy();
			store.closeRecordStore();

			// With the store deleted, the next call finds none and returns with statsLoaded false,
			// so the same figures are read only once.
			RecordStore.deleteRecordStore( "stat" );
		} catch ( RecordStoreException ree ) {
			TextUtils.statsLoaded = false;
		} catch ( Exception e ) {
			TextUtils.statsLoaded = false;
		}
	}

    /**
     * Queues a presence command with first argument 0 for local status 2 (wire 0x15), then a reset
     * command. The one-second sleep blocks the calling thread between the two enqueues, so the run
     * loop may already have sent the first.
     */
    public final void sendLoginRequest() {
        enqueue( SyncRequest.forPresence( 0, toWireStatus( (byte)2 ), false ) );
        try {
            Thread.sleep( 1000L );
        }
        catch ( InterruptedException ie ) {
        }
        enqueue( SyncRequest.forReset() );
    }

    /**
     * groupName is not passed on; the contact goes to the top group picked by the one-argument
     * form.
     */
    public final boolean addToContacts( String address, String groupName ) {
        return addToContacts( address );
    }

    /**
     * Returns true once the add command is queued; the server's answer arrives later in
     * handleContactAddResult. False while signed out or when the own list has no group to file the
     * contact in.
     */
    public final boolean addToContacts( String email ) {
        if ( state == 4 ) {
            return false;
        }

        if ( this.contacts.groups.size() <= 0 ) {
            return false;
        }

        // The id list holds only the top group's id; handleContactAddResult reads it back from
        // request.idList to file the new contact.
        int[] folderId = { this.contacts.findTopGroup().id };

        enqueue( SyncRequest.forContactAdd( this.contacts.currentChangeNumber, email, folderId ) );
        // Paired with the stopResponseWait call at the start of the result handler.
        PacketReader.startResponseWait();
        // With no live reader this starts a login, and the add command just queued waits in
        // pendingOutgoing until the resume completes.
        scheduleLogin();

        return true;
    }

    /**
     * Created lazily, growing by five; handleConversationList sets it back to null after the
     * replay.
     */
    private void queuePacket( MessageDecoder packet ) {
        if ( queuedPackets == null ) {
            queuedPackets = new Vector( 5, 5 );
        }
        queuedPackets.addElement( packet );
    }

    /**
     * Hands the whole current queue to pendingOutgoing and starts an empty one under the old
     * queue's monitor, so commands queued before a login wait for flushDeferred. An earlier
     * pendingOutgoing is replaced, not merged.
     */
    private void swapOutgoing() {
        synchronized ( outgoing ) {
            pendingOutgoing = outgoing;
            outgoing = new Vector( 5, 5 );
        }
	}

    /**
     * Returns 4 while signed out (after sending message 25 with the chat, "you" and its address),
     * 2 for a null chat or empty text, and 0 otherwise. The text is only queued on the chat; the
     * run loop sends it later through conversations.findFirstRequest once online and idle.
     */
    public final int sendMessage( MessageQueue chat, String text ) {
        if ( state == 4 ) {
            Vector params = new Vector();

            params.addElement( chat );
            params.addElement( "you" );
            params.addElement( chat.address );
            controller.send( (byte) 25, params );
            return 4;
        }

        if ( chat == null || text == null || text.length() == 0 ) {
            return 2;
        }

        // A chat already tied to a conversation just gets the text; otherwise a conversation is
        // requested first and the text waits until handleSessionCreateResult accepts the request,
        // or clears the chat on refusal.
        ContactGroup conversation = conversations.findGroup( chat );

        // existing conversation group
        if ( conversation != null ) {
            chat.enqueue( text );
			// The byte count uses the platform default encoding, so "hello" adds one message and
			// five bytes.
			TextUtils.outMsgCount++;
			TextUtils.outMsgBytes += text.getBytes().length;

            // Wakes the run loop so the waiting text is picked up without waiting out
            // responseTimeout.
            synchronized ( sendLock ) {
                sendLock.notifyAll();
            }

            scheduleLogin();

            return 0;
        }

        String email = chat.address;

        // A chat without an address returns 0 with nothing queued.
        if ( email == null ) {
            return 0;
        }

        Contact2 recipient = this.contacts.findContactByName( email );

        if ( recipient == null ) {
            recipient = this.otherContacts.findContactByName( email );
        }

        if ( recipient == null ) {
            recipient = new Contact2( email );
            this.otherContacts.addContact( recipient );
        }

        requestConversation( chat, recipient );
        chat.enqueue( text );
		TextUtils.outMsgCount++;
		TextUtils.outMsgBytes += text.getBytes().length;

        synchronized ( sendLock ) {
            sendLock.notifyAll();
        }

        scheduleLogin();

        return 0;
    }

    /**
     * Sends an HTTP HEAD request to the authorization servlet and returns its status code, or -1
     * if opening or reading fails for any reason; callers treat -1 as no network and show 2001.
     */
    public static int checkGprsConnection() {
        // MIDP 2.0 - GPRS/HTTP network availability check
        String url = "http://auth.example:80/servlet/AuthorizeUser";
        HttpConnection conn = null;
        int responseCode = -1;

        try {
            conn = (HttpConnection) Connector.open( url );
            String logCounter = ++TextUtils.connectionCount + ":" + "gprs=" + url;
            conn.setRequestMethod( HttpConnection.HEAD );
            responseCode = conn.getResponseCode();
        }
        catch ( Exception ex ) {
            responseCode = -1;
        }
        finally {
            try {
                if ( null != conn ) {
                    conn.close();
                }
            }
            catch ( IOException ie ) {
            }
        }

        return responseCode;
    }

    /**
     * While signed in, removes the chat from chats; a server clear command is queued only when its
     * conversation has other than exactly one member, so a one-to-one conversation is dropped
     * locally. A chat with no conversation is left untouched.
     */
    public final void closeChat( ChatWindow chat ) {
        if ( state == 4 ) {
            return;
        }

        ContactGroup conversation = conversations.findGroup( chat );

        if ( conversation == null ) {
            return;
        }

        this.chats.removeElement( chat );

        if ( conversation.size() != 1 ) {
            enqueue( SyncRequest.forTargetClear( conversation ) );
        }
        scheduleLogin();
    }

    /**
     * Stops the reader, clears running and closes the socket under this instance's monitor, then
     * wakes the run loop outside it so the loop sees running false. Clearing reader is what lets
     * scheduleLogin start a new login later.
     */
    public final void disconnect() {
        synchronized ( this ) {
            if ( this.reader == null ) {
                running = false;
                closeSocket();

                return;
            }

            this.reader.shutdown();
            this.reader = null;
            running = false;
            closeSocket();
        }

        synchronized ( sendLock ) {
            sendLock.notifyAll();
        }
    }

    /**
     * Runs the SOCKS5 exchange on an open proxy socket: a no-authentication greeting, then a
     * connect request for serverHost and serverPort. Each reply is polled up to five times, one
     * second apart, and the greeting reply is only checked for being present. A missing reply or a
     * nonzero second byte in the connect reply throws IllegalArgumentException, which openSocket
     * catches like any other failure.
     */
    private void socksHandshake() throws IOException, InterruptedException {
        int i = 0;
        byte[] greetingRequest = socksGreeting();

        socketOut.write( greetingRequest );
        socketOut.flush();

        byte[] greetingResponse = null;

        for ( i = 0; i < 5; ++i ) {
            byte[] b = readAvailable( this.socketIn );

            if ( b != null ) {
                greetingResponse = b;

                break;
            }

            Thread.sleep( 1000L );
        }

        if ( greetingResponse == null ) {
            throw new IllegalArgumentException( "Socks5 get response error" );
        }

        byte[] connReq = socksConnectRequest( this.serverPort, this.serverHost );

        socketOut.write( connReq );
        socketOut.flush();

        greetingResponse = null;

        for ( i = 0; i < 5; ++i ) {
            byte[] b = readAvailable( this.socketIn );

            if ( b != null ) {
                greetingResponse = b;

                break;
            }

            Thread.sleep( 1000L );
        }

        if ( greetingResponse != null ) {
            if ( greetingResponse[1] != 0 ) {
                throw new IllegalArgumentException( "Socks5 response error: " + greetingResponse[1] );
            }
        }
        else {
            throw new IllegalArgumentException( "Socks5 get response error" );
        }
    }

    /**
     * Queues an unlink command for the current profile change number, but only once an encryption
     * key exists.
     */
    public final void sendStatusUpdate() {
        if ( SyncRequest.getEncKey() != null ) {
            enqueue( SyncRequest.forUnlink( this.profile.current ) );
        }
    }

    /**
     * Reports a failed connection and tears it down. For 2011 with messages enabled, the network
     * is probed first: no network gives message 18 with 2001, otherwise message 45 with the code.
     * 2012 and 2013 also turn auto-connect off. If the session was online or had logged in, state
     * becomes 0 and, with auto-connect still on, later messages are silenced.
     */
    private void onConnectionTimeout( int errorCode ) {
		new StringBuffer().append("inside connectionTimeOut() showMsgToUser =").append(shouldShowMessage()).toString();
		new StringBuffer().append("connectionTimeOut() MidletMain.MSG_PRTOCOL_TIMEOUT, errorcode =").append(errorCode).toString();
        if ( this.state == 4 ) {
            return;
        }

        if ( 2011 == errorCode ) {
			if (shouldShowMessage()) {
				int response = checkGprsConnection();

				new StringBuffer().append("connectionTimeOut() response = ").append(response).toString();

				if ( -1 == response ) {
					controller.send((byte) 18, new Integer(2001));
				} else {
					controller.send( (byte) 45, new Integer( errorCode ) );
				}
			}
        }
        else {
            if ( 2012 == errorCode
                    || 2013 == errorCode ) {
                this.watcher.setAutoConnect( false );
            }

            controller.send( (byte) 45, new Integer( errorCode ) );
        }

        if ( 2 == this.state || isLoggedIn() ) {
            if ( this.watcher.autoConnect ) {
                setShowMessage( false );
            }

            this.state = 0;
        }

        controller.flush();
        disconnect();
    }

    /**
     * Maps a local status to its wire token: 1 to 0x16, 2 and 3 to 0x15, 4 to 0x17, and 6 to 9 to
     * 0x18 to 0x1B; 5 and any other value fall back to 0x15.
     */
    private static final byte toWireStatus( byte st ) {
        int status = 0x15;

        switch ( st ) {
            case 1: {
                status = 0x16;
                break;
            }

            case 2:
            case 3: {
                status = 0x15;
                break;
            }

            case 4: {
                status = 0x17;
                break;
            }

            case 6: {
                status = 0x18;
                break;
            }

            case 7: {
                status = 0x19;
                break;
            }

            case 8: {
                status = 0x1A;
                break;
            }

            case 9: {
                status = 0x1B;
                break;
            }
        }

        return (byte) status;
    }

    /**
     * Inverse of toWireStatus for tokens 21 to 27 (0x15 to 0x1B); any other token gives 1. Local 3
     * and local 5 therefore both come back as 2.
     */
    private static byte fromWireStatus( int status ) {
        int statflag = 1;

        switch ( status ) {
            case 21: {
                statflag = 2;
                break;
            }

            case 22: {
                statflag = 1;
                break;
            }

            case 23: {
                statflag = 4;
                break;
            }

            case 24: {
                statflag = 6;
                break;
            }

            case 25: {
                statflag = 7;
                break;
            }

            case 26: {
                statflag = 8;
                break;
            }

            case 27: {
                statflag = 9;
            }
        }

        return (byte) statflag;
    }

    // dispatches a decoded server packet to its handler
    public final void handlePacket( MessageDecoder packet ) {
        // Any handled packet ends the first-response wait, so later connection errors are reported
        // as timeouts instead of restarting the login.
        this.waitingFirstResponse = false;
        SyncRequest request = null;

        // Resolves the packet's contact references against both lists before any handler reads
        // packet.contact.
        if ( this.watcher != null ) {
            packet.resolve( this.contacts, this.otherContacts );
        }

        WbxmlNode errorNode = packet.errorNode;
        int sequence = packet.sequenceNumber;

        // Sequence -1 marks an unsolicited packet; any other value removes the matching command
        // from inFlight so handlers can see what was asked.
        if ( sequence != -1 ) {
            request = takeInFlightCommand( sequence );
        }

        if ( errorNode != null ) {
            // A fault on a kind-18 request leaves the session as it is; any other fault drops a
            // logged-in session to state 0 and flushes the controller.
            switch ( request != null ? request.kind : -1 ) {
                case 18:
                    break;
                default:
                    if ( isLoggedIn() ) {
                        this.state = 0;
                    }
                    controller.flush();
                    break;
            }
            PacketReader.stopResponseWait();
            System.gc();

            // The fault is handled unless the controller is in state 31 and the failed request is
            // kind 7 with a wire status that maps back to 2; e.g. status 0x15 gives 2 and the
            // fault is dropped.
            if ( controller.currentState != 31 || request == null || request.kind != 7 || fromWireStatus( request.status ) != 2 ) {
                handleFault( packet, request );
            }
            return;
        }

        WbxmlNode body = packet.bodyFirstChild;

        // Service 8 carries session status, 10 login and logout, 11 the contact list, 12 the
        // profile and 13 conversations; only 11 and 13 act on packets that are not responses.
        switch ( packet.serviceId ) {
            case 8:
                if ( !packet.isResponse ) {
                    return;
                }
                handleSessionStatus( packet );
                return;

            case 10:
                if ( !packet.isResponse ) {
                    return;
                }
                switch ( body.tagId ) {
                    case 34:
                        handleLoginResponse( packet );
                        return;
                    default:
                        handleLogout();
                        return;
                }

            case 11: {
                int tagId = body.tagId;

                // Tag 30 is a notification whose payload sits three first-children deep; a missing
                // level ends handling. The innermost tag selects presence (13), server text (17)
                // or a contact change (7).
                if ( tagId == 30 ) {
                    WbxmlNode node = body.firstChild();
                    if ( node == null ) {
                        return;
                    }
                    node = node.firstChild();
                    if ( node == null ) {
                        return;
                    }
                    node = node.firstChild();
                    if ( node == null ) {
                        return;
                    }

                    int childTag = node.tagId;

                    if ( childTag == 13 ) {
                        handlePresenceUpdate( node );
                    }
                    else if ( childTag == 17 ) {
                        handleServerMessage( packet, node );
                    }
                    else if ( childTag == 7 ) {
                        handleContactUpdate( packet, node );
                    }
                }

                // Responses go to the result handler for their body tag; a tag-30 response also
                // ends here after its notification was handled.
                if ( packet.isResponse ) {
                    switch ( tagId ) {
                        case 16:
                            handleContactAddResult( packet, request );
                            break;
                        case 22:
                            handleContactRemoveResult( packet, request );
                            break;
                        case 24:
                            handleContactModifyResult( packet, request );
                            break;
                        case 25:
                            handleContactListResult( packet, request );
                            break;
                    }
                    return;
                }
                break;
            }

            case 12: {
                if ( !packet.isResponse ) {
                    return;
                }
                switch ( body.tagId ) {
                    case 19:
                    case 20:
                    case 25:
                        handleProfileUpdate( packet );
                        break;
                    case 24:
                        handleProfileModifyResult( packet, request );
                        break;
                }
                return;
            }

            case 13: {
                int tagId = body.tagId;

                if ( packet.isResponse ) {
                    switch ( tagId ) {
                        case 8:
                            handlePresenceResult( packet, request );
                            break;
                        case 10:
                            handleSessionCreateResult( packet, request );
                            break;
                        case 13:
                            handleInviteResult( packet, request );
                            break;
                        case 15:
                            handleLeaveResult( packet, request );
                            break;
                        case 25:
                            // Body code page 0 is the full conversation list; any other code page
                            // means the request's conversation is gone and is removed.
                            if ( body.codePage == 0 ) {
                                handleConversationList( packet );
                            }
                            else {
                                removeRequestConversation( request );
                            }
                            break;
                    }
                    return;
                }

                switch ( tagId ) {
                    case 9:
                        handleConversationRequest( packet );
                        return;
                    case 12:
                        handleConversationRoster( packet );
                        return;
                    case 14:
                        handleIncomingMessage( packet );
                        return;
                    case 16:
                        handleMemberLeft( packet );
                        return;
                    // Nested three levels like the contact notification; 19 reports a member
                    // joining and 18 a rejected session.
                    case 30: {
                        WbxmlNode node = body.firstChild();
                        if ( node == null ) {
                            return;
                        }
                        node = node.firstChild();
                        if ( node == null ) {
                            return;
                        }
                        node = node.firstChild();
                        if ( node == null ) {
                            return;
                        }

                        int childTag = node.tagId;

                        if ( childTag == 19 ) {
                            handleMemberJoined( packet, node );
                        }
                        if ( childTag == 18 ) {
                            // During a login or resume the presence command is re-sent once,
                            // guarded by reconnecting; in other states the rejection sets
                            // authFailed and times out with 2013, which also disables
                            // auto-connect.
                            if ( this.state == 1 || this.state == 5 ) {
                                if ( !this.reconnecting ) {
                                    this.reconnecting = true;
                                    this.state = 5;
                                    enqueue( SyncRequest.forPresence( 240, toWireStatus( this.myStatus ), false ) );
                                }
                                return;
                            }
                            authFailed = true;
                            onConnectionTimeout( 2013 );
                        }
                        break;
                    }
                }
                break;
            }
        }
    }

	/**
	 * Turns a server fault into a controller message or a recovery step, using the integer under
	 * child (0,12) of the error node; a fault without that child is ignored, and codes outside 1
	 * to 6 do nothing.
	 */
	private void handleFault(MessageDecoder packet, SyncRequest request) {

		Vector params = new Vector();
		WbxmlNode param = packet.errorNode;
		WbxmlNode rootNode = WbxmlNode.findChild(param, 0, 12);

		if (rootNode == null) {
			return;
		}

		int errorCode = rootNode.getInt();

		switch ( errorCode )
		{
		// Codes 1 and 3 only report (2008, 2009). Code 2 on a kind-18 request reports a failed add
		// as message 5 with code 12 and the address; on any other request it reports 34.
		case 1:
			controller.send((byte) 18, new Integer(2008));

			return;
		case 2:
			if (request != null) {
				switch (request.kind)
				{
				case 18:
					params.addElement(new Integer(12));
					params.addElement(request.address);
					controller.send((byte) 5, params);
					break;
				default:
					controller.send((byte) 18, new Integer(34));
					return;
				}
			}
			break;
		case 3:
			controller.send((byte) 18, new Integer(2009));

			return;

		// Code 4 saves settings without keys, marks the connection lost so requestReconnect will
		// not turn auto-connect back on, and times out with 2012.
		case 4:
			saveSettings(false);
			connectionLost = true;
			onConnectionTimeout(2012);

			return;

		// Code 5 re-sends presence once and re-queues the failed request behind it; a null request
		// is ignored by enqueueCommand. Another code 5 during that resume only sets authFailed.
		case 5:
			authFailed = true;
			if(!reconnecting) {
				reconnecting = true;
				state = 5;
				enqueue(SyncRequest.forPresence(240, toWireStatus(myStatus), false));

				enqueue(request);
				return;
			}
			break;
		// Code 6 re-reads whichever list belongs to the packet's service.
		case 6:
			handleNotice(packet);
			break;
		}
	}

    // a contact joined a conversation
    private void handleMemberJoined( MessageDecoder packet, WbxmlNode param )
    {
        // Handles a member joining a known conversation. The contact id is attribute token 5; an
        // id unknown to both lists becomes a new otherContacts entry built from child tags 5
        // (address) and 6 (display name).
        Contact2 contact = null;
        int contactId = 0;
        String address = null;
        String displayName = null;
        Vector params = new Vector();
        ContactGroup conversation = this.conversations.findGroup( packet.conversationId );
        if ( conversation == null )
            return;

        WbxmlAttribute attr = param.findAttributeByToken( 5 );
        if ( attr == null )
        {
            return;
        }
        contactId = attr.getInt();
        contact = this.contacts.findContactById( contactId );

        if ( contact == null ){
            contact = this.otherContacts.findContactById( contactId );
        }

        if ( contact == null )
        {
            WbxmlNode childNode = param.firstChild();
            while ( childNode != null )
            {
                int tagId = childNode.tagId;
                switch ( tagId )
                {
                    case 5:
                        address = childNode.getString();
                        break;
                    case 6:
                        displayName = childNode.getString();
                        break;
                    default:
                        break;
                }
                childNode = childNode.nextSibling();
            }
            contact = new Contact2( contactId, address );
            contact.setDisplayName( displayName );
            this.otherContacts.addContact( contact );
        }

        // A contact already in the conversation is ignored, so repeated notices send message 17
        // once; the chat is created on first need.
        if ( !conversation.containsId( contact.id ) )
        {
            conversation.addContact( contact );
            MessageQueue chat = conversation.chat;
            if ( chat == null )
            {
                chat = new MessageQueue( this, contact.address );
                conversation.chat = chat;
                this.chats.addElement( chat );
            }
            params.addElement( chat );
            params.addElement( contact.getDisplayName() );
            params.addElement( contact.address );
            controller.send( (byte) 17, params );
        }
    }

    /**
     * Handles a member leaving; the conversation id is under node (0,11) of the payload. contactId
     * -1 ends the whole conversation after pointing the chat at its first member's address.
     */
    private void handleMemberLeft( MessageDecoder packet ) {
        Vector params = new Vector();
		WbxmlNode param = packet.contentNode;
		WbxmlAttribute attr = param.getAttribute( "c:changenumber" );

        if ( attr != null ){
            int contactId = attr.getInt();
        }
        param = packet.payloadNode;

		if ( param == null ){
            return;
        }

        param = MessageDecoder.findNode( param, 0, 11 );

        if ( param == null ) {
            return;
        }
        Contact2 contact = packet.contact;
        int status = packet.contactId;
        ContactGroup group = this.conversations.findGroup( param.getInt() );

        if ( group == null ) {
            return;
        }

        if ( status == -1 ) {
            if ( group.size() >= 1 ) {
                group.chat.address = ( (Contact2) group.contacts.elementAt( 0 ) ).address;
            }
            removeConversation( group );
            return;
        }

        // The leaver is removed. With one member left the chat takes that member's address; with
        // none the conversation is removed and nothing is reported; otherwise message 19 names the
        // leaver.
        if ( contact != null ) {
            group.removeContact( contact );

            if ( group.size() == 1 ) {
                MessageQueue chatT = group.chat;

                if ( chatT == null ) {
                    chatT = new MessageQueue( this, contact.address );
                    group.chat = chatT;
                    this.chats.addElement( chatT );
                }
                chatT.address = ( (Contact2) group.contacts.elementAt( 0 ) ).address;
            }

            if ( group.size() == 0 ) {
                removeConversation( group );
                return;
            }

            MessageQueue chat = group.chat;

            if ( chat == null ) {
                chat = new MessageQueue( this, contact.address );
                group.chat = chat;
                this.chats.addElement( chat );
            }
            params.addElement( chat );
            params.addElement( contact.getDisplayName() );
            params.addElement( contact.address );
            controller.send( (byte) 19, params );
        }
	}

    /**
     * Handles the server opening a conversation with this user. The peer comes from node (2,19),
     * merged into the own list or otherContacts, else from packet.contact; no peer means nothing
     * is done.
     */
    private void handleConversationRequest( MessageDecoder packet ) {
        MessageQueue chat = null;
		WbxmlNode param = packet.contentNode;
		WbxmlAttribute attr = param.getAttribute( "c:changenumber" );

        if ( attr != null ) {
            int contactId = attr.getInt();
        }
        param = packet.payloadNode;

        if ( param == null ) {
            return;
        }
        param = MessageDecoder.findNode( param, 0, 11 );

        if ( param == null ) {
            return;
        }

		WbxmlNode contactNode = MessageDecoder.findNode( packet.bodyFirstChild, 2, 19 );
		Contact2 contact;

        if ( contactNode != null ) {
            contact = this.contacts.addFromNode( contactNode, true, false);

            if ( contact == null ) {
                contact = this.otherContacts.addFromNode( contactNode, false, false );
            }

        } else {
            contact = packet.contact;
        }

        if ( contact == null ) {
            return;
        }

        // Scans chats for the peer's address. A matching chat without a conversation is reused; a
        // matching chat whose conversation has at most one member just takes the new conversation
        // id and handling stops, e.g. group 7 with one member and new id 9 becomes group 9. The
        // second check runs only when the first did not break, so its group is not null there.
        int num = this.chats.size();

        for ( int i = 0; i < num; ++i ) {
            MessageQueue chatTmp = (MessageQueue) this.chats.elementAt( i );

            if ( chatTmp.address.compareTo( contact.address ) == 0 ) {
                ContactGroup g = this.conversations.findGroup( chatTmp );

                if ( g == null ) {
                    chat = chatTmp;

                    break;
                }
            }

            chatTmp = (MessageQueue) this.chats.elementAt( i );

            ContactGroup g = this.conversations.findGroup( chatTmp );

            if ( chatTmp.address.compareTo( contact.address ) == 0 ) {
                	if ( g.size() <= 1 )
                	{
                    	g.id = param.getInt();
                    	return;
                	}
            }
        }

        // Otherwise a new one-member conversation is made and tied to the reused or new chat.
        if ( chat == null ) {
            chat = new MessageQueue( this, contact.address );
            this.chats.addElement( chat );
        }

        ContactGroup g = new ContactGroup( param.getInt() );

        g.addContact( contact );
        g.chat = chat;
        this.conversations.addGroup( g );
    }

    /**
     * Delivers a chat message as controller message 10. Before state 2 the packet is queued for
     * replay. After that the conversation must be known, a sender in the own list must be
     * mobile-enabled, any other sender must be in otherContacts, and the text is read two
     * first-children below the body node.
     */
    private void handleIncomingMessage( MessageDecoder packet ) {
        Vector params = new Vector();
        MessageQueue chat = null;

        if (state != 2 ) {
            queuePacket( packet );

            return;
        }

		WbxmlNode param = packet.payloadNode;

        if ( param == null ) {
            return;
        }

        param = MessageDecoder.findNode( param, 0, 11 );

        if ( param == null ) {
            return;
        }

        Contact2 contact = packet.contact;

        if ( contact == null ) {
            return;
        }

        ContactGroup group = this.conversations.findGroup( param.getInt() );

        if ( group == null ) {
            return;
        }

        if ( this.contacts.findContactById( contact.id ) != null ) {
            if ( !contact.isMobileEnabled() ) {
                return;
            }
        }
        else if ( this.otherContacts.findContactById( contact.id ) == null ) {
            return;
        }

        param = packet.bodyNode;

        if ( param == null ) {
            return;
        }

        param = param.firstChild().firstChild();

        if ( param == null ) {
            return;
        }

        String msg = param.getString();

        // Counted with the default-encoding byte length, like the outgoing figures in sendMessage.
        TextUtils.inMsgCount++;
        TextUtils.inMsgBytes += msg.getBytes().length;

        chat = group.chat;

        if ( chat == null ) {
            chat = new MessageQueue( this, contact.address );
            group.chat = chat;
            this.chats.addElement( chat );
        }

        params.addElement( chat );
        params.addElement( contact.getDisplayName() );
        params.addElement( msg );
        controller.send( (byte) 10, params );
    }

    /**
     * Builds a conversation from a roster packet: every sibling from node (2,19) onward becomes a
     * member, merged into the own list or otherContacts, and one chat is made for the whole member
     * vector before the group is stored.
     */
    private void handleConversationRoster( MessageDecoder packet )
    {
        MessageQueue chat = null;
        WbxmlNode param = packet.contentNode;
        WbxmlAttribute attr = param.getAttribute( "c:changenumber" );

        if ( attr != null ) {
            int contactId = attr.getInt();
        }

        param = packet.payloadNode;

        if ( param == null )
            return;

        param = MessageDecoder.findNode( param, 0, 11 );

        if ( param == null )
            return;

        ContactGroup group = new ContactGroup( param.getInt() );

        WbxmlNode contactNode = MessageDecoder.findNode( packet.bodyFirstChild, 2, 19 );
        Contact2 contact;
        for ( ; contactNode != null; contactNode = contactNode.nextSibling() )
        {
            contact = this.contacts.addFromNode( contactNode, true, false );
            if ( contact == null )
                contact = this.otherContacts.addFromNode( contactNode, false, false );
            group.addContact( contact );
        }

        int status = packet.contactId;
        contact = this.contacts.findContactById( status );
        if ( contact == null )
            this.otherContacts.findContactById( status );

        chat = group.chat;
        if ( chat == null )
        {
            chat = new MessageQueue( this, group.contacts );
            group.chat = chat;
            this.chats.addElement( chat );
        }

        this.conversations.addGroup( group );
    }

    /**
     * Removes the conversation a request targeted; a reply without its request is ignored.
     */
    private void removeRequestConversation( SyncRequest request ) {
        if ( request == null ) {
            return;
        }
        removeConversation( request.target );
    }

    /**
     * Handles the reply to a conversation request; a missing sip:status counts as 20, a failure.
     * startPending is cleared either way so the chat can ask again.
     */
    private void handleSessionCreateResult( MessageDecoder packet, SyncRequest request ) {
        int status = 20;

        if ( request == null ) {
            return;
        }

        WbxmlAttribute attr = packet.bodyFirstChild.getAttribute( "sip:status" );

        if ( attr != null ) {
            status = attr.token;
        }

        ContactGroup group = new ContactGroup( packet.conversationId );
        MessageQueue chat = request.chat;

        group.chat = chat;
        chat.startPending = false;
        Vector params = new Vector();

        // On 19 a placeholder contact (id -1) takes the server's id and status 1, the one-member
        // conversation is stored, the run loop is woken to send the waiting text, and message 61
        // follows.
        if ( status == 19 ) {
            Contact2 contact = request.item;

            if ( contact.id == -1 ) {
                contact.id = packet.contactId;
                contact.status = 1;
            }
            group.addContact( request.item );
            this.conversations.addGroup( group );

            synchronized ( sendLock ) {
                sendLock.notifyAll();
            }

            params.addElement( chat );
            controller.send( (byte) 61, params );
            return;
        }

        // On failure the chat's waiting text is dropped, a clear command for the unstored group is
        // queued, and message 57 names the peer.
        chat.clear();
        enqueue( SyncRequest.forTargetClear( group ) );
        params.addElement( chat );
        params.addElement( request.item.getDisplayName() );
        controller.send( (byte) 57, params );
    }

    /**
     * Any leave reply other than 19 reports message 48 for the chat, taken from the stored
     * conversation or, when that has no chat, from the request's target.
     */
    private void handleLeaveResult( MessageDecoder packet, SyncRequest request ) {
        int status = 20;
        WbxmlAttribute attr = packet.bodyFirstChild.getAttribute( "sip:status" );

        if ( attr != null ) {
            status = attr.token;
        }

        if ( status != 19 ) {
            ContactGroup group = this.conversations.findGroup( packet.conversationId );

            if ( ( group == null || group.chat == null ) && request != null ) {
                group = request.target;
            }

            Vector params = new Vector();

            params.addElement( group.chat );
            params.addElement( "" );
            controller.send( (byte) 48, params );
        }
    }

    /**
     * A successful invite adds the contact and reports message 17 once; a failed one reports 52.
     * Both need the request's target conversation, its chat and the contact.
     */
    private void handleInviteResult( MessageDecoder packet, SyncRequest request ) {
        int status = 20;
        WbxmlAttribute attr = packet.bodyFirstChild.getAttribute( "sip:status" );

        if ( attr != null ) {
            status = attr.token;
        }

        if ( request == null ) {
            return;
        }

        ContactGroup group = request.target;
        Contact2 contact = request.item;

        if ( group != null && group.chat != null && contact != null ) {
            Vector params = new Vector();

            params.addElement( group.chat );
            params.addElement( contact.getDisplayName() );

            if ( status != 19 ) {
                controller.send( (byte) 52, params );
                return;
            }

            if ( !group.containsId( contact.id ) ) {
                group.addContact( contact );
                params.addElement( contact.address );
                controller.send( (byte) 17, params );
            }
        }
    }

    /**
     * Handles the presence reply. Failure reports 56 with 2006. Success clears authFailed and
     * adopts the requested status, e.g. wire 0x17 becomes local 4.
     */
    private void handlePresenceResult( MessageDecoder packet, SyncRequest request ) {
        PacketReader.stopResponseWait();
        int status = 20;
        WbxmlAttribute attr = packet.bodyFirstChild.getAttribute( "sip:status" );

        if ( attr != null ) {
            status = attr.token;
        }

        if ( status != 19 ) {
            controller.send( (byte) 56, new Integer( 2006 ) );
            return;
        }

        authFailed = false;

        if ( request != null ) {
            this.myStatus = fromWireStatus( request.status );
        }

        // Online, the reply only updates the shown status with message 55, status 2 using its own
        // text. During login it moves on to the profile: a query when no profile change number is
        // known (0), else a refresh from that number. State 3 stops here.
        if ( this.state == 2 ) {
            Vector params = new Vector();

            params.addElement( new Integer( 0 ) );
            String text;

            if ( this.myStatus == 2 ) {
                text = Resources.texts[117];
            }
            else {
                text = getStatusText( this.myStatus );
            }
            params.addElement( text );
            controller.send( (byte) 55, params );
            return;
        }

        if ( this.state == 3 ) {
            return;
        }

        controller.send( (byte) 0, new Integer( 50 ) );
        controller.send( (byte) 21, Resources.texts[77] );

        SyncRequest command;

        if ( 0 == this.profile.current ) {
            command = SyncRequest.forProfileQuery();
        }
        else {
            command = SyncRequest.forRefreshId( this.profile.current );
        }
        enqueue( command );
    }

    /**
     * Handles the conversation list, the last step of a login. A reply whose first child has
     * c:status 20 is ignored.
     */
    private void handleConversationList( MessageDecoder packet ) {
        ConversationList list = new ConversationList();
        WbxmlNode root = packet.bodyFirstChild;

        if ( root != null ) {
            root = root.firstChild();
        }

        if ( root == null ) {
            return;
        }

        if ( root.getAttribute( "c:status" ).token == 20 ) {
            return;
        }

        controller.send( (byte) 21, Resources.texts[27] );
        controller.send( (byte) 0, new Integer( 100 ) );

        WbxmlAttribute attr = packet.contentNode.getAttribute( "c:changenumber" );

        if ( attr != null ) {
            attr.getInt();
        }

        // Before state 2 the chats are rebuilt from this reply, reusing existing chats by address;
        // online, the existing chats stay and this vector is only a scratch list.
        Vector chatList = new Vector( 5, 5 );

        if ( this.state != 2 ) {
            chatList = this.chats;
        }

        // Each child with sip:id is one conversation; an existing group object is reused and
        // refilled, otherwise a new one is made.
        for ( WbxmlNode groupNode = root.firstChild(); groupNode != null; groupNode = groupNode.nextSibling() ) {
            WbxmlAttribute idAttr = groupNode.getAttribute( "sip:id" );

            if ( idAttr != null ) {
                int groupId = idAttr.getInt();
                ContactGroup group = this.conversations.findGroup( groupId );

                if ( group == null ) {
                    group = new ContactGroup( groupId );
                    list.addGroup( group );
                }

                Contact2 first = null;

                for ( WbxmlNode contactNode = groupNode.firstChild(); contactNode != null; contactNode = contactNode.nextSibling() ) {
                    Contact2 contact = this.contacts.addFromNode( contactNode, true, false );

                    if ( contact == null ) {
                        contact = this.otherContacts.addFromNode( contactNode, false, false );
                    }

                    if ( first == null ) {
                        first = contact;
                    }
                    group.addContact( contact );
                }

                // Online, a group keeps its previous chat. Before that, a chat is found by the
                // first member's address in the chat list (the last match wins) or made and added.
                if ( this.state == 2 ) {
                    ContactGroup existing = this.conversations.findGroup( groupId );

                    if ( existing != null && existing.chat != null ) {
                        group.chat = existing.chat;
                    }
                }
                else if ( group.chat == null ) {
                    MessageQueue chat = new MessageQueue( this, first.address );

                    if ( chatList.size() != 0 ) {
                        boolean found = false;

                        for ( int i = 0; i < chatList.size(); i++ ) {
                            if ( ( (MessageQueue) chatList.elementAt( i ) ).address.equals( chat.address ) ) {
                                found = true;
                                chat = (MessageQueue) chatList.elementAt( i );
                            }
                        }

                        if ( !found ) {
                            chatList.addElement( chat );
                        }
                    }
                    else {
                        chatList.addElement( chat );
                    }
                    group.chat = chat;
                }

                ContactGroup previous = this.conversations.findGroup( groupId );

                if ( previous != null && previous.chat != null ) {
                    group.chat = previous.chat;
                }
                list.addGroup( group );
            }
        }

        // The new list replaces the old one; an empty list also resets otherContacts.
        this.conversations = list;

        if ( this.conversations.entries.size() == 0 ) {
            initOtherContacts();
        }

        // Coming online: chats are published with message 53; a resume (state 5) also returns
        // deferred commands and sends message 46; then state 2, auto-connect on, loggedIn true,
        // and messages 2 and 62.
        if ( this.state != 2 ) {
            this.chats = chatList;
            controller.send( (byte) 53, this.chats );
        }

        if ( this.state != 2 ) {
            if ( this.state == 5 ) {
                flushDeferred();
                controller.send( (byte) 46, new Integer( 0 ) );
            }

            this.state = 2;

            if ( null != this.watcher ) {
                this.watcher.setAutoConnect( true );
            }

            this.reconnecting = false;
            controller.send( (byte) 2, new Integer( 0 ) );
            loggedIn = true;
            controller.send( (byte) 62, null );

            // Packets held back by queuePacket are replayed oldest first, each taken from index 0
            // and then removed; state is already 2, so none are queued again.
            if ( this.queuedPackets != null ) {
                int count = this.queuedPackets.size();

                for ( int i = 0; i < count; i++ ) {
                    handlePacket( (MessageDecoder) this.queuedPackets.elementAt( 0 ) );
                    this.queuedPackets.removeElementAt( 0 );
                }
                this.queuedPackets = null;
            }

            // Wakes the run loop so deferred commands and waiting texts go out.
            synchronized ( sendLock ) {
                sendLock.notifyAll();
            }
        }
    }

    /**
     * Server-side logout: marks the session signed out, drops the connection and sends message 27.
     */
    private void handleLogout() {
        this.state = 4;
        disconnect();
        controller.send( (byte) 27, null );
    }

    /**
     * Handles the login reply. A c:status other than 19 ends the login with message 1 and a code:
     * 20 gives 1, 41 gives 27, anything else 2004.
     */
    private void handleLoginResponse( MessageDecoder packet ) {
        int failureCode = 31;
        WbxmlNode root = packet.bodyFirstChild;
        int status = root.getAttribute( "c:status" ).token;

        switch ( status ) {
            case 19:
                break;
            case 20:
                failureCode = 1;
                break;
            case 41:
                failureCode = 27;
                break;
            default:
                failureCode = 2004;
                break;
        }

        if ( status != 19 ) {
            controller.send( (byte) 1, new Integer( failureCode ) );
            disconnect();
            return;
        }

        controller.send( (byte) 21, Resources.texts[76] );
        controller.send( (byte) 0, new Integer( 20 ) );

        // Node (0,38) holds the encryption key used by later commands; beginLogin and saveSettings
        // check for it.
        WbxmlNode keyNode = MessageDecoder.findNode( root, 0, 38 );

        if ( keyNode != null ) {
            SyncRequest.setEncKey( keyNode.getBytes() );
        }

        // Values under node (4,5) are seconds turned into milliseconds, e.g. node (4,18) of 30
        // gives responseTimeout 27000; node (4,15) replaces bufferSize unchanged.
        WbxmlNode settings = MessageDecoder.findNode( root, 4, 5 );

        if ( settings != null ) {
            this.sequenceNo = MessageDecoder.findNode( settings, 4, 17 ).getInt() * 1000;

            WbxmlNode node = MessageDecoder.findNode( settings, 4, 18 );
            if ( node != null ) {
                this.responseTimeout = node.getInt() * 1000 - 3000;
            }

            node = MessageDecoder.findNode( settings, 4, 19 );
            if ( node != null ) {
                this.keepAliveMs = node.getInt() * 1000;
            }

            node = MessageDecoder.findNode( settings, 4, 20 );
            if ( node != null ) {
                node.getInt();
            }

            node = MessageDecoder.findNode( settings, 4, 15 );
            if ( node != null ) {
                bufferSize = node.getInt();
            }

            node = MessageDecoder.findNode( settings, 4, 16 );
            if ( node != null ) {
                node.getValue();
            }
        }

        // Answers with the authentication request built from the stored credentials; the session
        // status reply comes next.
        enqueue( SyncRequest.authRequest( this.userId, this.password, true, false ) );
    }

    /**
     * Handles a contact removal result. Success is status 19, or status 20 with zero selected
     * nodes; status 20 with one selected node reports 46, and other counts do nothing.
     */
    private void handleContactRemoveResult( MessageDecoder packet, SyncRequest request ) {
        PacketReader.stopResponseWait();
        Vector params = new Vector();
        int selectedCount = -1;
        WbxmlNode root = packet.bodyFirstChild;
        int status = root.getAttribute( "c:status" ).token;
        WbxmlAttribute attr = root.getAttribute( "c:selectednodecount" );

        if ( attr != null ) {
            selectedCount = attr.getInt();
        }

        if ( request == null ) {
            return;
        }

        switch ( status ) {
            case 19:
            case 20: {
                if ( status != 19 && ( status != 20 || selectedCount != 0 ) ) {
                    if ( selectedCount == 1 ) {
                        controller.send( (byte) 18, new Integer( 46 ) );
                        return;
                    }
                    break;
                }

                // The contact leaves all groups and the own list but stays in otherContacts, so
                // open chats still resolve its address. Message 7 ends the startChatWith chain;
                // message 6 reports a plain removal.
                attr = packet.contentNode.getAttribute( "c:changenumber" );

                if ( attr != null ) {
                    this.contacts.currentChangeNumber = attr.getInt();
                }

                Contact2 contact = request.item;

                this.contacts.removeFromGroups( contact );
                this.contacts.removeContact( contact );

                int message;

                if ( this.blockingNonContact ) {
                    this.blockingNonContact = false;
                    message = 7;
                }
                else {
                    message = 6;
                }

                if ( this.otherContacts.findContactById( contact.id ) == null ) {
                    this.otherContacts.addContact( contact );
                }

                params.addElement( new Integer( 0 ) );
                params.addElement( contact.address );
                controller.send( (byte) message, params );
                return;
            }

            // Status 27 with zero or no selected count reports 47 and re-reads the full list;
            // other counts do nothing.
            case 27:
                if ( selectedCount != 0 && selectedCount != -1 ) {
                    break;
                }
                controller.send( (byte) 18, new Integer( 47 ) );
                enqueue( SyncRequest.forContactListQuery() );
                return;
        }
    }

    /**
     * Handles a contact add result, using the address from the request; a reply without its
     * request is ignored.
     */
    private void handleContactAddResult( MessageDecoder packet, SyncRequest request ) {
        PacketReader.stopResponseWait();
        Vector params = new Vector( 3 );
        int changeNumber = 0;
        int contactId = -1;
        int selectedCount = -1;
        WbxmlNode root = packet.bodyFirstChild;
        int status = root.getAttribute( "c:status" ).token;
        WbxmlAttribute attr = root.getAttribute( "c:selectednodecount" );

        if ( attr != null ) {
            selectedCount = attr.getInt();
        }

        if ( request == null ) {
            return;
        }

        String name = request.address;

        switch ( status ) {
            case 19: {
                attr = packet.contentNode.getAttribute( "c:changenumber" );

                if ( attr != null ) {
                    changeNumber = attr.getInt();
                    this.contacts.currentChangeNumber = changeNumber;
                }

                WbxmlNode node = root.firstChild();

                // A created item (first child tag 27) supplies the new id and change number; the
                // contact joins the own list, leaves otherContacts and goes into the requested
                // groups.
                if ( node != null && selectedCount >= 1 ) {
                    if ( node.tagId != 27 ) {
                        return;
                    }

                    attr = node.getAttribute( "c:id" );
                    if ( attr != null ) {
                        contactId = attr.getInt();
                    }

                    attr = node.getAttribute( "c:changenumber" );
                    if ( attr != null ) {
                        changeNumber = attr.getInt();
                    }

                    Contact2 contact = new Contact2( contactId, name, changeNumber );

                    this.contacts.addContact( contact );

                    Contact2 other = this.otherContacts.findContactByName( name );

                    if ( other != null ) {
                        this.otherContacts.removeContact( other );
                    }

                    int[] groupIds;

                    if ( request != null && ( groupIds = request.idList ) != null ) {
                        this.contacts.addToGroups( contact, groupIds, false );
                    }

                    // In the startChatWith chain the next step is blocking the new contact;
                    // otherwise message 5 with code 0 and a contact-list sync follow.
                    if ( this.blockingNonContact ) {
                        setContactBlocked( name, true );
                        return;
                    }

                    params.addElement( new Integer( 0 ) );
                    params.addElement( name );
                    controller.send( (byte) 5, params );
                    sendContactsSync();
                    return;
                }
                return;
            }

            // Status 20 reports code 27 and status 30 code 13, both as message 5 with the address.
            case 20:
            case 30: {
                int code;

                if ( status == 20 ) {
                    code = 27;
                }
                else {
                    code = 13;
                }
                params.addElement( new Integer( code ) );
                params.addElement( name );
                controller.send( (byte) 5, params );
                return;
            }

            case 27:
                if ( selectedCount != 0 && selectedCount != -1 ) {
                    break;
                }
                controller.send( (byte) 18, new Integer( 47 ) );
                enqueue( SyncRequest.forContactListQuery() );
                return;
        }
    }

    /**
     * Shows a server text as message 43, read from child (1,5); before state 2 the packet is
     * queued for replay, and empty text is dropped.
     */
    private void handleServerMessage( MessageDecoder packet, WbxmlNode param ) {
        if ( this.state != 2 ) {
            queuePacket( packet );
            return;
        }

        if ( param == null ) {
            return;
        }

        WbxmlNode textNode = WbxmlNode.findChild( param, 1, 5 );

        if ( textNode == null ) {
            return;
        }

        String text = textNode.getString();

        if ( text != null && text.length() != 0 ) {
            controller.send( (byte) 43, text );
        }
    }

    /**
     * Each child node is one presence entry: its first child holds the contact ids and its
     * attributes the status and two flags. Entries without ids are skipped, and only own-list
     * contacts are updated.
     */
    private void handlePresenceUpdate( WbxmlNode param ) {
        for ( WbxmlNode node = param.firstChild(); node != null; node = node.nextSibling() ) {
            WbxmlNode idsNode = node.firstChild();
            int[] ids;

            if ( idsNode == null || ( ids = idsNode.getIntArray() ) == null || ids.length == 0 ) {
                continue;
            }

            int presence = 2;
            boolean mobileLogin = false;
            boolean presenceUpdates = false;
            // Same token mapping as fromWireStatus, except that an unknown token gives 2 here.
            WbxmlAttribute attr = node.getAttribute( "mc:status" );

            if ( attr != null ) {
                switch ( attr.token ) {
                    case 21:
                        presence = 2;
                        break;
                    case 22:
                        presence = 1;
                        break;
                    case 23:
                        presence = 4;
                        break;
                    case 24:
                        presence = 6;
                        break;
                    case 25:
                        presence = 7;
                        break;
                    case 26:
                        presence = 8;
                        break;
                    case 27:
                        presence = 9;
                        break;
                    default:
                        presence = 2;
                        break;
                }
            }

            attr = node.getAttribute( "mc:presenceupdates" );
            if ( attr != null && attr.getBoolean() ) {
                presenceUpdates = true;
            }

            attr = node.getAttribute( "mc:mobilelogin" );
            if ( attr != null && attr.getBoolean() ) {
                mobileLogin = true;
            }

            int count = ids.length;

            for ( int i = 0; i < count; i++ ) {
                Contact2 contact = this.contacts.findContactById( ids[i] );

                if ( contact != null ) {
                    contact.status = (byte) presence;
                    contact.setPresenceUpdates( presenceUpdates );
                    contact.setMobileLogin( mobileLogin );
                    // Each updated contact raises presenceCount in the progress text, so the third
                    // update shows 3.
                    controller.send( (byte) 21, new StringBuffer().append( Resources.texts[47] ).append( ++this.presenceCount ).toString() );
                }
            }
        }

        // Online, message 9 refreshes the list; during login the progress moves to 80.
        if ( this.state == 2 ) {
            controller.send( (byte) 9, null );
            return;
        }
        controller.send( (byte) 0, new Integer( 80 ) );
    }

    /**
     * Applies a contact change notice. The id is attribute token 5 of the notice, the list change
     * number token 6 of the content node and the contact's version token 6 of the notice; a
     * missing one stops handling before any flag changes.
     */
    private void handleContactUpdate( MessageDecoder packet, WbxmlNode param ) {
        WbxmlAttribute attr = param.findAttributeByToken( 5 );

        if ( attr == null ) {
            return;
        }

        int contactId = attr.getInt();
        Contact2 contact = this.contacts.findContactById( contactId );

        if ( contact == null ) {
            contact = this.otherContacts.findContactById( contactId );
        }

        if ( contact == null ) {
            return;
        }

        attr = packet.contentNode.findAttributeByToken( 6 );

        if ( attr == null ) {
            return;
        }

        this.contacts.currentChangeNumber = attr.getInt();

        attr = param.findAttributeByToken( 6 );

        if ( attr == null ) {
            return;
        }

        contact.version = attr.getInt();

        attr = param.getAttribute( "mc:propertyupdates" );
        if ( attr != null ) {
            contact.setPropertyUpdates( attr.getBoolean() );
        }

        attr = param.getAttribute( "mc:presenceupdates" );
        if ( attr != null ) {
            contact.setPresenceUpdates( attr.getBoolean() );
        }

        attr = param.getAttribute( "mc:mobileenabled" );
        if ( attr != null ) {
            contact.setMobileEnabled( attr.getBoolean() );
        }

        // Child tag 6 holds a new display name. When online and own status is not 2, the contact
        // is detached before the rename and put back with insertContact only if the detach
        // succeeded.
        WbxmlNode nameNode = param.firstChild();

        if ( nameNode != null && nameNode.tagId == 6 ) {
            boolean detached = false;

            if ( this.state == 2 && this.myStatus != 2 ) {
                detached = this.contacts.detachContact( contact );
                System.gc();
            }

            contact.setDisplayName( nameNode.getString() );

            if ( this.state == 2 && this.myStatus != 2 ) {
                if ( detached ) {
                    this.contacts.insertContact( contact );
                }
                System.gc();
            }
        }

        if ( this.state == 2 ) {
            controller.send( (byte) 9, null );
        }
    }

    /**
     * Handles a contact list reply. The status sits on the body when its tag is 19 or 20,
     * otherwise on its first child.
     */
    private void handleContactListResult( MessageDecoder packet, SyncRequest request ) {
        PacketReader.stopResponseWait();
        WbxmlNode body = packet.bodyFirstChild;
        int bodyTag = body.tagId;
        WbxmlNode root;

        if ( bodyTag != 19 && bodyTag != 20 ) {
            root = body.firstChild();
        }
        else {
            root = body;
        }

        int rootTag = root.tagId;
        WbxmlNode content = packet.contentNode;
        WbxmlAttribute attr = root.getAttribute( "c:status" );

        if ( attr == null ) {
            return;
        }

        int status = attr.token;

        // Status 20 ends the session with message 1: 2003 during a scheduled login, else 2005.
        if ( status == 20 ) {
            if ( this.loginStage == 5 ) {
                controller.send( (byte) 1, new Integer( 2003 ) );
            }
            else {
                controller.send( (byte) 1, new Integer( 2005 ) );
            }
            disconnect();
            return;
        }

        // Status 19 or 53 resets the whole list (root tag 19) or only its groups (other tags),
        // unless an earlier 53 already did; see contactsSynced.
        if ( status == 19 ) {
            if ( rootTag == 19 ) {
                if ( !this.contactsSynced ) {
                    initContacts();
                }
            }
            else if ( !this.contactsSynced ) {
                this.contacts.clearGroups();
            }

            this.contactsSynced = false;

            byte currentState = this.state;

            if ( 1 == currentState || 4 == currentState || 0 == currentState || 5 == currentState ) {
                MsnClient.lastResponseTime = System.currentTimeMillis();
            }
        }

        attr = content.getAttribute( "c:changenumber" );

        if ( attr != null ) {
            this.contacts.currentChangeNumber = attr.getInt();
        }

        if ( status == 53 ) {
            if ( rootTag == 19 ) {
                if ( !this.contactsSynced ) {
                    initContacts();
                }
            }
            else if ( !this.contactsSynced ) {
                this.contacts.clearGroups();
            }

            this.contactsSynced = true;
        }

        // Under root tag 19, code page 1 items are contacts (tag 7) or groups, and groups are
        // added only when the list already has some. Under other roots, code page 0 items are
        // deletions, and an unknown deletion makes the whole list be re-read.
        WbxmlNode node = root.firstChild();
        int bodyTagNow = root.tagId;

        for ( ; node != null; node = node.nextSibling() ) {
            int tagId = node.tagId;
            int codePage = node.codePage;

            if ( 19 == bodyTagNow ) {
                if ( 1 == codePage ) {
                    if ( tagId == 7 ) {
                        this.contacts.addFromNode( node, false, true );
                    }
                    else if ( getGroupCount() > 0 ) {
                        this.contacts.addGroupFromNode( node );
                    }
                }
                else {
                    new StringBuffer()
                            .append( "ERROR#1! Unhandled code page in crackSoap_mycontactsservices_query_response: codepage = " )
                            .append( codePage ).append( " tagvalue = " ).append( tagId ).toString();
                }
            }
            else if ( 0 == codePage ) {
                if ( false == removeDeletedItem( node ) ) {
                    enqueue( SyncRequest.forContactListQuery() );
                    return;
                }
            }
            else if ( 1 == codePage ) {
                if ( 7 == tagId ) {
                    this.contacts.addFromNode( node, false, true );
                }
                else {
                    this.contacts.addGroupFromNode( node );
                }
            }
            else {
                new StringBuffer()
                        .append( "ERROR#2! Unhandled code page in crackSoap_mycontactsservices_query_response: codepage = " )
                        .append( codePage ).append( " tagvalue = " ).append( tagId ).toString();
            }
        }

        // A kind -2 request only merges the reply.
        if ( request != null && request.kind == -2 ) {
            return;
        }

        // Status 19 online waits a second and sends message 54. During login, another full query
        // follows when getRegisteredIdCount is above 0; otherwise progress 80 and a refresh
        // request lead on to the conversation list.
        if ( status == 19 ) {
            if ( this.state == 2 ) {
                try {
                    Thread.sleep( 1000L );
                }
                catch ( Exception e ) {
                }
                controller.send( (byte) 54, new Integer( 0 ) );
                return;
            }

            this.presenceCount = 0;

            if ( this.contacts.getRegisteredIdCount() > 0 ) {
                enqueue( SyncRequest.forContactListQuery() );
                return;
            }

            controller.send( (byte) 0, new Integer( 80 ) );
            enqueue( SyncRequest.forRefresh() );
        }
    }

    /**
     * Handles a contact modify result. On 19 the contact named by the first child (tag 28, c:id)
     * copies the requested values; in the startChatWith chain it is then deleted, otherwise
     * message 39 (mobile-enabled) or 7 reports the change.
     */
    private void handleContactModifyResult( MessageDecoder packet, SyncRequest request ) {
        PacketReader.stopResponseWait();
        int selectedCount = -1;
        Vector params = new Vector();
        WbxmlNode root = packet.bodyFirstChild;
        int status = root.getAttribute( "c:status" ).token;
        WbxmlAttribute attr = root.getAttribute( "c:selectednodecount" );

        if ( attr != null ) {
            selectedCount = attr.getInt();
        }

        switch ( status ) {
            case 19: {
                if ( request == null ) {
                    return;
                }

                attr = packet.contentNode.getAttribute( "c:changenumber" );

                if ( attr != null ) {
                    this.contacts.currentChangeNumber = attr.getInt();
                }

                Contact2 updated = request.item;
                WbxmlNode node = root.firstChild();

                if ( node != null && node.tagId == 28 && ( attr = node.getAttribute( "c:id" ) ) != null ) {
                    int contactId = attr.getInt();
                    Contact2 contact = this.contacts.findContactById( contactId );

                    if ( contact != null && updated != null ) {
                        contact.updateFrom( updated );

                        if ( this.blockingNonContact ) {
                            deleteContact( contact.address );
                            return;
                        }

                        int message;

                        if ( contact.isMobileEnabled() ) {
                            message = 39;
                        }
                        else {
                            message = 7;
                        }

                        params.addElement( new Integer( 0 ) );
                        params.addElement( contact.address );
                        controller.send( (byte) message, params );
                    }
                }
                return;
            }

            // Status 20 with 0 selected reports 32 and with 1 reports 46; status 27 with 0 or no
            // count reports 47 and re-reads the list.
            case 20:
                if ( selectedCount == 0 ) {
                    controller.send( (byte) 18, new Integer( 32 ) );
                    return;
                }
                if ( selectedCount == 1 ) {
                    controller.send( (byte) 18, new Integer( 46 ) );
                    return;
                }
                break;

            case 27:
                if ( selectedCount != 0 && selectedCount != -1 ) {
                    break;
                }
                controller.send( (byte) 18, new Integer( 47 ) );
                enqueue( SyncRequest.forContactListQuery() );
                return;
        }
    }

    /**
     * Handles a profile reply. Status 20 is ignored; otherwise progress moves to 70. Only body
     * tags 19 and 20 go further, where the profile reset follows the same contactsSynced rule as
     * the contact list.
     */
    private void handleProfileUpdate( MessageDecoder packet ) {
		WbxmlNode root = packet.bodyFirstChild;
        int tagId = root.tagId;

        if ( tagId != 19 && tagId != 20 ) {
			root = packet.bodyFirstChild.firstChild();

            tagId = root.tagId;
        }

		WbxmlAttribute attr = root.getAttribute( "c:status" );

        if ( attr == null ) {
            return;
        }

        int status = attr.token;

        if ( status == 20 ) {
            return;
        }

		controller.send( (byte) 21, Resources.texts[75] );
		controller.send( (byte) 0, new Integer( 70 ) );

        if ( tagId != 19 && tagId != 20 ) {
			return;
        }

		WbxmlNode profileNode = WbxmlNode.findChild( root, 1, 16 );

        if ( profileNode != null && status == 19 ) {
            if ( !this.contactsSynced ) {
                initProfile();
            }

            this.contactsSynced = false;
        }

        if ( status == 53 && !this.contactsSynced ) {
            initProfile();
            this.contactsSynced = true;
        }

		// The content node's change number becomes profile.current, and the profile node, child
		// (1,16), is merged into the details.
		WbxmlNode param = packet.contentNode;
		attr = param.getAttribute( "c:changenumber" );
        if ( attr != null ) {
            int changeNumber = attr.getInt();
            this.profile.current = changeNumber;
        }

        this.profile.details.update( profileNode );

        // During login a successful reply leads to the contact list: a full query when no change
        // number is known (0), else a sync from that number.
        if ( this.state != 2 ) {
            if ( status == 19 ) {
                SyncRequest command;

                if ( 0 == this.contacts.currentChangeNumber ) {
                    command = SyncRequest.forContactListQuery();
                }
                else {
                    command = SyncRequest.forContactListSync( this.contacts.currentChangeNumber );
                }

                enqueue( command );
            }
        }
    }

    /**
     * Handles a profile modify result. On 19 (0x13) it stores the change number and item id and
     * takes the display name from the sent command; online it also reports message 58.
     */
    private void handleProfileModifyResult( MessageDecoder packet, SyncRequest command ) {
        int selectedNode = -1;
		WbxmlNode root = packet.bodyFirstChild;
		WbxmlAttribute attr = root.getAttribute( "c:status" );
        int status = attr.token;
		attr = root.getAttribute( "c:selectednodecount" );
        if ( attr != null ) {
            selectedNode = attr.getInt();
        }

        switch ( status ) {
            case 0x13: {
				WbxmlNode param = packet.contentNode;
				attr = param.getAttribute( "c:changenumber" );

                if ( attr != null ) {
                    int changeNumber = attr.getInt();

                    this.profile.current = changeNumber;
                }

                WbxmlNode node = root.firstChild();

                if ( node != null && node.tagId == 28 && ( attr = node.getAttribute( "c:id" ) ) != null ) {
                    this.profile.details.itemId = attr.getInt();
                }

                if ( command != null ) {
                    this.profile.details.displayName = command.textContent;
                }
                if ( this.state == 2 ) {
                    PacketReader.stopResponseWait();
                    controller.send( (byte) 58, new Integer( 0 ) );
                }

                return;
            }

            // Status 20 reports 32 or 46 by selected count; status 27 with 0 or no count re-reads
            // the profile.
            case 20: {
                if ( selectedNode == 0 ) {
                    controller.send( (byte) 18, new Integer( 32 ) );
                    return;
                }
                if ( selectedNode == 1 ) {
                    controller.send( (byte) 18, new Integer( 46 ) );
                    return;
                }
                break;
            }

            case 27: {
                if ( selectedNode == 0 || selectedNode == -1 ) {
                    enqueue( SyncRequest.forProfileQuery() );
                }
			}
        }
    }

    /**
     * Handles the session status reply. A c:status other than 19 ends the session: 20 gives 1; 40,
     * 41 and 45 give 40, 41 and 42; others 31; then disconnect and state 4.
     */
    private void handleSessionStatus( MessageDecoder packet ) {

        int failureCode = 31;

		WbxmlNode root = packet.bodyFirstChild;
		WbxmlAttribute attr = root.getAttribute( "c:status" );

        if ( attr == null ) {
            return;
        }

		int status = attr.token;

        switch ( status ) {
            case 20:
                failureCode = 1;
                break;

			case 40:
                failureCode = 40;
                break;

            case 41:
                failureCode = 41;
                break;

            case 45:
                failureCode = 42;
        }

        if ( status != 19 ) {
            controller.send( (byte) 1, new Integer( failureCode ) );
            disconnect();
            this.state = 4;

            return;
        }

		root = MessageDecoder.findNode( root, 0, 62 );
        if ( root != null ) {
            int v = root.getInt();
        }

        // Success moves progress to 35 and sends presence with local status 1 (wire 0x16).
        controller.send( (byte) 0, new Integer( 35 ) );
        this.myStatus = 1;
        enqueue( SyncRequest.forPresence( 240, toWireStatus( this.myStatus ), true ) );
    }

    /**
     * Free Client resources and cleanup notification threads
     */
    public final void shutdown() {
        // Flags are set before the notifies, so the woken run loop and any thread paused on lock
        // see them and leave.
        this.stopped = true;
        this.running = false;

        synchronized ( lock ) {
            lock.notifyAll();
        }

        synchronized ( sendLock ) {
            sendLock.notifyAll();
        }

        // After this the queues, chats and proxy fields are null.
        if ( this.watcher != null ) {
            this.watcher.shutdown();
        }

        if ( null != chats ) {
            this.chats.removeAllElements();
            this.chats = null;
        }

        if ( null != outgoing ) {
            this.outgoing = null;
        }

        if ( null != pendingOutgoing ) {
            this.pendingOutgoing.removeAllElements();
            this.pendingOutgoing = null;
        }

        if ( null != inFlight ) {
            this.inFlight.removeAllElements();
            this.inFlight = null;
        }

        if ( null != queuedPackets ) {
            this.queuedPackets.removeAllElements();
            this.queuedPackets = null;
        }

        // release system constants
        gatewayName = null;
        phoneNumber = null;
        proxyHosts = null;
        proxyPorts = null;
        serverHost = null;
        proxyAddresses = null;
    }

    /**
     * Removes and returns the in-flight command with the given sequence number.
     */
    private SyncRequest takeInFlightCommand( int responseSequence )
    {
        // Searches inFlight under the outgoing monitor, the one enqueueCommand adds under, and
        // removes the first command whose requestId matches. Any exception, such as inFlight being
        // null after shutdown, gives null like no match.
        SyncRequest command = null;
        try
        {
            synchronized ( this.outgoing )
            {
                int count = this.inFlight.size();

                for ( int i = 0; i < count; ++i )
                {
                    SyncRequest tmp = (SyncRequest) this.inFlight.elementAt( i );

                    if ( tmp.requestId == responseSequence )
                    {
                        inFlight.removeElementAt( i );

                        return tmp;
                    }
                }
            }
        }
        catch ( Exception e )
        {
        }
        return command;
    }

    public final ContactGroup getConversation( MessageQueue chat ) {
        return conversations.findGroup( chat );
    }

    /**
     * Closes output, input and connection separately so one failure does not keep the others open;
     * the finally clears all three, so isSocketOpen turns false and openSocket makes a new
     * connection.
     */
    private void closeSocket() {
        try {
            try {
                if ( this.socketOut != null ) {
                    this.socketOut.close();
                }
            }
            catch ( IOException ex ) {
				new StringBuffer().append( "----------MSP freeConnResource ErrA: " ).append( ex.getMessage() ).toString();
            }

            try {
                if ( this.socketIn != null ) {
                    this.socketIn.close();
                }
            }
            catch ( IOException ex ) {
				new StringBuffer().append( "----------MSP freeConnResource ErrB: " ).append( ex.getMessage() ).toString();
            }

            try {
                if ( this.socket != null ) {
                    ( (Connection) this.socket ).close();
                }
            }
            catch ( IOException ex ) {
				new StringBuffer().append( "----------MSP freeConnResource ErrC: " ).append( ex.getMessage() ).toString();
            }
        }
        catch ( Exception ex ) {
			new StringBuffer().append( "----------MSP freeConnResource ErrD: " ).append( ex.getMessage() ).toString();
        }
        finally {
            this.socketOut = null;
            this.socketIn = null;
            this.socket = null;
        }
    }

    /**
     * SOCKS5 greeting: version, method count, method (no authentication)
     */
    private static byte[] socksGreeting()
    {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        buffer.write( 5 /*
                         * version field
                         */);
        buffer.write( 1 /*
                         * method count
                         */);
        buffer.write( 0 /*
                         * method 1 - authentication: none
                         */);
        return buffer.toByteArray();
    }

    /**
     * SOCKS5 connect request:
     * <br>Version identifier (1 byte)
     * <br>CMD (1 byte)
     * <br>Reserved (1 byte)
     * <br>Address Type (1 byte)
     * <br>DST.ADDR variable
     * <br>DST.PORT 2 bytes
     */
    private static byte[] socksConnectRequest( int port, String name ) throws IOException
    {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        buffer.write( 5 /*
                         * version field
                         */);
        buffer.write( 1 /*
                         * command: connect
                         */);
        buffer.write( 0 /*
                         * reserved
                         */);
        buffer.write( (byte) 0x03 );/* remote name */
        // The name length fills one byte, so only its low eight bits are sent. The port follows
        // high byte first, e.g. 50000 (0xC350) gives 0xC3 then 0x50.
        byte[] nameBytes = name.getBytes();

        buffer.write( (byte) nameBytes.length );
        if ( name != null )
        {
            buffer.write( name.getBytes() );
        }
        buffer.write( (byte) ( port >> 8 & 0xFF ) );
        buffer.write( (byte) ( port & 0xFF ) );
        return buffer.toByteArray();
    }

    /**
     * Locks chats while scanning; true as soon as one chat has unread set.
     */
    public final boolean hasUnreadChat() {
        synchronized ( this.chats ) {
            int num = this.chats.size();

            for ( int i = 0; i < num; ++i ) {
                MessageQueue chatTemp = (MessageQueue) this.chats.elementAt( i );

                if ( chatTemp.unread ) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Gives the conversation's members when it has any. A conversation without members, or no
     * conversation, yields one entry found by the chat's address; with no conversation an unknown
     * address gives a new contact that joins no list, while with an empty conversation the entry
     * can be null.
     */
    public final Contact2[] getParticipants( MessageQueue chat ) {
        if ( chat == null ) {
            return null;
        }

        Contact2[] participants;
        ContactGroup group = this.conversations.findGroup( chat );

        if ( group != null ) {
            Vector contacts = group.contacts;

            if ( contacts == null || contacts.size() == 0 ) {
                participants = new Contact2[1];
                participants[0] = this.contacts.findContactByName( chat.address );
                if ( participants[0] == null ) {
                    participants[0] = this.otherContacts.findContactByName( chat.address );
                }

                return participants;
            }
            else {
                participants = new Contact2[contacts.size()];
                contacts.copyInto( participants );
            }
        }
        else {
            participants = new Contact2[1];
            participants[0] = this.contacts.findContactByName( chat.address );
            if ( participants[0] == null ) {
                participants[0] = this.otherContacts.findContactByName( chat.address );
            }
            if ( participants[0] == null ) {
                participants[0] = new Contact2( chat.address );
            }

        }
        return participants;
    }

    /**
     * Blocked here means not mobile-enabled; a null contact is not blocked.
     */
    public static boolean isBlocked( Contact2 contact ) {
        if ( contact == null ) {
            return false;
        }

        if ( !contact.isMobileEnabled() ) {
            return true;
        }

        return false;
    }

    /**
     * Only the own list counts; otherContacts entries give false.
     */
    public final boolean isInContacts( Contact2 contact ) {
        if ( contact == null ) {
            return false;
        }

        if ( this.contacts.findContactById( contact.id ) != null ) {
            return true;
        }

        return false;
    }

    /**
     * groupIndex -1 takes all own contacts, an index past the groups gives null. Contacts with id
     * -1 are skipped; visibleFlag 0 leaves out status-2 contacts and -1 leaves out the others.
     * Status-2 contacts go last, e.g. A(1), B(2), C(4) with flag 1 give A, C, B. An empty result
     * is null.
     */
    public final Contact2[] getContactsByGroup( int groupIndex, int visibleFlag )
    {
        Vector contacts = null;
        Vector displayed = null;
        Vector offline = null;
        if ( groupIndex == -1 )
            contacts = this.contacts.contacts;
        else if ( groupIndex >= this.contacts.groups.size() )
            return null;
        else {
            ContactGroup2 folder = (ContactGroup2) this.contacts.groups.elementAt( groupIndex );
            contacts = folder.members;
        }

        int count = contacts.size();
        if ( count == 0 )
            return null;

        //prepare two lists: displayed and offline
        displayed = new Vector( count, 10 );
        offline = new Vector( count, 10 );

        Contact2 tmp;
        for ( int i = 0; i < count; i++ ) {
            tmp = (Contact2) contacts.elementAt( i );
            if ( tmp.id != -1 ) {
                if ( tmp.status == 2 && (visibleFlag) != 0 )
                    offline.addElement( tmp );
                else if ( tmp.status != 2 && (visibleFlag) != -1 )
                    displayed.addElement( tmp );
            }
        }

        int offlineCount = offline.size();
        for ( int i = 0; i < offlineCount; i++ )
            displayed.addElement( offline.elementAt( i ) );

        if ( displayed.size() == 0 )
            return null;

        Contact2[] ret = new Contact2[displayed.size()];
        displayed.copyInto( ret );
        return ret;
    }

    /**
     * A null contact counts as status 2.
     */
    public static byte getStatus( Contact2 contact ) {
        if ( contact == null ) {
            return 2;
        }

        return contact.status;
    }

    /**
     * Only the own list is searched, so an address outside it also reads as 2.
     */
    public final byte getStatusByAddress( String address ) {
        if ( address == null ) {
            return 2;
        }

        Contact2 contact = this.contacts.findContactByName( address );

        return MsnClient.getStatus( contact );
    }

    /**
     * Only the own list; an unknown address gives the empty string.
     */
    public final String getDisplayName( String email ) {
        String displayName = "";
        Contact2 contact = this.contacts.findContactByName( email );

        if ( contact != null ) {
            displayName = contact.getDisplayName();
        }
        return displayName;
    }

    // parameter is a comma-separated list of addresses
    public final String getDisplayNames( String str) {
	// Each comma-separated address becomes its display name from the own list, then otherContacts,
	// or stays as is; e.g. "a,b" with only a known as Ann gives "Ann,b". At most 300 parts fit,
	// and an exception, such as for a null input, returns what was built so far.
	String displayNames = "";
	String[] list = new String[300];
	int i = 0;

	try {

            Contact2 contact = null;
            int countIndex = str.indexOf(',');
            while (countIndex != -1) {
                list[i] = str.substring(0, countIndex);
                //Search list[i] in contacts list, return display name
                contact = this.contacts.findContactByName(list[i]);
                if (contact != null) {
                    displayNames = displayNames + contact.getDisplayName() + ",";
                } else {
                    contact = this.otherContacts.findContactByName(list[i]);
                    if (contact != null) {
                            displayNames = displayNames + contact.getDisplayName() + ",";
                    } else {
                            displayNames = displayNames + list[i] + ",";
                    }
                }

                str = str.substring(countIndex + 1, str.length());
                countIndex = str.indexOf(',');
                i++;
            }

            list[i] = str;

            contact = this.contacts.findContactByName(list[i]);
            if (contact != null) {
                displayNames = displayNames + contact.getDisplayName();
            } else {
                contact = this.otherContacts.findContactByName(list[i]);
                if (contact != null) {
                    displayNames = displayNames + contact.getDisplayName();
                }
                else {
                    displayNames = displayNames + list[i];
                }
            }

	} catch (Exception ex) {
            new StringBuffer().append( "getContact_NickName function error=" ).append( ex.toString() ).toString();
	}
	return displayNames;
    }

    /**
     * An index past the last group gives the empty string.
     */
    public final String getGroupName( int groupIndex ) {
        String ret = "";
        Vector groups = this.contacts.groups;
        if ( groups.size() <= groupIndex )
            return ret;
        ContactGroup2 folder = (ContactGroup2) groups.elementAt( groupIndex );
        ret = folder.name;
        return ret;
    }

    public final int getGroupCount() {
		return this.contacts.groups.size();
    }

    public final String getOwnDisplayName() {
        return this.profile.details.getDisplayName();
    }

    /**
     * For a non-null chat getParticipants returns at least one entry, so this is 0 only for a null
     * chat.
     */
    public final int getParticipantCount( MessageQueue chat ) {
        Contact2[] contacts = this.getParticipants( chat );

        if ( contacts == null ) {
			return 0;
		}
		return contacts.length;
    }

    /**
     * Reads exactly the bytes available at the time of the call, or returns null when none are. If
     * read reports end of stream, it sleeps 200 ms and tries again.
     */
    private static byte[] readAvailable( DataInputStream in ) throws IOException {
        int a = in.available();

        if ( a <= 0 ) {
            return null;
        }
        byte[] buffer = new byte[a];
        int offset = 0;

        int bytesRead = 0;

        while ( a != 0 ) {
            bytesRead = in.read( buffer, offset, a );

            if ( bytesRead != -1 ) {
                offset += bytesRead;
                a -= bytesRead;
            }
            else {
                try {
                    Thread.sleep( 200L );
                }
                catch ( InterruptedException ie ) {
                }
            }
        }
        return buffer;
    }

    /**
     * 2, 3 and unknown values share one text, and 5 and 7 share another.
     */
    public static String getStatusText( byte status ) {
        String retVal;

        if ( status == 1 ) {
            retVal = Resources.texts[118];
        }
        else if ( status == 2 || status == 3 ) {
            retVal = Resources.texts[59];
        }
        else if ( status == 4 ) {
            retVal = Resources.texts[119];
        }
        else if ( status == 5 ) {
            retVal = Resources.texts[121];
        }
        else if ( status == 6 ) {
            retVal = Resources.texts[120];
        }
        else if ( status == 7 ) {
            retVal = Resources.texts[121];
        }
        else if ( status == 8 ) {
            retVal = Resources.texts[122];
        }
        else if ( status == 9 ) {
            retVal = Resources.texts[123];
        }
        else {
            retVal = Resources.texts[59];
        }

        return retVal;
    }

    /**
     * Only the current reader thread is acted on; a call from an older reader is ignored.
     */
    public final void handleConnectionError() {
        if ( Thread.currentThread() != this.reader ) {
            return;
        }

        // No packet has arrived since the login began: saved settings and both keys are discarded
        // and a full login starts on a new socket, or 3009 is reported if it cannot open.
        // sendNotification runs initState, so another failure before a packet repeats this.
        if ( this.waitingFirstResponse ) {

            new StringBuffer().append( "Inside handleConnectionError () waitFirstResponse=" ).append( waitingFirstResponse ).toString();

            this.state = 0;
            controller.flush();
            disconnect();
            deleteSettingsStore();
            SyncRequest.setAuthKey( null );
            SyncRequest.setEncKey( null );

            if ( !openSocket( this.useProxy ) ) {
                disconnect();
				controller.send((byte) 1, new Integer(3009));
            }
            else {
                sendNotification( this.userId, this.password );
            }
            return;
        }

		// After a first packet, the error becomes timeout 2011.
		onConnectionTimeout(2011);
    }

    // removes a deleted contact or group; false when the item is unknown
    private boolean removeDeletedItem( WbxmlNode node ) {
        // Only tag 29 deletions are handled. The id is looked up both as a contact and as a group
        // and removed only when exactly one matches; both, neither or any other tag give false.
        boolean removed = true;
        int tagId = node.tagId;
        int id = node.getAttribute( "c:id" ).getInt();

        switch ( tagId ) {
            case 29: {
                Contact2 contact = this.contacts.findContactById( id );
                ContactGroup2 group = this.contacts.findGroupById( id );

                if ( null == contact || null == group ) {
                    if ( null != contact ) {
                        this.contacts.removeFromGroups( contact );
                        this.contacts.removeContact( contact );
                        break;
                    }
                    if ( null != group ) {
                        this.contacts.removeGroup( group );
                        break;
                    }
                }
                removed = false;
                break;
            }
            default:
                removed = false;
                break;
        }
        return removed;
    }

    // re-requests the list matching the packet type
    private void handleNotice( MessageDecoder packet ) {
        // Service 11 re-reads the contact list, 12 the profile and 13 the conversations; other
        // services give null, which enqueueCommand ignores.
        SyncRequest command = null;

        switch ( packet.serviceId ) {
            case 11:
                command = SyncRequest.forContactListQuery();
                break;
            case 12:
                command = SyncRequest.forProfileQuery();
                break;
            case 13:
                command = SyncRequest.forRefresh();
                break;
        }
        enqueue( command );
    }

    private static boolean hasPendingMessages( ChatWindow chat ) {
        return ( (MessageQueue) chat ).hasMessages();
    }

    /**
     * False with no chats; otherwise true when any chat still holds queued text.
     */
    public final boolean hasPendingChat() {
        int num = this.chats.size();

        if ( num == 0 ) {
            return false;
        }

        for ( int i = 0; i < num; i++ ) {
            MessageQueue chat = (MessageQueue) this.chats.elementAt( i );

            if ( hasPendingMessages( chat ) ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Open connection to server and setup input/output streams
     */
    private synchronized boolean openSocket(boolean needProx) {
        // Synchronized so concurrent callers share one socket; an existing socket returns true at
        // once.
        boolean opened = false;
        if ( this.socket != null ) {
            return true;
        }
        try {
            // Proxies are tried in order until one opens. When TextUtils.state is 1, reaching a
            // proxy whose host equals serverHost, ignoring case, gives up with false.
            if ( needProx ) {
                for ( int i = 0; i < this.proxyAddresses.length; i++ ) {
                    if ( 1 == TextUtils.state ) {
                        if ( this.proxyHosts[i].toUpperCase().equals( this.serverHost.toUpperCase() ) ) {
                            return false;
                        }
                    }

                    try {
						this.socket = (SocketConnection) Connector.open(
						"socket://"
						+ this.proxyHosts[i]
						+ ":"
						+ String.valueOf( this.proxyPorts[i] ),
									Connector.READ_WRITE, true );
						String logCounter = ++TextUtils.connectionCount + ":"
							+ this.proxyHosts[i];
                    }
                    catch ( Exception ex ) {
                        StringBuffer buff = new StringBuffer();
                        buff.append( "Exception in initConn=" );
                        buff.append( ex.toString() );
                        String exTostr = buff.toString();
                    }
                    if ( null != this.socket ) {
                        break;
                    }
                }
            }
            else {
				this.socket = (SocketConnection) Connector.open(
				"socket://"
				+ this.serverHost
				+ ":"
				+ String.valueOf( this.serverPort ),
							Connector.READ_WRITE, true );
				String logCounter = ++TextUtils.connectionCount + ":"
					+ this.serverHost;
            }
            // If no proxy opened, socket is still null here and the exception goes to the catch
            // below, returning false.
            this.socket.setSocketOption( SocketConnection.SNDBUF, 8192 );
            this.socket.setSocketOption( SocketConnection.RCVBUF, 8192 );
            this.socket.setSocketOption( SocketConnection.KEEPALIVE, 1 );
            this.socketOut = ( (OutputConnection) this.socket ).openOutputStream();
            this.socketIn = ( (InputConnection) this.socket ).openDataInputStream();

            // Through a proxy the SOCKS5 handshake has to finish before the reader starts on the
            // stream.
            if ( needProx ) {
                socksHandshake();
            }

            // A new reader for the new stream; lastActivity restarts so the first keepalive is
            // timed from here.
            reader = new PacketReader( this, this.socketIn );
            this.lastActivity = System.currentTimeMillis();
            opened = true;
        }
        catch ( Exception ex ) {
			new StringBuffer().append( "Ex MSN A: " ).append( ex.getMessage() ).toString();

            // Any failure closes a half-open socket and returns false.
            try {
                if ( null != this.socket ) {
                    ( (Connection) this.socket ).close();
                    this.socket = null;
                }
            }
            catch ( IOException ex2 ) {
            }
        }
        return opened;
    }

    /* Check if socket is connected or not */
    public final boolean isSocketOpen() {
        if ( this.socket == null ) {
            return false;
        }
        return true;
    }

    public final boolean isOnline() {
        if ( this.state == 2 ) {
			return true;
		}
		return false;
    }

    public static boolean isAuthFailed() {
        return MsnClient.authFailed;
    }

    public static boolean isLoggedIn() {
        return MsnClient.loggedIn;
    }

    /**
     * Starts a fresh login with these credentials: initState empties all lists and queues,
     * loadSettings restores what was saved for the same user, and beginLogin queues the first
     * command.
     */
    public final void sendNotification( String userId, String password ) {
        this.myStatus = 1;
        this.reconnecting = false;

        initState();
        this.userId = userId;
        this.password = password;

        loadSettings( userId );
        beginLogin();
    }

    /**
     * Moves to state 1, sets running and wakes the run loop.
     */
    private void beginLogin() {
        this.state = 1;
        this.running = true;

        synchronized ( lock ) {
            lock.notifyAll();
        }
		SyncRequest command;

        // Fresh login, with keys cleared and a client-info command, unless a key exists and either
        // a session resume is flagged or a scheduled login is running; then a refresh by profile
        // change number reuses the session. scheduleLogin with a saved key takes this refresh
        // path.
        if ( ( TextUtils.resumingSession != 1 && loginStage != 5 ) || SyncRequest.getEncKey() == null ) {
            SyncRequest.setAuthKey( null );
            SyncRequest.setEncKey( null );
            command = SyncRequest.forClientInfo();
        }
        else {
            command = SyncRequest.forRefreshId( this.profile.current );
        }

        enqueue( command );
    }

    /**
     * Turns auto-connect off and signs out locally. Not exiting: running is cleared and the run
     * loop woken so it disconnects. Exiting while not online also disconnects now and stops the
     * loop; exiting while online only sets the flags.
     */
    public final void goOffline( boolean exiting ) {
        controller.mainForm.hasSideButton = false;
        controller.mainForm.computeButtonBounds(true);

        this.watcher.setAutoConnect( false );
        if ( this.stopped ) {
            return;
        }

        if ( !exiting || this.state != 2 ) {
            if ( exiting ) {
                disconnect();
                this.stopped = true;
                synchronized ( lock ) {
                    lock.notifyAll();
                }
            }
            this.running = false;
            synchronized ( sendLock ) {
                sendLock.notifyAll();
            }
        }
        else {
            if ( exiting ) {
                this.stopped = true;
            }
            this.running = false;
        }
        // Reached unless the client had already stopped.
        this.state = 4;
    }

    /**
     * Saves statistics and, if online and notify is set, queues a presence command without waking
     * the run loop, waits 500 ms, then queues a reset that does wake it.
     */
    public final void signOut( boolean savable, boolean notify ) {
        this.watcher.setAutoConnect( false );
		controller.saveStatistics();

        if ( this.state == 2 && notify ) {
            enqueueCommand( SyncRequest.forPresence( 0, toWireStatus( (byte)2 ), false ), false );
            try {
                Thread.sleep( 500L );
            }
            catch ( InterruptedException ie ) {
            }
            enqueue( SyncRequest.forReset() );
        }

		// Settings are saved when online, or in state 0 after a first reply when not notifying;
		// savable decides whether keys are kept and is also passed to goOffline as its exiting
		// flag.
		if( this.state == 2 ||
		( this.state == 0 &&
		!this.waitingFirstResponse && !notify) ) {
            saveSettings( savable );
        }
        goOffline( savable );
    }

    /**
     * Starts a new login when no reader is running; pending commands are kept for after login.
     */
    private int scheduleLogin() {
        // Messages are re-enabled even when a connection already exists.
        setShowMessage( true );

        // A live reader means a connection exists; the command already queued goes out on it and
        // -1 is returned.
        if ( this.reader != null ) {
            return -1;
        }

        this.reconnecting = false;
        // Order matters: queued commands move aside first so the login command goes first,
        // loginStage 5 is set before beginLogin so it can pick the resume, and state 5 comes last
        // because beginLogin sets 1.
        swapOutgoing();
        this.loginStage = 5;
        beginLogin();
        this.state = 5;
        return 0;
    }

    /**
     * Called after reconnect opens a socket: state 5 and a refresh by profile change number; the
     * conversation list reply later brings the session online and returns deferred commands.
     */
    private void resumeSession() {
        this.state = 5;
        this.running = true;

        enqueue( SyncRequest.forRefreshId( this.profile.current ) );

        synchronized ( lock ) {
            lock.notifyAll();
        }
    }

    /**
     * Close errors are ignored; the field is cleared only when the close succeeds.
     */
    private void closeSettingsStore() {
        try {
            if ( this.settingsStore != null ) {
                this.settingsStore.closeRecordStore();
                this.settingsStore = null;
            }
        }
        catch ( RecordStoreNotOpenException ex ) {
        }
        catch ( RecordStoreException re ) {
        }
    }

    /**
     * Replaces the store with an empty one holding four empty records, so later setRecord calls on
     * ids 1 to 3 find them (record ids start at 1).
     */
    private RecordStore resetSettingsStore() throws RecordStoreException {
        closeSettingsStore();
        deleteSettingsStore();
        this.settingsStore = RecordStore.openRecordStore( "mspsetting", true );

        for ( int i = 0; i < 4; i++ ) {
            this.settingsStore.addRecord( null, 0, 0 );
        }

        return this.settingsStore;
    }

    /**
     * A missing store is not an error here.
     */
    private static void deleteSettingsStore() {
        try {
            RecordStore.deleteRecordStore( "mspsetting" );
        }
        catch ( RecordStoreException re ) {
        }
    }

    /**
     * Restores what saveSettings wrote for the same user. Record 1 holds a version (must be 6),
     * the user id, the encryption key, timing values, the charset id, the auth key, seed,
     * sequence, own status and the dialog flag; record 2 the contact list and groups; record 3 the
     * profile.
     */
    private void loadSettings( String email ) {
        if ( email == null || email.length() == 0 ) {
            return;
        }

        // A missing store is created empty and nothing is loaded.
        try {
            this.settingsStore = RecordStore.openRecordStore( "mspsetting", false );
        }
        catch ( RecordStoreException e ) {
        }

        try {
            if ( this.settingsStore == null ) {
                this.settingsStore = resetSettingsStore();
                closeSettingsStore();
                return;
            }

            // An empty record stops loading there, keeping what earlier records gave.
            byte[] bytes = this.settingsStore.getRecord( 1 );

            if ( bytes == null ) {
                closeSettingsStore();
                return;
            }

            ByteArrayInputStream byteIn = new ByteArrayInputStream( bytes );
            DataInputStream dataIn = new DataInputStream( byteIn );

            // Checking version code. The code must be 6 .
            if ( dataIn.readInt() != 6 ) {
                // A different version or user id wipes the store, so saved keys do not carry over
                // to another account.
                this.settingsStore = resetSettingsStore();
                closeSettingsStore();
                return;
            }

            // Checking user id. The stored one must be the same.
            if ( email.compareTo( dataIn.readUTF() ) != 0 ) {
                this.settingsStore = resetSettingsStore();
                closeSettingsStore();
                return;
            }

            // Length 0 means no key was saved; saveSettings writes 0 when keys are not kept.
            int encKeyLength = dataIn.readInt();

            if ( encKeyLength != 0 ) {
                byte[] encKey = new byte[encKeyLength];

                dataIn.read( encKey, 0, encKeyLength );
                SyncRequest.setEncKey( encKey );
            }

            this.sequenceNo = dataIn.readInt();

            this.responseTimeout = dataIn.readInt();

            this.keepAliveMs = dataIn.readInt();

            charsetId = dataIn.readInt();

            int authKeyLength = dataIn.readInt();

            if ( authKeyLength != 0 ) {
                byte[] authKey = new byte[authKeyLength];

                dataIn.read( authKey, 0, authKeyLength );
                SyncRequest.setAuthKey( authKey );
            }

            SyncRequest.setSeed( dataIn.readInt() );

            SyncRequest.setSequence( dataIn.readInt() );

            this.myStatus = dataIn.readByte();
            this.errorDialogs = dataIn.readBoolean();

            bytes = this.settingsStore.getRecord( 2 );

            if ( bytes == null ) {
                closeSettingsStore();
                return;
            }
            byteIn = new ByteArrayInputStream( bytes );
            dataIn = new DataInputStream( byteIn );

            // Record 2: change number, contact count and per contact its id, version, flags,
            // address and name; then the groups with id, version, kind, name and member ids that
            // refer to the contacts just read.
            int contactsVersion = dataIn.readInt();

            this.contacts.currentChangeNumber = contactsVersion;
            this.contacts.setChangeNumbers( contactsVersion );

            int count = dataIn.readInt();
            Contact2 contact = null;

            for ( int i = 0; i <= count - 1; i++ ) {
                contact = new Contact2();

                int id = dataIn.readInt();

                contact.id = id;

                int version = dataIn.readInt();

                contact.version = version;
                contact.flags = dataIn.readByte();
                contact.address = dataIn.readUTF();
                String name = dataIn.readUTF();

                contact.setDisplayName( name );
                this.contacts.addContact( contact );
            }

            int groupCount = dataIn.readInt();
            ContactGroup2 folder = null;

            for ( int i = 0; i < groupCount; i++ ) {
                int id = dataIn.readInt();

                folder = new ContactGroup2( id );
                int version = dataIn.readInt();

                folder.version = version;
                folder.kind = dataIn.readByte();
                folder.name = dataIn.readUTF();

                int memCount = dataIn.readInt();

                for ( int j = 0; j < memCount; j++ ) {
                    int memId = dataIn.readInt();
                    Contact2 member = this.contacts.findContactById( memId );

                    folder.addMember( member );
                }
                this.contacts.addGroup( folder );
            }

            bytes = this.settingsStore.getRecord( 3 );

            if ( bytes == null ) {
                closeSettingsStore();
                return;
            }
            byteIn = new ByteArrayInputStream( bytes );
            dataIn = new DataInputStream( byteIn );

            // Record 3: profile change number, sort order, item id, mobile flag and display name.
            int profileVersion = dataIn.readInt();

            this.profile.setValue( profileVersion );
            this.profile.current = profileVersion;

            int profStatusFlags = dataIn.readInt();

            this.profile.details.sortOrder = profStatusFlags;

            int profItemId = dataIn.readInt();

            this.profile.details.itemId = profItemId;

            boolean profEnabled = dataIn.readBoolean();

            this.profile.details.mobileEnabled = profEnabled;
            String profText = dataIn.readUTF();

            this.profile.details.displayName = profText;
            byteIn.close();
            closeSettingsStore();
        }
        catch ( IOException ex ) {
        }
        catch ( RecordStoreException ex ) {
            // A store error empties records 1 to 3; an I/O error, such as a short record, keeps
            // whatever was read.
            try {
                for ( int i = 1; i <= 3; i++ ) {
                    this.settingsStore.setRecord( i, null, 0, 0 );
                }
            }
            catch ( Exception ex2 ) {
            }
        }

        closeSettingsStore();
    }

    // Saves the keys and counters, contact list and profile to the settings store
    // - RMS Records are numbered from 1
    private void saveSettings( boolean autoLogin ) {
        // Writes the layout loadSettings reads; one buffer serves all three records and is reset
        // between them.
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream( 1024 );
        DataOutputStream dataOut = new DataOutputStream( byteOut );

        try {
            try {
                // A missing store is created with empty records.
                this.settingsStore = RecordStore.openRecordStore( "mspsetting", false );
            }
            catch ( RecordStoreException re ) {
                this.settingsStore = resetSettingsStore();

            }

            int versionCode = 6;
            dataOut.writeInt( versionCode );

            String userName = this.userId;

            if ( userName == null ) {
                userName = "";
            }
            dataOut.writeUTF( userName );

            // With autoLogin both keys, seed and sequence are kept; if either key is empty, record
            // 1 is emptied and nothing more is written. Without it, key lengths, seed and sequence
            // are written as 0, so loadSettings restores no keys.
            if ( autoLogin ) {
                byte[] encKey = SyncRequest.getEncKey();
                int encKeyLength = encKey.length;

                if ( encKeyLength == 0 ) {
                    this.settingsStore.setRecord( 1, null, 0, 0 );
                    closeSettingsStore();
                    return;
                }
                dataOut.writeInt( encKeyLength );

                dataOut.write( encKey, 0, encKeyLength );

                dataOut.writeInt( this.sequenceNo );

                dataOut.writeInt( this.responseTimeout );

                dataOut.writeInt( this.keepAliveMs );

                dataOut.writeInt( charsetId );

                byte[] authKey = SyncRequest.getAuthKey();
                int authKeyLength = authKey.length;

                if ( authKeyLength == 0 ) {
                    this.settingsStore.setRecord( 1, null, 0, 0 );
                    closeSettingsStore();
                    return;
                }
                dataOut.writeInt( authKeyLength );
                dataOut.write( authKey, 0, authKeyLength );

                dataOut.writeInt( SyncRequest.getSeed() );
                dataOut.writeInt( SyncRequest.getSequence() );
            }
            else {
                dataOut.writeInt( 0 );
                dataOut.writeInt( this.sequenceNo );

                dataOut.writeInt( this.responseTimeout );

                dataOut.writeInt( this.keepAliveMs );

                dataOut.writeInt( charsetId );

                dataOut.writeInt( 0 );

                dataOut.writeInt( 0 );

                dataOut.writeInt( 0 );
            }

            dataOut.writeByte( this.myStatus );
            dataOut.writeBoolean( this.errorDialogs );

            this.settingsStore.setRecord( 1, byteOut.toByteArray(), 0, byteOut.toByteArray().length );

            byteOut.reset();
            int currentChangeNumber = this.contacts.currentChangeNumber;

            // The contact list is rewritten only when its change number differs from the saved
            // one, and the profile the same way; otherwise those records keep their earlier
            // content.
            if ( currentChangeNumber != this.contacts.savedChangeNumber ) {
                dataOut.writeInt( currentChangeNumber );
                Vector contacts = this.contacts.contacts;
                Vector chatList = this.contacts.groups;

                int count = contacts.size();

                dataOut.writeInt( count );
                for ( int i = 0; i < count; i++ ) {
                    Contact2 contact = (Contact2) contacts.elementAt( i );

                    dataOut.writeInt( contact.id );
                    dataOut.writeInt( contact.version );
                    dataOut.writeByte( contact.flags );
                    String address = contact.address;

                    if ( address == null ) {
                        address = "";
                    }
                    dataOut.writeUTF( address );
                    String name = contact.getDisplayName();

                    if ( name == null ) {
                        name = "";
                    }
                    dataOut.writeUTF( name );
                }

                count = chatList.size();
                dataOut.writeInt( count );
                for ( int i = 0; i < count; i++ ) {
                    ContactGroup2 group = (ContactGroup2) chatList.elementAt( i );

                    dataOut.writeInt( group.id );
                    dataOut.writeInt( group.version );

                    dataOut.writeByte( group.kind );
                    String name = group.name;

                    if ( name == null ) {
                        name = "";
                    }
                    dataOut.writeUTF( name );
                    int numMembers = group.count();

                    dataOut.writeInt( numMembers );
                    Vector members = group.members;
                    int memberCount = members.size();

                    for ( int j = 0; j < memberCount; j++ ) {
                        Contact2 contact = (Contact2) members.elementAt( j );

                        dataOut.writeInt( contact.id );
                    }
                }
                this.settingsStore.setRecord( 2, byteOut.toByteArray(), 0, byteOut.toByteArray().length );
            }

            byteOut.reset();

            int currentVersion = this.profile.current;

            if ( currentVersion != this.profile.savedValue ) {
                dataOut.writeInt( currentVersion );

                dataOut.writeInt( this.profile.details.sortOrder );

                dataOut.writeInt( this.profile.details.itemId );

                dataOut.writeBoolean( this.profile.details.mobileEnabled );

                String text = this.profile.details.getDisplayName();

                if ( text == null ) {
                    text = "";
                }
                dataOut.writeUTF( text );

                this.settingsStore.setRecord( 3, byteOut.toByteArray(), 0, byteOut.toByteArray().length );
            }
        }
        catch ( Exception re ) {
            // Any failure replaces the store with an empty one.
            try {
                this.settingsStore = resetSettingsStore();
            }
            catch ( Exception ex2 ) {
            }
        }
        finally {
            try {
                byteOut.close();
            }
            catch ( IOException ioe ) {
            }
        }
        closeSettingsStore();
    }

    /**
     * Queues a sync from the current change number and starts a login if needed; false only while
     * signed out.
     */
    public final boolean sendContactsSync() {
        if ( this.state == 4 ) {
            return false;
        }
        enqueue( SyncRequest.forContactListSync( this.contacts.currentChangeNumber ) );
        PacketReader.startResponseWait();
        this.scheduleLogin();

        return true;
    }

    /**
     * Starts a chain for the address: it is added, handleContactAddResult then blocks it,
     * handleContactModifyResult deletes it, and handleContactRemoveResult reports message 7 and
     * clears the flag. Returns true even when the add is not queued.
     */
    public final boolean startChatWith( String target ) {
        this.blockingNonContact = true;
        this.addToContacts( target );
        return true;
    }

    /**
     * Wakes both the run loop and a thread paused on lock inside authenticate.
     */
    public final void wakeUp() {
        synchronized ( lock ) {
            lock.notifyAll();
        }
    }

    /**
     * Removes a conversation; the other-contacts list is reset when none is left.
     */
    private void removeConversation( ContactGroup conversation ) {
        this.conversations.remove( conversation );

        if ( this.conversations.entries.size() == 0 ) {
            initOtherContacts();
        }
    }

    /**
     * Sends a contact list request for a contact of the own list.
     */
    public final boolean deleteContact( String name ) {
        if ( this.state == 4 ) {
            return false;
        }

        // Only own-list contacts can be deleted; the result arrives in handleContactRemoveResult.
        Contact2 contact = this.contacts.findContactByName( name );
        if ( contact == null ) {
            return false;
        }

        enqueue( SyncRequest.forContactRemove( this.contacts.currentChangeNumber, contact ) );
        PacketReader.startResponseWait();
        this.scheduleLogin();

        return true;
    }

    private void initConversations() {
        this.conversations = new ConversationList();
    }

    private void initContacts() {
        this.contacts = new ContactList();
    }

    private void initProfile() {
        this.profile = new ChannelState();
    }

    private void initOtherContacts() {
        this.otherContacts = new ContactList();
    }

    /**
     * Drops queued, deferred and in-flight commands; authenticate uses it when a resume cannot
     * open a socket.
     */
    private void resetQueues() {
        synchronized ( outgoing ) {
            this.outgoing = new Vector( 5, 5 );
            this.pendingOutgoing = null;
            this.inFlight = new Vector( 5, 5 );
        }
    }

    /**
     * Resets everything tied to one login: queues, chats, lists, profile, flags and the request
     * statics. waitingFirstResponse turns true, so handleConnectionError restarts the login until
     * a packet arrives.
     */
    private final void initState() {
        setShowMessage( true );

        this.connectionLost = false;
        this.waitingFirstResponse = true;
        this.pendingOutgoing = null;
        this.chats = new Vector( 5, 5 );
        this.responseTimeout = 29000;
        this.lastActivity = 0;
        SyncRequest.resetStatics();

        this.outgoing = new Vector( 5, 5 );
        this.inFlight = new Vector( 5, 5 );
        this.connected = false;
        this.errorDialogs = true;
        loggedIn = false;
        this.blockingNonContact = false;
        initOtherContacts();
        initContacts();
        initProfile();
        initConversations();
    }

    /**
     * Returns deferred commands to the queue in their order, except those of kind 0, and wakes the
     * run loop if any were added.
     */
    private void flushDeferred() {
        if ( this.pendingOutgoing == null ) {
            return;
        }

        boolean wake = false;

        synchronized ( outgoing ) {
            int count = this.pendingOutgoing.size();

            for ( int i = 0; i < count; ++i ) {
                SyncRequest cmd = (SyncRequest) this.pendingOutgoing.elementAt( i );

                if ( cmd.kind != 0 ) {
                    this.outgoing.addElement( cmd );
                    wake = true;
                }
            }

            this.pendingOutgoing = null;
        }

        if ( wake ) {
            synchronized ( sendLock ) {
                sendLock.notifyAll();
            }
        }
    }

    /**
     * Drops the connection and opens a new one; success resumes the session. On failure with
     * messages on, the network is probed: no network reports 2001 and, when both flags are set,
     * silences later messages; a reachable network reports 9001. State ends at 0 on failure.
     */
    public final void reconnect( boolean allowSave, boolean canDisconnect ) {
        controller.mainForm.hasSideButton = true;
        controller.mainForm.computeButtonBounds(true);
        try {
            disconnect();
            boolean ready = openSocket(this.useProxy);

            if (ready) {
                resumeSession();
            } else{
				new StringBuffer().append( "auto-reconnection failed showMessageToUser = " ).append( shouldShowMessage() ).toString();

                if ( shouldShowMessage() ) {
                    int response = checkGprsConnection();
					new StringBuffer().append( "MSN.checkGPRSConnection() response == " ).append( response ).toString();
                    if ( -1 == checkGprsConnection() ) {
                       	controller.send( (byte) 18, new Integer( 2001 ) );
                        if ( allowSave && canDisconnect ) {
                            setShowMessage( false );
                        }
                    } else {
	                    controller.send( (byte) 18, new Integer( 9001 ) );
                    }
                }
                this.state = 0;
            }
        }
        catch ( Exception ex ) {
			ex.printStackTrace();
            this.state = 0;
        }
    }

    /**
     * Sender loop. It sleeps on lock until beginLogin, resumeSession, goOffline, shutdown or
     * wakeUp notify it, then sends commands until running turns false; stopped ends the outer
     * loop.
     */
    public final void run() {
        try {
            while ( !this.stopped ) {
                synchronized ( lock ) {
                    try {
                        lock.wait();
                    }
                    catch ( InterruptedException ie ) {
                    }
                }

                if ( this.stopped ) {
                    break;
                }
				new StringBuffer().append( "MSN thread unlocked Run =" ).append( this.running ).toString();

                // A wake-up with running false closes the connection first, and the inner loop
                // then ends after at most one pass.
                if ( !this.running ) {
                    disconnect();
                }

                this.lastActivity = System.currentTimeMillis();
                int count = 0;
                while ( true ) {
                    SyncRequest command = null;
                    boolean needSleep = true;

                    // Under the outgoing monitor each pending chat's counter advances, then the
                    // queue head is sent. The head is removed only after a successful write, so a
                    // failed command stays queued for the next connection.
                    synchronized ( outgoing ) {
						int num = this.chats.size();
						MessageQueue chat = null;

						for ( int i = 0; i < num; ++i ) {
							chat = (MessageQueue) this.chats.elementAt( i );

							if ( chat.startPending ) {
								chat.increment();
							}
						}

						count = this.outgoing.size();
						new StringBuffer().append( "outCommands Size = " ).append( count ).toString();
						if ( count > 0 ) {
                            command = (SyncRequest) this.outgoing.elementAt( 0 );
                            command.markTimestamp();
                            this.outgoing.setElementAt( command, 0 );
                        }
                        else if ( this.state == 2 ) {
                            // Online with an empty queue, conversations supplies the next chat
                            // command; it is queued, and so recorded in inFlight, before the send.
                            command = this.conversations.findFirstRequest();
                            if ( command != null ) {
                                enqueue( command );
                                count = 1;
                            }
                        }
                        if ( command != null ) {
                            try {
                                sendCommand( command );
                                this.outgoing.removeElementAt( 0 );
                            }
                            catch ( Throwable e ) {
                                disconnect();
								new StringBuffer().append( "MSP Write ErrA: " ).append( e.getMessage() ).toString();

                                // A failure before any login reports 1 with 3. After login, with
                                // messages on, state 0 and a network probe choose 2001 or 9000;
                                // with messages off the state just drops to 0. With auto-connect
                                // on, later messages are silenced.
                                if ( 2 != this.state && !isLoggedIn() || shouldShowMessage() ) {
                                    if ( 2 != this.state && !isLoggedIn() ) {
                                        controller.send( (byte) 1, new Integer( 3 ) );
                                    }
                                    else {
                                        this.state = 0;
                                        int response = checkGprsConnection();
                                        new StringBuffer().append("MSN::run() response = ").append(response).append(" msp.showMsgToUser() =")
                                                .append(shouldShowMessage()).toString();
                                        if (-1 == response) {
                                            controller.send((byte) 18, new Integer(2001));
                                        } else {
                                            controller.send((byte) 18, new Integer(9000));
                                        }
                                    }

                                    if ( ( 2 == this.state || isLoggedIn() ) && this.watcher.autoConnect ) {
                                        setShowMessage( false );
                                    }
                                }
                                else {
                                    this.state = 0;
                                }
                                e.printStackTrace();
                            }
                            needSleep = false;
                        }
                    }
                    // count is the queue size before the send, so the loop leaves once running is
                    // false and at most one command was queued.
                    if ( !this.running && count < 2 ) {
                        disconnect();
                        break;
                    }
                    // When nothing was sent, waits up to responseTimeout for a notify on sendLock.
                    if ( needSleep && this.responseTimeout > 0 ) {
                        synchronized ( sendLock ) {
                            try {
                                sendLock.wait( this.responseTimeout );
                            }
                            catch ( InterruptedException ie ) {
                            }
                        }
                        count = this.outgoing.size();
                    }
                    if ( !this.running && count < 2 ) {
                        disconnect();
                        break;
                    }
                    // send a keep-alive when nothing was sent for the response timeout
                    if ( this.state != 0
                            && this.state != 3
                            && this.state != 1 ) {
                        // In states 2, 4 and 5, an idle time of at least responseTimeout queues a
                        // keepalive, e.g. 28000 ms since the last send against a 27000 ms timeout.
                        long lt = System.currentTimeMillis();

                        lt -= this.lastActivity;
                        if ( lt >= this.responseTimeout ) {
                            enqueue( SyncRequest.forKeepalive() );
                            this.lastActivity = System.currentTimeMillis();
                        }
                    }
                }
            }
            disconnect();
        }
        catch ( final Throwable t ) {
            // Any unexpected error drops an online session to state 0 and closes the connection;
            // the thread then ends.
            if ( 2 == this.state || isLoggedIn() ) {
                this.state = 0;
            }
            new StringBuffer().append( "AAA: " ).append( t.getMessage() ).toString();
            disconnect();
        }
    }

    /**
     * One conversation request per chat at a time; handleSessionCreateResult clears startPending.
     */
    private void requestConversation( MessageQueue chat, Contact2 contact ) {
        if ( chat.startPending ) {
            return;
        }

        enqueue( SyncRequest.forItemSelect( contact, this.contacts.currentChangeNumber, chat ) );

        chat.startPending = true;
    }

    /**
     * Connects for a login command. Outside a scheduled login it first runs the HTTP
     * authorization: the command goes in the POST body, and the reply carries the server's binary
     * answer plus tagged text. Then it opens the socket; on a resume the command is written to the
     * socket, otherwise the binary answer is decoded and handled here as if read from the socket.
     */
    private void authenticate( byte[] content ) {
        byte[] response = null;

        TextUtils.logLines[8] = this.userId;
		TextUtils.logLines[7] = "N";

        try {
            // Slot 6 defaults to "3" when no saved statistics set it.
            if ( TextUtils.logLines[6] == null ) {
                TextUtils.logLines[6] = "3";
			}
        }
        catch ( Exception ex ) {
        }

		if ( this.loginStage != 5 ) {
            controller.send( (byte) 0, new Integer( 10 ) );

            HttpConnection conn = null;
            OutputStream out = null;
            DataInputStream dataIn = null;
            byte[] respond = null;
            // Opening tag i pairs with closing tag i; the text between them goes to
            // pendingStrings[i], so index 3 holds Status and index 4 Proxy.
            String[] getSubNoResult = { "<Txid>", "<No>", "<LogStatus>",
			"<Status>", "<Proxy>",
			"<DueDate>", "<Code>", "<Msg>" ,
			"<MessageFromServer>", "<XCome_Result>", "<CheckUpdate_Priority>",
			"<BuyPage>" };
            String[] parseNo = { "</Txid>", "</No>", "</LogStatus>",
			"</Status>", "</Proxy>",
			"</DueDate>", "</Code>", "</Msg>",
			"</MessageFromServer>", "</XCome_Result>" ,
			"</CheckUpdate_Priority>", "</BuyPage>" };
			loadStats();

            // Entry 0 is not cleared, so it keeps its previous value when its tag is absent.
            for ( int i = 1; i < TextUtils.pendingStrings.length; i++ ) {
                TextUtils.pendingStrings[i] = "";
            }

            String initUrl = "http://auth.example:80/servlet/AuthorizeUser";

            try {
				conn = (HttpConnection) Connector.open(initUrl);
				String logCounter = ++TextUtils.connectionCount + ":" + "url=" + initUrl;

                conn.setRequestMethod( HttpConnection.POST );

                String appVersion = TextUtils.getVersion();

                if ( appVersion == null ) {
                    appVersion = "Test X-Version";
                }

                String appPID = TextUtils.getMidlet().getAppProperty( "PID" );

                if ( appPID == null ) {
                    appPID = "Test X-PID";
                }

                // http initial request header
                conn.setRequestProperty( "X-Version", appVersion );
                conn.setRequestProperty( "X-Pid", appPID );
                conn.setRequestProperty( "X-Language", "" + Resources.getLanguage() );
                conn.setRequestProperty( "X-MSP-Server", TextUtils.logLines[4] );

                // log
                if ( null != TextUtils.logBuffer ) {
                    conn.setRequestProperty( "X-TimeOutLog", TextUtils.logBuffer );
                }

                // Statistics headers are sent only when every slot from 5 up is set.
                for ( int i = 5; i < TextUtils.logLines.length; i++ ) {
                    if ( TextUtils.logLines[i] == null ) {
                        TextUtils.statsLoaded = false;

                        break;
                    }
                }

                // check if it is first time login
                if ( TextUtils.resumingSession != 1 && ( SyncRequest.getEncKey() == null || this.loginStage != 5 ) ) {
                    // True for a fresh session; False when a resume is flagged or a scheduled
                    // login holds a key.
                    conn.setRequestProperty( "X-SessionInit", "True" );
                } else {
                    conn.setRequestProperty( "X-SessionInit", "False" );
                }

                if ( TextUtils.statsLoaded ) {
                    conn.setRequestProperty( "X-Txid", TextUtils.logLines[5] );
                    conn.setRequestProperty( "X-L-Status", TextUtils.logLines[6] );
                    conn.setRequestProperty( "X-D-Status", TextUtils.logLines[7] );
                    conn.setRequestProperty( "X-Account", TextUtils.logLines[8] );
                    conn.setRequestProperty( "X-Time-Stamp", TextUtils.logLines[9] );

                    conn.setRequestProperty( "X-Out-Msg-Size", TextUtils.logLines[10] );
                    conn.setRequestProperty( "X-Out-Msg-Num", TextUtils.logLines[12] );
                    conn.setRequestProperty( "X-In-Msg-Size", TextUtils.logLines[11] );
                    conn.setRequestProperty( "X-Out-Msg-Num", TextUtils.logLines[12] );
                    conn.setRequestProperty( "X-In-Msg-Num", TextUtils.logLines[13] );
                    conn.setRequestProperty( "X-Counter", TextUtils.logLines[14] );
                }

                if ( TextUtils.active ) {
                    conn.setRequestProperty( "X-TimeOut-Log", "" );
                }

                conn.setRequestProperty( "Accept", "*/*" );
                conn.setRequestProperty( "Cache-Control", "no-cache" );
                conn.setRequestProperty( "cachecontrol", "no-store" );

                // A session resume sends one zero byte instead of the command.
                if ( TextUtils.resumingSession == 1 ) {
                    conn.setRequestProperty( "Content-Length", String.valueOf( 1 ) );
                    out = conn.openOutputStream();
                    byte[] forFirstSession = new byte[1];
                    out.write( forFirstSession );
                } else {
                    conn.setRequestProperty( "Content-Length", String.valueOf( content.length ) );

                    out = conn.openOutputStream();
                    out.write( content );
                }
                out.flush();

                int responseCode = conn.getResponseCode();

                if ( null != conn.getHeaderField( "X-Flatrate" ) ) {
                    TextUtils.state = Byte.parseByte( conn.getHeaderField( "X-Flatrate" ), 10 );
                }

                // A non-200 status reports 8001 and ends this login.
                if ( responseCode != HttpConnection.HTTP_OK ) {
					new StringBuffer().append( "Init Error: " ).append( responseCode ).toString();
                    controller.send( (byte) 1, new Integer( 8001 ) );

                    return;
                }

                if ( null != TextUtils.logBuffer ) {
                    TextUtils.logBuffer = null;
                    controller.writeTimeOutLog( null );
                }

                dataIn = conn.openDataInputStream();

                // The body is read whole using its declared length.
                int length = (int) conn.getLength();

                respond = new byte[length];
                dataIn.readFully( respond );
                // the first four digits give the length of the binary packet that precedes the text result
                int headerLength = ( ( respond[0] - 48 ) * 4096 ) + ( ( respond[1] - 48 ) * 256 ) + ( ( respond[2] - 48 ) * 16 ) + ( respond[3] - 48 );

                // The text after the four digits and the binary packet; e.g. a 400-byte body
                // starting with digits 0123 gives 1*256 + 2*16 + 3 = 291 binary bytes, leaving 400
                // - 4 - 291 = 105 text bytes.
                byte[] actualResponse = new byte[respond.length - headerLength - 4];

                System.arraycopy( respond, 4 + headerLength, actualResponse, 0, actualResponse.length );
                String serverResponse = TextUtils.decodeUtf8( actualResponse, 0, actualResponse.length );
				new StringBuffer().append( "AUTH=" ).append( serverResponse ).toString();
                // The binary packet between the digits and the text, parsed at the end of this
                // method.
                response = new byte[headerLength];
                System.arraycopy( respond, 4, response, 0, headerLength );
                for ( int i = 0; i < getSubNoResult.length; ++i ) {
                    int beginIndex = serverResponse.indexOf( getSubNoResult[i] );

                    if ( beginIndex != -1 ) {
                        int endIndex = serverResponse.indexOf( parseNo[i] );

                        // A tag that is absent leaves its entry as cleared.
                        TextUtils.pendingStrings[i] = serverResponse.substring(beginIndex + getSubNoResult[i].length(), endIndex);
                        new StringBuffer().append( "getSubNoResult[" ).append( i ).append( "]=" ).append( TextUtils.pendingStrings[i] ).toString();
                     }
                }

                // On the first authorization of a fresh login the server message and app name are
                // kept. An app name other than empty or "null" sets pendingNotice, tells the
                // controller with message 14 when alerts are on, and pauses this thread on lock
                // until wakeUp or another notify.
                if ( 1 == this.state
						&& this.loginStage == -1 ) {

					this.serverMessage = TextUtils.pendingStrings[8];
					AccountController.appName = TextUtils.pendingStrings[9];

                    if ( null != AccountController.appName ) {
						if( AccountController.appName != null
								&&
								AccountController.appName.equals("null")
								||
								AccountController.appName.equals("")
								||
								AccountController.appName.length()==0) {
		                    AccountController.appName = null;
						} else {
		                    this.pendingNotice = true;
		                    if ( controller.alerts ) {
		                        TextUtils.logLines[8] = this.userId;
		                        TextUtils.logLines[7] = "N";

		                        controller.send( (byte) 14, null );
		                    }

		                    synchronized ( lock ) {
		                        try {
		                            lock.wait();
		                        }
		                        catch ( InterruptedException ie ) {
		                        }
		                    }
						}
                    }
				}

                // Each host:port entry fills the proxy arrays and turns proxy use on.
                this.proxyAddresses = TextUtils.split( TextUtils.pendingStrings[4], "@" );
                if ( null != this.proxyAddresses ) {
                    for ( int i = 0; i < this.proxyAddresses.length; i++ ) {
                        int index = this.proxyAddresses[i].indexOf( ":" );

                        if ( index != -1 ) {
                            this.proxyHosts[i] = this.proxyAddresses[i].substring( 0, index );
                            this.proxyPorts[i] = Integer.parseInt(this.proxyAddresses[i].substring( index + 1, this.proxyAddresses[i].length() ));
                            this.useProxy = true;
                            TextUtils.state = 1;
                        }
                    }
                }

                TextUtils.logLines[8] = this.userId;
                TextUtils.logLines[7] = "N";
            }
            catch ( IOException ioe ) {
				new StringBuffer().append( "Init Error: " ).append( ioe.getMessage() ).toString();

                controller.send( (byte) 1, new Integer( 8002 ) );

                return;
            }

            // Pauses up to three seconds on this instance's monitor before closing the HTTP
            // connection.
            synchronized ( this ) {
                try {
                    wait( 3000L );
                }
                catch ( InterruptedException ie ) {
                }
            }
            try {
                if ( out != null ) {
                    out.close();
                }
                if ( dataIn != null ) {
                    dataIn.close();
                }
                if ( conn != null ) {
                    ( (Connection) conn ).close();
                }
            }
            catch ( IOException ie ) {
            }

            // A BuyPage value is opened as a web page; without one the page depends on clientId,
            // and other ids open nothing.
            if ( null != TextUtils.pendingStrings[11]
                    && 0 != TextUtils.pendingStrings[11].length() ) {
                controller.openUrl( "http://" + TextUtils.pendingStrings[11] );
            }
            else if ( clientId == 229 ) {
				controller.openUrl("http://portal-a.example/catch/");
            }
			else if ( clientId == 215 ) {
				controller.openUrl("http://portal-b.example/index.jsp");
            }
			else if ( clientId == 616 ) {
	            controller.openUrl("http://portal-c.example/");
            }
			else if ( clientId == 713 ) {
	            controller.openUrl("http://portal-d.example/");
            }

            // With alerts on, the Status value decides: "0" goes on silently; "1" and "4" send
            // message 59 and pause on lock until woken, then go on; "2", "3", "5" and "6" send 59
            // and end the login; any other text, an empty one included, reports 3006 and ends it.
            if ( controller.alerts
                    && !TextUtils.pendingStrings[3].equals( "0" ) ) {
                if ( TextUtils.pendingStrings[3].equals( "1" ) ) {
                    controller.send( (byte) 59, new Integer( 3001 ) );
                }
                else if ( TextUtils.pendingStrings[3].equals( "2" ) ) {
                    controller.send((byte) 59, new Integer(3002));

                    return;
                }
                else if ( TextUtils.pendingStrings[3].equals( "3" ) ) {
                    controller.send((byte) 59, new Integer(3003));

                    return;
                }
                else if ( TextUtils.pendingStrings[3].equals( "4" ) ) {
                    controller.send((byte) 59, new Integer(3004));
                }
                else if ( TextUtils.pendingStrings[3].equals( "5" ) ) {

                    controller.send((byte) 59, new Integer(7000));

                    return;
                }
				else if ( TextUtils.pendingStrings[3].equals( "6" ) ) {
	            	controller.send((byte) 59, new Integer(2015));

	            	return;
				}
                else {
                    controller.send((byte) 1, new Integer(3006));

                    return;
                }
                synchronized ( lock ) {

                    try {
                        lock.wait();
                    }

                    catch ( InterruptedException ie ) {
                    }
                }
            }

            // The proxy field equal to the fixed marker literal, with no proxy parsed, keeps a
            // direct connection; any other value forces proxy use.
            if ( TextUtils.pendingStrings[4].toUpperCase().equals( "X.X.X.X" )
                    && !this.useProxy ) {
                this.useProxy = false;
            }
            else {
                this.useProxy = true;
            }
        }

        // A failed socket reports 3007 during a resume (after dropping all queues), else 2014 for
        // a fresh login or 3009 for a scheduled one; an online session drops to 0. The method then
        // goes on without a socket.
        if ( !openSocket( this.useProxy ) ) {
            if ( this.state == 5 ) {
                resetQueues();

                controller.send((byte) 1, new Integer(3007));
            } else {
				if ( this.loginStage != 5 ) {
                    controller.send((byte) 1, new Integer(2014));
				} else {
                    controller.send((byte) 1, new Integer(3009));
				}
			}

            if ( 2 == this.state || isLoggedIn() ) {
                this.state = 0;
            }

            disconnect();
        }

        // On a resume the command goes straight over the new socket and the HTTP answer is
        // discarded; otherwise the binary answer from the HTTP reply is parsed and dispatched now.
        if ( ( TextUtils.resumingSession == 1 ) || ( ( SyncRequest.getEncKey() != null ) && ( this.loginStage == 5 ) ) ) {
            response = null;
            try {
                if ( this.socketOut != null ) {
                    this.socketOut.write( content );
                    this.socketOut.flush();
                }
            }
            catch ( IOException ioe ) {
				ioe.printStackTrace();
            }
        }
        if ( response != null ) {
            MessageDecoder pkt = new MessageDecoder( response );

            if ( pkt.parse() ) {
                handlePacket( pkt );
            }
        }
    }

    /**
     * add command to queue and push non-blocking notification to the client thread that
     * blocks for commands to be added to the queue
     */
    private void enqueueCommand( SyncRequest command, boolean wakeClient ) {
        // A null command is ignored. The command enters outgoing and inFlight inside one block on
        // the outgoing monitor, with its timestamp set in between.
        if ( command == null ) {
            return;
        }

        synchronized ( outgoing ) {
            this.outgoing.addElement( command );
            command.markTimestamp();
            this.inFlight.addElement( command );

            // With wakeClient false the run loop sleeps on until its next notify or timeout;
            // signOut uses this for its presence command.
            if ( wakeClient ) {
                synchronized ( sendLock ) {
                    sendLock.notifyAll();
                }
            }
        }
    }

    /**
     * adds a command and wakes the client thread
     */
    private void enqueue( SyncRequest command ) {
        enqueueCommand( command, true );
    }

    public static void setAutoReconnect( boolean f ) {
        ConnectionWatcher.setAutoReconnect( f );
    }

    /**
     * queues a presence change and starts a login if needed
     */
    public final boolean sendPresence( byte status ) {
        // Queues a presence change for the given local status and starts a login if needed; false
        // only while signed out.
        if ( this.state == 4 ) {
            return false;
        }

        enqueue( SyncRequest.forPresence( 240, toWireStatus( status ), true ) );
        scheduleLogin();

        return true;
    }

    /**
     * adds the contact with the given address to a chat
     */
    public final boolean inviteToChat( MessageQueue chat, String address ) {
        // While signed out, message 25 carries the chat, "you" and the chat's address, and false
        // is returned.
        if ( this.state == 4 ) {
            Vector params = new Vector();

            params.addElement( chat );
            params.addElement( "you" );
            params.addElement( chat.address );
            controller.send( (byte) 25, params );
            return false;
        }

        if ( chat == null || address == null ) {
            return false;
        }

        Contact2 contact = this.contacts.findContactByName( address );

        if ( contact == null ) {
            contact = this.otherContacts.findContactByName( address );
        }

        if ( contact == null ) {
            contact = new Contact2( address );
            this.otherContacts.addContact( contact );
        }

        // With a conversation the contact is added through an item update; without one a
        // conversation is requested with this contact. Every path returns false; the outcome
        // arrives in handleInviteResult.
        ContactGroup conversation = this.conversations.findGroup( chat );

        if ( conversation != null ) {
            enqueue( SyncRequest.forItemUpdate( conversation, contact, this.contacts.currentChangeNumber ) );
        }
        else {
            requestConversation( chat, contact );
        }
        scheduleLogin();

        return false;
    }

    /**
     * Blocks (status true) or unblocks an own-list contact by sending a modified copy along with
     * the original. False while signed out, for an unknown address, or when the contact is already
     * in that state (mobile-enabled equals !status).
     */
    public final boolean setContactBlocked( String userId, boolean status ) {
        if ( this.state == 4 ) {
            return false;
        }

        boolean hasSetFlag = false;
        boolean flag = !status;
        Contact2 contact = this.contacts.findContactByName( userId );

        if ( contact == null ) {
            return false;
        }

        if ( flag == contact.isMobileEnabled() ) {
            return false;
        }

        Contact2 changedContact = contact.copy();

        changedContact.setAllowed( flag );
        hasSetFlag = true;
        enqueue( SyncRequest.forItemModify( this.contacts.currentChangeNumber, changedContact, contact ) );
        PacketReader.startResponseWait();
        this.scheduleLogin();

        return hasSetFlag;
    }

    /**
     * Queues a profile update with the new display name; handleProfileModifyResult stores it once
     * accepted. An empty or null name returns false.
     */
    public final boolean setOwnDisplayName( String status ) {
        if ( this.state == 4 ) {
            return false;
        }

        if ( status == null || status.length() == 0 ) {
            return false;
        }

        enqueue( SyncRequest.forProfileUpdate( this.profile.current, this.profile.details.itemId, status ) );
        PacketReader.startResponseWait();
        this.scheduleLogin();
        TextUtils.statusChangeCount++;

        return true;
    }

    /**
     * null is ignored, keeping the current in-flight list.
     */
    public final void setInFlight( Vector m ) {
        if ( null == m ) {
            return;
        }
        this.inFlight = m;
    }

    /**
     * Re-enables messages, turns auto-connect back on only if no lost-connection fault occurred
     * and automatic reconnecting is allowed, and passes paused on to the watcher.
     */
    public final void requestReconnect( boolean paused ) {
        setShowMessage( true );

        if ( null != this.watcher ) {
            if ( !this.connectionLost && ConnectionWatcher.isAutoReconnect() ) {
                this.watcher.setAutoConnect( true );
            }

            this.watcher.setReconnect( paused );
        }
    }

    public static void setShowMessage( boolean b ) {
        showMessage = b;
    }

    public final boolean shouldShowMessage() {
        return showMessage;
    }

    /**
     * Sends one command; serialized data shorter than four bytes is dropped.
     */
    private void sendCommand( SyncRequest command ) throws Throwable {
        if ( command == null ) {
            return;
        }

        byte[] content = command.serialize();

        if ( content == null || content.length < 4 ) {
            return;
        }

        // Commands go straight to the socket unless the command is kind 1, a session resume is
        // flagged, or a scheduled login holds a key; those go through authenticate, after which
        // the resume flag and loginStage reset so later commands use the socket.
        if ( command.kind != 1
				&& TextUtils.resumingSession != 1 && ( SyncRequest.getEncKey() == null || this.loginStage != 5 ) ) {
            if ( this.socketOut == null ) {
                return;
            }
			socketOut.write(content);
			socketOut.flush();
        }
        else {
            authenticate( content );
            TextUtils.resumingSession = 0;
            this.loginStage = -1;
        }

        // A kind-3 command signs out: state 4 and message 27, without advancing the counters.
        if ( command.kind == 3 ) {
        	this.state = 4;
            controller.send( (byte) 27, null );
            return;
        }

        // Counters advance and lastActivity restarts the keepalive timer.
        command.bumpCounters();
        this.lastActivity = System.currentTimeMillis();
    }
}
