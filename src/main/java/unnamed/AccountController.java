package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.midlet.MIDlet;

import xmsn.MsnMIDlet;

public final class AccountController implements CommandListener, ItemStateListener
{
    public TextItem[] items;
    private int lastIndex;

    // Emoticon codes, parallel to tokens.
    public static final byte[] codes =
    {
        0, 1, 3, 4, 6, 7, 8, 9, 10, 11,
        19, 20, 63, 2, 15, 16, 17, 18, 21, 13,
        14, 22, 5, 12, 24, 25, 48, 49, 50, 40,
        51, 30, 31, 26, 27, 28, 29, 23, 34, 35,
        41, 32, 33, 52, 42, 43, 44, 45, 47, 46,
        53, 54, 55, 56, 57, 58, 59, 60, 61, 62,
        36, 37, 38, 39, 0, 2, 9
    };

    private int magicCount;
    private int magicLen;
    private String cannedLogName;
    private String timeoutLogName;
    private int slotCount;
    public Vector queue;
    private String[][] accounts;
    public int rememberPassword;
    public boolean connected;
    private boolean exiting;
    private boolean confirmed;
    private boolean loginPending;
    private boolean disconnecting;
    private boolean suspended;
    private boolean refreshRequested;
    private boolean aborted;
    private boolean firstRun;
    public boolean enabled;
    private boolean paused;
    private int depth;
    private int anchorPos;
    private boolean pending;
    private boolean returning;
    private int anchorLen;
    private int currentChat;
    public Contact[] contacts;
    private int[] magicCounters;
    public int screen;
    private ChatView[] chatViews;
    private int commandId;
    public PendingAction pendingAction;
    public int errorCode;
    public int cursorPos;
    private String hostName;
    private String cachedName;
    private String inputText;
    private String titleText;
    private boolean refreshPending;
    private int historyDepth;
    private byte[] chatStates;
    private byte state;
    private int[] chatCounts;
    private int scrollPos;
    private int menuIndex;
    private int selectedItem;
    public Protocol protocol;
    public byte charMode;
    public int statusCode;
    public int loginMode;
    public boolean ready;
    public boolean settingsLoaded;
    private int viewTop;
    private int viewOffset;
    private int viewCount;
    private Vector[] chatLines;
    private String[] chatDrafts;
    private int selectedIndex;
    private SelectList contactList;
    private SelectList chatList;
    private int lastSelected;
    public MsnClient client;
    public Conversation[] chats;
    // When set, the next close, sign-out or exit asks for confirmation first.
    public boolean askConfirm;
    public int pageSize = 10;
    public boolean modified = false;
    public DialogManager dialogs;
    private int anchor;
    private int savedSelection;
    private int savedScroll;
    public Displayable returnTo;
    private int pendingKey;
    public byte accessLevel;
    private Worker firstWorker;
    private Worker secondWorker;
    private int[] menuLayout;
    private int[] defaultLayout;
    private int eventCount;

    // Emoticon tokens as typed in chat text.
    public static final String[] tokens =
    {
        ":)",       ":d",       ":-o",      ":p",       ":@",       ":s",       ":$",       ":(",       ":'(",      ":|",       ":-#",      ":-*",
        "(d)",      ";)",       "+o(",      "<:o)",     "|-)",      "*-)",      "^o)",      "8o|",      "8-|",      "8-)",      "(h)",      "(a)",      "(l)",
        "(u)",      "(m)",      "(@)",      "(&)",      "(sn)",     "(bah)",    "(S)",      "(*)",      "(#)",      "(r)",      "({)",      "(})",      "(k)",
        "(f)",      "(w)",      "(o)",      "(g)",      "(^)",      "(p)",      "(i)",      "(c)",      "(t)",      "(mp)",     "(au)",     "(ap)",     "(co)",
        "(mo)",     "(~)",      "(8)",      "(pi)",     "(so)",     "(e)",      "(z)",      "(x)",      "(ip)",     "(um)",     "(y)",      "(n)",      "(b)",
        ":-)",      ";-)",      ":-("
    };

    private String lastMessage;
    public static String sharedText = null;
    public String accountName;
    public String accountPassword;
    private int pendingIndex;
    private String editorText;
    public static int lastAccount = -1;
    public Settings settings;
    private int[] magicOffsets;
    public long lastActivity;
    private Vector[] chatBuffers;
    private Vector[] chatHistory;
    private Vector cachedItems;
    public MainScreen mainScreen;
    public ListView listView;
    public FormView formView;

    public AccountController(MIDlet midlet, Settings settings, byte charMode)
    {
        confirmed = false;
        returnTo = null;
        ready = false;
        refreshPending = false;
        askConfirm = true;
        lastSelected = -1;
        returning = false;
        disconnecting = false;
        aborted = false;
        exiting = false;
        enabled = true;
        suspended = false;
        commandId = 0;
        eventCount = 0;
        statusCode = 0;
        pendingAction = null;
        defaultLayout = new int[] {1, 4, 6, 7, 8, 9, 2};
        contacts = null;
        magicCount = 10;
        pendingKey = -1;
        currentChat = -1;
        pendingIndex = -1;
        magicLen = 128;
        accountName = "";
        accountPassword = "";
        rememberPassword = 0;
        loginMode = 0;
        accessLevel = 1;
        settingsLoaded = false;
        firstRun = true;
        viewCount = 0;
        viewOffset = 0;
        this.lastIndex = -1;
        viewTop = 0;
        loginPending = false;
        selectedIndex = -1;
        lastActivity = 0L;
        cannedLogName = "CannedMessagesLog";
        timeoutLogName = "TimeOutLog";
        disconnecting = false;
        ready = false;
        this.charMode = charMode;
        this.settings = settings;
        client = new MsnClient();
        client.controller = this;
        protocol = client;
        menuLayout = defaultLayout;
        App.init(midlet);
        screen = 0;
        anchor = 0;
        depth = 0;
        mainScreen = null;
        // Limits come from the JAD; missing or malformed values fall back to defaults.
        try
        {
            magicCount = Integer.parseInt(App.midlet().getAppProperty("MagicCount"));
            magicLen = Integer.parseInt(App.midlet().getAppProperty("MagicLen"));
        }
        catch (Exception e)
        {
            magicCount = 10;
            magicLen = 3072;
        }
        magicCounters = new int[magicCount];
        magicOffsets = new int[magicCount];
        for (int i = 0; i < magicCount; i++)
        {
            magicCounters[i] = 0;
            magicOffsets[i] = -1;
        }
        if (Settings.load())
        {
            accountName = Settings.values[0];
            accountPassword = Settings.values[1];
            rememberPassword = Character.digit(Settings.values[2].charAt(0), 10);
            loginMode = Character.digit(Settings.values[3].charAt(0), 10);
            accessLevel = Byte.parseByte(Settings.values[4]);
            settingsLoaded = true;
            MsnClient.setAutoLogin(Settings.autoLogin == 1);
        }
        if (rememberPassword == 0)
        {
            accountPassword = "";
        }
        paused = false;
        loginPending = false;
    }

    private boolean canStartChat()
    {
        Vector messages = null;
        try
        {
            int selected;
            if ((selected = contactList.getSelected()) < 0)
            {
                return false;
            }
            String login = contacts[selected].login;
            byte status = MsnClient.statusOf(contacts[selected]);
            messages = messagesFor(login);
            if (status == 2 || status == 3 || MsnClient.isBlocked(contacts[selected]))
            {
                return false;
            }
            if (messages.isEmpty() && (client.status == 2 || client.status == 3))
            {
                return false;
            }
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
        finally
        {
            if (null != messages)
            {
                messages.removeAllElements();
            }
        }
    }

    private static Integer codeFor(String token)
    {
        int length = tokens.length;
        for (int i = 0; i < length; i++)
        {
            if (tokens[i].compareTo(token) == 0)
            {
                return new Integer(codes[i]);
            }
        }
        return null;
    }

    public final void showMain()
    {
        if (!disconnecting && !aborted)
        {
            returning = true;
            showScreen(31, (Object) null);
        }
    }

    public final void signOut()
    {
        dispatch(App.command('\f', (byte) 1), 0);
    }

    public final void back()
    {
        showScreen(14, (Object) null);
        dispatch(App.command('\u0015', (byte) 1), 0);
    }

    public final void leaveChat()
    {
        if (screen == 20)
        {
            ((ChatView) chats[currentChat]).active = false;
            mainScreen.online = client.isOnline();
        }
    }

    private void showNotice(int titleIndex, int textIndex, int timeout, byte type)
    {
        int dialogId = showDialog(titleIndex, textIndex, type);
        dialogs.setTimeout(dialogId, timeout);
        showScreen(screen, (Object) null);
    }

    private int showDialog(int titleIndex, int textIndex, byte type)
    {
        int dialogId = dialogs.show(type, 995, Strings.titles[titleIndex], Strings.texts[textIndex], -1, -1, null);
        showScreen(screen, (Object) null);
        return dialogId;
    }

    private void buildMenu(int mode)
    {
        if (screen != 39 && screen != 40 && screen != 41 && screen != 42)
        {
            mainScreen.clearCommands();
            mainScreen.addCommand(1 == mode ? '\u000f' : '^', (byte) 4);
            mainScreen.addCommand('I', (byte) 1);
            mainScreen.addCommand('\u0010', (byte) 1);
            mainScreen.addCommand('\u00fa', (byte) 1);
            if (client.mode == 0 && MsnClient.hasExtras())
            {
                mainScreen.addCommand('\u00f5', (byte) 1);
            }
            mainScreen.addCommand('\u0011', (byte) 1);
            mainScreen.addCommand('\u0013', (byte) 1);
            int layout = 0;
            if (menuIndex > 3)
            {
                layout = menuLayout[menuIndex - 3];
            }
            if (layout != 3 && layout != 2)
            {
                mainScreen.addCommand('H', (byte) 2);
                mainScreen.addCommand('H', (byte) 1);
            }
            mainScreen.addCommand('^', (byte) 1);
        }
    }

    private static String describeAll(Contact[] list)
    {
        StringBuffer buffer = new StringBuffer(128);
        if (list == null)
        {
            return "";
        }
        int length = list.length;
        buffer.append('[');
        for (int i = 0; i < length; i++)
        {
            if (i != 0)
            {
                buffer.append(", ");
            }
            buffer.append(list[i].describe());
        }
        buffer.append(']');
        return buffer.toString();
    }

    private static String joinLogins(Contact[] list)
    {
        StringBuffer buffer = new StringBuffer();
        if (list == null)
        {
            return "";
        }
        int length = list.length;
        for (int i = 0; i < length; i++)
        {
            if (i != 0)
            {
                buffer.append(", ");
            }
            buffer.append(list[i].login);
        }
        return buffer.toString();
    }

    private boolean validateCredentials(String login, String password)
    {
        if (!isValidLogin(login))
        {
            String text = new StringBuffer().append(Strings.texts[86]).append(login).toString();
            dialogs.show((byte) 10, 111, Strings.texts[25], text, -1, App.command('\u0404', (byte) 4), null);
            returnTo = mainScreen.form;
            showScreen(screen, (Object) null);
            return false;
        }
        if (!isValidPassword(password))
        {
            String text = Strings.texts[80];
            dialogs.show((byte) 10, 111, Strings.texts[25], text, -1, App.command('\u0404', (byte) 4), null);
            returnTo = mainScreen.form;
            showScreen(screen, (Object) null);
            return false;
        }
        return true;
    }

    private void handleCommand(char command, byte type)
    {
        switch (command)
        {
            case '\u0001':
            case '\u00e9':
                {
                    boolean needsConfirm = command == '\u0001' ? shouldConfirm() : true;
                    // First request only asks; the confirmed repeat shuts the client down.
                    if (askConfirm && needsConfirm)
                    {
                        int commandCode = App.command(command, type);
                        showScreen(50, new Integer(commandCode));
                        askConfirm = false;
                        return;
                    }
                    disconnecting = true;
                    askConfirm = true;
                    try
                    {
                        if (client != null)
                        {
                            client.disconnect(true, command == '\u0001');
                        }
                        if ('\u00e9' == command || '\u0001' == command)
                        {
                            client.shutdown();
                        }
                    }
                    catch (Exception e)
                    {
                        e.toString();
                    }
                    try
                    {
                        while (client.isBusy())
                        {
                            Thread.sleep(1000L);
                        }
                    }
                    catch (InterruptedException e)
                    {
                        e.toString();
                    }
                    MsnMIDlet.exit();
                    break;
                }
            case '\f':
                {
                    if (type == 0)
                    {
                        askConfirm = false;
                    }
                    if (askConfirm && shouldConfirm())
                    {
                        int commandCode = App.command(command, type);
                        showScreen(36, new Integer(commandCode));
                        askConfirm = false;
                        return;
                    }
                    askConfirm = true;
                    client.disconnect(false, true);
                    Conversation[] chats = this.chats;
                    for (int i = 0; i < chats.length; i++)
                    {
                        chatStates[i] = 0;
                        chats[i] = null;
                        chatCounts[i] = 0;
                    }
                    if (client.mode == 2)
                    {
                        showScreen(26, (Object) null);
                    }
                    else
                    {
                        dialogs.reset();
                        settings.store();
                        showScreen(31, (Object) null);
                        App.display().setCurrent(mainScreen);
                    }
                    if (rememberPassword == 0)
                    {
                        accountPassword = "";
                    }
                    if (mainScreen != null)
                    {
                        mainScreen.online = false;
                    }
                    return;
                }
            case '\u0013':
            case '\u00cc':
                if (command == '\u00cc' && contactList != null)
                {
                    savedSelection = contactList.getSelected();
                    savedScroll = contactList.scroll;
                }
                if (askConfirm)
                {
                    int selected = contactList.getSelected();
                    if (this.screen == 26)
                    {
                        for (int i = 0; i < this.chats.length; i++)
                        {
                            if (chatStates[i] == 1 && this.chats[i] == chatViews[selected])
                            {
                                currentChat = i;
                                break;
                            }
                        }
                    }
                    askConfirm = false;
                    String text = client.hasActivity() ? Strings.notices[56] : Strings.texts[61];
                    dialogs.show((byte) 10, 996, Strings.texts[60], text, App.command('\u0403', (byte) 1), App.command('\u0404', (byte) 4), null);
                    showScreen(this.screen, (Object) null);
                    return;
                }
                askConfirm = true;
                // Release everything held for the chat being closed.
                if (chatHistory[currentChat] != null)
                {
                    chatHistory[currentChat].removeAllElements();
                    chatHistory[currentChat] = null;
                }
                if (chatBuffers[currentChat] != null)
                {
                    chatBuffers[currentChat].removeAllElements();
                    chatBuffers[currentChat] = null;
                }
                if (chatLines[currentChat] != null)
                {
                    chatLines[currentChat].removeAllElements();
                }
                chatDrafts[currentChat] = null;
                magicCounters[currentChat] = 0;
                magicOffsets[currentChat] = -1;
                this.protocol.closeChat(this.chats[currentChat]);
                if (null != chatViews)
                {
                    for (int i = 0; i < chatViews.length; i++)
                    {
                        if (this.chats[currentChat] == chatViews[i])
                        {
                            chatViews[i] = null;
                            break;
                        }
                    }
                }
                chatCounts[currentChat] = 0;
                chatStates[currentChat] = 0;
                this.chats[currentChat] = null;
                showScreen(15, (Object) null);
                return;
            default:
                break;
        }
    }
}
