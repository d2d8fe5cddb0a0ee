package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.midlet.MIDlet;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

import xmsn.MsnMIDlet;

/**
 * Controller for the chat and form screens: reacts to form commands and to
 * the results of the dialogs it opens.
 */
/**
 Class : AccountController
 <p/> Builds the content of the application screens.
 */
public final class AccountController implements CommandListener, ItemStateListener
{
    public TextItem[] items;
    private int helpTopic;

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

    private int maxChats;
    private int maxHistoryBytes;
    private String cannedMessagesLogName;
    private String timeOutLogName;
    private int savedSelection;
    public Vector accountFields;
    /**
     * Holds the stored accounts
     */
    private String[][] accounts;
    public int rememberPassword;
    public boolean edited;
    private boolean retryPending;
    private boolean alsoBlock;
    private boolean signingIn;
    private boolean disconnecting;
    private boolean confirmed;
    private boolean signedOut;
    private boolean aborted;
    private boolean firstRun;
    public boolean alerts;
    private boolean passwordKnown;
    private int contentX;
    private int currentY;
    private boolean active4;
    private boolean returnToList;
    private int contentWidth;
    private int selectedIndex;
    public Contact2[] messages;
    private int[] historyBytes;
    /**
     * Holds the active screen
     */
    public int currentState;
    private MessageQueue[] entries;
    private int selectedRow;
    public PlatformHelper pendingAction;
    /**
     * Holds the current account index
     */
    public int accountIndex;
    public int accountSlot;
    private String input;
    /**
     * Error display
     */
    private String errorTitle;
    private String errorDetail;
    private String errorHeadline;
    private boolean detailsOpen;
    private int returnScreen;
    private byte[] flags;
    private byte listPage;
    private int[] itemValues;
    private int selectedContact;
    private int statusChoice;
    private int detailIndex;
    public MsnClient2 commandMenu;
    public byte charMode;
    public int pendingRequest;
    public int autoSignIn;
    /**
     * Holds the auto login flag
     */
    public boolean autoSignInDone;
    public boolean enabled;
    private int chatListSelection;
    private int contactListSelection;
    private int restoreIndex;
    private Vector[] valueLists;
    private String[] itemTexts;
    private int lastErrorCode;
    private SelectList currentList;
    private SelectList savedChatList;
    private int activeAccount;
    /**
     * Holds the message client
     */
    public MsnClient session;
    public MessageQueue[] chatItems;
    // When set, the next close, sign-out or exit asks for confirmation first.
    public boolean askConfirm;
    public int maxItems = 10;
    public boolean bothChanged = false;
    public MessageBox dialogHelper;
    /**
     * Holds the previous screen
     */
    private int previousScreen;
    private int anchorPos;
    private int anchorLen;
    public Displayable currentDisplay;
    private int lastSelected;
    public byte networkNotice;
    private InputBox editor;
    private InputBox cachedTextBox;
    private int[] statusCodes;
    private int[] defaultStatusCodes;
    private int addContactStep;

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

    private String hostName;
    /**
     * Application name
     */
    public static String appName = null;
    public String accountName;
    public String accountPassword;
    private int incomingChat;
    private String cachedName;
    public static int reconnectDialogId = -1;
    public Settings settings;
    private int[] firstUnread;
    public long elapsedMillis;
    private Vector[] attributes;
    private Vector[] wrappedMessages;
    private Vector cachedItems;
    /**
     * Holds the canvas
     */
    public PageForm mainForm;
    public ItemListScreen listView;
    public ListSelector accountList;

    public AccountController(MIDlet midlet, Settings settings, byte charMode)
    {
        alsoBlock = false;
        currentDisplay = null;
        autoSignInDone = false;
        detailsOpen = false;
        askConfirm = true;
        activeAccount = -1;
        returnToList = false;
        disconnecting = false;
        aborted = false;
        retryPending = false;
        alerts = true;
        confirmed = false;
        selectedRow = 0;
        addContactStep = 0;
        pendingRequest = 0;
        pendingAction = null;
        defaultStatusCodes = new int[] {1, 4, 6, 7, 8, 9, 2};
        messages = null;
        maxChats = 10;
        lastSelected = -1;
        selectedIndex = -1;
        incomingChat = -1;
        maxHistoryBytes = 128;
        accountName = "";
        accountPassword = "";
        rememberPassword = 0;
        autoSignIn = 0;
        networkNotice = 1;
        enabled = false;
        firstRun = true;
        restoreIndex = 0;
        contactListSelection = 0;
        this.helpTopic = -1;
        chatListSelection = 0;
        signingIn = false;
        lastErrorCode = -1;
        elapsedMillis = 0L;
        cannedMessagesLogName = "CannedMessagesLog";
        timeOutLogName = "TimeOutLog";
        disconnecting = false;
        autoSignInDone = false;
        this.charMode = charMode;
        this.settings = settings;
        session = new MsnClient();
        session.controller = this;
        commandMenu = session;
        statusCodes = defaultStatusCodes;
        TextUtils.setMidlet(midlet);
        currentState = 0;
        previousScreen = 0;
        contentX = 0;
        mainForm = null;
        // Limits come from the JAD; missing or malformed values fall back to defaults.
        try
        {
            maxChats = Integer.parseInt(TextUtils.getMidlet().getAppProperty("MagicCount"));
            maxHistoryBytes = Integer.parseInt(TextUtils.getMidlet().getAppProperty("MagicLen"));
        }
        catch (Exception e)
        {
            maxChats = 10;
            maxHistoryBytes = 3072;
        }
        historyBytes = new int[maxChats];
        firstUnread = new int[maxChats];
        for (int i = 0; i < maxChats; i++)
        {
            historyBytes[i] = 0;
            firstUnread[i] = -1;
        }
        if (Settings.load())
        {
            accountName = Settings.values[0];
            accountPassword = Settings.values[1];
            rememberPassword = Character.digit(Settings.values[2].charAt(0), 10);
            autoSignIn = Character.digit(Settings.values[3].charAt(0), 10);
            networkNotice = Byte.parseByte(Settings.values[4]);
            enabled = true;
            MsnClient.setAutoReconnect(Settings.autoLogin == 1);
        }
        if (rememberPassword == 0)
        {
            accountPassword = "";
        }
        passwordKnown = false;
        signingIn = false;
    }

    private boolean canStartChat()
    {
        Vector messages = null;
        try
        {
            int selected;
            if ((selected = currentList.getSelectedIndex()) < 0)
            {
                return false;
            }
            String login = this.messages[selected].address;
            byte status = MsnClient.getStatus(this.messages[selected]);
            messages = findChatsByName(login);
            if (status == 2 || status == 3 || MsnClient.isBlocked(this.messages[selected]))
            {
                return false;
            }
            if (messages.isEmpty() && (session.myStatus == 2 || session.myStatus == 3))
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

    private static Integer toEmoticonCode(String token)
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
            returnToList = true;
            updateScreen(31, (Object) null);
        }
    }

    public final void signOut()
    {
        dispatchAction(TextUtils.combine('\f', (byte) 1), 0);
    }

    public final void back()
    {
        updateScreen(14, (Object) null);
        dispatchAction(TextUtils.combine('\u0015', (byte) 1), 0);
    }

    public final void leaveChat()
    {
        if (currentState == 20)
        {
            chatItems[selectedIndex].active = false;
            mainForm.hasSideButton = session.isOnline();
        }
    }

    private void showNotice(int titleIndex, int textIndex, int timeout, byte type)
    {
        int dialogId = showDialog(titleIndex, textIndex, type);
        dialogHelper.setItemDelay(dialogId, timeout);
        updateScreen(currentState, (Object) null);
    }

    private int showDialog(int titleIndex, int textIndex, byte type)
    {
        int dialogId = dialogHelper.addItem(type, 995, Resources.titles[titleIndex], Resources.texts[textIndex], -1, -1, null);
        updateScreen(currentState, (Object) null);
        return dialogId;
    }

    private void drawToolbar(int mode)
    {
        if (currentState != 39 && currentState != 40 && currentState != 41 && currentState != 42)
        {
            mainForm.resetKeys();
            mainForm.putKey(1 == mode ? '\u000f' : '^', (byte) 4);
            mainForm.putKey('I', (byte) 1);
            mainForm.putKey('\u0010', (byte) 1);
            mainForm.putKey('\u00fa', (byte) 1);
            if (session.state == 0 && MsnClient.isLoggedIn())
            {
                mainForm.putKey('\u00f5', (byte) 1);
            }
            mainForm.putKey('\u0011', (byte) 1);
            mainForm.putKey('\u0013', (byte) 1);
            int layout = 0;
            if (statusChoice >= 0)
            {
                layout = statusCodes[statusChoice];
            }
            if (layout != 3 && layout != 2)
            {
                mainForm.putKey('H', (byte) 2);
                mainForm.putKey('H', (byte) 1);
                mainForm.putKey('d', (byte) 1);
            }
            mainForm.putKey('^', (byte) 1);
        }
    }

    private static String describeItems(Contact2[] list)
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
            buffer.append(list[i].address);
        }
        buffer.append(']');
        return buffer.toString();
    }

    private static String joinLogins(Contact2[] list)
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
            buffer.append(list[i].address);
        }
        return buffer.toString();
    }

    private boolean validateCredentials(String login, String password)
    {
        if (!isValidEmail(login))
        {
            String text = new StringBuffer().append(Resources.texts[86]).append(login).toString();
            dialogHelper.addItem((byte) 10, 111, Resources.texts[25], text, -1, TextUtils.combine('\u0404', (byte) 4), null);
            currentDisplay = mainForm.form;
            updateScreen(currentState, (Object) null);
            return false;
        }
        if (!isValidPassword(password))
        {
            String text = Resources.texts[80];
            dialogHelper.addItem((byte) 10, 111, Resources.texts[25], text, -1, TextUtils.combine('\u0404', (byte) 4), null);
            currentDisplay = mainForm.form;
            updateScreen(currentState, (Object) null);
            return false;
        }
        return true;
    }

    private void dispatchKey(char command, byte type)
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
                        int commandCode = TextUtils.combine(command, type);
                        updateScreen(50, new Integer(commandCode));
                        askConfirm = false;
                        return;
                    }
                    disconnecting = true;
                    askConfirm = true;
                    clearSession();
                    try
                    {
                        if (session != null)
                        {
                            session.signOut(true, command == '\u0001');
                        }
                        if ('\u00e9' == command || '\u0001' == command)
                        {
                            session.shutdown();
                        }
                    }
                    catch (Exception e)
                    {
                        e.toString();
                    }
                    try
                    {
                        while (session.isSocketOpen())
                        {
                            Thread.sleep(1000L);
                        }
                    }
                    catch (InterruptedException e)
                    {
                        e.toString();
                    }
                    MsnMIDlet.shutdown();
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
                        int commandCode = TextUtils.combine(command, type);
                        updateScreen(36, new Integer(commandCode));
                        askConfirm = false;
                        return;
                    }
                    askConfirm = true;
                    session.signOut(false, true);
                    MessageQueue[] chats = this.chatItems;
                    for (int i = 0; i < chats.length; i++)
                    {
                        flags[i] = 0;
                        chats[i] = null;
                        itemValues[i] = 0;
                    }
                    if (session.state == 2)
                    {
                        updateScreen(26, (Object) null);
                    }
                    else
                    {
                        dialogHelper.reset();
                        settings.commit();
                        updateScreen(31, (Object) null);
                        TextUtils.getDisplay().setCurrent(mainForm);
                    }
                    if (rememberPassword == 0)
                    {
                        accountPassword = "";
                    }
                    if (mainForm != null)
                    {
                        mainForm.hasSideButton = false;
                    }
                    return;
                }
            case '\u0013':
            case '\u00cc':
                if (command == '\u00cc' && currentList != null)
                {
                    anchorPos = currentList.getSelectedIndex();
                    anchorLen = currentList.topIndex;
                }
                if (askConfirm)
                {
                    int selected = currentList.getSelectedIndex();
                    if (this.currentState == 26)
                    {
                        for (int i = 0; i < this.chatItems.length; i++)
                        {
                            if (flags[i] == 1 && this.chatItems[i] == entries[selected])
                            {
                                selectedIndex = i;
                                break;
                            }
                        }
                    }
                    askConfirm = false;
                    String text = session.hasPendingChat() ? Resources.errorTexts[56] : Resources.texts[61];
                    dialogHelper.addItem((byte) 10, 996, Resources.texts[60], text, TextUtils.combine('\u0403', (byte) 1), TextUtils.combine('\u0404', (byte) 4), null);
                    updateScreen(this.currentState, (Object) null);
                    return;
                }
                askConfirm = true;
                // Release everything held for the chat being closed.
                if (wrappedMessages[selectedIndex] != null)
                {
                    wrappedMessages[selectedIndex].removeAllElements();
                    wrappedMessages[selectedIndex] = null;
                }
                if (attributes[selectedIndex] != null)
                {
                    attributes[selectedIndex].removeAllElements();
                    attributes[selectedIndex] = null;
                }
                if (valueLists[selectedIndex] != null)
                {
                    valueLists[selectedIndex].removeAllElements();
                }
                itemTexts[selectedIndex] = null;
                historyBytes[selectedIndex] = 0;
                firstUnread[selectedIndex] = -1;
                this.commandMenu.closeChat(this.chatItems[selectedIndex]);
                if (null != entries)
                {
                    for (int i = 0; i < entries.length; i++)
                    {
                        if (this.chatItems[selectedIndex] == entries[i])
                        {
                            entries[i] = null;
                            break;
                        }
                    }
                }
                itemValues[selectedIndex] = 0;
                flags[selectedIndex] = 0;
                this.chatItems[selectedIndex] = null;
                updateScreen(15, (Object) null);
                return;
            default:
                break;
        }
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (this.mainForm != null) {
            this.mainForm.resetIdleTimer();
        }
        this.currentDisplay = null;
        if (this.dialogHelper != null) {
            this.dialogHelper.currentDisplay = null;
        }
        if (command == this.mainForm.okCommand) {
            switch (this.currentState) {
                case 8: {
                    String name;
                    if ((name = this.mainForm.nameField.getString()) != null && name.length() > 0) {
                        this.session.setOwnDisplayName(name);
                        this.updateScreen(8, null);
                        TextUtils.getDisplay().setCurrent(this.mainForm);
                        this.pendingRequest = 5;
                        this.showNotice(29, 190, 600, (byte) 2);
                    } else {
                        this.updateScreen(8, null);
                        TextUtils.getDisplay().setCurrent(this.mainForm);
                        this.mainForm.repaint();
                        this.mainForm.serviceRepaints();
                    }
                    return;
                }
                case 14:
                case 31: {
                    String name2 = this.mainForm.nameField.getString();
                    String password = this.mainForm.valueField.getString();
                    if (!isValidEmail(name2)) {
                        this.errorTitle = Resources.texts[25];
                        this.errorHeadline = Resources.texts[86];
                        this.errorDetail = name2;
                        this.updateScreen(22, null);
                        return;
                    }
                    if (!isValidPassword(password)) {
                        this.errorTitle = Resources.texts[25];
                        this.errorHeadline = Resources.texts[80];
                        this.errorDetail = "";
                        this.updateScreen(22, null);
                        return;
                    }
                    Settings.accounts[this.accountSlot].accountName = name2;
                    Settings.accounts[this.accountSlot].accountPassword = password;
                    Settings.accounts[this.accountSlot].rememberPassword = this.mainForm.choiceGroupPrimary.isSelected(0) ? 1 : 0;
                    if (this.accountSlot == 1) {
                        Settings.accounts[this.accountSlot].autoSignIn = this.mainForm.choiceGroupSecondary.isSelected(0) ? 1 : 0;
                    } else {
                        Settings.accounts[this.accountSlot].autoSignIn = 0;
                    }
                    this.updateScreen(31, null);
                    return;
                }
                case 15: {
                    String s = "";
                    switch (this.addContactStep) {
                        case 0: {
                            String string;
                            if ((string = this.mainForm.choiceGroupPrimary.getString(this.mainForm.choiceGroupPrimary.getSelectedIndex())).startsWith("@")) {
                                this.addContactStep = 1;
                            } else {
                                this.addContactStep = 2;
                            }
                            this.dispatchAction(TextUtils.combine('\b', (byte) 1), 0);
                            break;
                        }
                        case 1:
                        case 2: {
                            String string;
                            if (isValidEmail(string = new StringBuffer().append(this.mainForm.nameField.getString()).append(s).toString())) {
                                String value = this.commandMenu.getGroupName(this.listPage);
                                this.commandMenu.addToContacts(string, value);
                            } else {
                                this.addContactStep = 3;
                                this.dispatchAction(TextUtils.combine('\b', (byte) 1), 0);
                            }
                            break;
                        }
                        default:
                            break;
                    }

                    TextUtils.getDisplay().setCurrent(this.mainForm);
                    break;
                }
                case 18: {
                    String sn = this.messages[this.selectedContact].address;
                    this.pendingRequest = 4;
                    this.showNotice(32, 190, 600, (byte) 2);
                    if (this.mainForm.choiceGroupPrimary.isSelected(0)) {
                        this.alsoBlock = true;
                        this.session.setContactBlocked(sn, true);
                    }
                    this.commandMenu.deleteContact(sn);
                    break;
                }
                case 19: {
                    this.cachedName = this.mainForm.nameField.getString();
                    if (this.session.state != 4) {
                        this.updateScreen(19, null);
                    } else {
                        this.errorHeadline = "";
                        this.errorDetail = Resources.errorTexts[10];
                        this.updateScreen(22, null);
                    }
                    TextUtils.getDisplay().setCurrent(this.mainForm);
                    break;
                }
                case 20: {
                    // Line breaks are stored as the two-character sequence "!%"
                    StringBuffer buffer = new StringBuffer(this.mainForm.nameField.getString());
                    for (int i = 0; i < buffer.length(); i = i + 1) {
                        if (buffer.charAt(i) == '\n') {
                            buffer.setCharAt(i, '%');
                            buffer.insert(i, '!');
                            ++i;
                        }
                    }
                    this.parseSpecialChars(buffer.toString());
                    this.editor.setContent(this.input, this.cachedItems, this.input.length());
                    this.itemTexts[this.selectedIndex] = this.editor.text;
                    this.valueLists[this.selectedIndex] = this.editor.getFormats();
                    this.input = "";
                    if (this.mainForm.isInteractive()) {
                        this.mainForm.rightSoftKey = 32768;
                        this.mainForm.selectKey = 32768;
                        if (this.mainForm.menuKeys != null) {
                            for (int i5 = 0; i5 < 30; i5++) {
                                this.mainForm.menuKeys[i5] = 32768;
                            }
                        }
                        this.mainForm.resetKeys();
                        this.mainForm.putKey('\u00ec', (byte) 1);
                        this.mainForm.putKey('\u00ed', (byte) 4);
                    } else if (this.editor.text != null && this.editor.text.length() != 0) {
                        this.mainForm.putKey('\u000f', (byte) 4);
                    }
                    TextUtils.getDisplay().setCurrent(this.mainForm);
                    break;
                }
                case 32:
                case 35: {
                    String userId = this.mainForm.nameField.getString();
                    String password = this.mainForm.valueField.getString();
                    if (!isValidEmail(userId)) {
                        this.errorTitle = Resources.texts[25];
                        this.errorHeadline = Resources.texts[86];
                        this.errorDetail = userId;
                        this.updateScreen(22, null);
                        return;
                    }
                    if (!isValidPassword(password)) {
                        this.errorTitle = Resources.texts[25];
                        this.errorHeadline = Resources.texts[80];
                        this.errorDetail = "";
                        this.updateScreen(22, null);
                        return;
                    }
                    byte b = (byte) (this.mainForm.choiceGroupPrimary.isSelected(0) ? 1 : 0);
                    byte b2 = 0;
                    if (this.accountSlot == 0) {
                        b2 = this.mainForm.choiceGroupSecondary.isSelected(0) ? (byte) 1 : 0;
                    }
                    this.settings.saveAccount((byte) 1, this.accountIndex, b, userId, password, b2, this.networkNotice);
                    if (this.edited) {
                        int other = (0 == this.accountSlot) ? 1 : 0;
                        Settings.accounts[other].accountName = userId;
                        Settings.accounts[other].accountPassword = password;
                        Settings.accounts[other].rememberPassword = b;
                        Settings.accounts[other].autoSignIn = b2;
                        Settings.accounts[other].enabled = true;
                        this.updateScreen(31, null);
                        break;
                    }
                    if (this.currentState == 32) {
                        this.updateScreen(32, null);
                        break;
                    }
                    this.updateScreen(35, null);
                    break;
                }
                default:
                    break;
            }
            return;
        }
        if (command == this.mainForm.backCommand) {
            switch (this.currentState) {
                case 8: {
                    this.updateScreen(this.currentState, this.mainForm.getTitle());
                    break;
                }
                case 18: {
                    this.currentState = 15;
                    this.updateScreen(this.currentState, null);
                    break;
                }
                default:
                    break;
            }
            TextUtils.getDisplay().setCurrent(this.mainForm);
            return;
        }
        if (command == this.mainForm.cancelCommand) {
            TextUtils.getDisplay().setCurrent(this.mainForm);
            return;
        }
        if (command == this.mainForm.confirmCommand) {
            int selectedIndex;
            String selectedItem = ((selectedIndex = this.mainForm.choiceGroupPrimary.getSelectedIndex()) == 2) ? "" : this.mainForm.choiceGroupPrimary.getString(selectedIndex);
            int n = (this.session.state == 4 || this.session.state == 0 || this.session.state == 1) ? 1 : 2;
            this.showForm(n, selectedItem);
            return;
        }

        if (command == this.mainForm.nextCommand) {
            int accountIndex2 = 0;
            String userId = new StringBuffer().append(this.mainForm.nameField.getString()).append(this.mainForm.emailDomain).toString();
            String password = this.mainForm.valueField.getString();
            boolean found = false;
            if (userId != null && userId.length() != 0) {
                for (int i = 0; i < Settings.rowCount; ++i) {
                    if (userId.equals(this.accounts[i][0])) {
                        accountIndex2 = i + 1;
                        found = true;
                    }
                }
                if (!found) {
                    accountIndex2 = this.accountList.selectedIndex + 1;
                    this.accounts[this.accountList.selectedIndex][4] = "1";
                }
            }
            if (!validateCredentials(userId, password)) {
                return;
            }
            if (Settings.defaultAccount != (this.mainForm.choiceGroupTertiary.isSelected(0) ? accountIndex2 : 0)) {
                Settings.defaultAccount = this.mainForm.choiceGroupTertiary.isSelected(0) ? accountIndex2 : ((accountIndex2 == Settings.defaultAccount) ? 0 : Settings.defaultAccount);

                this.settings.saveSettings((byte) Settings.displayMode, (byte) Settings.fontOption, (byte) Settings.soundOption, (byte) Settings.listMode, (byte) Settings.vibrationMode, (byte) Settings.defaultAccount, (byte) Settings.idleTimeout, (byte) Settings.timestampOption, (byte) Settings.autoLogin, (byte) Settings.versionCode);
            }
            boolean selected;
            if (!(selected = this.mainForm.choiceGroupSecondary.isSelected(0))) {
                this.commandAction((Settings.defaultAccount == this.accountList.selectedIndex + 1) ? this.mainForm.editCommand : this.mainForm.clearCommand, displayable);
                return;
            }
            Form form = new Form(Resources.texts[43]);
            form.append(Resources.hints[15]);
            if (Settings.defaultAccount == this.accountList.selectedIndex + 1) {
                form.addCommand(this.mainForm.editCommand);
            } else {
                form.addCommand(this.mainForm.clearCommand);
            }
            form.setCommandListener(this);
            TextUtils.getDisplay().setCurrent(form);
        } else {
            if (command == this.mainForm.secondaryCommand) {
                String userId;
                if (!isValidEmail(userId = new StringBuffer().append(this.mainForm.nameField.getString()).append(this.mainForm.emailDomain).toString())) {
                    this.errorTitle = Resources.texts[25];
                    this.errorHeadline = Resources.texts[86];
                    this.errorDetail = userId;
                    this.updateScreen(22, null);
                    TextUtils.getDisplay().setCurrent(this.mainForm);
                    return;
                }
                this.pendingRequest = 6;
                this.showNotice(26, 190, 600, (byte) 2);
                this.commandMenu.addToContacts(userId);
                return;
            }
            if (command == this.mainForm.clearCommand) {
                String userId = new StringBuffer().append(this.mainForm.nameField.getString()).append(this.mainForm.emailDomain).toString();
                String string2 = this.mainForm.valueField.getString();
                this.accounts[this.accountIndex][0] = userId;
                this.accounts[this.accountIndex][1] = string2;
                int n2 = this.mainForm.choiceGroupSecondary.isSelected(0) ? 1 : 0;
                this.settings.saveAccount((byte) 1, this.accountIndex, (byte) n2, userId, string2, (byte) 0, this.networkNotice);
                this.accounts[this.accountIndex][2] = new StringBuffer().append("").append(n2).toString();
                if (this.signingIn) {
                    TextUtils.getDisplay().setCurrent(this.mainForm);
                    this.mainForm.nameField = null;
                    this.mainForm.valueField = null;
                    this.mainForm.choiceGroupPrimary = null;
                    this.mainForm.choiceGroupSecondary = null;
                    this.mainForm.hintItem = null;
                    this.mainForm.detailItem = null;
                    if (this.mainForm.form != null) {
                        this.mainForm.form.deleteAll();
                    }
                    this.mainForm.form = null;
                    System.gc();
                    TextUtils.getDisplay().setCurrent(this.mainForm);
                    this.passwordKnown = true;
                    this.confirmed = true;
                    this.dispatchAction(196, 0);
                    this.signingIn = false;
                } else {
                    this.confirmed = false;
                    this.updateScreen(31, null);
                    TextUtils.getDisplay().setCurrent(this.mainForm);
                    this.mainForm.nameField = null;
                    this.mainForm.valueField = null;
                    this.mainForm.choiceGroupPrimary = null;
                    this.mainForm.choiceGroupSecondary = null;
                    this.mainForm.hintItem = null;
                    this.mainForm.detailItem = null;
                    if (this.mainForm.form != null) {
                        this.mainForm.form.deleteAll();
                    }
                    this.mainForm.form = null;
                    System.gc();
                    TextUtils.getDisplay().setCurrent(this.mainForm);
                }
                System.gc();
                return;
            }
            if (command == this.mainForm.previousCommand) {
                Resources.setLanguage(this.mainForm.choiceGroupPrimary.getSelectedIndex());
                Resources.load(Resources.read());
                this.settings.commit();
                this.mainForm.createCommands();
                TextUtils.getDisplay().setCurrent(this.mainForm);
                this.updateScreen(31, null);
                return;
            }
            if (command == this.mainForm.helpCommand) {
                this.updateScreen(this.currentState, this.mainForm.getTitle());
                TextUtils.getDisplay().setCurrent(this.mainForm);
                System.gc();
                return;
            }
            if (command == this.mainForm.deleteCommand) {
                String userId;
                if (!isValidEmail(userId = this.mainForm.nameField.getString())) {
                    this.errorTitle = Resources.texts[25];
                    this.errorHeadline = Resources.texts[86];
                    this.errorDetail = userId;
                    this.updateScreen(22, null);
                    TextUtils.getDisplay().setCurrent(this.mainForm);
                    return;
                }
                String string3;
                if ((string3 = this.mainForm.valueField.getString()) != null && string3.length() != 0) {
                    int needsNewChat = 1;
                    Vector v2 = this.findActiveByName(userId);
                    int i = 0;
                    while (i < v2.size()) {
                        MessageQueue messageQueue = (MessageQueue) v2.elementAt(i);
                        Contact2[] participants;
                        if ((participants = this.session.getParticipants(messageQueue)) != null && participants.length > 1) {
                            ++i;
                            continue;
                        }
                        needsNewChat = 0;
                        for (int i3 = 0; i3 < this.chatItems.length; i3++) {
                            if (messageQueue == this.chatItems[i3]) {
                                this.selectedIndex = i3;
                                break;
                            }
                        }
                        messageQueue.unread = false;
                        this.updateScreen(20, encodeTokens(describeItems(this.session.getParticipants(this.chatItems[this.selectedIndex]))));
                        break;
                    }
                    if (needsNewChat != 0) {
                        if (Runtime.getRuntime().freeMemory() < 10240L) {
                            this.errorHeadline = null;
                            this.errorDetail = Resources.texts[26];
                            this.updateScreen(22, null);
                            return;
                        }
                        this.selectedIndex = this.findFreeSlot();
                        if (this.selectedIndex < 0) {
                            this.errorHeadline = Resources.texts[184];
                            this.errorDetail = Resources.texts[26];
                            this.updateScreen(22, null);
                            return;
                        }
                        try {
                            this.chatItems[this.selectedIndex] = this.session.startChat(userId);
                            if (this.chatItems[this.selectedIndex] == null) {
                                this.flags[this.selectedIndex] = 0;
                                this.errorHeadline = Resources.texts[27];
                                this.errorDetail = Resources.texts[28];
                                this.updateScreen(22, null);
                                return;
                            }
                        } catch (Exception ex) {
                        }
                        this.mainForm.setStatusLine(0, Resources.texts[29]);
                        this.mainForm.setHeadline("", Resources.texts[30]);
                        this.mainForm.resetKeys();
                        this.mainForm.repaint();
                        this.mainForm.serviceRepaints();
                        this.updateScreen(20, describeItems(this.session.getParticipants(this.chatItems[this.selectedIndex])));
                    }
                    String message;
                    if ((message = this.mainForm.valueField.getString()) != null && message.length() != 0) {
                        int result;
                        if ((result = this.session.sendMessage(this.chatItems[this.selectedIndex], message)) != 0) {
                            TextUtils.getDisplay().setCurrent(this.mainForm);
                            return;
                        }
                        this.editor.clear();
                        this.mainForm.putKey('^', (byte) 4);
                        String[] lines = TextUtils.splitLines(message);
                        // The first line carries the sender's name, marked by '\u0001'
                        String[] strings = new String[lines.length + 1];
                        strings[0] = new StringBuffer().append('\u0001').append(
                                TextUtils.ellipsize(
                                        this.commandMenu.getOwnDisplayName(),
                                        TextUtils.defaultFont,
                                        Resources.texts[24], this.contentWidth)).toString();
                        for (int i4 = 0; i4 < lines.length; i4++) {
                            strings[i4 + 1] = lines[i4];
                        }
                        this.addLines(strings, this.selectedIndex, this.contentWidth, TextUtils.defaultFont);
                        this.editor.setLines(this.wrappedMessages[this.selectedIndex], this.attributes[this.selectedIndex], Settings.timestampOption == 1);
                        TextUtils.getDisplay().setCurrent(this.mainForm);
                        return;
                    }
                    return;
                }
                return;
            }
            if (command == this.mainForm.primaryCommand) {
                TextUtils.getDisplay().setCurrent(this.mainForm);
                this.aborted = false;
                this.dispatchAction(TextUtils.combine('\u00c4', (byte) 0), 0);
                System.gc();
                return;
            }
            if (command == this.mainForm.exitCommand) {
                this.listPage = firstPage();
                this.updateScreen(this.previousScreen, null);
                TextUtils.getDisplay().setCurrent(this.mainForm);
                this.settings.saveSettings((byte) Settings.displayMode, (byte) Settings.fontOption, (byte) Settings.soundOption, (byte) Settings.listMode, (byte) Settings.vibrationMode, (byte) Settings.defaultAccount, (byte) Settings.idleTimeout, (byte) Settings.timestampOption, (byte) Settings.autoLogin, (byte) Settings.versionCode);
                System.gc();
                return;
            }
            if (command == this.mainForm.editCommand && Settings.defaultAccount != 0) {
                Form form = new Form(Resources.texts[43]);
                form.append(Resources.errorTexts[57]);
                form.addCommand(this.mainForm.clearCommand);
                form.setCommandListener(this);
                TextUtils.getDisplay().setCurrent(form);
                this.confirmed = true;
            }
        }
    }

    private void showInfoDialog(String s) {
        this.dialogHelper.screen = this.mainForm;
        this.dialogHelper.reset();
        int dialogId = this.dialogHelper.addItem((byte) 1, 883, Resources.errorTexts[51], s, TextUtils.combine('\u00f6', (byte) 1), TextUtils.combine('\u0404', (byte) 4), null);
        this.dialogHelper.showItem(dialogId);
    }

    private void onCancel() {
        int result = this.dialogHelper.getCurrentKind();
        this.dialogHelper.reset();
        switch (result) {
            case 111:
                TextUtils.getDisplay().setCurrent(this.currentDisplay);
                return;
            case 880:
            case 883:
                break;
            case 885:
                this.clearSession();
                this.dialogHelper.reset();
                this.currentState = 31;
                this.previousScreen = 31;
                break;
            case 896:
                Resources.releasePhrases();
                this.send((byte) 45, new Integer(2010));
                return;
            case 996:
                this.askConfirm = true;
                break;
            default:
                this.updateScreen(this.currentState, null);
                break;
        }
        TextUtils.getDisplay().setCurrent(this.mainForm);
        this.updateScreen(this.currentState, null);
    }

    private void onConfirm() {
        String s = "";
        int result = this.dialogHelper.getCurrentKind();
        int itemIndex = this.dialogHelper.currentId;
        Object item = this.dialogHelper.getItemData(itemIndex);
        this.dialogHelper.reset();
        switch (result) {
            case 880: {
                TextUtils.getDisplay().setCurrent(this.mainForm);
                this.networkNotice = 0;
                int slot = this.accountList.selectedIndex;
                this.accounts[slot][4] = "0";
                this.settings.clearNetworkNotice((byte) 1, slot);
                this.dispatchAction(TextUtils.combine('\u00c4', (byte) 0), 0);
                System.gc();
                break;
            }
            case 881:
                try {
                    TextUtils.getDisplay().setCurrent(this.mainForm);
                    this.dispatchAction(TextUtils.combine('\u00c4', (byte) 0), 0);
                    System.gc();
                    break;
                } catch (Exception e1) {
                    break;
                }
            case 883:
                this.clearSession();
                this.dialogHelper.reset();
                this.currentState = 31;
                this.previousScreen = 31;
                this.updateScreen(this.currentState, null);
                break;
            case 884:
                this.dispatchAction(245, 0);
                this.updateScreen(this.currentState, null);
                break;
            case 893: {
                this.dialogHelper.reset();
                byte state;
                if ((state = this.session.state) != 2 && state != 0) {
                    if (state == 5 && MsnClient.isLoggedIn()) {
                        this.currentState = 15;
                        this.previousScreen = 15;
                        break;
                    }
                    this.currentState = 31;
                    this.previousScreen = 31;
                    break;
                }
                this.currentState = 15;
                this.previousScreen = 15;
                break;
            }
            case 899:
                if (this.currentState == 20) {
                    s = describeItems(this.session.getParticipants(this.chatItems[this.selectedIndex]));
                }
                this.dialogHelper.reset();
                this.currentState = this.currentState == 14 ? 31 : this.currentState;
                break;
            case 990:
            case 991: {
                String contact = (String) item;
                boolean block = result == 991;
                int request = block ? 33 : 34;
                this.pendingRequest = block ? 7 : 8;
                this.showNotice(request, 190, 600, (byte) 2);
                this.session.setContactBlocked(contact, block);
                this.updateScreen(this.currentState, null);
                return;
            }
            case 996:
                this.askConfirm = false;
                this.dispatchAction(19, 0);
                break;
            default:
                break;
        }
        TextUtils.getDisplay().setCurrent(this.mainForm);
        if (result != 880 && result != 881) {
            this.updateScreen(this.currentState, s);
        }
    }

    private int findFreeSlot() {
        for (int i = 0; i < this.flags.length; i++) {
            if (this.flags[i] == 0) {
                this.flags[i] = 1;
                return i;
            }
        }
        return -1;
    }

    private Vector findChatsByName(String s) {
        Vector vector = new Vector(2);
        int length = this.chatItems.length;
        for (int i = 0; i < length; i++) {
            MessageQueue chat;
            if ((chat = this.chatItems[i]) != null && chat.address.compareTo(s) == 0) {
                vector.addElement(chat);
            }
        }
        return vector;
    }

    private String getFocusedItemText() {
        return this.items[this.listView.selected].text;
    }

    public static int mapKeyChar(char c) {
        switch (c) {
            case '!':
                return 66;
            case '(':
                return 66;
            case '*':
                return 17;
            case '+':
                return 14;
            case '8':
                return 21;
            case ':':
                return 66;
            case ';':
                return 65;
            case '<':
                return 15;
            case '^':
                return 18;
            case '|':
                return 16;
            default:
                return 0;
        }
    }

    private int contactPageCount() {
        switch (Settings.listMode) {
            case 0:
                return this.commandMenu.getGroupCount() + 1;
            case 1:
                return this.commandMenu.getGroupCount();
            case 2:
                return 2;
            default:
                return 0;
        }
    }

    private Vector findActiveByName(String s) {
        Vector vector = new Vector(2);
        int length = this.flags.length;
        for (int i = 0; i < length; i++) {
            if (this.flags[i] == 1 && this.chatItems[i] != null && this.chatItems[i].address.toLowerCase().equals(s.toLowerCase())) {
                vector.addElement(this.chatItems[i]);
            }
        }
        return vector;
    }

    private static byte firstPage() {
        return 0;
    }

    public static int keyCharToCode(char c) {
        switch (c) {
            case '!':
                return 69;
            case '(':
                return 12;
            case '*':
                return 17;
            case '+':
                return 14;
            case '8':
                return 19;
            case ':':
                return 0;
            case ';':
                return 13;
            case '<':
                return 15;
            case '^':
                return 18;
            case '|':
                return 16;
            default:
                return 0;
        }
    }

    private static String[] buildLabels() {
        String[] labels = new String[10];
        labels[0] = Resources.texts[234];
        labels[2] = Resources.texts[235];
        for (int i = 3; i < 10; i++) {
            labels[i] = Resources.texts[118 + i - 3];
        }
        return labels;
    }

    private boolean shouldConfirm() {
        if (this.flags == null) {
            return false;
        }
        for (int i = 0; i < this.flags.length; i++) {
            if (this.flags[i] == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Dispatches an incoming event to the matching dialog or screen update.
     */
    public final void send(byte msgType, Object rawPayload) {
        if (this.currentList != null) {
            this.anchorPos = this.currentList.getSelectedIndex();
            this.anchorLen = this.currentList.topIndex;
        }
        switch (msgType) {
            case 0: {
                int percent = ((Integer) rawPayload).intValue();
                this.mainForm.setProgress(percent);
                return;
            }
            case 1: {
                if (rawPayload instanceof String) {
                    TextUtils.logLines[6] = "2";
                    this.errorHeadline = Resources.texts[33];
                    this.errorDetail = new StringBuffer().append((String) rawPayload).append(" : ").append(this.hostName).toString();
                    this.updateScreen(22, null);
                    this.hostName = "";
                    return;
                }
                int intpayload = ((Integer) rawPayload).intValue();
                if (intpayload != 0) {
                    this.retryPending = true;
                    switch (intpayload) {
                        case 26:
                            break;
                        case 29:
                            this.send((byte) 45, rawPayload);
                            break;
                        case 30:
                        case 38: {
                            Vector notifications = new Vector(1);
                            notifications.addElement(rawPayload);
                            this.send((byte) 5, notifications);
                            break;
                        }
                        case 36:
                        case 2003:
                        case 2014: {
                            String info = 36 == intpayload ? Resources.errorTexts[intpayload]
                                    : new StringBuffer().append(Resources.errorTexts[67]).append(TextUtils.buildErrorMessage(intpayload)).toString();
                            this.askConfirm = 36 == intpayload ? false : this.askConfirm;
                            this.dialogHelper.addItem((byte) 0, 997, Resources.texts[34], info, -1, TextUtils.combine('\u0400', (byte) 4), null);
                            this.updateScreen(this.currentState, null);
                            break;
                        }
                        case 2001:
                        case 2002:
                        case 2004:
                        case 2005:
                        case 3000:
                        case 3006:
                        case 3007:
                        case 3009:
                        case 7000:
                        case 8001:
                        case 8002:
                        case 8003:
                        case 8006:
                            TextUtils.logLines[6] = "1";
                            this.errorHeadline = Resources.texts[34];
                            switch (intpayload) {
                                case 2001:
                                    TextUtils.logLines[6] = "2";
                                    this.errorHeadline = Resources.texts[33];
                                    this.errorDetail = new StringBuffer().append(Resources.errorTexts[65]).append(TextUtils.buildErrorMessage(intpayload)).toString();
                                    break;
                                case 2002:
                                    TextUtils.logLines[6] = "2";
                                    this.errorDetail = new StringBuffer().append(Resources.errorTexts[66]).append(TextUtils.buildErrorMessage(intpayload)).toString();
                                    break;
                                case 2004:
                                    this.errorDetail = new StringBuffer().append(Resources.errorTexts[68]).append(TextUtils.buildErrorMessage(intpayload)).toString();
                                    break;
                                case 2005:
                                    this.errorDetail = new StringBuffer().append(Resources.errorTexts[69]).append(TextUtils.buildErrorMessage(intpayload)).toString();
                                    break;
                                case 3000:
                                    this.errorDetail = new StringBuffer().append(Resources.errorTexts[76]).append(TextUtils.buildErrorMessage(intpayload)).toString();
                                    break;
                                case 3006:
                                    this.errorDetail = new StringBuffer().append(Resources.errorTexts[81]).append(TextUtils.buildErrorMessage(intpayload)).toString();
                                    break;
                                case 3007:
                                    TextUtils.logLines[6] = "2";
                                    this.errorHeadline = Resources.texts[33];
                                    this.errorDetail = new StringBuffer().append(Resources.errorTexts[65]).append(TextUtils.buildErrorMessage(intpayload)).toString();
                                    break;
                                case 3009:
                                    TextUtils.logLines[6] = "2";
                                    this.errorDetail = new StringBuffer().append(Resources.errorTexts[83]).append(TextUtils.buildErrorMessage(intpayload)).toString();
                                    break;
                                case 7000:
                                    this.errorDetail = new StringBuffer().append(Resources.errorTexts[80]).append(TextUtils.buildErrorMessage(intpayload)).toString();
                                    break;
                                case 8001:
                                    this.errorDetail = new StringBuffer().append(Resources.errorTexts[85]).append(TextUtils.buildErrorMessage(intpayload)).toString();
                                    break;
                                case 8002:
                                    this.errorDetail = new StringBuffer().append(Resources.errorTexts[86]).append(TextUtils.buildErrorMessage(intpayload)).toString();
                                    break;
                                case 8003:
                                    this.errorDetail = new StringBuffer().append(Resources.errorTexts[90]).append(TextUtils.buildErrorMessage(intpayload)).toString();
                                    break;
                                case 8006:
                                    this.errorDetail = new StringBuffer().append(Resources.errorTexts[87]).append(TextUtils.buildErrorMessage(intpayload)).toString();
                                    break;
                                default:
                                    break;
                            }
                            this.dialogHelper.reset();
                            TextUtils.getDisplay().setCurrent(this.mainForm);
                            this.updateScreen(22, null);
                            break;
                        default:
                            TextUtils.logLines[6] = "1";
                            this.errorHeadline = Resources.texts[34];
                            this.errorDetail = Resources.errorTexts[intpayload];
                            this.updateScreen(22, null);
                            break;
                    }
                } else {
                    if (0 == this.session.statusCode) {
                        this.updateScreen(47, null);
                        return;
                    }
                    this.updateScreen(14, null);
                }
                return;
            }
            case 2:
            case 29: {
                int tip = ((Integer) rawPayload).intValue();
                if (tip != 0) {
                    if (tip == this.lastErrorCode) {
                        this.lastErrorCode = -1;
                        return;
                    }
                    this.lastErrorCode = tip;
                    Vector errors = new Vector(1);
                    if (tip != 30 && tip != 27) {
                        this.errorHeadline = Resources.texts[35];
                        this.errorDetail = Resources.errorTexts[tip];
                        this.updateScreen(22, null);
                        return;
                    }
                    errors.addElement(rawPayload);
                    this.send((byte) 5, errors);
                    return;
                }
                if (msgType == 2) {
                    TextUtils.logLines[6] = "0";
                    this.mainForm.resetIdleTimer();
                    this.mainForm.paused = false;
                }
                if (this.currentState == 20 && this.selectedIndex >= 0) {
                    this.updateScreen(this.currentState, null);
                } else {
                    this.updateScreen(15, null);
                }
                this.mainForm.clearMessages();
                return;
            }
            case 3: {
                int code = ((Integer) rawPayload).intValue();
                if (code != 0) {
                    TextUtils.logLines[6] = "2";
                    this.errorHeadline = Resources.texts[36];
                    this.errorDetail = Resources.errorTexts[code];
                    this.updateScreen(22, null);
                    return;
                }
                this.updateScreen(15, null);
                return;
            }
            case 4:
                return;
            case 5: {
                this.pendingRequest = 0;
                Vector result = (Vector) rawPayload;
                int code = ((Integer) result.elementAt(0)).intValue();
                String screenname = code == 0 ? (String) result.elementAt(1) : "";
                String fname = code == 0 ? Resources.texts[191] : Resources.errorTexts[code];
                this.dialogHelper.addItem((byte) 4, 998, Resources.titles[26], new StringBuffer().append(screenname).append(" ").append(fname).toString(),
                        TextUtils.combine('\u00cd', (byte) 1), -1, null);
                this.dialogHelper.removeHead();
                this.updateScreen(this.currentState, null);
                return;
            }
            case 6: {
                this.pendingRequest = 0;
                Vector notifications = (Vector) rawPayload;
                int value_int = ((Integer) notifications.elementAt(0)).intValue();
                String email = value_int == 0 ? (String) notifications.elementAt(1) : "";
                String fname;
                if (value_int == 0) {
                    if (this.alsoBlock) {
                        fname = new StringBuffer().append(" ").append(Resources.texts[200]).toString();
                        this.alsoBlock = false;
                    } else {
                        fname = new StringBuffer().append(" ").append(Resources.texts[199]).toString();
                    }
                } else {
                    fname = Resources.errorTexts[7];
                }
                this.dialogHelper.addItem((byte) 4, 994, Resources.titles[32], new StringBuffer().append(email).append(" ").append(fname).toString(),
                        TextUtils.combine('\u00d4', (byte) 1), -1, null);
                this.dialogHelper.removeHead();
                this.updateScreen(this.currentState, null);
                return;
            }
            case 7: {
                this.pendingRequest = 0;
                if (!this.alsoBlock) {
                    Vector notifyParam = (Vector) rawPayload;
                    int value_int = ((Integer) notifyParam.elementAt(0)).intValue();
                    String screenname = value_int == 0 ? (String) notifyParam.elementAt(1) : "";
                    String fname = value_int == 0 ? Resources.texts[206] : Resources.errorTexts[6];
                    this.dialogHelper.addItem((byte) 4, 993, Resources.titles[33], new StringBuffer().append(screenname).append(" ").append(fname).toString(),
                            TextUtils.combine('\u0403', (byte) 1), -1, null);
                    this.dialogHelper.removeHead();
                    this.updateScreen(this.currentState, null);
                }
                return;
            }
            case 8:
                return;
            case 9:
                switch (this.currentState) {
                    case 15:
                    case 49:
                        this.updateScreen(this.currentState, null);
                        break;
                    default:
                        break;
                }
                return;
            case 10: {
                Vector count = (Vector) rawPayload;
                String sender = (String) count.elementAt(1);
                String text = (String) count.elementAt(2);
                this.mainForm.setBannerTitle(sender);
                this.mainForm.setBannerSubtitle(text);
                int index = -1;
                boolean force = true;
                if (count.size() > 4) {
                    force = ((Boolean) count.elementAt(4)).booleanValue();
                }
                ChatWindow chatItem = (MessageQueue) count.elementAt(0);
                for (int i = 0; i < this.chatItems.length; i++) {
                    if (this.chatItems[i] == chatItem) {
                        index = i;
                        break;
                    }
                }
                if (index == -1) {
                    for (int i = 0; i < this.chatItems.length; i++) {
                        if (null != this.chatItems[i] && this.chatItems[i].address.equals(((MessageQueue) chatItem).address)) {
                            index = i;
                            break;
                        }
                    }
                }
                if (index < 0) {
                    index = this.findFreeSlot();
                    if (index < 0) {
                        this.errorHeadline = Resources.texts[25];
                        this.errorDetail = Resources.texts[26];
                        this.session.sendMessage((MessageQueue) count.elementAt(0), Resources.texts[96]);
                        this.updateScreen(22, null);
                        return;
                    }
                    this.chatItems[index] = (MessageQueue) chatItem;
                }
                this.incomingChat = index;
                String[] lines = TextUtils.splitLines(text);
                String[] newLines = new String[lines.length + 1];
                newLines[0] = new StringBuffer().append('\u0003')
                        .append(TextUtils.ellipsize(sender, TextUtils.defaultFont, Resources.texts[24], this.contentWidth)).toString();
                for (int i = 0; i < lines.length; i++) {
                    newLines[i + 1] = lines[i];
                }
                if (!this.addLines(newLines, index, this.contentWidth, TextUtils.defaultFont)) {
                    this.session.sendMessage(this.chatItems[index], Resources.texts[96]);
                    return;
                }
                if (index == this.selectedIndex && this.currentState == 20) {
                    this.mainForm.setBanner(false);
                    this.editor.setLines(this.wrappedMessages[index], this.attributes[index], Settings.timestampOption == 1);
                    if (this.editor.hasFocus()) {
                        force = false;
                    }
                    if (force) {
                        chatItem.unread = true;
                    }
                } else {
                    if (force) {
                        this.cachedTextBox = this.editor;
                        chatItem.unread = true;
                        PageForm.globalState = 1;
                        if (this.currentState == 20 && this.chatItems[this.selectedIndex] != null && null != this.editor) {
                            this.itemTexts[this.selectedIndex] = this.editor.text;
                            this.valueLists[this.selectedIndex] = this.editor.getFormats();
                        }
                        this.mainForm.setBanner(true);
                        this.mainForm.rightSoftKey = 32768;
                        this.mainForm.selectKey = 32768;
                        if (this.mainForm.menuKeys != null) {
                            for (int i = 0; i < 30; i++) {
                                this.mainForm.menuKeys[i] = 32768;
                            }
                        }
                        this.mainForm.resetKeys();
                        this.mainForm.putKey('\u00ec', (byte) 1);
                        this.mainForm.putKey('\u00ed', (byte) 4);
                    }
                    if (this.currentState == 20) {
                        if (!this.mainForm.gridMode && index == this.selectedIndex) {
                            this.updateScreen(this.currentState, this.session.getDisplayName(this.chatItems[this.selectedIndex].address));
                        } else {
                            this.mainForm.blinking = this.session.hasUnreadChat();
                        }
                    } else if (this.currentState != 28 && !this.mainForm.hasMessages()) {
                        this.updateScreen(this.currentState, null);
                    } else {
                        this.mainForm.blinking = this.session.hasUnreadChat();
                    }
                }
                if (this.currentState == 26) {
                    this.updateScreen(26, null);
                }
                try {
                    TextUtils.vibrate();
                    this.mainForm.soundPlayer.play(0);
                    return;
                } catch (Exception ex) {
                    return;
                }
            }
            case 11:
                return;
            case 14:
                this.updateScreen(47, null);
                return;
            case 17:
            case 19:
            case 20:
            case 25:
            case 38:
            case 44:
            case 48:
            case 50:
            case 52:
            case 57:
            case 60: {
                Vector payloads = (Vector) rawPayload;
                String tipkey = (String) ((Vector) rawPayload).elementAt(1);
                int cid = 0;
                int tmpindex = -1;
                MessageQueue tmpitem = (MessageQueue) payloads.elementAt(0);
                for (int i = 0; i < this.chatItems.length; i++) {
                    if (this.flags[i] == 1 && this.chatItems[i] == tmpitem) {
                        tmpindex = i;
                        cid = 1;
                        break;
                    }
                }
                if (cid == 0) {
                    for (int i = 0; i < this.chatItems.length; i++) {
                        if (this.flags[i] == 0) {
                            this.flags[i] = 1;
                            this.chatItems[i] = tmpitem;
                            tmpindex = i;
                            cid = 1;
                            break;
                        }
                    }
                }
                if (cid == 0) {
                    return;
                }
                if (tmpindex == this.selectedIndex && this.currentState == 20) {
                    this.chatItems[this.selectedIndex].address = this.joinLogins(this.session.getParticipants(this.chatItems[this.selectedIndex]));
                    this.mainForm.statusText = AccountController.encodeTokens(AccountController.describeItems(this.session.getParticipants(this.chatItems[this.selectedIndex])));
                }
                String smsg;
                if (msgType == 44) {
                    smsg = new StringBuffer().append(tipkey).append(Resources.texts[206]).toString();
                } else if (msgType == 17) {
                    smsg = new StringBuffer().append(tipkey).append(Resources.texts[38]).toString();
                } else if (msgType == 25) {
                    smsg = Resources.errorTexts[10];
                } else if (msgType == 19) {
                    smsg = new StringBuffer().append(tipkey).append(Resources.texts[39]).toString();
                } else if (msgType == 38) {
                    smsg = new StringBuffer().append(tipkey).append(Resources.texts[134]).toString();
                } else if (msgType == 50) {
                    smsg = new StringBuffer().append(Resources.titles[37]).append(tipkey).toString();
                } else if (msgType == 48) {
                    smsg = Resources.texts[40];
                    if (null != this.editor) {
                        this.editor.clear();
                    }
                    this.itemTexts[this.selectedIndex] = "";
                    this.valueLists[this.selectedIndex].removeAllElements();
                } else if (msgType == 52) {
                    smsg = new StringBuffer().append(Resources.texts[229]).append(tipkey).append(Resources.texts[230]).toString();
                } else if (msgType == 57) {
                    smsg = Resources.texts[40];
                    if (null != this.editor) {
                        this.editor.clear();
                    }
                    this.itemTexts[this.selectedIndex] = "";
                    this.valueLists[this.selectedIndex].removeAllElements();
                } else if (msgType == 60) {
                    int size = payloads.size();
                    smsg = "";
                    for (int i = 1; i < size; i++) {
                        smsg = new StringBuffer().append(smsg).append(Resources.errorTexts[58])
                                .append((String) ((Vector) rawPayload).elementAt(i)).append("\r\n").toString();
                    }
                    if (null != this.editor) {
                        this.editor.clear();
                    }
                    this.itemTexts[this.selectedIndex] = "";
                    this.valueLists[this.selectedIndex].removeAllElements();
                } else {
                    smsg = "";
                }
                this.addLines(TextUtils.splitLines(smsg), tmpindex, this.contentWidth, TextUtils.defaultFont);
                if (tmpindex == this.selectedIndex && this.currentState == 20) {
                    this.editor.setLines(this.wrappedMessages[tmpindex], this.attributes[tmpindex], Settings.timestampOption == 1);
                }
                if (this.currentState == 26) {
                    this.updateScreen(26, null);
                    return;
                }
                return;
            }
            case 18: {
                int kkey = -1;
                boolean repeate = false;
                String payload;
                if (msgType == 57) {
                    Contact2 tmpcontact = (Contact2) rawPayload;
                    payload = new StringBuffer().append(Resources.errorTexts[48]).append(tmpcontact.displayName).append(Resources.errorTexts[49]).toString();
                } else {
                    kkey = ((Integer) rawPayload).intValue();
                    switch (kkey) {
                        case 2001:
                            payload = new StringBuffer().append(Resources.errorTexts[65]).append(TextUtils.buildErrorMessage(kkey)).toString();
                            break;
                        case 2007:
                            payload = new StringBuffer().append(Resources.errorTexts[64]).append(TextUtils.buildErrorMessage(kkey)).toString();
                            break;
                        case 2008:
                            payload = new StringBuffer().append(Resources.errorTexts[71]).append(TextUtils.buildErrorMessage(kkey)).toString();
                            break;
                        case 2009:
                            payload = new StringBuffer().append(Resources.errorTexts[72]).append(TextUtils.buildErrorMessage(kkey)).toString();
                            break;
                        case 9000:
                        case 9001:
                            payload = new StringBuffer().append(Resources.errorTexts[66]).append(TextUtils.buildErrorMessage(kkey)).toString();
                            break;
                        default:
                            payload = Resources.errorTexts[kkey];
                            break;
                    }
                    byte imstat = this.session.state;
                    if (2 == imstat || 0 == imstat || (5 == imstat && MsnClient.isLoggedIn())) {
                        if (9000 == kkey) {
                            repeate = true;
                        }
                    }
                }
                if (9000 == kkey && repeate) {
                    String detail = Resources.errorTexts[92];
                    this.dialogHelper.screen = this.mainForm;
                    this.dialogHelper.removeCurrent();
                    int _id = this.dialogHelper.addItem((byte) 1, 884, Resources.texts[25], detail, TextUtils.combine('\u009f', (byte) 1),
                            TextUtils.combine('\u00a0', (byte) 4), null);
                    this.dialogHelper.useTextBox(_id);
                    AccountController.reconnectDialogId = _id;
                } else {
                    this.dialogHelper.addItem((byte) 5, 893, Resources.titles[12], payload, TextUtils.combine('\u0403', (byte) 1), -1, null);
                }
                this.dialogHelper.removeHead();
                this.updateScreen(this.currentState, null);
                if (2007 == kkey) {
                    this.writeTimeOutLog(TextUtils.logBuffer);
                }
                return;
            }
            case 21:
                this.mainForm.setMessage((String) rawPayload);
                return;
            case 22:
                this.updateScreen(14, null);
                return;
            case 26:
                this.errorTitle = Resources.texts[12];
                this.errorHeadline = "";
                this.errorDetail = Resources.texts[135];
                this.updateScreen(30, null);
                return;
            case 27:
                if (this.disconnecting) {
                    return;
                }
                if (this.signedOut) {
                    PlatformHelper.openUrl(AccountController.appName, TextUtils.getMidlet());
                    return;
                }
                this.dialogHelper.reset();
                this.currentState = 31;
                this.previousScreen = 31;
                this.updateScreen(31, null);
                TextUtils.display.setCurrent(this.mainForm);
                return;
            case 28: {
                Vector tmpvec0 = (Vector) rawPayload;
                String s0 = (String) tmpvec0.elementAt(0);
                int i0 = ((Integer) tmpvec0.elementAt(1)).intValue();
                this.mainForm.setProgress(i0);
                this.mainForm.setMessage(s0);
                return;
            }
            case 39: {
                this.pendingRequest = 0;
                Vector ntfvec = (Vector) rawPayload;
                int retvalue = ((Integer) ntfvec.elementAt(0)).intValue();
                String notestr = retvalue == 0 ? (String) ntfvec.elementAt(1) : "";
                String notestrend = retvalue == 0 ? Resources.texts[207] : Resources.errorTexts[6];
                this.dialogHelper.addItem((byte) 4, 992, Resources.titles[34], new StringBuffer().append(notestr).append(" ").append(notestrend).toString(),
                        TextUtils.combine('\u0403', (byte) 1), -1, null);
                this.dialogHelper.removeHead();
                this.updateScreen(this.currentState, null);
                return;
            }
            case 41:
                AccountController.appName = Resources.errorTexts[34];
                this.updateScreen(48, null);
                return;
            case 42:
                this.updateScreen(48, null);
                return;
            case 43: {
                String barcodecontent = (String) rawPayload;
                this.dialogHelper.addItem((byte) 5, 999, Resources.titles[25], new StringBuffer().append(barcodecontent).append(" ").append(Resources.titles[24]).toString(),
                        TextUtils.combine('\u0401', (byte) 1), TextUtils.combine('\u0402', (byte) 4), barcodecontent);
                this.updateScreen(this.currentState, null);
                return;
            }
            case 45: {
                int ret = ((Integer) rawPayload).intValue();
                if (-1 != this.dialogHelper.currentId && 2012 != ret && 2013 != ret) {
                    this.pendingRequest = 0;
                    ret = 59;
                }
                String payload;
                switch (ret) {
                    case 2000:
                        payload = new StringBuffer().append(Resources.errorTexts[64]).append(TextUtils.buildErrorMessage(ret)).toString();
                        break;
                    case 2010:
                        payload = new StringBuffer().append(Resources.errorTexts[73]).append(TextUtils.buildErrorMessage(ret)).toString();
                        break;
                    case 2011:
                        payload = new StringBuffer().append(Resources.errorTexts[73]).append(TextUtils.buildErrorMessage(ret)).toString();
                        break;
                    case 2012:
                        payload = new StringBuffer().append(Resources.errorTexts[74]).append(TextUtils.buildErrorMessage(ret)).toString();
                        break;
                    case 2013:
                        payload = new StringBuffer().append(Resources.errorTexts[75]).append(TextUtils.buildErrorMessage(ret)).toString();
                        break;
                    default:
                        payload = Resources.errorTexts[ret];
                        break;
                }
                this.dialogHelper.removeHead();
                byte imstat = this.session.state;
                boolean disconnected = false;
                if (2 != imstat && 0 != imstat && (5 != imstat || !MsnClient.isLoggedIn())) {
                    disconnected = true;
                }
                if (2012 == ret && !disconnected) {
                    this.showInfoDialog(payload);
                } else {
                    if (2011 == ret) {
                        String tempstring = Resources.errorTexts[92];
                        this.dialogHelper.screen = this.mainForm;
                        this.dialogHelper.removeCurrent();
                        int _id = this.dialogHelper.addItem((byte) 1, 884, Resources.texts[25], tempstring, TextUtils.combine('\u009f', (byte) 1),
                                TextUtils.combine('\u00a0', (byte) 4), null);
                        this.dialogHelper.useTextBox(_id);
                        AccountController.reconnectDialogId = _id;
                        this.updateScreen(this.currentState, null);
                        return;
                    }
                    if (2013 == ret) {
                        int _id = this.dialogHelper.addItem((byte) 1, 885, Resources.errorTexts[51], payload, TextUtils.combine('\u00f8', (byte) 1),
                                TextUtils.combine('\u00f9', (byte) 4), null);
                        this.dialogHelper.useTextBox(_id);
                    } else {
                        int _id = this.dialogHelper.addItem((byte) 1, 899, Resources.errorTexts[51], payload, TextUtils.combine('\u0403', (byte) 1),
                                TextUtils.combine('\u0405', (byte) 4), null);
                        this.dialogHelper.useTextBox(_id);
                    }
                }
                new StringBuffer().append("inside MidletMain::HandleEvent() case MSG_PRTOCOL_TIMEOUT: im_status =")
                        .append(this.session.state).append("preForm=").append(this.previousScreen).toString();
                if (disconnected) {
                    this.updateScreen(31, null);
                    return;
                }
                this.updateScreen(this.previousScreen, null);
                return;
            }
            case 46: {
                String statueinfor = null;
                if (this.currentState == 20 && this.selectedIndex >= 0) {
                    statueinfor = AccountController.describeItems(this.session.getParticipants(this.chatItems[this.selectedIndex]));
                }
                this.updateScreen(this.currentState, statueinfor);
                return;
            }
            case 47: {
                byte msntstatue = this.session.state;
                if (0 != this.pendingRequest) {
                    String tempstring0 = null;
                    String tempstring1 = null;
                    switch (this.pendingRequest) {
                        case 1:
                            tempstring0 = Resources.titles[26];
                            tempstring1 = Resources.errorTexts[8];
                            break;
                        case 2:
                            tempstring0 = Resources.titles[33];
                            tempstring1 = Resources.errorTexts[6];
                            break;
                        case 3:
                            tempstring0 = Resources.titles[38];
                            tempstring1 = "";
                            break;
                        case 4:
                            tempstring0 = Resources.titles[32];
                            tempstring1 = Resources.errorTexts[7];
                            break;
                        case 5:
                            tempstring0 = Resources.titles[29];
                            tempstring1 = Resources.errorTexts[11];
                            break;
                        case 6:
                            tempstring0 = Resources.titles[26];
                            tempstring1 = Resources.errorTexts[8];
                            break;
                        case 7:
                            tempstring0 = Resources.titles[33];
                            tempstring1 = Resources.errorTexts[6];
                            break;
                        case 8:
                            tempstring0 = Resources.titles[34];
                            tempstring1 = Resources.errorTexts[6];
                            break;
                        default:
                            break;
                    }
                    this.pendingRequest = 0;
                    this.dialogHelper.addItem((byte) 4, 898, tempstring0, tempstring1, TextUtils.combine('\u0403', (byte) 1), -1, null);
                    this.dialogHelper.removeHead();
                    this.updateScreen(this.currentState, null);
                    return;
                }
                if (msntstatue != 0 && msntstatue != 5) {
                    this.dialogHelper.addItem((byte) 4, 898, Resources.titles[36], Resources.texts[209], TextUtils.combine('\u0403', (byte) 1), -1, null);
                    this.dialogHelper.removeHead();
                    this.updateScreen(this.currentState, null);
                    return;
                }
                this.dialogHelper.addItem((byte) 4, 898, "", Resources.errorTexts[55], TextUtils.combine('\u0403', (byte) 1), -1, null);
                this.dialogHelper.removeHead();
                this.updateScreen(this.currentState, null);
                return;
            }
            case 53: {
                Vector tmplist = (Vector) rawPayload;
                int totalcount = tmplist.size();
                if (totalcount > this.maxChats) {
                    totalcount = this.maxChats;
                }
                for (int i = 0; i < totalcount; i++) {
                    boolean findit = false;
                    MessageQueue tmpcontact = (MessageQueue) tmplist.elementAt(i);
                    for (int j = 0; j < this.maxChats; j++) {
                        if (null != this.chatItems[j] && this.chatItems[j].address.toLowerCase().equals(tmpcontact.address.toLowerCase())) {
                            findit = true;
                            break;
                        }
                    }
                    if (!findit) {
                        for (int j = 0; j < this.maxChats; j++) {
                            if (null == this.chatItems[j]) {
                                this.chatItems[j] = tmpcontact;
                                this.flags[j] = 1;
                                this.itemValues[j] = 0;
                                break;
                            }
                        }
                    }
                }
                return;
            }
            case 54: {
                if (this.currentState != 15 && this.currentState != 26) {
                    return;
                }
                String tipkey = Resources.texts[209];
                this.dialogHelper.addItem((byte) 4, 998, Resources.texts[185], tipkey, TextUtils.combine('\u00cd', (byte) 1), -1, null);
                this.dialogHelper.removeHead();
                this.mainForm.setGridMode(true);
                this.updateScreen(this.currentState, null);
                return;
            }
            case 55: {
                this.pendingRequest = 0;
                if (!this.bothChanged) {
                    Vector ispvec = (Vector) rawPayload;
                    int ispkey = ((Integer) ispvec.elementAt(0)).intValue();
                    if (ispkey == 0) {
                        new StringBuffer().append("\"").append((String) ispvec.elementAt(1)).append("\"").toString();
                    }
                    String beginstr = ispkey == 0 ? Resources.texts[231] : Resources.errorTexts[ispkey];
                    this.dialogHelper.addItem((byte) 4, 894, Resources.titles[38], beginstr, TextUtils.combine('\u00e8', (byte) 1), -1, null);
                    this.dialogHelper.removeHead();
                    this.updateScreen(this.previousScreen, null);
                }
                return;
            }
            case 56: {
                TextUtils.logLines[6] = "1";
                int failcode = ((Integer) rawPayload).intValue();
                this.errorHeadline = Resources.texts[33];
                this.errorDetail = new StringBuffer().append(Resources.errorTexts[70]).append(TextUtils.buildErrorMessage(failcode)).toString();
                this.dialogHelper.removeCurrent();
                TextUtils.getDisplay().setCurrent(this.mainForm);
                this.updateScreen(22, null);
                return;
            }
            case 58:
                this.pendingRequest = 0;
                switch (this.currentState) {
                    case 8:
                        try {
                            Thread.sleep(1000L);
                        } catch (Exception ex) {
                        }
                        this.dialogHelper.removeCurrent();
                        TextUtils.getDisplay().setCurrent(this.mainForm);
                        this.updateScreen(8, null);
                        return;
                    case 19: {
                        int errcode = ((Integer) rawPayload).intValue();
                        String err = errcode == 0 ? Resources.texts[231] : Resources.errorTexts[errcode];
                        this.dialogHelper.addItem((byte) 4, 894, Resources.titles[38], err, TextUtils.combine('\u00e8', (byte) 1), -1, null);
                        this.dialogHelper.removeHead();
                        this.updateScreen(this.previousScreen, null);
                        break;
                    }
                    default:
                        break;
                }
                return;
            case 59: {
                int failcode = ((Integer) rawPayload).intValue();
                switch (failcode) {
                    case 2015:
                        this.updateScreen(2015, String.valueOf(failcode));
                        break;
                    case 3001:
                        this.updateScreen(52, String.valueOf(failcode));
                        break;
                    case 3002:
                        this.updateScreen(53, String.valueOf(failcode));
                        break;
                    case 3003:
                        this.updateScreen(51, String.valueOf(failcode));
                        break;
                    case 3004:
                        this.updateScreen(54, String.valueOf(failcode));
                        break;
                    case 3006:
                        this.updateScreen(3006, String.valueOf(failcode));
                        break;
                    case 3008:
                        this.updateScreen(55, String.valueOf(failcode));
                        break;
                    case 7000:
                    case 8007:
                        this.updateScreen(3005, String.valueOf(failcode));
                        break;
                    case 8004:
                        this.updateScreen(8004, String.valueOf(failcode));
                        break;
                    case 8005:
                        this.updateScreen(8005, String.valueOf(failcode));
                        break;
                    default:
                        break;
                }
                this.mainForm.clearMessages();
                return;
            }
            case 61: {
                Vector tmpparam = (Vector) rawPayload;
                MessageQueue tkey = (MessageQueue) tmpparam.elementAt(0);
                int keyindex = 0;
                while (keyindex < this.chatItems.length && (this.flags[keyindex] != 1 || this.chatItems[keyindex] != tkey)) {
                    ++keyindex;
                }
                if (keyindex == this.chatItems.length) {
                    return;
                }
                if (this.currentState == 20) {
                    this.updateScreen(this.currentState, null);
                }
                return;
            }
            case 62:
                this.mainForm.paused = false;
                this.mainForm.onVisibilityChange(true);
                this.dialogHelper.screen = this.mainForm;
                this.dialogHelper.showItem(AccountController.reconnectDialogId);
                return;
            case 99: {
                Vector texts = (Vector) rawPayload;
                this.errorHeadline = (String) texts.elementAt(0);
                this.errorDetail = (String) texts.elementAt(1);
                this.updateScreen(22, null);
                return;
            }
            default:
                return;
        }
    }

    // True if an active chat item with this address exists and the session counts at most one for it.
    private boolean hasSingleChatWith(String address) {
        if (this.chatItems == null) {
            return false;
        }
        int length = this.chatItems.length;
        for (int i = 0; i < length; i++) {
            MessageQueue item;
            if ((item = this.chatItems[i]) != null && item.address.compareTo(address) == 0
                    && item.active && this.session.getParticipantCount(item) <= 1) {
                return true;
            }
        }
        return false;
    }

    // Writes each string as a UTF-8 record, starting at record id 1.
    private void saveStrings(RecordStore rs, String[] cannedMessages) {
        try {
            if (null == cannedMessages || cannedMessages.length <= 0) {
                return;
            }

            for (int i = 0; i < cannedMessages.length; i++) {
                writeRecord(rs, cannedMessages[i].getBytes("UTF-8"),
                        i + 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Inserts a marker at the editor's cursor; each marker packs its position (bits 8-15) and its key index (bits 0-7).
    private void insertMarker(int keyIndex) {
        if (keyIndex >= codes.length) {
            return;
        }
        int c = this.editor.cursor;
        Vector vector = this.editor.getFormats();
        String text = this.editor.text;
        int mi = -1;
        for (int i = 0; i < vector.size(); i++) {
            int mip = (Integer) vector.elementAt(i);
            int mipc = (mip & 0x0000FF00) >> 8;
            if (mipc >= c) {
                int temp = mipc + 1;
                if (mi < 0) {
                    mi = i;
                }
                mipc = (mip & 0xFFFF00FF) | (temp << 8);
                vector.setElementAt(new Integer(mipc), i);
            }
        }
        int keyValue = keyIndex;
        int flags = keyValue | (c << 8);
        if (mi < 0) {
            vector.addElement(new Integer(flags));
        } else {
            // Keeps the markers ordered by position.
            vector.insertElementAt(new Integer(flags), mi);
        }
        StringBuffer temp1 = new StringBuffer(text);
        temp1.insert(c, (char) 0xFFFF);
        this.editor.setContent(temp1.toString(), vector, c + 1);
    }

    private boolean appearsOffline() {
        boolean variation = false;
        if (this.statusChoice < 0) {
            this.statusChoice = 1;
        }

        int value_from_state_index = this.statusCodes[this.statusChoice >= 3 ? this.statusChoice - 3 : this.statusChoice];

        if (value_from_state_index == 3 || value_from_state_index == 2) {
            variation = true;
        }
        return variation;
    }

    private static boolean isBlank(String s) {
        return s == null || s.length() == 0 || s.compareTo(Resources.texts[130]) == 0;
    }

    private static boolean isValidEmail(String s) {
        if (s == null || s.length() < 5 || s.indexOf('@') < 1) {
            return false;
        }
        int L;
        if ((L = s.indexOf('@')) < 0 || L > 64) {
            return false;
        }
        int C;
        if ((C = s.indexOf('.', L)) < 0 || C == s.length() - 1
                || s.substring(L + 1).length() > 48) {
            return false;
        }
        String S = s.toLowerCase();
        String C1 = S.substring(0, L);
        String S2 = S.substring(L + 1);
        for (int n = 0; n < 2; n++) {
            String s2 = (n == 0) ? C1 : S2;

            for (int i = 0; i < s2.length(); i++) {
                char c;
                if (!TextUtils.isAllowedChar(c = s2.charAt(i))) {
                    return false;
                }
                if (c == '@') {
                    return false;
                }
                if (c == '.' && (i == 0 || i == s2.length() - 1 || c == s2.charAt(i - 1))) {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean isValidPassword(String s) {
        if (s == null || s.length() < 3 || s.length() > 16) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c <= 0x20 || c >= 0x7F) {
                return false;
            }
        }
        return true;
    }

    public final void itemStateChanged(Item item) {
        if (this.mainForm != null) {
            this.mainForm.resetIdleTimer();
        }
    }

    public final void onHashKey(int key) {
        if (key == Canvas.KEY_POUND) {
            this.settings.attach(this);
        }
    }

    // Updates the menu keys for the entry selected in the current list.
    public final void handleEvent(int scrollbarIndex, UiComponent uiComponent) {
        switch (this.currentState) {
            case 26:
                if (this.mainForm.menuOpen) {
                    return;
                }
                if (this.entries == null) {
                    return;
                }
                this.chatListSelection = this.currentList.getSelectedIndex();
                this.selectedIndex = -1;
                for (int i = 0; i < this.chatItems.length; i++) {
                    if (this.flags[i] == 1 && this.chatItems[i] == this.entries[scrollbarIndex]) {
                        this.selectedIndex = i;
                        break;
                    }
                }
                break;

            case 15:
                if (uiComponent instanceof SelectList) {
                    SelectList temp = (SelectList) uiComponent;
                    if (
                            ((temp.options & 4)) != 0) {
                        return;
                    }
                }

                if (this.messages == null) {
                    return;
                }
                try {
                    this.contactListSelection = this.currentList.getSelectedIndex();
                    if (PageForm.globalState <= 0) {
                        if (this.canStartChat()) {
                            this.mainForm.putKey((char) 6, (byte) 2);
                            this.mainForm.insertKey((char) 201, 0);
                        } else {
                            this.mainForm.removeKey(6, (byte) 2);
                            this.mainForm.removeKey(201, (byte) 1);
                        }

                        if (MsnClient.isBlocked(this.messages[scrollbarIndex])) {
                            this.mainForm.removeKey(182, (byte) 1);
                            this.mainForm.removeKey(187, (byte) 1);
                            this.mainForm.insertKey((char) 187, 2);
                        } else {
                            this.mainForm.removeKey(182, (byte) 1);
                            this.mainForm.removeKey(187, (byte) 1);
                            this.mainForm.insertKey((char) 182, 2);
                        }
                    }
                } catch (Exception e) {
                }
                break;

            case 49:
                this.selectedIndex = -1;
                for (int i = 0; i < this.chatItems.length; i++) {
                    if (this.entries.length > scrollbarIndex
                            && this.flags[i] == 1
                            && this.chatItems[i] == this.entries[scrollbarIndex]) {
                        this.selectedIndex = i;
                        break;
                    }
                }
                if (this.messages != null && this.messages.length >= scrollbarIndex + 1) {
                    try {
                        boolean inContacts = this.session.isInContacts(this.messages[scrollbarIndex]);
                        boolean allowed = MsnClient.isBlocked(this.messages[scrollbarIndex]);
                        this.mainForm.removeKey(213, (byte) 1);
                        this.mainForm.removeKey(214, (byte) 1);
                        if (inContacts) {
                            this.mainForm.putKey(allowed ? (char) 214 : (char) 213, (byte) 1);
                        }
                    } catch (Exception e) {
                    }
                }
                break;
        }
    }

    // Builds the input form for the current state and shows it.
    private void showEditor(final Object object) {
        this.mainForm.form = new Form("");
        this.mainForm.form.addCommand(this.mainForm.okCommand);
        this.mainForm.form.addCommand(this.mainForm.backCommand);
        this.mainForm.form.setCommandListener(this);
        this.mainForm.form.setItemStateListener(this);

        switch (this.currentState) {
            case 14: {
                int titleIndex = this.accountSlot == 0 ? 102 : 105;
                int maxLength = this.accountSlot == 0 ? 32 : 64;
                this.mainForm.form.setTitle(Resources.texts[titleIndex]);
                this.mainForm.nameField = new TextField(Resources.texts[65], Settings.accounts[this.accountSlot].accountName,
                        maxLength, TextField.EMAILADDR);
                this.mainForm.valueField = new TextField(Resources.texts[66],
                        Settings.accounts[this.accountSlot].rememberPassword == 1 ? Settings.accounts[this.accountSlot].accountPassword : "",
                        255, TextField.PASSWORD);
                this.mainForm.form.append(this.mainForm.nameField);
                this.mainForm.form.append(this.mainForm.valueField);
                if (this.currentState != 31) {
                    this.mainForm.choiceGroupPrimary = new ChoiceGroup(Resources.texts[67], ChoiceGroup.MULTIPLE);
                    this.mainForm.choiceGroupPrimary.append(Resources.hints[9], null);
                    this.mainForm.choiceGroupPrimary.setSelectedIndex(0, Settings.accounts[this.accountSlot].rememberPassword == 1);
                    this.mainForm.form.append(this.mainForm.choiceGroupPrimary);
                    if (this.accountSlot == 1) {
                        this.mainForm.choiceGroupSecondary = new ChoiceGroup(Resources.texts[103], ChoiceGroup.MULTIPLE);
                        this.mainForm.choiceGroupSecondary.append(Resources.texts[103], null);
                        this.mainForm.choiceGroupSecondary.setSelectedIndex(0, Settings.accounts[this.accountSlot].autoSignIn != 0);
                        this.mainForm.form.append(this.mainForm.choiceGroupSecondary);
                    }
                }
                break;
            }
            case 15:
            case 26:
                this.mainForm.form.setTitle(Resources.texts[8]);
                Integer msType = (Integer) object;
                if (msType == null) {
                    break;
                }
                switch (msType.intValue()) {
                    case 0:
                        this.mainForm.choiceGroupPrimary = new ChoiceGroup(Resources.hints[0], ChoiceGroup.EXCLUSIVE);
                        this.mainForm.choiceGroupPrimary.append(Resources.hints[1], null);

                        this.mainForm.choiceGroupPrimary.append(Resources.hints[2], null);
                        this.mainForm.choiceGroupPrimary.append(Resources.hints[3], null);
                        this.mainForm.choiceGroupPrimary.setSelectedIndex(1, true);
                        this.mainForm.form.append(this.mainForm.choiceGroupPrimary);
                        break;
                    case 1:
                        // the field length leaves room for the selected choice text
                        int nLen = this.mainForm.choiceGroupPrimary.getString(this.mainForm.choiceGroupPrimary.getSelectedIndex()).length();
                        this.mainForm.nameField = new TextField(Resources.hints[6], "", 113 - nLen, TextField.EMAILADDR);
                        this.mainForm.form.append(this.mainForm.nameField);
                        break;
                    case 2:
                        this.mainForm.nameField = new TextField(Resources.hints[7], "", 113, TextField.EMAILADDR);
                        this.mainForm.form.append(this.mainForm.nameField);
                        break;
                    case 3:
                        this.mainForm.nameField = new TextField(Resources.hints[7], "", 113,
                                TextField.EMAILADDR);
                        this.mainForm.form.append(this.mainForm.nameField);
                        break;
                    case 4:
                        this.mainForm.nameField = new TextField(Resources.texts[191], "", 113,
                                TextField.EMAILADDR);
                        this.mainForm.form.append(this.mainForm.nameField);
                        break;
                    case 5:
                        this.previousScreen = 26;
                        this.mainForm.form.setTitle(Resources.texts[184]);

                        this.mainForm.nameField = new TextField(Resources.texts[189], "", 64, TextField.EMAILADDR);
                        this.mainForm.form.append(this.mainForm.nameField);

                        this.mainForm.valueField = new TextField(Resources.texts[186], "", 256, TextField.ANY);
                        this.mainForm.form.append(this.mainForm.valueField);

                        this.mainForm.form.removeCommand(this.mainForm.okCommand);
                        this.mainForm.deleteCommand = new Command(Resources.texts[72], Command.SCREEN, 1);
                        this.mainForm.form.addCommand(this.mainForm.deleteCommand);
                        break;
                    default:
                        break;
                }
                break;

            case 18:
                this.mainForm.form.setTitle(Resources.texts[47]);
                this.mainForm.hintItem = new StringItem(Resources.texts[42], "");
                this.mainForm.detailItem = new StringItem("", (String) object);
                this.mainForm.form.append(this.mainForm.hintItem);
                this.mainForm.form.append(this.mainForm.detailItem);
                this.mainForm.choiceGroupPrimary = new ChoiceGroup(null, ChoiceGroup.MULTIPLE);
                this.mainForm.choiceGroupPrimary.append(Resources.texts[178], null);
                this.mainForm.choiceGroupPrimary.setSelectedIndex(0, false);
                this.mainForm.form.append(this.mainForm.choiceGroupPrimary);
                this.mainForm.detailItem = new StringItem("", Resources.texts[179], Item.PLAIN);
                this.mainForm.form.append(this.mainForm.detailItem);
                break;

            case 19:
                Integer type = (Integer) object;
                switch (type.intValue()) {
                    case 6:
                        this.mainForm.form.setTitle(Resources.hints[31]);
                        this.mainForm.nameField = new TextField(Resources.hints[30], "", 130, TextField.ANY);
                        this.mainForm.nameField.setString(this.session.getOwnDisplayName());
                        this.mainForm.form.append(this.mainForm.nameField);
                        break;
                    default:
                        break;
                }
                break;

            case 20: {
                String text = this.editor.text;
                Vector markers = this.editor.getFormats();
                this.mainForm.form.setTitle(Resources.texts[63]);
                this.mainForm.nameField = new TextField(Resources.texts[64], "", 256, TextField.ANY);
                this.mainForm.nameField.setString(applyEdits(text, markers));
                this.mainForm.form.append(this.mainForm.nameField);
                break;
            }

            case 32:
            case 35:

                int titleIndex = this.accountSlot == 0 ? 102 : 105;
                int maxLength = this.accountSlot == 0 ? 32 : 64;

                this.mainForm.form.setTitle(Resources.texts[titleIndex]);
                int row = 4 * this.accountIndex;
                String _name = (String) this.accountFields.elementAt(row);
                String _password = (String) this.accountFields.elementAt(row + 1);
                String isEmail = (String) this.accountFields.elementAt(row + 2);
                String showNotifications = (String) this.accountFields.elementAt(row + 3);

                this.mainForm.nameField = new TextField(Resources.texts[65], _name, maxLength,
                        TextField.EMAILADDR);
                this.mainForm.valueField = new TextField(Resources.texts[66], isEmail.compareTo("0") != 0 ? _password : "", 255,
                        TextField.PASSWORD);

                this.mainForm.form.append(this.mainForm.nameField);
                this.mainForm.form.append(this.mainForm.valueField);
                this.mainForm.choiceGroupPrimary = new ChoiceGroup(Resources.texts[67], ChoiceGroup.MULTIPLE);

                this.mainForm.choiceGroupPrimary.append(Resources.hints[9], null);
                this.mainForm.choiceGroupPrimary.setSelectedIndex(0, isEmail.compareTo("0") != 0);

                this.mainForm.form.append(this.mainForm.choiceGroupPrimary);
                if (this.accountSlot == 0) {
                    this.mainForm.choiceGroupSecondary = new ChoiceGroup(Resources.texts[103], ChoiceGroup.MULTIPLE);
                    this.mainForm.choiceGroupSecondary.append(Resources.texts[103], null);
                    this.mainForm.choiceGroupSecondary.setSelectedIndex(0, showNotifications.compareTo("0") != 0);
                    this.mainForm.form.append(this.mainForm.choiceGroupSecondary);
                }

                try {
                    Thread.sleep(500L);
                } catch (Exception e) {
                }

                break;
            default:
                break;
        }
        this.currentDisplay = this.mainForm.form;
        TextUtils.getDisplay().setCurrent(this.mainForm.form);
    }

    private void showMainMenu() {
        if (MsnMIDlet.instance == null) {
            return;
        }
        this.aborted = true;
        this.mainForm.blinking = false;
        this.currentY = this.mainForm.setStatusLine(0, Resources.texts[43]);

        this.mainForm.computeButtonBounds(true);

        this.accountList = null != this.accountList ? this.accountList
                : new ListSelector(this.mainForm.getWidth(), this.mainForm.getContentHeight(),
                this.mainForm,
                (byte) 3,
                this, false, 0, true);

        for (int i = 0; i < Settings.rowCount - 1; i++) {
            String s = this.accounts[i][0];
            if (isBlank(s)) {
                s = Resources.texts[130];
            }

            this.accountList.setEntry((byte) i, (byte) 0, (byte) 1, s);
        }

        if (TextUtils.resumingSession == 0 && Settings.lastIndex != 0 && !this.retryPending) {
            Settings.currentIndex = Settings.lastIndex - 1;
        }

        // skip forward past blank account entries
        String cci = this.accounts[Settings.currentIndex][0];
        int i = Settings.currentIndex;
        while (isBlank(cci)) {
            cci = this.accounts[++i][0];
            if (i > 1) {
                break;
            }
        }
        if (!isBlank(cci)) {
            Settings.currentIndex = i;
        }
        this.accountList.select((byte) (!this.active4 ? Settings.currentIndex : this.savedSelection));

        this.mainForm.addItem(this.accountList, this.contentX, this.currentY, 4);

        this.mainForm.putKey((char) 196, (byte) 4);
        this.mainForm.putKey((char) 240, (byte) 2);
        this.mainForm.putKey((char) 196, (byte) 1);
        this.mainForm.putKey((char) 197, (byte) 1);
        this.mainForm.putKey('k', (byte) 1);
        this.mainForm.putKey((char) 11, (byte) 1);
        this.mainForm.putKey((char) 0xc6, (byte) 1);
        this.mainForm.putKey((char) 3, (byte) 1);
        this.mainForm.putKey((char) 4, (byte) 1);
        this.mainForm.putKey((char) 1, (byte) 1);
        this.previousScreen = 31;
    }

    // Replaces emoticon codes in the text with 0xFFFF markers and records each one with its position.
    private void parseSpecialChars(String s) {
        if (s == null) {
            return;
        }
        this.cachedItems = new Vector();
        Vector vector = new Vector();
        String k = s;
        StringBuffer st = new StringBuffer(k);
        for (int i = 0; i < st.length() - 1; i++) {
            char c = st.charAt(i);
            switch (c) {
                case '*':
                case '!':
                case '8':
                case '|':
                case '<':
                case '^':
                case '+':
                case '(':
                case ';':
                case ':':
                    for (int j = AccountController.keyCharToCode(c); j <= AccountController.mapKeyChar(c); j++) {
                        int len = tokens[j].length();
                        int limit = i + len > st.length() ? st.length() : i + len;
                        String code = st.toString().substring(i, limit).toLowerCase();
                        if (code.compareTo("(s)") == 0 && st.charAt(i + 1) == 'S') {
                            code = code.toUpperCase();
                        }
                        if (tokens[j].compareTo(code) == 0) {
                            vector.addElement(toEmoticonCode(code));
                            for (int k1 = 0; k1 < len - 1; k1++) {
                                st = st.deleteCharAt(i);
                            }
                            st.setCharAt(i, (char) 0xffff);
                            break;
                        }
                    }

                    break;
            }
        }

        this.input = st.toString();
        int index = 0;
        int idx = 0;
        while ((index = this.input.indexOf(0xffff, index)) >= 0) {
            Integer item = (Integer) vector.elementAt(idx);
            int val = item.intValue() | (index << 8);
            item = new Integer(val);
            this.cachedItems.addElement(item);
            index++;
            idx++;
        }

        System.gc();
    }

	private boolean addLines(String[] text, int pos, int width, Font ft)
	{
		if (text == null || pos >= maxChats) 
			return true;

		for (int cnt = 0; cnt < text.length; cnt++)
			if (text[cnt] == null) 
				return true;

		if (wrappedMessages[pos] == null)
			wrappedMessages[pos] = new Vector();
		if (this.attributes[pos] == null)
			this.attributes[pos] = new Vector();

		Vector attributes = new Vector();
		Vector newItems = new Vector();
		Vector emoticonsFound = new Vector();
		for (int i = 0; i < text.length; i++)
		{
			if (text[i] != null)
			{
				StringBuffer buffer = new StringBuffer(text[i]);
				for (int j = 0; j < buffer.length() - 1; j++)
				{
					switch (buffer.charAt(j)) 
					{
					case '+':
					case '8':
					case '|':
					case '^':
					case ';':
					case '<':
					case '*':
					case '(':
					case ':':
						// convert the string into a token if has it
						int token;
						int minToken = mapKeyChar(buffer.charAt(j));
						for (token = keyCharToCode(buffer.charAt(j)); token <= minToken; token++)
						{
							String str;
							int tokenLen = tokens[token].length();
							int maxPos   = tokenLen + j > buffer.length() ? buffer.length() : tokenLen + j;
							if (  ( str = buffer.toString().substring( j, maxPos ).toLowerCase() ).compareTo( "(s)" ) == 0 && 
								  buffer.charAt( j+1 ) == 'S' )
									str = str.toUpperCase();
							if (tokens[token].compareTo(str) == 0)
							{
								// found the token
								emoticonsFound.addElement(toEmoticonCode(str));

								// collapse the token to a single marker character
								for (int k = 0; k < tokenLen - 1; k++)
									buffer = buffer.deleteCharAt(j);
								buffer.setCharAt(j, (char)0xFFFF);
								break;
							}
						}
						break;
					}
				}
				text[i] = buffer.toString();
			}
		}

		// wrap the text if necessary
		int accAddLength = wrappedMessages[pos].size();
		int found = 0;
		for (int i = 0; i < text.length; i++)
		{
			String[] line;
			if (( line = TextUtils.wrapTextMeasured( text[i], ft, width )) != null)
			{
				for (int j = 0; j < line.length; j++)
				{
					newItems.addElement(line[j]);

					// find token positions
					int textPos = 0;
					while ((textPos = line[j].indexOf(0xFFFF, textPos)) >= 0)
					{
						int emoticon = ((Integer)emoticonsFound.elementAt(found)).intValue();
						int attribute = emoticon | ((line[j].charAt(0) == 1 ? (textPos-1) << 8 : textPos << 8) | (accAddLength << 16));
						attributes.addElement(new Integer(attribute));
						textPos++;
						found++;
					}
					accAddLength++;
				}
			}
		}

		// count initial bytes in array
		int newBytes = 0;
		for (int i = 0; i < newItems.size(); i++)
			newBytes += 2 * (((String)newItems.elementAt(i)).length());

		// check if the limit has been reached
		int accAreRemoved = -1;
		if ( (newBytes + historyBytes[pos]) >= maxHistoryBytes )
		{
			boolean removed = false;

			// remove line by line to check whether something can be removed 
			// or not limit cannot be reached
			int limitLen = newBytes + historyBytes[pos] - maxHistoryBytes;
			int maxBytes = 0;
			for (int i = 0; i < wrappedMessages[pos].size(); i++)
			{
				String line = (String)wrappedMessages[pos].elementAt(i);
				if ((line.charAt(0) == 1 || line.charAt(0) == 3) && 
					( limitLen < 0 || (firstUnread[pos] > -1 && i >= firstUnread[pos]) ) )
				{
					if (limitLen >= 0) 
					{
						// limit exceeded but impossible to remove
						System.gc();
						return false;
					}
					accAreRemoved = i - 1; // up to this token, don't remove the limiter of this token
					if (firstUnread[pos] > -1)
						firstUnread[pos] -= i;

					// remove entries accordingly
					for (int k = this.attributes[pos].size() - 1; k >= 0; k--)
					{
						int atr = ((Integer)this.attributes[pos].elementAt(k)).intValue();
						int atrRem = atr >> 16;
						if (atrRem > accAreRemoved)
						{
							int newAtr = ( atr << 16 ) >> 16;
							this.attributes[pos].setElementAt(new Integer( newAtr | (((atrRem - accAreRemoved) - 1) << 16 )), k);
						}
						else
							this.attributes[pos].removeElementAt(k);
					}
					for (int k = accAreRemoved; k >= 0; k--)
						wrappedMessages[pos].removeElementAt(k);

					// account for the removed bytes
					historyBytes[pos] = historyBytes[pos] - maxBytes;
					removed = true;
					break;
				}
				else
				{
					limitLen -= 2 * line.length();
					maxBytes += 2 * line.length();
				}
			}

			// remove all messages if still no space available
			if (!removed)
			{
				accAreRemoved = wrappedMessages[pos].size() - 1;
				this.attributes[pos].removeAllElements();
				wrappedMessages[pos].removeAllElements();
				historyBytes[pos] = 0;
				firstUnread[pos] = -1;
			}
		}

		historyBytes[pos] += newBytes;

		// add string attributes found to current storage
		if (currentState == 20 && selectedIndex == pos)
			firstUnread[pos] = -1;
		else if (firstUnread[pos] < 0)
			firstUnread[pos] = wrappedMessages[pos].size();
		for (int i = 0; i < attributes.size(); i++)
		{
			if (accAreRemoved > -1) // shift line indexes past the removed lines
			{
				int atr = ((Integer)attributes.elementAt(i)).intValue();
				int atrRem = atr >> 16;
				int newAtr = ( atr << 16 ) >> 16;
				attributes.setElementAt(new Integer( newAtr | (((atrRem - accAreRemoved) - 1) << 16 )), i);
			}
			this.attributes[pos].addElement(attributes.elementAt(i));
		}
		for (int i = 0; i < newItems.size(); i++)
			wrappedMessages[pos].addElement(newItems.elementAt(i));

		System.gc();
		return true;
	}

	public static String encodeTokens(String line)
	{
		// re-check strings for tokens
		if (line == null) return null;

		StringBuffer buffer = new StringBuffer(line);
		for (int j = 0; j < buffer.length() - 1; j++)
		{
			switch (buffer.charAt(j))
			{
			case '!':
			case '+':
			case '8':
			case '|':
			case '^':
			case ';':
			case '<':
			case '*':
			case '(':
			case ':':

				// convert the string into a token if has it
				int token;
				int minToken = mapKeyChar(buffer.charAt(j));
				for (token = keyCharToCode(buffer.charAt(j)); token <= minToken; token++)
				{
					char tokenCode = (char)0xFFFF;
					int tokenLen = tokens[token].length();
					int maxPos   = tokenLen + j > buffer.length() ? buffer.length() : tokenLen + j;
					String str;
					if (  ( str = buffer.toString().substring( j, maxPos ).toLowerCase() ).compareTo( "(s)" ) == 0 && 
						  buffer.charAt( j+1 ) == 'S' )
								str = str.toUpperCase();
					if (tokens[token].compareTo(str) == 0)
					{
						// found the token

						// replace some specific tokens
						for (int k = 0; k < tokens.length; k++)
							if (tokens[k].compareTo(str) == 0)
							{
								tokenCode = (char)codes[k];
								break;
							}

						// collapse the token to a single marker character
						for (int k = 0; k < tokenLen - 1; k++)
							buffer = buffer.deleteCharAt(j);
						// insert the special char and clean the position in string
						buffer.setCharAt(j, (char)0xFFFF);
						if (tokenCode != (char)0xFFFF)
							buffer.insert( j+1, tokenCode);
						break;
					}
				}
				break;
			}
		}
		String result = buffer.toString();
		return result;
	}

	/** Counts the characters saved by collapsing up to len tokens, starting at the 1-based position startPos */
	private int stripTokens(String text, int startPos, int len)
	{
		int found = 0;

		if (text == null) return 0;

		cachedItems = new Vector();
		int emoticonCount = 0;
		Vector emoticons = new Vector();

		// collapse known tokens in a copy of the text, records what it has replaced
		StringBuffer buffer = new StringBuffer(text);
		for (int j = startPos - 1; j < buffer.length() - 1; j++)
		{
			switch(buffer.charAt(j))
			{
			case '!':
			case '+':
			case '8':
			case '|':
			case '^':
			case ';':
			case '<':
			case '*':
			case '(':
			case ':':
				if (emoticonCount >= len) break; //own string limit exceeded, keep it

				// convert the string into a token if has it
				int token;
				int minToken = mapKeyChar(buffer.charAt(j));
				for (token = keyCharToCode(buffer.charAt(j)); token <= minToken; token++)
				{
					int tokenLen = tokens[token].length();
					int maxPos   = tokenLen + j > buffer.length() ? buffer.length() : tokenLen + j;
					String str;
					if (  ( str = buffer.toString().substring( j, maxPos ).toLowerCase() ).compareTo( "(s)" ) == 0 && 
						  buffer.charAt( j+1 ) == 'S' )
								str = str.toUpperCase();
					if (tokens[token].compareTo(str) == 0)
					{
						// store the original emoticon here
						emoticons.addElement(toEmoticonCode(str));

						// special str has been found and replaced
						for (int k = 0; k < tokenLen - 1; k++)
						{
							buffer = buffer.deleteCharAt(j);
							found++;
						}
						// mark the position of the token in the string
						buffer.setCharAt(j, (char)0xFFFF);
						emoticonCount++;
						break;
					}
				}
				break;
			}
		}
		System.gc();
		return found;
	}

    /**
     * Handles a UI command for the current screen; param carries the command's argument.
     */
    public final void dispatchAction(int id, int param) {
        char command;
        forward: {
            saveMode: {
                commands: switch (command = TextUtils.toChar(id)) {
                    case '\u0001':
                    case '\f':
                        break saveMode;
                    case '\u0002':
                        return;
                    case '\u0003':
                        updateScreen(6, (Object) null);
                        return;
                    case '\u0004':
                        updateScreen(7, (Object) null);
                        return;
                    case '\u0005':
                        {
                            byte state = session.state;
                            if (previousScreen == 20) {
                                updateScreen(20, (Object) encodeTokens(describeItems(session.getParticipants(chatItems[selectedIndex]))));
                                return;
                            }
                            if (previousScreen == 14 && this.currentState == 22 && state != 2) {
                                this.commandMenu.goOffline(false);
                                updateScreen(31, (Object) null);
                                return;
                            }
                            if (this.currentState == 22 && (state == 5 || state == 0)) {
                                updateScreen(previousScreen, (Object) null);
                            } else {
                                if (this.currentState == 22 && state != 2) {
                                    if (0 == session.statusCode && session.pendingNotice) {
                                        updateScreen(47, (Object) null);
                                        return;
                                    }
                                    updateScreen(31, (Object) null);
                                    return;
                                }
                                if (this.currentState == 7) {
                                    Resources.init(Resources.getLanguage());
                                    settings.commit();
                                    updateScreen(previousScreen, (Object) null);
                                    return;
                                }
                            }
                            switch (this.currentState) {
                                case 6:
                                    if (this.helpTopic != -1) {
                                        restoreIndex = this.helpTopic;
                                        this.helpTopic = -1;
                                        updateScreen(6, (Object) null);
                                        return;
                                    }
                                    restoreIndex = 0;
                                    Resources.releasePhrases();
                                    updateScreen(previousScreen, (Object) null);
                                    return;
                                case 8:
                                    updateScreen(returnScreen, (Object) null);
                                    return;
                                case 20:
                                    if (this.mainForm.gridMode) {
                                        this.mainForm.resetKeys();
                                        this.mainForm.putKey(editor.text != null && editor.text.length() != 0 ? '\u000f' : '^',
                                                (byte) 4);
                                        this.mainForm.putKey('I', (byte) 1);
                                        this.mainForm.putKey('\u0010', (byte) 1);
                                        this.mainForm.putKey('\u00fa', (byte) 1);
                                        if (session.state == 0 && MsnClient.isLoggedIn()) {
                                            this.mainForm.putKey('\u00f5', (byte) 1);
                                        }
                                        this.mainForm.putKey('\u0011', (byte) 1);
                                        this.mainForm.putKey('\u0013', (byte) 1);
                                        if (statusChoice < 0) {
                                            statusChoice = 1;
                                        }
                                        int code;
                                        if ((code = statusCodes[statusChoice]) != 3 && code != 2) {
                                            this.mainForm.putKey('H', (byte) 1);
                                            this.mainForm.putKey('H', (byte) 2);
                                            this.mainForm.putKey('d', (byte) 1);
                                        }
                                        this.mainForm.putKey('^', (byte) 1);
                                        this.mainForm.setGridMode(false);
                                        this.mainForm.setStatusLine(0, encodeTokens(describeItems(session.getParticipants(chatItems[selectedIndex]))));
                                        return;
                                    }
                                    break commands;
                                case 21:
                                    updateScreen(20, (Object) describeItems(session.getParticipants(chatItems[selectedIndex])));
                                    return;
                                case 27:
                                    updateScreen(26, (Object) null);
                                    return;
                                case 32:
                                    {
                                        edited = true;
                                        int base = 4 * selectedRow;
                                        int index = accountSlot == 1 ? 0 : 1;
                                        String login = (String) accountFields.elementAt(base);
                                        String pass = (String) accountFields.elementAt(base + 1);
                                        Settings.accounts[index].accountName = login;
                                        Settings.accounts[index].accountPassword = pass;
                                        String saveFlag = (String) accountFields.elementAt(base + 2);
                                        String optionFlag = (String) accountFields.elementAt(base + 3);
                                        Settings.accounts[index].rememberPassword = saveFlag.compareTo("0") == 0 ? 0 : 1;
                                        Settings.accounts[index].autoSignIn = optionFlag.compareTo("0") == 0 ? 0 : 1;
                                        updateScreen(31, (Object) null);
                                        return;
                                    }
                                case 34:
                                    detailsOpen = false;
                                    updateScreen(15, (Object) null);
                                    return;
                                case 36:
                                case 50:
                                    TextUtils.exitedWithoutSignOut = 0;
                                    break;
                                case 37:
                                    break;
                                case 48:
                                    updateScreen(8, (Object) null);
                                    return;
                                case 49:
                                    savedChatList = null;
                                    updateScreen(previousScreen, (Object) null);
                                    return;
                                default:
                                    updateScreen(previousScreen, (Object) null);
                                    return;
                            }
                            this.mainForm.clearHeadline();
                            askConfirm = true;
                            updateScreen(previousScreen, (Object) null);
                            return;
                        }
                    case '\u0006':
                    case '\u00c9':
                    case '\u00cb':
                        {
                            if (this.currentState == 26) {
                                int selected = this.currentList.getSelectedIndex();
                                int index;
                                for (index = 0; index < chatItems.length; index++) {
                                    if (this.flags[index] == 1 && chatItems[index] == entries[selected]) {
                                        selectedIndex = index;
                                        break;
                                    }
                                }
                                if (index >= chatItems.length) {
                                    new StringBuffer().append("UIA: ").append(index).toString();
                                    return;
                                }
                                entries = null;
                                chatItems[selectedIndex].unread = false;
                                updateScreen(20, (Object) encodeTokens(describeItems(session.getParticipants(chatItems[selectedIndex]))));
                                return;
                            }
                            this.selectedContact = this.currentList.getSelectedIndex();
                            if (!messages[this.selectedContact].isMobileEnabled()) {
                                return;
                            }
                            String address = messages[this.selectedContact].address;
                            if (session.getStatusByAddress(address) == 2 && !hasSingleChatWith(address)) {
                                return;
                            }
                            if (session.getStatusByAddress(address) != 2 || hasSingleChatWith(address)) {
                                int openNew = 1;
                                Vector vector = findActiveByName(address);
                                int pos = 0;
                                while (pos < vector.size()) {
                                    MessageQueue chat = (MessageQueue) vector.elementAt(pos);
                                    Contact2[] members;
                                    if ((members = session.getParticipants(chat)) != null && members.length > 1) {
                                        pos++;
                                        continue;
                                    }
                                    openNew = 0;
                                    for (int slot = 0; slot < chatItems.length; slot++) {
                                        if (chat == chatItems[slot]) {
                                            selectedIndex = slot;
                                            break;
                                        }
                                    }
                                    chat.unread = false;
                                    updateScreen(20, (Object) encodeTokens(describeItems(session.getParticipants(chatItems[selectedIndex]))));
                                    break;
                                }
                                if (openNew != 0) {
                                    if (!messages[this.selectedContact].isMobileEnabled()) {
                                        return;
                                    }
                                    if (Runtime.getRuntime().freeMemory() < 10240L) {
                                        errorHeadline = null;
                                        errorDetail = Resources.texts[26];
                                        updateScreen(22, (Object) null);
                                        return;
                                    }
                                    selectedIndex = findFreeSlot();
                                    if (selectedIndex < 0) {
                                        errorHeadline = "";
                                        errorDetail = Resources.texts[26];
                                        updateScreen(22, (Object) null);
                                        this.listPage = (byte) contactPageCount();
                                        return;
                                    }
                                    try {
                                        chatItems[selectedIndex] = session.startChat(address);
                                        if (chatItems[selectedIndex] == null) {
                                            this.flags[selectedIndex] = 0;
                                            errorHeadline = Resources.texts[27];
                                            errorDetail = Resources.texts[28];
                                            updateScreen(22, (Object) null);
                                            return;
                                        }
                                    } catch (Exception ignored) {}
                                    this.mainForm.setStatusLine(0, Resources.texts[29]);
                                    this.mainForm.setHeadline("", Resources.texts[30]);
                                    this.mainForm.resetKeys();
                                    this.mainForm.repaint();
                                    this.mainForm.serviceRepaints();
                                    updateScreen(20, (Object) encodeTokens(describeItems(session.getParticipants(chatItems[selectedIndex]))));
                                }
                                return;
                            }
                            return;
                        }
                    case '\u0007':
                        if (session.state != 4) {
                            this.mainForm.nameField = null;
                            updateScreen(19, (Object) null);
                            return;
                        }
                        errorHeadline = "";
                        errorDetail = Resources.errorTexts[10];
                        updateScreen(22, (Object) null);
                        return;
                    case '\b':
                        if (session.state != 4) {
                            showForm(0, "");
                            return;
                        }
                        errorHeadline = "";
                        errorDetail = Resources.errorTexts[10];
                        updateScreen(22, (Object) null);
                        return;
                    case '\t':
                        if (session.state != 4) {
                            this.selectedContact = this.currentList.getSelectedIndex();
                            if (this.selectedContact >= 0) {
                                updateScreen(18, (Object) null);
                            }
                            return;
                        }
                        errorHeadline = "";
                        errorDetail = Resources.errorTexts[10];
                        updateScreen(22, (Object) null);
                        return;
                    case '\n':
                    case '\u00b6':
                    case '\u00bb':
                    case '\u00d5':
                    case '\u00d6':
                        {
                            if ((command == '\u00b6' || command == '\u00bb') && this.currentList != null) {
                                anchorPos = this.currentList.getSelectedIndex();
                                anchorLen = this.currentList.topIndex;
                            }
                            int selected;
                            if ((selected = this.currentList.getSelectedIndex()) > -1) {
                                String address = messages[selected].address;
                                boolean marked = MsnClient.isBlocked(messages[selected]);
                                this.currentList.setItemFlag(selected, marked);
                                int titleIndex;
                                int textIndex;
                                int dialogId;
                                if (marked) {
                                    titleIndex = 187;
                                    textIndex = 188;
                                    dialogId = 990;
                                } else {
                                    titleIndex = 182;
                                    textIndex = 183;
                                    dialogId = 991;
                                }
                                if (command != '\u00d5' && command != '\u00d6') {
                                    askConfirm = false;
                                }
                                dialogHelper.addItem((byte) 5, dialogId, Resources.texts[titleIndex],
                                        new StringBuffer().append(Resources.texts[textIndex]).append(" ").append(address).toString(),
                                        TextUtils.combine('\u0403', (byte) 1), TextUtils.combine('\u0404', (byte) 4), address);
                                updateScreen(this.currentState, (Object) null);
                                return;
                            }
                            break;
                        }
                    case '\u000b':
                        returnScreen = this.currentState;
                        updateScreen(8, (Object) null);
                        return;
                    case '\u000e':
                        switch (this.currentState) {
                            case 8:
                                {
                                    int[] values = this.currentList.getIndexValues();
                                    Settings.soundOption = values[0];
                                    Settings.vibrationMode = values[1];
                                    Settings.idleTimeout = values[2];
                                    Settings.listMode = values[3];
                                    Settings.timestampOption = values[4];
                                    Settings.autoLogin = values[5];
                                    if (Settings.autoLogin == 1) {
                                        Settings.idleTimeout = 0;
                                        Settings.defaultAccount = savedSelection + 1;
                                        MsnClient.setAutoReconnect(true);
                                    } else {
                                        MsnClient.setAutoReconnect(false);
                                    }
                                    commandAction(this.mainForm.exitCommand, this.mainForm);
                                    if (Settings.autoLogin == 1) {
                                        showAutoSignInNotice();
                                    }
                                    break commands;
                                }
                            case 19:
                                try {
                                    int statusChanged = 0;
                                    int nameChanged = 0;
                                    statusChoice = this.currentList.getSelectedIndex();
                                    if (statusChoice >= 3) {
                                        int code = statusCodes[statusChoice - 3];
                                        statusChoice -= 3;
                                        if (code == 2) {
                                            code = 3;
                                        }
                                        if (session.sendPresence((byte) code)) {
                                            statusChanged = 1;
                                        }
                                    }
                                    if (this.mainForm.nameField != null) {
                                        if (session.setOwnDisplayName(this.mainForm.nameField.getString())) {
                                            TextUtils.statusChangeCount--;
                                            nameChanged = 1;
                                        }
                                    } else if (session.setOwnDisplayName(session.getOwnDisplayName())) {
                                        TextUtils.statusChangeCount--;
                                        nameChanged = 1;
                                    }
                                    bothChanged = nameChanged != 0 && statusChanged != 0;
                                    if (nameChanged != 0 || statusChanged != 0) {
                                        pendingRequest = 3;
                                        showNotice(38, 190, 600, (byte) 2);
                                        TextUtils.statusChangeCount++;
                                    }
                                } catch (Exception ignored) {}
                                PacketReader.startResponseWait();
                                break;
                            default:
                                break;
                        }
                        return;
                    case '\u000f':
                        if (editor != null) {
                            editor.deleteChar();
                        }
                        if (editor.length() == 0) {
                            if (input == null || input.length() == 0) {
                                this.mainForm.putKey('^', (byte) 4);
                            }
                            return;
                        }
                        break;
                    case '\u0010':
                        {
                            if (editor != null) {
                                editor.suspend();
                            }
                            this.mainForm.resetKeys();
                            this.mainForm.putKey('\u0017', (byte) 1);
                            this.mainForm.putKey('\u007f', (byte) 2);
                            this.mainForm.putKey('\u0005', (byte) 4);
                            this.mainForm.setStatusLine(0, Resources.texts[16]);
                            this.mainForm.setGridMode(true);
                            cachedTextBox = editor;
                            return;
                        }
                    case '\u0011':
                        updateScreen(21, (Object) null);
                        return;
                    case '\u0012':
                        if (session.state != 0 && this.currentState != 7 && this.currentState != 6) {
                            updateScreen(26, (Object) null);
                            return;
                        }
                        break;
                    case '\u0013':
                    case '\u00cc':
                        break forward;
                    case '\u0014':
                        if (this.currentState == 34) {
                            return;
                        }
                        if (this.currentState == 27) {
                            detailIndex += param > 0 ? 1 : -1;
                        } else {
                            int selected = this.currentList.getSelectedIndex();
                            if (this.currentState == 26) {
                                for (int index = 0; index < chatItems.length; index++) {
                                    if (this.flags[index] == 1 && chatItems[index] == entries[selected]) {
                                        selectedIndex = index;
                                        break;
                                    }
                                }
                            }
                            detailIndex = 0;
                        }
                        updateScreen(27, (Object) Resources.texts[202]);
                        return;
                    case '\u0015':
                        if (isValidEmail(accountName) && accountPassword.length() != 0) {
                            dispatchAction(TextUtils.combine('J', (byte) 0), -1);
                            if (!Settings.accounts[0].enabled) {
                                return;
                            }
                            if (chatItems == null) {
                                return;
                            }
                            for (int index = 0; index < chatItems.length; index++) {
                                chatItems[index] = null;
                                this.flags[index] = 0;
                                this.itemValues[index] = 0;
                            }
                            this.mainForm.resetKeys();
                            this.mainForm.putKey('\u0016', (byte) 4);
                            this.mainForm.setProgress(5);
                            anchorPos = 0;
                            anchorLen = 0;
                            this.currentList = null;
                            if (Settings.accounts[0].enabled) {
                                this.commandMenu.controller = this;
                                this.commandMenu.sendNotification(accountName, accountPassword);
                            }
                            return;
                        }
                        dispatchAction(TextUtils.combine('\u0002', (byte) 1), 0);
                        return;
                    case '\u0016':
                        {
                            AccountController controller;
                            int next;
                            switch (this.currentState) {
                                case 14:
                                    if (session.state == 2 || this.mainForm.progress >= 50) {
                                        session.disconnect();
                                    }
                                    alerts = false;
                                case 24:
                                    this.commandMenu.goOffline(false);
                                    if (TextUtils.exitedWithoutSignOut == 1 && TextUtils.resumingSession == 1) {
                                        TextUtils.resumingSession = 0;
                                    } else if (TextUtils.exitedWithoutSignOut == 0) {
                                        TextUtils.resumingSession = 0;
                                    }
                                    if (Settings.accountCount() > 1) {
                                        controller = this;
                                        next = 35;
                                        break;
                                    }
                                    controller = this;
                                    next = 31;
                                    break;
                                case 16:
                                    this.mainForm.setProgress(0);
                                case 47:
                                    if (session.pendingNotice) {
                                        session.pendingNotice = false;
                                        session.wakeUp();
                                        controller = this;
                                        next = 14;
                                        break;
                                    }
                                    if (retryPending) {
                                        retryPending = false;
                                        dispatchAction(TextUtils.combine('\f', (byte) 0), 0);
                                        break commands;
                                    }
                                    controller = this;
                                    if (session.isOnline()) {
                                        next = 15;
                                        break;
                                    }
                                    next = 31;
                                    break;
                                case 18:
                                case 33:
                                case 56:
                                    controller = this;
                                    next = previousScreen;
                                    break;
                                case 19:
                                    this.currentState = previousScreen;
                                    controller = this;
                                    next = previousScreen;
                                    break;
                                default:
                                    return;
                            }
                            controller.updateScreen(next, (Object) null);
                            return;
                        }
                    case '\u0017':
                    case '1':
                    case '\u007f':
                        switch (this.currentState) {
                            case 6:
                                if (this.currentList != null) {
                                    this.helpTopic = this.currentList.getSelectedIndex();
                                    updateScreen(6, (Object) null);
                                    break commands;
                                }
                                break;
                            case 18:
                                break commands;
                            case 19:
                                {
                                    statusChoice = this.currentList.getSelectedIndex();
                                    if (statusChoice == 1) {
                                        int next = TextUtils.combine('\u00d2', (byte) 0);
                                        statusChoice -= 3;
                                        dispatchAction(next, 0);
                                        break commands;
                                    }
                                    break commands;
                                }
                            case 20:
                                {
                                    int next = TextUtils.combine('\u0005', (byte) 4);
                                    insertMarker(this.mainForm.getCursorIndex());
                                    dispatchAction(next, 0);
                                    cachedTextBox = null;
                                    break commands;
                                }
                            case 21:
                                {
                                    int selected = this.currentList.getSelectedIndex();
                                    String address = messages[selected].address;
                                    session.inviteToChat(chatItems[selectedIndex], address);
                                    updateScreen(previousScreen, (Object) encodeTokens(describeItems(session.getParticipants(chatItems[selectedIndex]))));
                                    messages = null;
                                    break commands;
                                }
                            case 28:
                                askConfirm = false;
                                dispatchAction(19, 0);
                                break commands;
                            case 31:
                                {
                                    int selected = accountList.selectedIndex;
                                    accountList.select((byte) selected);
                                    dispatchAction(TextUtils.combine('J', (byte) 0), selected);
                                    break commands;
                                }
                            case 33:
                                {
                                    savedSelection = accountList.selectedIndex;
                                    active4 = true;
                                    if (activeAccount == this.accountIndex) {
                                        Settings.accounts[0].accountName = "";
                                        Settings.accounts[0].accountPassword = "";
                                        Settings.accounts[0].rememberPassword = 0;
                                        Settings.accounts[0].networkNotice = 1;
                                        settings.saveAccount((byte) 1, -1, (byte) 0, "", "", (byte) 0, (byte) 1);
                                    }
                                    accounts[this.accountIndex][0] = "";
                                    accounts[this.accountIndex][1] = "";
                                    accounts[this.accountIndex][2] = "0";
                                    accounts[this.accountIndex][3] = "0";
                                    accounts[this.accountIndex][4] = "1";
                                    settings.saveAccount((byte) 1, this.accountIndex, (byte) 0, "", "", (byte) 0, (byte) 1);
                                    if (Settings.defaultAccount == this.accountIndex + 1) {
                                        Settings.defaultAccount = 0;
                                        settings.saveSettings((byte) Settings.displayMode, (byte) Settings.fontOption,
                                                (byte) Settings.soundOption, (byte) Settings.listMode,
                                                (byte) Settings.vibrationMode, (byte) Settings.defaultAccount,
                                                (byte) Settings.idleTimeout, (byte) Settings.timestampOption,
                                                (byte) Settings.autoLogin, (byte) Settings.versionCode);
                                    }
                                    updateScreen(previousScreen, (Object) null);
                                    break commands;
                                }
                            case 36:
                                dispatchAction(12, 0);
                                break commands;
                            case 37:
                                dispatchAction(10, 0);
                                updateScreen(15, (Object) null);
                                break commands;
                            case 42:
                                this.mainForm.repaint();
                                updateScreen(42, (Object) null);
                                break commands;
                            case 50:
                                dispatchAction(1 == TextUtils.exitedWithoutSignOut ? 233 : 1, 0);
                                break commands;
                            case 56:
                                {
                                    StringBuffer buffer = new StringBuffer(getFocusedItemText());
                                    String content = editor.text;
                                    Vector parts = editor.getFormats();
                                    int cursor = editor.cursor;
                                    for (int index = 0; index < buffer.length(); index++) {
                                        if (buffer.charAt(index) == '\n') {
                                            buffer.setCharAt(index, '%');
                                            buffer.insert(index, '!');
                                            index++;
                                        }
                                    }
                                    // count embedded markers before the cursor
                                    int markers = 0;
                                    for (int index = 0; index < cursor; index++) {
                                        if (content.charAt(index) == '\uffff') {
                                            markers++;
                                        }
                                    }
                                    StringBuffer composed;
                                    if ((composed = new StringBuffer(applyEdits(content, parts))).length() + buffer.length() < 256) {
                                        composed.insert(cursor + stripTokens(composed.toString(), 1, markers), buffer.toString());
                                        parseSpecialChars(composed.toString());
                                        editor.setContent(input, cachedItems, input.length());
                                    }
                                    itemTexts[selectedIndex] = editor.text;
                                    valueLists[selectedIndex] = editor.getFormats();
                                    input = "";
                                    updateScreen(previousScreen, (Object) encodeTokens(describeItems(session.getParticipants(chatItems[selectedIndex]))));
                                    break;
                                }
                            default:
                                break;
                        }
                        return;
                    case 'F':
                        if (this.currentState == 27) {
                            dispatchAction(TextUtils.combine('\u0014', (byte) 0), 1);
                            return;
                        }
                        if (--this.listPage < 0) {
                            this.listPage = (byte) contactPageCount();
                        }
                        updateScreen(15, (Object) null);
                        return;
                    case 'G':
                        if (this.currentState == 27) {
                            dispatchAction(TextUtils.combine('\u0014', (byte) 0), 1);
                            return;
                        }
                        if (++this.listPage > contactPageCount()) {
                            this.listPage = 0;
                        }
                        updateScreen(15, (Object) null);
                        return;
                    case 'H':
                    case 'd':
                        if (this.currentState == 6) {
                            return;
                        }
                        if (this.currentState != 15 && this.currentState != 26) {
                            boolean preset;
                            String s;
                            if (preset = appearsOffline()) {
                                s = Resources.errorTexts[28];
                            } else if (command == 'd') {
                                s = "<ding>";
                            } else {
                                s = applyEdits(editor.text, editor.getFormats());
                            }
                            if (s != null && s.length() != 0) {
                                ContactGroup room = session.getConversation(chatItems[selectedIndex]);
                                Vector members = null;
                                if (room != null) {
                                    members = room.contacts;
                                }
                                int warning = 0;
                                int canSend = 1;
                                if (room != null && members != null) {
                                    for (int index = 0; index < members.size(); index++) {
                                        Contact2 member;
                                        if ((member = (Contact2) members.elementAt(index)).status == 2) {
                                            warning = 2;
                                        }
                                        if (!session.isInContacts(member)) {
                                            canSend = 1;
                                            warning = 1;
                                        } else if (!member.isMobileEnabled()) {
                                            canSend = 0;
                                        }
                                    }
                                } else {
                                    canSend = chatItems[selectedIndex].paused ? 0 : 1;
                                }
                                int sendResult = 0;
                                if (!preset) {
                                    if (canSend != 0) {
                                        sendResult = session.sendMessage(chatItems[selectedIndex], s);
                                    }
                                    if (command == 'd') {
                                        s = Resources.texts[101];
                                    } else {
                                        editor.clear();
                                        this.mainForm.putKey('^', (byte) 4);
                                    }
                                }
                                if (warning == 2 || canSend == 0 || sendResult != 0) {
                                    String line = new StringBuffer().append(s).append("\r\n").toString();
                                    s = new StringBuffer().append(line).append(Resources.texts[40]).toString();
                                    editor.clear();
                                    itemTexts[selectedIndex] = "";
                                    valueLists[selectedIndex].removeAllElements();
                                }
                                String[] lines;
                                if (command != 'd' && !preset) {
                                    String[] split;
                                    lines = new String[(split = TextUtils.splitLines(s)).length + 1];
                                    String name = this.commandMenu.getOwnDisplayName();
                                    lines[0] = new StringBuffer().append('\u0001').append(TextUtils.ellipsize(name, TextUtils.defaultFont, Resources.texts[24], contentWidth))
                                            .toString();
                                    for (int index = 0; index < split.length; index++) {
                                        lines[index + 1] = split[index];
                                    }
                                } else {
                                    String[] split;
                                    lines = split = TextUtils.splitLines(new StringBuffer().append('\u0002').append(s).toString());
                                }
                                addLines(lines, selectedIndex, contentWidth, TextUtils.defaultFont);
                                if (Settings.timestampOption == 1) {
                                    editor.setLines(wrappedMessages[selectedIndex], attributes[selectedIndex], true);
                                } else {
                                    editor.setLines(wrappedMessages[selectedIndex], attributes[selectedIndex], false);
                                }
                                editor.clear();
                                itemTexts[selectedIndex] = "";
                                valueLists[selectedIndex].removeAllElements();
                                return;
                            }
                            return;
                        }
                        dispatchAction(TextUtils.combine('f', (byte) 1), 0);
                        return;
                    case 'I':
                        showEditor((Object) null);
                        return;
                    case 'J':
                        if (returnToList) {
                            previousScreen = 31;
                            this.currentState = 31;
                            returnToList = false;
                        }
                        settings.storeSelection((byte) 1, (byte) accountList.selectedIndex);
                        switch (this.currentState) {
                            case 6:
                                if (this.currentList != null) {
                                    this.helpTopic = this.currentList.getSelectedIndex();
                                    updateScreen(6, (Object) null);
                                }
                                break;
                            case 8:
                            case 31:
                                break commands;
                            case 15:
                                {
                                    int selected;
                                    if ((selected = this.currentList.getSelectedIndex()) < 0) {
                                        break commands;
                                    }
                                    Vector sessions;
                                    if ((sessions = findChatsByName(messages[selected].address)).isEmpty() && session.myStatus == 2) {
                                        break;
                                    }
                                    if (session.myStatus == 3) {
                                        break commands;
                                    }
                                    dispatchAction(TextUtils.combine('\u0006', (byte) 0), 0);
                                    break commands;
                                }
                            case 19:
                            case 21:
                                dispatchAction(TextUtils.combine('\u0017', (byte) 1), 0);
                                break commands;
                            case 26:
                                {
                                    int selected;
                                    if ((selected = this.currentList.getSelectedIndex()) < 0) {
                                        break commands;
                                    }
                                    int position = 0;
                                    for (int index = 0; index < chatItems.length; index++) {
                                        if (chatItems[index] != null) {
                                            if (position == selected) {
                                                break;
                                            }
                                            position++;
                                        }
                                    }
                                    Vector sessions;
                                    if ((sessions = findChatsByName(messages[position].address)).isEmpty() && session.myStatus == 2) {
                                        break;
                                    }
                                    if (session.myStatus == 3) {
                                        break commands;
                                    }
                                    dispatchAction(TextUtils.combine('\u0006', (byte) 0), 0);
                                    break commands;
                                }
                            case 32:
                            case 35:
                                {
                                    int base = 4 * accountList.selectedIndex;
                                    String login = (String) accountFields.elementAt(base);
                                    String pass = (String) accountFields.elementAt(base + 1);
                                    if (isBlank(login)) {
                                        return;
                                    }
                                    edited = true;
                                    selectedRow = accountList.selectedIndex;
                                    this.accountIndex = param;
                                    if (isValidEmail(login) && isValidPassword(pass)) {
                                        int index = accountSlot == 1 ? 0 : 1;
                                        Settings.accounts[index].accountName = login;
                                        Settings.accounts[index].accountPassword = pass;
                                        String saveFlag = (String) accountFields.elementAt(base + 2);
                                        Settings.accounts[index].rememberPassword = saveFlag.compareTo("0") == 0 ? 0 : 1;
                                        String optionFlag = (String) accountFields.elementAt(base + 3);
                                        Settings.accounts[index].autoSignIn = optionFlag.compareTo("0") == 0 ? 0 : 1;
                                        Settings.accounts[index].enabled = true;
                                        if (this.currentState == 35) {
                                            settings.storeSlot(charMode);
                                            break;
                                        }
                                        updateScreen(31, (Object) null);
                                        break commands;
                                    }
                                    if (isValidEmail(login)) {
                                        showEditor((Object) null);
                                    }
                                    break commands;
                                }
                            default:
                                break;
                        }
                        return;
                    case 'N':
                        showEditor((Object) null);
                        return;
                    case '^':
                        updateScreen(15, (Object) null);
                        return;
                    case 'f':
                    case 'i':
                        accountSlot = 1;
                        updateScreen(32, (Object) null);
                        return;
                    case 'j':
                        if (this.currentState == 56) {
                            this.mainForm.keyPressed(42);
                            return;
                        }
                        edited = false;
                        this.accountIndex = accountList.selectedIndex;
                        showEditor((Object) null);
                        return;
                    case 'k':
                        {
                            this.accountIndex = accountList.selectedIndex;
                            String login;
                            if (!isBlank(login = accounts[this.accountIndex][0])) {
                                updateScreen(33, (Object) null);
                                return;
                            }
                            break;
                        }
                    case 'l':
                        settings.commit();
                        return;
                    case 'm':
                        if (editor == null) {
                            return;
                        }
                        if (editor.text != null && editor.text.length() != 0) {
                            this.mainForm.putKey('\u000f', (byte) 4);
                            return;
                        }
                        this.mainForm.putKey('^', (byte) 4);
                        break;
                    case '~':
                        detailIndex = 0;
                        updateScreen(34, (Object) Resources.texts[202]);
                        return;
                    case '\u009a':
                        {
                            int action = accountList.firstSelected();
                            int code = 0;
                            switch (action) {
                                case 1:
                                    code = 105;
                                    break;
                                default:
                                    break;
                            }
                            dispatchAction(TextUtils.combine((char) code, (byte) 1), 0);
                            return;
                        }
                    case '\u00f8':
                        MsnClient.setShowMessage(true);
                        session.requestReconnect(true);
                    case '\u009f':
                    case '\u00f6':
                    case '\u0403':
                        onConfirm();
                        return;
                    case '\u00a0':
                    case '\u00f9':
                    case '\u0404':
                        onCancel();
                        return;
                    case '\u00ad':
                    case '\u00ee':
                        {
                            this.commandMenu.goOffline(false);
                            signedOut = true;
                            settings.commit();
                            TextUtils.logLines[7] = "Y";
                            saveStatistics();
                            if (Settings.accounts[0].commandMenu.isOnline()) {
                                updateScreen((byte) 26, (Object) null);
                                return;
                            }
                            PlatformHelper.openUrl(appName, TextUtils.getMidlet());
                            return;
                        }
                    case '\u00b8':
                        showEditor(new Integer(5));
                        return;
                    case '\u00b9':
                        {
                            showNotice(36, 208, 300, (byte) 2);
                            session.sendContactsSync();
                            return;
                        }
                    case '\u00c4':
                        {
                            retryPending = false;
                            alerts = true;
                            int selected = accountList.selectedIndex;
                            signingIn = true;
                            if (selected < 0) {
                                selected = 0;
                            }
                            int incomplete = 0;
                            if (accounts[selected][0].length() == 0) {
                                incomplete = 1;
                            }
                            if (TextUtils.exitedWithoutSignOut == 0 && (accounts[selected][1] == null || accounts[selected][1].length() == 0) && !this.passwordKnown) {
                                incomplete = 1;
                            }
                            if (incomplete != 0) {
                                dispatchAction(TextUtils.combine('\u00d7', (byte) 0), accountList.selectedIndex);
                                return;
                            }
                            networkNotice = Byte.parseByte(accounts[selected][4]);
                            if (aborted && Settings.defaultAccount == selected + 1) {
                                Form form = new Form(Resources.texts[43]);
                                Displayable displayable = form;
                                form.append(Resources.errorTexts[57]);
                                if (!confirmed) {
                                    displayable.addCommand(this.mainForm.primaryCommand);
                                    displayable.setCommandListener(this);
                                    TextUtils.getDisplay().setCurrent(displayable);
                                    return;
                                }
                                confirmed = false;
                                commandAction(this.mainForm.primaryCommand, this.mainForm);
                                return;
                            }
                            if (networkNotice == 1) {
                                showAlertDialog();
                                return;
                            }
                            try {
                                String version = TextUtils.getVersion();
                                String digits = "";
                                for (int part = 0; part < 3; part++) {
                                    int indexOf;
                                    if ((indexOf = version.indexOf(".")) != -1) {
                                        digits = new StringBuffer().append(digits).append(version.substring(0, indexOf)).toString();
                                        version = version.substring(indexOf + 1);
                                    } else {
                                        digits = new StringBuffer().append(digits).append(version).toString();
                                    }
                                }
                                int parsed;
                                if ((parsed = Integer.parseInt(digits)) != Settings.versionCode) {
                                    Settings.versionCode = parsed;
                                    showConfirmDialog();
                                    return;
                                }
                            } catch (Exception ignored) {}
                            activeAccount = selected;
                            Settings.accounts[0].accountName = accounts[activeAccount][0];
                            Settings.accounts[0].accountPassword = accounts[activeAccount][1];
                            Settings.accounts[0].rememberPassword = Integer.parseInt(accounts[activeAccount][2]);
                            Settings.accounts[0].autoSignIn = Integer.parseInt(accounts[activeAccount][3]);
                            Settings.accounts[0].enabled = true;
                            try {
                                settings.storeSelection((byte) 1, (byte) activeAccount);
                                settings.saveAccount((byte) 1, -1, (byte) Settings.accounts[0].rememberPassword, Settings.accounts[0].accountName, Settings.accounts[0].accountPassword,
                                        (byte) Settings.accounts[0].autoSignIn, networkNotice);
                            } catch (Exception ignored) {}
                            allocateSlots();
                            for (int index = 0; index < chatItems.length; index++) {
                                chatItems[index] = null;
                                this.flags[index] = 0;
                                this.itemValues[index] = 0;
                            }
                            updateScreen(14, (Object) null);
                            this.mainForm.resetKeys();
                            this.mainForm.putKey('\u0016', (byte) 4);
                            this.commandMenu.controller = this;
                            this.commandMenu.sendNotification(Settings.accounts[0].accountName, Settings.accounts[0].accountPassword);
                            if (Integer.parseInt(accounts[activeAccount][2]) == 0) {
                                accounts[selected][1] = "";
                            }
                            this.passwordKnown = false;
                            TextUtils.exitedWithoutSignOut = 0;
                            TextUtils.getDisplay().setCurrent(this.mainForm);
                            return;
                        }
                    case '\u00c5':
                    case '\u00d7':
                        {
                            if (command == '\u00c5') {
                                signingIn = false;
                            }
                            if (param != 0) {
                                this.accountIndex = param;
                            } else if (signingIn) {
                                this.accountIndex = accountList.selectedIndex;
                            } else {
                                this.accountIndex = accountList.selectedIndex;
                            }
                            String login;
                            if (!isBlank(login = accounts[this.accountIndex][0])) {
                                showForm(1, "");
                                return;
                            }
                            showForm(0, "");
                            return;
                        }
                    case '\u00c6':
                        showChoiceForm();
                        return;
                    case '\u00ca':
                        {
                            int next;
                            switch (this.currentState) {
                                case 15:
                                    next = TextUtils.combine('~', (byte) 0);
                                    break;
                                case 26:
                                    next = TextUtils.combine('\u0014', (byte) 0);
                                    break;
                                default:
                                    return;
                            }
                            dispatchAction(next, 0);
                            return;
                        }
                    case '\u00cd':
                    case '\u00d4':
                        dialogHelper.removeCurrent();
                        dispatchAction(TextUtils.combine('\u0005', (byte) 1), 0);
                        if (dialogHelper.isEmpty()) {
                            TextUtils.getDisplay().setCurrent(this.mainForm);
                        }
                        updateScreen(previousScreen, (Object) null);
                        return;
                    case '\u00d2':
                        showEditor(new Integer(6));
                        return;
                    case '\u00d3':
                        selectedIndex = this.currentList.getSelectedIndex();
                        if (selectedIndex > -1) {
                            updateScreen(49, (Object) null);
                            return;
                        }
                        break;
                    case '\u00d8':
                        if (this.currentState == 20) {
                            MessageQueue chat;
                            ((ChatWindow) (chat = chatItems[selectedIndex])).unread = false;
                            return;
                        }
                        break;
                    case '\u00e4':
                        disconnecting = true;
                        MsnMIDlet.shutdown();
                        return;
                    case '\u00e8':
                        dialogHelper.removeCurrent();
                        dispatchAction(TextUtils.combine('\u0005', (byte) 1), 0);
                        if (dialogHelper.isEmpty()) {
                            TextUtils.getDisplay().setCurrent(this.mainForm);
                        }
                        updateScreen(previousScreen, (Object) null);
                        return;
                    case '\u00e9':
                        TextUtils.exitedWithoutSignOut = 1;
                        break saveMode;
                    case '\u00ec':
                        {
                            PageForm.globalState--;
                            this.mainForm.setBanner(false);
                            cachedTextBox = null;
                            lastSelected = selectedIndex;
                            selectedIndex = incomingChat < 0 ? 0 : incomingChat;
                            MessageQueue chat;
                            ((ChatWindow) (chat = chatItems[selectedIndex])).unread = false;
                            updateScreen(20, (Object) encodeTokens(new StringBuffer().append("[").append(session.getDisplayName(chatItems[selectedIndex].address)).append("]")
                                    .toString()));
                            return;
                        }
                    case '\u00ed':
                        PageForm.globalState--;
                        this.mainForm.setBanner(false);
                        updateScreen(this.currentState, (Object) null);
                        this.mainForm.paused = false;
                        return;
                    case '\u00f0':
                        {
                            int selected;
                            if ((selected = accountList.selectedIndex) == -1) {
                                if (Settings.accounts[0] != null && Settings.accounts[0].commandMenu.connected) {
                                    return;
                                }
                                Settings.accounts[0].enabled = accountList.getState((byte) 0) != 0;
                                if (Settings.accounts.length > 1) {
                                    Settings.accounts[1].enabled = accountList.getState((byte) 1) != 0;
                                }
                                settings.commit();
                                return;
                            }
                            if (!isBlank(accounts[selected][0])) {
                                accountList.select((byte) selected);
                                dispatchAction(196, 0);
                                break;
                            }
                            accountSlot = 0 == selected ? 1 : 0;
                            dispatchAction(TextUtils.combine('\u00c5', (byte) 0), accountList.selectedIndex);
                            return;
                        }
                    case '\u00f5':
                        MsnClient.setShowMessage(true);
                        session.requestReconnect(true);
                        return;
                    case '\u00fa':
                        updateScreen(56, (Object) null);
                        return;
                    case '\u0400':
                        dialogHelper.reset();
                        TextUtils.getDisplay().setCurrent(this.mainForm);
                        updateScreen(this.currentState == 14 ? 31 : this.currentState, (Object) null);
                        return;
                    case '\u0401':
                    case '\u0402':
                        {
                            int selectedId = dialogHelper.currentId;
                            String s = (String) dialogHelper.getItemData(selectedId);
                            dialogHelper.removeCurrent();
                            if (command == '\u0401') {
                                contactPageCount();
                                if (this.listPage == contactPageCount()) {
                                    this.listPage = 0;
                                }
                                if (this.listPage >= this.commandMenu.getGroupCount()) {
                                    this.listPage = 0;
                                }
                                String group = this.commandMenu.getGroupName(this.listPage);
                                pendingRequest = 1;
                                showNotice(26, 190, 600, (byte) 2);
                                this.commandMenu.addToContacts(s, group);
                                return;
                            }
                            pendingRequest = 2;
                            showNotice(33, 190, 600, (byte) 2);
                            if (!session.setContactBlocked(s, true)) { session.startChatWith(s); }
                            updateScreen(this.currentState, (Object) null);
                            return;
                        }
                    case '\u0405':
                        {
                            if (null == Resources.phrases) {
                                Resources.initPhrases(Resources.readPhrases());
                            }
                            dialogHelper.removeCurrent();
                            int dialog = dialogHelper.addItem((byte) 1, 896, Resources.phrases[0][13], Resources.phrases[1][13], -1, TextUtils.combine('\u0404', (byte) 4),
                                    null);
                            dialogHelper.useTextBox(dialog);
                            updateScreen(this.currentState, (Object) null);
                            return;
                        }
                    case '\u0406':
                        onConfirm();
                        return;
                    case '\u0407':
                        savedSelection = accountList.selectedIndex;
                        active4 = true;
                        onCancel();
                        return;
                    case '\u0408':
                        onConfirm();
                        break;
                    default:
                        break;
                }
                return;
            }
            TextUtils.resumingSession = TextUtils.exitedWithoutSignOut;
        }
        signingIn = false;
        leaveChat();
        if (command == '\u0001' || command == '\u00e9' || command == '\f') {
            flush();
        }
        dispatchKey(command, TextUtils.extractByte(id));
    }

    public final void release() {
        try {
            if (session != null) {
                if (session.state == 2) {
                    session.goOffline(true);
                }
                session.shutdown();
                session = null;
            }
            if (mainForm != null) {
                mainForm.dispose();
                mainForm = null;
            }
            if (dialogHelper != null && dialogHelper.screen != null) {
                dialogHelper.screen.dispose();
                dialogHelper.screen = null;
            }
        } catch (Exception e) {
        }
    }

    private String[] loadCannedMessages() {
        String[] line = null;
        RecordStore uSR = null;
        try {
            uSR = RecordStore.openRecordStore(cannedMessagesLogName, true);
            if (uSR.getNumRecords() != 0) {
                line = new String[uSR.getNumRecords()];
                int a = 0;
                for (a = 0; a < uSR.getNumRecords(); a++) {
                    byte aData[] = uSR.getRecord(a + 1);
                    String aErrMsg = new String(aData, "UTF-8");
                    line[a] = aErrMsg.trim();
                }
            } else {
                // empty store: seed it with ten placeholder messages
                line = new String[10];
                int a = 0;
                line[a++] = "%#";
                line[a++] = "%#";
                line[a++] = "%#";
                line[a++] = "%#";
                line[a++] = "%#";
                line[a++] = "%#";
                line[a++] = "%#";
                line[a++] = "%#";
                line[a++] = "%#";
                line[a++] = "%#";
                saveStrings(uSR, line);
            }
        } catch (Exception aExcp) {
            String asLog = "read CannedMessages()=" + aExcp.toString();
        } finally {
            if (null != uSR) {
                try {
                    uSR.closeRecordStore();
                } catch (RecordStoreNotOpenException aSNOExcp) {
                    String asLog = "Exception inside CannedMessages() :" + aSNOExcp.toString();
                } catch (RecordStoreException aSExcp) {
                    String asLog = "Exception inside CannedMessages() :" + aSExcp.toString();
                }
            }
        }
        return line;
    }

    private String readTimeOutLog() {
        String line = null;
        RecordStore uSR = null;
        try {
            uSR = RecordStore.openRecordStore(timeOutLogName, true);
            if (uSR.getNumRecords() != 0) {
                byte aData[] = uSR.getRecord(1);
                String aErrMsg = new String(aData, "UTF-8");
                line = aErrMsg;
            }
            String asLog = "read readTimeOutLog()=" + line;
        } catch (Exception aExcp) {
            String asLog = "read readTimeOutLog()=" + aExcp.toString();
        } finally {
            if (null != uSR) {
                try {
                    uSR.closeRecordStore();
                } catch (RecordStoreNotOpenException aSNOExcp) {
                    String asLog = "Exception inside readTimeOutLog() :" + aSNOExcp.toString();
                } catch (RecordStoreException aSExcp) {
                    String asLog = "Exception inside readTimeOutLog() :" + aSExcp.toString();
                }
            }
        }
        return line;
    }

    private void refreshState() {
        PageForm.resetScrollTick();
        mainForm.clearItems();
        mainForm.resetKeys();
        mainForm.blinking = session.hasUnreadChat();
        currentY = mainForm.titleBarHeight;
    }

    public final void writeTimeOutLog(String sErrStr) {
        RecordStore uSR = null;
        byte[] aData = null;
        try {
            uSR = RecordStore.openRecordStore(timeOutLogName, true);
            if (uSR.getNumRecords() != 0) {
                if (null != sErrStr) {
                    aData = sErrStr.getBytes("UTF-8");
                    uSR.setRecord(1, aData, 0, aData.length);
                } else {
                    uSR.deleteRecord(1);
                }
            } else if (null != sErrStr) {
                aData = sErrStr.getBytes("UTF-8");
                uSR.addRecord(aData, 0, aData.length);
            }
            String asLog = " resetTimeOutLog()=" + sErrStr;
        } catch (Exception aExcp) {
            String asLog = " resetTimeOutLog()=" + aExcp.toString();
        } finally {
            if (null != uSR) {
                try {
                    uSR.closeRecordStore();
                } catch (RecordStoreNotOpenException aSNOExcp) {
                    String asLog = "Exception inside resetTimeOutLog() :" + aSNOExcp.toString();
                } catch (RecordStoreException aSExcp) {
                    String asLog = "Exception inside resetTimeOutLog() :" + aSExcp.toString();
                }
            }
        }
    }

    private void allocateSlots() {
        cachedItems = null;
        input = null;
        lastErrorCode = -1;
        flags = new byte[maxChats];
        itemValues = new int[maxChats];
        valueLists = new Vector[maxChats];
        itemTexts = new String[maxChats];
        chatItems = new MessageQueue[maxChats];
        attributes = new Vector[maxChats];
        wrappedMessages = new Vector[maxChats];
        selectedIndex = -1;
        int i = 0;
        for (i = 0; i < maxChats; i++) {
            itemTexts[i] = new String();
            valueLists[i] = new Vector(1);
        }
    }

    private void clearSession() {
        alsoBlock = false;
        int i = 0;
        flush();
        saveSysInfo();
        for (i = 0; i < chatItems.length; i++) {
            flags[i] = 0;
            chatItems[i] = null;
            itemValues[i] = 0;
        }
    }

    public final void saveStatistics() {
        if (elapsedMillis > 0) {
            TextUtils.logLines[9] = String.valueOf(elapsedMillis / 1000);
        } else {
            TextUtils.logLines[9] = "0";
        }
        try {
            RecordStore uSR = RecordStore.openRecordStore("stat", true);
            System.out.println("RecordStore stat open().");

            writeRecord(uSR, TextUtils.toModifiedUtf8(TextUtils.pendingStrings[0]), 1);
            try {
                if (TextUtils.logLines[6] == null) {
                    TextUtils.logLines[6] = "3";
                }
            } catch (Exception exc) {
            }
            writeRecord(uSR, TextUtils.toModifiedUtf8(TextUtils.logLines[6]), 2);
            writeRecord(uSR, TextUtils.toModifiedUtf8(TextUtils.logLines[7]), 3);
            writeRecord(uSR, TextUtils.toModifiedUtf8(TextUtils.logLines[8]), 4);
            writeRecord(uSR, TextUtils.toModifiedUtf8(TextUtils.logLines[9]), 5);

            writeRecord(uSR, TextUtils.toModifiedUtf8(String.valueOf(TextUtils.inMsgBytes)), 6);
            writeRecord(uSR, TextUtils.toModifiedUtf8(String.valueOf(TextUtils.outMsgBytes)), 7);
            writeRecord(uSR, TextUtils.toModifiedUtf8(String.valueOf(TextUtils.inMsgCount)), 8);
            writeRecord(uSR, TextUtils.toModifiedUtf8(String.valueOf(TextUtils.outMsgCount)), 9);
            writeRecord(uSR, TextUtils.toModifiedUtf8(String.valueOf(TextUtils.statusChangeCount)), 10);
            String asLog = "stroed XHandset.getSubNoResult[XHandset.AUTH_Txid]=" + TextUtils.pendingStrings[0];
            asLog = "stroed XHandset.postSubNoResult[XHandset.X_LStatus]=" + TextUtils.logLines[6];
            asLog = "stroed XHandset.postSubNoResult[XHandset.X_DStatus]=" + TextUtils.logLines[7];
            asLog = "stroed XHandset.postSubNoResult[XHandset.X_Account]=" + TextUtils.logLines[8];
            asLog = "stroed XHandset.postSubNoResult[XHandset.X_TimeStamp]=" + TextUtils.logLines[9];
            asLog = "stroed XHandset.postSubNoResult[XHandset.X_InMsgSize]=" + TextUtils.inMsgBytes;
            asLog = "stroed XHandset.postSubNoResult[XHandset.X_OutMsgSize]=" + TextUtils.outMsgBytes;
            asLog = "stroed XHandset.postSubNoResult[XHandset.X_InMsgNum]=" + TextUtils.inMsgCount;
            asLog = "stroed XHandset.postSubNoResult[XHandset.X_OutMsgNum]=" + TextUtils.outMsgCount;
            asLog = "stroed XHandset.postSubNoResult[XHandset.X_Counter]=" + TextUtils.statusChangeCount;
            uSR.closeRecordStore();
        } catch (Exception aExcp) {
            aExcp.printStackTrace();
        }
        elapsedMillis = 0;
    }

    private static boolean writeRecord(javax.microedition.rms.RecordStore aRS, byte[] aBArr, int aIndx) {
        boolean ret = true;
        if ((null != aRS) && (null != aBArr) && (0 != aBArr.length) && (0 < aIndx)) {
            try {
                if (aRS.getNumRecords() >= aIndx) {
                    aRS.setRecord(aIndx, aBArr, 0, aBArr.length);
                } else {
                    aRS.addRecord(aBArr, 0, aBArr.length);
                }
            } catch (RecordStoreNotOpenException aSNOExcp) {
                ret = false;
            } catch (javax.microedition.rms.RecordStoreException aSExcp) {
                ret = false;
            } catch (Exception aExcp) {
                ret = false;
            }
        } else {
            ret = false;
        }
        return ret;
    }

    private static void saveSysInfo() {
        byte[] feed = new byte[4];
        try {
            RecordStore uSR = null;
            try {
                uSR = RecordStore.openRecordStore("sysinfo", true);
            } catch (RecordStoreNotFoundException aRSNFExcp) {
                uSR = RecordStore.openRecordStore("sysinfo", true);
                uSR.addRecord(null, 0, 0);
            }
            if (uSR.getNumRecords() == 0) {
                uSR.addRecord(null, 0, 0);
            }
            // record 1 holds the value as four bytes
            TextUtils.writeInt(TextUtils.resumingSession, feed, 0);
            uSR.setRecord(1, feed, 0, feed.length);
            uSR.closeRecordStore();
            String asLog = "stroed XHandset.exitWithoutSignOut=" + TextUtils.resumingSession;
        } catch (Exception aExcp) {
            String asLog = "save info err=" + aExcp.toString();
        }
    }

    public final void flush() {
        if (MsnClient.lastResponseTime == 0) {
            return;
        }
        elapsedMillis += System.currentTimeMillis() - MsnClient.lastResponseTime;
        MsnClient.lastResponseTime = 0;
    }
    
    private void showForm(int formType, String message) {
        int messageIdx = 105;
        int style2 = 64;
        mainForm.form = new Form("");
        mainForm.form.setCommandListener(this);
        mainForm.form.setItemStateListener(this);
        if(session.state != 4 && session.state != 0 && session.state != 1){
            messageIdx = 215;
        }
        switch (formType) {
            case 0:
                mainForm.form.addCommand(mainForm.confirmCommand);
                mainForm.form.addCommand(mainForm.cancelCommand);
                mainForm.form.setTitle(Resources.texts[messageIdx]);
                mainForm.choiceGroupPrimary = new ChoiceGroup(Resources.hints[0], ChoiceGroup.EXCLUSIVE);
                mainForm.choiceGroupPrimary.append(Resources.hints[1], null);
                mainForm.choiceGroupPrimary.append(Resources.hints[2], null);
                mainForm.choiceGroupPrimary.append(Resources.hints[3], null);
                mainForm.choiceGroupPrimary.setSelectedIndex(1, true);
                mainForm.form.append(mainForm.choiceGroupPrimary);
                break;
            case 1:
                savedSelection = accountList.selectedIndex;
                active4 = true;
                mainForm.emailDomain = message;
                mainForm.form.addCommand(mainForm.nextCommand);
                mainForm.form.addCommand(mainForm.cancelCommand);
                mainForm.form.setTitle(Resources.texts[messageIdx]);
                String strTmp = accounts[accountIndex][0];
                if ((message.compareTo(Resources.hints[1]) == 0 || message.compareTo(Resources.hints[2]) == 0) && (strTmp.indexOf('@') > -1)) {
                    strTmp = strTmp.substring(0, strTmp.indexOf('@'));
                }
                int labelId1 = 6;
                if (mainForm.emailDomain == "") {
                    labelId1 = 7;
                }
                if (mainForm.emailDomain == null || mainForm.emailDomain.length() == 0) {
                    style2 += 49;
                }
                mainForm.nameField = new TextField(Resources.hints[labelId1], strTmp, style2, TextField.EMAILADDR);
                mainForm.form.append(mainForm.nameField);
                mainForm.form.append(mainForm.emailDomain);
                String strTmp2 = accounts[accountIndex][1];
                String strTmp1 = accounts[accountIndex][2];
                mainForm.valueField = new TextField(Resources.hints[10], strTmp1.compareTo("0") == 0 ? "" : strTmp2, 255, TextField.PASSWORD);
                mainForm.form.append(mainForm.valueField);
                if (strTmp.length() != 0) {
                    TextUtils.getDisplay().setCurrentItem(mainForm.valueField);
                }
                mainForm.choiceGroupSecondary = new ChoiceGroup(Resources.texts[67], ChoiceGroup.MULTIPLE);
                mainForm.choiceGroupSecondary.append(Resources.hints[9], null);
                mainForm.choiceGroupSecondary.setSelectedIndex(0, strTmp1.compareTo("0") == 0 ? false : true);
                mainForm.form.append(mainForm.choiceGroupSecondary);
                mainForm.choiceGroupTertiary = new ChoiceGroup(new StringBuffer().append(Resources.texts[195]).append(":").toString(), ChoiceGroup.MULTIPLE);
                mainForm.choiceGroupTertiary.append(Resources.texts[195], null);
                mainForm.choiceGroupTertiary.setSelectedIndex(0, Settings.defaultAccount == accountIndex + 1 ? true : false);
                mainForm.form.append(mainForm.choiceGroupTertiary);
                break;
            case 2:
                mainForm.emailDomain = message;
                mainForm.form.addCommand(mainForm.cancelCommand);
                mainForm.form.addCommand(mainForm.secondaryCommand);
                mainForm.form.setTitle(Resources.texts[messageIdx]);
                strTmp = "";
                labelId1 = 6;
                if (mainForm.emailDomain == "") {
                    labelId1 = 7;
                }
                mainForm.nameField = new TextField(Resources.hints[labelId1], strTmp, 64, TextField.EMAILADDR);
                mainForm.form.append(mainForm.nameField); 
                mainForm.form.append(mainForm.emailDomain);
                break;
        }
        currentDisplay = mainForm.form;
        TextUtils.getDisplay().setCurrent(mainForm.form);
    }

    private synchronized void updateScreen(int event, Object args)
    {
        if (event != 20 && mainForm.gridMode)
        {
            mainForm.setGridMode(false);
        }

        if (dialogHelper.showNext())
        {
            if (mainForm.hasSideButton)
            {
                mainForm.hasSideButton = false;
                mainForm.computeButtonBounds(true);
            }

            setScreen(event);
            return;
        }
        else if (dialogHelper.currentDisplay != null)
        {
            Displayable display = dialogHelper.currentDisplay;
            TextUtils.getDisplay().setCurrent(display);

            return;
        }
        else if (mainForm == null)
        {
            return;
        }

        boolean changed = setScreen(event);
        Font menuFont = TextUtils.defaultFont;
        refreshState();

        /* Keep the text typed in the chat that is being left */
        if ((this.previousScreen == 20) && (this.chatItems[this.selectedIndex] != null))
        {
            this.itemTexts[this.selectedIndex] = this.editor.text;
            this.valueLists[this.selectedIndex] = this.editor.getFormats();
        }

        mainForm.setHighlighted(false);
        mainForm.setFrameInterval(200);

        switch (event)
        {
            case 6:
            {
                /* Load the phrases once */
                if (null == Resources.phrases)
                {
                    Resources.initPhrases(Resources.readPhrases());
                }

                currentY = mainForm.setStatusLine(0, Resources.texts[3]);
                mainForm.putKey('\u0005', (byte) 4);

                if (this.helpTopic == -1)
                {
                    mainForm.putKey('\u0017', (byte) 1);

                    int length = Resources.phrases[0].length;
                    int[] icon = new int[length];

                    for (int idx = 0; idx < length; idx++)
                    {
                        icon[idx] = 14;
                    }

                    currentList = new SelectList(
                            mainForm.getWidth(),
                            mainForm.getContentHeight(),
                            mainForm.getItemRowHeight(),
                            mainForm.getItemRowHeight(),
                            menuFont,
                            Resources.phrases[0],
                            icon,
                            false,
                            this,
                            true,
                            null);

                    currentList.hasBorder = false;
                    currentList.focusIcon = 9;
                    currentList.setSelectedIndex(this.restoreIndex);
                    mainForm.addItem(currentList, this.contentX, currentY, 4);
                    currentY += currentList.height;
                }
                else
                {
                    editor = new InputBox(
                            mainForm.getWidth(),
                            mainForm.getHeight() - mainForm.getSoftKeyBarHeight() - currentY,
                            mainForm.getItemRowHeight(),
                            menuFont,
                            false,
                            this,
                            true,
                            true);

                    editor.focused = false;

                    String usingStr = Resources.extraTexts[50];

                    if (this.helpTopic == 15)
                    {
                        String usingHandle = Resources.phrases[1][this.helpTopic] + usingStr + Resources.phrases[1][18];
                        editor.setText(usingHandle);
                    }
                    else if (this.helpTopic == 16)
                    {
                        String alias = Resources.phrases[1][17];
                        editor.setText(alias);
                    }
                    else
                    {
                        editor.setText(Resources.phrases[1][this.helpTopic]);
                    }

                    editor.layout();
                    mainForm.addItem(editor, this.contentX, currentY, 4);
                    currentY += editor.height;
                }
                break;
            }
            case 7:
            {
                try
                {
                    Resources.initTexts();
                    Resources.initImages();
                    Settings.load();
                    String activeError = Resources.texts[4];
                    mainForm.setStatusLine(0, activeError);
                    mainForm.putKey('\u0005', (byte) 4);
                    currentY = mainForm.setStatusLine(0, activeError);
                    mainForm.showSplash();
                }
                catch (Exception e)
                {
                    e.getMessage();
                }
                break;
            }
            case 8:
            {
                mainForm.putKey('\u0005', (byte) 4);
                mainForm.putKey('\u000e', (byte) 1);

                currentY = mainForm.setStatusLine(0, Resources.texts[11]);

                int menuSize = 4;

                menuSize += 2;

                if (session.connectionLost || MsnClient.isAuthFailed())
                {
                    if (previousScreen == 31)
                    {
                        menuSize += 2;
                    }
                }
                else
                {
                    menuSize += 2;
                }

                menuSize += 2;

                if (session.connectionLost || MsnClient.isAuthFailed())
                {
                    if (previousScreen == 31)
                    {
                        menuSize += 2;
                    }
                }
                else
                {
                    menuSize += 2;
                }

                int currentItemIdx = 0;
                String[] items = new String[menuSize];
                items[currentItemIdx++] = Resources.texts[54];
                items[currentItemIdx++] = Resources.texts[55];
                items[currentItemIdx++] = Resources.texts[109];
                items[currentItemIdx++] = Resources.texts[110];

                if (!session.connectionLost && !MsnClient.isAuthFailed() || previousScreen == 31)
                {
                    items[currentItemIdx++] = Resources.texts[224];
                    items[currentItemIdx++] = Resources.texts[225];
                }

                items[currentItemIdx++] = Resources.texts[56];
                items[currentItemIdx++] = Resources.texts[57];
                items[currentItemIdx++] = Resources.texts[242];
                items[currentItemIdx++] = Resources.texts[55];

                if (!session.connectionLost && !MsnClient.isAuthFailed() || previousScreen == 31)
                {
                    items[currentItemIdx++] = Resources.texts[247];
                    items[currentItemIdx] = Resources.texts[55];
                }

                currentList = new SelectList(
                        mainForm.getWidth(),
                        mainForm.getContentHeight(),
                        0,
                        mainForm.getItemRowHeight(),
                        menuFont,
                        items,
                        null,
                        false,
                        this,
                        true);

                currentList.compact = true;
                currentList.hasBorder = false;
                currentList.setPairMode(true);

                /* Number of choices and current value of each setting */
                int[] decorations = {2, 2, 7, 3, 2, 2};
                int[] colors = { Settings.soundOption, Settings.vibrationMode, Settings.idleTimeout, Settings.listMode, Settings.timestampOption, Settings.autoLogin };
                currentList.setCycleArrays(true, colors, decorations);
                mainForm.addItem(currentList, this.contentX, currentY, 4);
                break;
            }
            case 14:
            {
                mainForm.hasSideButton = false;
                mainForm.computeButtonBounds(true);
                mainForm.setHighlighted(true);
                this.listPage = 0;
                this.messages = null;
                this.selectedContact = 0;
                this.statusChoice = 0;
                this.selectedIndex = -1;
                this.attributes = new Vector[this.maxChats];
                this.wrappedMessages = new Vector[this.maxChats];
                this.itemTexts = new String[this.maxChats];
                this.valueLists = new Vector[this.maxChats];

                for (int idx = 0; idx < this.maxChats; idx++)
                {
                    this.itemTexts[idx] = new String();
                    this.valueLists[idx] = new Vector(1);
                }

                this.chatItems = new MessageQueue[this.maxChats];
                this.flags = new byte[this.maxChats];
                this.itemValues = new int[this.maxChats];
                this.cachedItems = null;
                this.input = null;

                mainForm.putKey('\u000b', (byte) 1);
                mainForm.putKey('\u0003', (byte) 1);
                mainForm.putKey('\u0004', (byte) 1);
                mainForm.putKey('\u0001', (byte) 1);

                currentY = mainForm.setStatusLine(0, Resources.texts[43]);

                if (this.accountName.length() == 0)
                {
                    mainForm.showMessage(Resources.texts[44], 2);
                }
                else
                {
                    this.retryPending = true;
                    this.active4 = false;
                    mainForm.showMessage(Resources.extraTexts[20], 2);
                    mainForm.accountAddress = this.accounts[activeAccount][0];
                }

                new StringBuffer().append("Pre: ").append(this.previousScreen).append(", Cur: ").append(this.currentState).toString();

                if (this.currentState == 14)
                {
                    mainForm.resetKeys();
                    mainForm.putKey('\u0016', (byte) 4);
                }

                if ((previousScreen == 14) || (previousScreen == 47))
                {
                    session.wakeUp();
                    mainForm.resetKeys();
                    mainForm.putKey('\u0016', (byte) 4);
                }
                else
                {
                    mainForm.setProgress(0);
                }

                break;
            }
            case 15:
            {
                /* Contacts list main menu */
                String[] contacts = null;
                int[] addPresenceInfo = null; /* contact icons */

                int newIndex;
                if ((newIndex = contactPageCount()) == this.listPage)
                {
                    this.currentState = this.previousScreen;
                    updateScreen(26, null);
                    return;

                }
                else
                {
                    String targetState = "";

                    switch (Settings.listMode)
                    {
                        case 0:
                        case 1:
                        {
                            if (Settings.listMode == 1)
                            {
                                targetState = this.commandMenu.getGroupName(this.listPage);
                                this.messages = session.getContactsByGroup(this.listPage, 1);
                            }
                            else
                            {
                                if (this.listPage == (newIndex - 1))
                                {
                                    this.messages = session.getContactsByGroup(-1, -1);
                                    targetState = Resources.texts[59];
                                }
                                else
                                {
                                    int offlineOnly = (Settings.listMode == 1) ? 1 : 0;
                                    this.messages = session.getContactsByGroup(this.listPage, offlineOnly);
                                    targetState = session.getGroupName(this.listPage);
                                }
                            }

                            break;
                        }
                        case 2:
                        {
                            targetState = (this.listPage == 0) ? Resources.texts[58] : Resources.texts[59];

                            if (this.listPage == 2)
                            {
                                targetState = Resources.texts[18];
                            }

                            this.messages =
                                    session.getContactsByGroup(-1, (this.listPage == 0) ? 0 : -1);

                            break;
                        }
                        default:
                            break;
                    }

                    int contactCount = 0;
                    Contact2 item;

                    if (this.messages != null)
                    {
                        int length = this.messages.length;
                        contacts = new String[length];
                        addPresenceInfo = new int[length];
                        contactCount = length;

                        for (int idx = 0; idx < length; idx++)
                        {
                            item = this.messages[idx];
                            contacts[idx] = item.getDisplayName();
                            addPresenceInfo[idx] =
                                    toMenuIndex(item.status, item.isMobileEnabled());
                            if (!item.isMobileEnabled())
                            {
                                addPresenceInfo[idx] |= 0x20000;
                            }
                            else if (hasSingleChatWith(item.address))
                            {
                                addPresenceInfo[idx] = 11;
                                addPresenceInfo[idx] |= 0x10000;
                            }
                        }
                    }

                    currentY = mainForm.setStatusLine(1, targetState);
                    currentList = new SelectList(
                            mainForm.getWidth(),
                            mainForm.getHeight() - mainForm.titleBarHeight - PageForm.softKeyHeight,
                            mainForm.getItemRowHeight(),
                            mainForm.getItemRowHeight(),
                            menuFont,
                            contacts,
                            addPresenceInfo,
                            false,
                            this,
                            true);

                    if (TextUtils.resumingSession == 1)
                    {
                        this.accounts[accountList.selectedIndex][2] = TextUtils.zeroString;
                    }

                    currentList.hasBorder = false;

                    if (changed && contactCount > 0)
                    {
                        currentList.setSelectionRange(anchorLen, anchorPos);
                    }
                    else if (contactListSelection < contactCount)
                    {
                        currentList.setSelectedIndex(contactListSelection);
                        anchorPos = contactListSelection;
                        anchorLen = currentList.topIndex;
                    }
                    else
                    {
                        currentList.setSelectedIndex(contactCount);
                    }

                    if (contactCount > 0)
                    {
                        mainForm.putKey('~', (byte) 4);

                        if (canStartChat())
                        {
                            mainForm.putKey('\u0006', (byte) 2);
                            mainForm.putKey('\u00c9', (byte) 1);
                        }
                        else
                        {
                            mainForm.removeKey(6, (byte) 2);
                            mainForm.removeKey(201, (byte) 1);
                        }
                    }

                    if (contactCount > 0)
                    {
                        mainForm.putKey('\u00ca', (byte) 1);
                    }

                    mainForm.putKey((messages != null) ? '\u0007' : '\u0008', (byte) 1);
                    mainForm.putKey('\u00b8', (byte) 1);
                    mainForm.putKey((messages != null) ? '\u0008' : '\u0007', (byte) 1);

                    if (contactCount > 0)
                    {
                        mainForm.putKey('\u0009', (byte) 1);
                    }
                    if (contactCount > 0)
                    {
                        int contactIndex;
                        if ((contactIndex = this.currentList.getSelectedIndex()) >= this.messages.length)
                        {
                            contactIndex = 0;
                        }
                        mainForm.putKey(this.messages[contactIndex].isMobileEnabled() ? '\u00b6' : '\u00bb', (byte) 1);
                    }

                    mainForm.putKey('\u00b9', (byte) 1);

                    if ((session.state == 0) && MsnClient.isLoggedIn())
                    {
                        mainForm.putKey('\u00f5', (byte) 1);
                    }

                    mainForm.putKey('\u000b', (byte) 1);
                    mainForm.putKey('\u0003', (byte) 1);
                    mainForm.putKey('\u000c', (byte) 1);
                    mainForm.putKey('\u0004', (byte) 1);
                    mainForm.putKey('\u0001', (byte) 1);
                    mainForm.putKey('\u00e9', (byte) 1);
                    mainForm.addItem(currentList, this.contentX, currentY, 4);

                    this.previousScreen = 15;
                    break;
                }
            }
            case 18:
            {
                String temp = this.messages[this.selectedContact].address;
                showEditor((Object) temp);
                break;
            }
            case 19:
            {
                mainForm.putKey('\u000e', (byte) 1);
                mainForm.putKey('\u0016', (byte) 4);
                currentY = mainForm.setStatusLine(0, Resources.texts[7]);
                int[] itemFlags = new int[10];
                for (int idx = 0; idx < this.statusCodes.length; idx++)
                {
                    itemFlags[idx + 3] = toIndex(this.statusCodes[idx]);
                }
                String[] menuItems = buildLabels();
                menuItems[1] = (this.cachedName == null) ? session.getOwnDisplayName() : this.cachedName;
                this.cachedName = null;

                currentList = new SelectList(
                        mainForm.getWidth(), mainForm.getContentHeight(),
                        17,
                        mainForm.getItemRowHeight(),
                        menuFont,
                        menuItems,
                        itemFlags,
                        false,
                        this,
                        true);

                currentList.setIconMode(true, session.myStatus);
                currentList.hasBorder = false;
                currentList.setSelectedIndex(1);
                mainForm.addItem(currentList, this.contentX, currentY, 4);
                break;
            }
            case 20:
            {
                /* Single Chat panel */
                if ((null != this.cachedTextBox) && (-1 == this.lastSelected) && mainForm.gridMode)
                {
                    mainForm.resetKeys();
                    mainForm.putKey('\u0017', (byte) 1);
                    mainForm.putKey('\u007f', (byte) 2);
                    mainForm.putKey('\u0005', (byte) 4);
                    currentY = mainForm.setStatusLine(0, Resources.texts[16]);
                    this.editor = this.cachedTextBox;
                    this.cachedTextBox = null;
                    this.editor.emoticonTiles = TextUtils.emoticonsImage;

                    String handle = null == this.itemTexts[this.selectedIndex] ? "" : this.itemTexts[this.selectedIndex];
                    int start = null == handle ? 0 : handle.length();
                    this.editor.setContent(handle, this.valueLists[this.selectedIndex], start);

                    this.editor.focused = false;
                    mainForm.addItem(this.editor, contentX, currentY, 4);
                    break;
                }
                else
                {
                    this.cachedTextBox = null;
                    this.lastSelected = -1;

                    if (mainForm.gridMode)
                    {
                        mainForm.setGridMode(false);
                    }

                    if ((this.input == null) || (this.input.length() == 0))
                    {
                        drawToolbar(0);
                    }
                    else
                    {
                        drawToolbar(1);
                    }

                    if ((args == null) && (this.currentState == 20))
                    {
                        Contact2[] participants = session.getParticipants(this.chatItems[selectedIndex]);
                        String participantStr = describeItems(participants);
                        args = encodeTokens(participantStr);
                    }

                    currentY = mainForm.setStatusLine(0, (String) args);
                    this.editor = new InputBox(
                            mainForm.getWidth(), mainForm.getHeight() - mainForm.getSoftKeyBarHeight() - currentY, mainForm.getItemRowHeight(),
                            menuFont, true, this, true, false);

                    if (Settings.timestampOption != 1)
                    {
                        this.editor.firstLine = this.itemValues[this.selectedIndex];
                    }

                    if (this.chatItems[this.selectedIndex].active)
                    {
                        this.editor.enableInput();
                    }
                    else
                    {
                        this.editor.disableInput();
                    }

                    this.editor.emoticonTiles = TextUtils.emoticonsImage;

                    if (this.selectedIndex > -1)
                    {
                        if (Settings.timestampOption == 1)
                        {
                            this.editor.setLines(this.wrappedMessages[this.selectedIndex], this.attributes[this.selectedIndex], true);
                        }
                        else
                        {
                            this.editor.setLines(this.wrappedMessages[this.selectedIndex], this.attributes[this.selectedIndex], false);
                        }

                        parseSpecialChars("");
                        String handle = this.itemTexts[this.selectedIndex];
                        int start = (handle == null) ? 0 : handle.length();
                        this.editor.setContent(handle, this.valueLists[this.selectedIndex], start);
                        drawToolbar((handle == null || handle.length() == 0) ? 0 : 1);
                        this.firstUnread[this.selectedIndex] = -1;
                    }

                    this.editor.focused = false;
                    mainForm.addItem(this.editor, this.contentX, currentY, 4);
                }
                break;
            }
            case 21:
            {
                mainForm.putKey('\u0005', (byte) 4);
                currentY = mainForm.setStatusLine(0, Resources.texts[17]);
                String[] items = null;
                Vector invitedHandle = null;
                Contact2[] groupParticipants = session.getParticipants(this.chatItems[this.selectedIndex]);
                this.messages = session.getContactsByGroup(-1, 0);

                if (this.messages != null)
                {
                    invitedHandle = new Vector(this.messages.length);
                    int length = this.messages.length;

                    for (int idx = 0; idx < length; idx++)
                    {
                        invitedHandle.addElement(this.messages[idx]);
                    }
                }

                /* Leave out who is already in the chat */
                if (groupParticipants != null && invitedHandle != null)
                {
                    int length = groupParticipants.length;

                    for (int jdx = 0; jdx < length; jdx++)
                    {
                        if (invitedHandle.indexOf(groupParticipants[jdx]) != -1)
                        {
                            invitedHandle.removeElement(groupParticipants[jdx]);
                        }
                    }
                }

                Contact2 item;
                int[] addPresenceInfo = null;

                if ((invitedHandle != null) && (invitedHandle.size() > 0))
                {
                    int length = invitedHandle.size();
                    this.messages = new Contact2[length];
                    invitedHandle.copyInto(this.messages);
                    items = new String[length];
                    addPresenceInfo = new int[length];

                    for (int idx = 0; idx < length; idx++)
                    {
                        item = this.messages[idx];
                        items[idx] = encodeTokens(item.getDisplayName());
                        addPresenceInfo[idx] =
                                toIndex(item.status);

                        if (!item.isMobileEnabled())
                        {
                            addPresenceInfo[idx] |= 0x20000;
                        }
                        else if (hasSingleChatWith(item.address))
                        {
                            addPresenceInfo[idx] = 11;
                            addPresenceInfo[idx] |= 0x10000;
                        }
                    }
                }

                currentList = new SelectList(
                        mainForm.getWidth(),
                        mainForm.getContentHeight(),
                        mainForm.getItemRowHeight(),
                        mainForm.getItemRowHeight(),
                        menuFont,
                        items,
                        addPresenceInfo,
                        false,
                        this, /* this CommandListener controller */
                        true);

                currentList.hasBorder = false;

                if ((invitedHandle != null) && (invitedHandle.size() > 0))
                {
                    mainForm.putKey('\u007f', (byte) 1);
                }

                mainForm.addItem(currentList, this.contentX, currentY, 4);
                break;
            }
            case 22:
            case 30:
            {
                if (event != 30)
                {
                    mainForm.putKey('\u0005', (byte) 4);
                    this.errorTitle = Resources.texts[25];
                }
                else
                {
                    mainForm.setHighlighted(true);
                    mainForm.putKey('\u00e4', (byte) 4);
                }

                mainForm.setStatusLine(0, this.errorTitle);
                mainForm.setHeadline(this.errorHeadline, this.errorDetail);

                if (event == 30)
                {
                    mainForm.setHighlighted(true);
                }

                break;
            }
            case 24:
            {
                this.currentState = 8;
                currentY = mainForm.setStatusLine(0, Resources.texts[43]);
                mainForm.showMessage(Resources.texts[46], 2);
                mainForm.setProgress(50);

                this.listPage = firstPage();
                break;
            }
            case 26:
            {
                if (Settings.listMode == 1)
                {
                    this.listPage = (byte) commandMenu.getGroupCount();
                }
                else if (Settings.listMode == 0)
                {
                    this.listPage = (byte) (commandMenu.getGroupCount() + 1);
                }
                else if (Settings.listMode == 2)
                {
                    this.listPage = (byte) contactPageCount();
                }

                currentY = mainForm.setStatusLine(1, Resources.texts[18]);
                int activeCount = 0;

                for (int idx = 0; idx < this.flags.length; idx++)
                {
                    if (this.flags[idx] == 1)
                    {
                        activeCount++;
                    }
                }

                // Look for active panels
                String[] items = new String[activeCount];
                int[] linkInfo = new int[activeCount];
                this.entries = new MessageQueue[activeCount];
                int chatIndex = 0;

                for (int idx = 0; idx < this.chatItems.length; idx++)
                {
                    if (this.flags[idx] == 1)
                    {
                        this.entries[chatIndex] = this.chatItems[idx];
                        Contact2[] participants;
                        int participantCount = (participants = session.getParticipants(this.chatItems[idx])) != null ? participants.length : 0;
                        items[chatIndex] = describeItems(participants);
                        linkInfo[chatIndex] = participantCount > 1 ? 9 : 10;

                        if (this.chatItems[idx].unread)
                        {
                            linkInfo[chatIndex] = 11;
                            linkInfo[chatIndex] |= 0x10000;
                        }
                        else
                        {
                            linkInfo[chatIndex] = participantCount > 1 ? 9 : 10;
                        }

                        chatIndex++;
                    }
                }

                if (activeCount != 0)
                {
                    mainForm.putKey('\u00cb', (byte) 2);
                }

                sortByName(items, linkInfo);

                for (int idx = 0; idx < items.length; idx++)
                {
                    items[idx] = encodeTokens(items[idx]);
                }

                System.gc();
                currentList = new SelectList(
                        mainForm.getWidth(), mainForm.getContentHeight(),
                        mainForm.getItemRowHeight(), mainForm.getItemRowHeight(),
                        menuFont,
                        items,
                        linkInfo,
                        false,
                        this,
                        true);

                currentList.hasBorder = false;
                currentList.altEmptyText = true;

                if (changed && (activeCount > 0))
                {
                    currentList.setSelectionRange(anchorLen, anchorPos);
                }
                else if (this.chatListSelection < activeCount)
                {
                    currentList.setSelectedIndex(this.chatListSelection);
                }
                else
                {
                    currentList.setSelectedIndex(activeCount);
                }

                int optionCount;
                if (activeCount != 0)
                {
                    mainForm.putKey('\u00cb', (byte) 2);
                    mainForm.putKey('\u0014', (byte) 4);
                    mainForm.putKey('\u00cb', (byte) 1);
                    mainForm.putKey('\u00cc', (byte) 1);
                }
                mainForm.putKey('\u0008', (byte) 1);
                mainForm.putKey('\u00b8', (byte) 1);

                optionCount = currentList.getSelectedIndex();

                if (optionCount > -1)
                {
                    mainForm.putKey('\u00d3', (byte) 1);
                }

                if (activeCount != 0)
                {
                    mainForm.putKey('\u00ca', (byte) 1);
                }

                mainForm.putKey('\u0007', (byte) 1);
                mainForm.putKey('\u00b9', (byte) 1);

                if ((session.state == 0) && MsnClient.isLoggedIn())
                {
                    mainForm.putKey('\u00f5', (byte) 1);
                }

                mainForm.putKey('\u000b', (byte) 1);
                mainForm.putKey('\u0003', (byte) 1);
                mainForm.putKey('\u000c', (byte) 1);
                mainForm.putKey('\u0001', (byte) 1);
                mainForm.putKey('\u00e9', (byte) 1);
                mainForm.addItem(currentList, this.contentX, currentY, 4);
                break;
            }
            case 27:
            case 34:
            {
                /* Contact details view */
                Contact2[] targetContacts;

                if (event == 34)
                {
                    if (!this.detailsOpen)
                    {
                        this.detailsOpen = true;
                        this.selectedContact = this.currentList.getSelectedIndex();
                    }

                    targetContacts = new Contact2[1];
                    targetContacts[0] = this.messages[this.selectedContact];
                }
                else
                {
                    targetContacts = session.getParticipants(this.chatItems[selectedIndex]);
                }

                int contactCount = 0;

                if (targetContacts != null)
                {
                    contactCount = targetContacts.length;
                }

                if (contactCount > 0)
                {

                    /* Wrap the shown contact around */
                    if (this.detailIndex >= contactCount)
                    {
                        this.detailIndex = 0;
                    }
                    else if (this.detailIndex < 0)
                    {
                        this.detailIndex = contactCount - 1;
                    }

                    String photoDescription = Resources.texts[202];

                    if (contactCount > 1)
                    {
                        String pagedDescription =
                                photoDescription + " (" + (this.detailIndex + 1) + "/" + contactCount + ")";
                        currentY = mainForm.setStatusLine(1, pagedDescription);
                    }
                    else
                    {
                        currentY = mainForm.setStatusLine(0, photoDescription);
                    }

                    Contact2 participant;

                    participant = targetContacts[this.detailIndex];

                    String style = participant.getDisplayName();

                    String[] rows = new String[6];
                    int[] top = new int[6];
                    int[] format = new int[6];

                    for (int idx = 0; idx < 6; idx++)
                    {
                        top[idx] = -1;
                        format[idx] = -1;
                    }

                    rows[0] = Resources.texts[41];
                    format[1] = 3572223;
                    rows[1] = encodeTokens(style);
                    rows[2] = Resources.texts[226];
                    format[3] = 3572223;
                    rows[3] = participant.address;
                    rows[4] = Resources.texts[223];
                    rows[5] = MsnClient.getStatusText(participant.status);
                    format[5] = 3572223;
                    top[5] = toMenuIndex(participant.status, participant.isMobileEnabled());

                    currentList = new SelectList(mainForm.getWidth(), mainForm.getContentHeight(), mainForm.getItemRowHeight(),
                            mainForm.getItemRowHeight(), menuFont, rows, top, false, this, true, format);

                    currentList.hasBorder = false;
                    currentList.setPairMode(true);
                    currentList.loopable = true;
                    mainForm.addItem(currentList, contentX, currentY, 4);
                }
                else
                {
                    this.errorDetail = Resources.texts[68];
                    this.errorTitle = Resources.texts[202];
                    this.errorHeadline = "";
                    this.currentState = 8;
                    this.currentState = 20;
                    updateScreen(22, null);
                }

                mainForm.putKey('\u0005', (byte) 4);
                break;
            }
            case 31:
            {
                showMainMenu();

                if ((Settings.defaultAccount > 0) && !autoSignInDone)
                {
                    boolean allBlank = true;

                    for (int idx = 0; idx < Settings.rowCount - 1; idx++)
                    {
                        if (!isBlank(this.accounts[idx][0]))
                        {
                            allBlank = false;
                            break;
                        }
                    }

                    if (allBlank)
                    {
                        break;
                    }

                    this.autoSignInDone = true;
                    dispatchAction(196, 0);
                }

                this.autoSignInDone = true;

                break;
            }
            case 35:
                mainForm.hasSideButton = false;
                this.accountSlot = 1;
                // falls through
            case 32:
            {
                /* Accounts panel main menu */
                mainForm.hasSideButton = false;
                int prompt;
                int pmode;
                int hide;

                if (this.accountSlot == 0)
                {
                    prompt = 2;
                    pmode = 102;
                    hide = 15;
                }
                else
                {
                    prompt = 1;
                    pmode = 105;
                    hide = 0;
                }

                this.accountFields = this.settings.loadValues((byte) prompt, -1);
                currentY = mainForm.setStatusLine(0, Resources.texts[pmode]);

                accountList =
                        (null != accountList) ? accountList : new ListSelector(
                                mainForm.getWidth(),
                                mainForm.getContentHeight(),
                                mainForm,
                                (byte) 3,
                                this,
                                false,
                                hide,
                                true);

                for (int idx = 0; idx < Settings.rowCount - 1; idx++)
                {
                    String name;
                    if (isBlank(name = (String) this.accountFields.elementAt(idx * Settings.colCount)))
                    {
                        name = Resources.texts[130];
                    }

                    accountList.setEntry((byte) idx, (byte) 0, (byte) 1, name);
                }

                mainForm.addItem(accountList, contentX, currentY, 4);
                mainForm.putKey('j', (byte) 1);
                mainForm.putKey('k', (byte) 1);
                mainForm.putKey('\u000b', (byte) 1);
                mainForm.putKey('\u0003', (byte) 1);
                mainForm.putKey('\u0001', (byte) 1);

                if (event == 32)
                {
                    mainForm.putKey('\u0005', (byte) 4);
                }

                break;
            }
            case 33:
            {
                String handle;
                if (!isBlank(handle = accounts[accountIndex][0]))
                {
                    mainForm.setStatusLine(0, Resources.texts[107]);
                    mainForm.setHeadline(Resources.texts[48], handle);
                    mainForm.putKey('\u0031', (byte) 1);
                    mainForm.putKey('\u0016', (byte) 4);
                }
                break;
            }
            case 36:
            case 50:
            {
                mainForm.setStatusLine(0, Resources.texts[180]);

                String defaultHeadline;
                if (TextUtils.resumingSession == 1)
                {
                    defaultHeadline = Resources.texts[239];
                }
                else if (session.hasPendingChat())
                {
                    defaultHeadline = Resources.errorTexts[56];
                }
                else
                {
                    defaultHeadline = Resources.texts[181];
                }

                mainForm.setHeadline("", defaultHeadline);
                mainForm.putKey('\u007f', (byte) 1);
                mainForm.putKey('\u0005', (byte) 4);
                break;
            }
            case 38:
            {
                showEditor(new Integer(5));
                break;
            }
            case 47:
            {
                currentY = mainForm.setStatusLine(0, Resources.texts[53]);
                if ((TextUtils.pendingStrings[10] != null) && (TextUtils.pendingStrings[10].equals("0")))
                {
                    mainForm.putKey('\u0016', (byte) 4);
                }
                mainForm.putKey('\u00ad', (byte) 1);
                String[] menuItems = new String[3];
                menuItems[0] = Resources.texts[172];
                menuItems[1] = TextUtils.getMidlet().getAppProperty("MIDlet-Name") + " " + TextUtils.extractVersion(appName);

                String mbox = !session.serverMessage.equals("null") && session.serverMessage.length() != 0 ? session.serverMessage : Resources.texts[227];

                menuItems[2] = mbox;

                editor = new InputBox(
                        mainForm.getWidth(), mainForm.getHeight() - mainForm.getSoftKeyBarHeight() - currentY, mainForm.getItemRowHeight(),
                        menuFont, false, this, true, false);

                editor.focused = false;
                editor.setText(menuItems[0] + "\n" +
                        menuItems[1] + "\n" +
                        menuItems[2]);
                editor.layout();
                mainForm.addItem(editor, contentX, currentY, 4);
                currentY += editor.height;
                break;
            }
            case 49:
            {
                /* Choose list panel */
                if (null != this.savedChatList)
                {
                    this.currentList = this.savedChatList;
                    this.savedChatList = null;
                }

                currentY = mainForm.setStatusLine(0, Resources.texts[182]);
                handleEvent(this.currentList.getSelectedIndex(), this.currentList);

                if (this.selectedIndex > -1)
                {
                    Contact2[] participants = session.getParticipants(this.chatItems[this.selectedIndex]);
                    Vector invitedHandle = new Vector(2, 5);
                    int length = 0;

                    if ((participants != null) && (participants.length > 0))
                    {
                        invitedHandle = new Vector(participants.length);

                        for (int idx = 0; idx < participants.length; idx++)
                        {
                            if ((participants[idx].status == 2) || !session.isInContacts(participants[idx]))
                            {
                                continue;
                            }

                            invitedHandle.addElement(participants[idx]);
                        }
                    }

                    if ((length = invitedHandle.size()) > 0)
                    {
                        this.messages = new Contact2[length];
                        invitedHandle.copyInto(this.messages);
                    }
                    else
                    {
                        this.messages = null;
                    }

                    String[] items = new String[length];
                    int[] addPresenceInfo = new int[length];

                    for (int idx = 0; idx < length; idx++)
                    {
                        items[idx] = encodeTokens(this.messages[idx].getDisplayName());
                    }

                    this.savedChatList = this.currentList;
                    this.currentList =
                            new SelectList(
                                    mainForm.getWidth(),
                                    mainForm.getHeight() - currentY - PageForm.softKeyHeight,
                                    mainForm.getItemRowHeight(),
                                    mainForm.getItemRowHeight(),
                                    menuFont,
                                    items,
                                    addPresenceInfo,
                                    false,
                                    this,
                                    true);

                    for (int idx = 0; idx < length; idx++)
                    {
                        currentList.setItemFlag(idx, !this.messages[idx].isMobileEnabled());
                    }

                    this.currentList.hasBorder = false;

                    mainForm.resetKeys();
                    mainForm.putKey('\u0005', (byte) 4);

                    if (length > 0)
                    {
                        boolean menuLabel = session.isInContacts(this.messages[0]);
                        boolean addPresenceInfoStr = MsnClient.isBlocked(this.messages[0]);

                        if (menuLabel)
                        {
                            mainForm.putKey(addPresenceInfoStr ? '\u00d6' : '\u00d5', (byte) 1);
                        }
                    }

                    mainForm.addItem(this.currentList, this.contentX, currentY, 4);
                }
                break;
            }
            case 51:
            {
                this.errorHeadline = Resources.errorTexts[53];
                this.errorDetail = Resources.errorTexts[79] + TextUtils.buildErrorMessage(Integer.parseInt((String) args));
                updateScreen(22, null);
                break;
            }
            case 52:
            case 53:
            case 54:
            case 55:
            {
                mainForm.resetKeys();
                this.currentState = 14;

                if ((event != 54) &&
                        (event != 55))
                {
                    mainForm.putKey('\u00ee', (byte) 1);
                }

                if (event == 52)
                {
                    mainForm.putKey('\u0005', (byte) 4);
                }
                else if (event == 54)
                {
                    mainForm.putKey('\u0005', (byte) 4);
                }
                else
                {
                    mainForm.putKey('\u0016', (byte) 4);
                }

                currentY = mainForm.setStatusLine(0, Resources.errorTexts[53]);
                editor = new InputBox(
                        mainForm.getWidth(), mainForm.getHeight() - mainForm.getSoftKeyBarHeight() - currentY,
                        mainForm.getItemRowHeight(), menuFont, false, this, true, true);

                editor.focused = false;
                editor.setText(TextUtils.pendingStrings[7] + TextUtils.buildErrorMessage(Integer.parseInt((String) args)));
                editor.layout();
                mainForm.addItem(editor, contentX, currentY, 4);
                break;
            }
            case 56:
            {
                String[] items = loadCannedMessages();

                /* Empty slots fall back to the default texts */
                if ((null != items) && (items.length > 0))
                {
                    for (int idx = 0; idx < items.length; idx++)
                    {
                        if (items[idx].equals("%#"))
                        {
                            items[idx] = Resources.cannedMessages[idx];
                        }
                    }
                }
                else
                {
                    items = new String[this.maxItems];
                    for (int idx = 0; idx < this.maxItems; idx++)
                    {
                        items[idx] = Resources.cannedMessages[idx];
                    }
                }

                buildItems(items);
                break;
            }
            case 2015:
            {
                this.errorHeadline = Resources.errorTexts[53];
                this.errorDetail = TextUtils.pendingStrings[7] + TextUtils.buildErrorMessage(Integer.parseInt((String) args));
                updateScreen(22, null);
                break;
            }
            case 3005:
            {
                this.errorHeadline = Resources.errorTexts[53];
                this.errorDetail = Resources.errorTexts[60] + " v." + TextUtils.getVersion() + TextUtils.getMidlet().getAppProperty("PID") + "." + args;
                updateScreen(22, null);
                break;
            }
            case 3006:
            case 8004:
            {
                this.errorHeadline = Resources.errorTexts[53];
                this.errorDetail = Resources.errorTexts[88] + TextUtils.buildErrorMessage(Integer.parseInt((String) args));
                updateScreen(22, null);
                break;
            }
            case 8005:
            {
                this.errorHeadline = Resources.errorTexts[53];
                this.errorDetail = Resources.errorTexts[89] + TextUtils.buildErrorMessage(Integer.parseInt((String) args));
                updateScreen(22, null);
                break;
            }
            default:
                break;
        } // end switch

        if (mainForm.isInteractive())
        {
            mainForm.rightSoftKey = 32768;
            mainForm.selectKey = 32768;
            if (mainForm.menuKeys != null)
            {
                for (int idx = 0; idx < 30; idx++)
                {
                    mainForm.menuKeys[idx] = 32768;
                }
            }
            mainForm.resetKeys();
            mainForm.putKey((char) 236, (byte) 1);
            mainForm.putKey((char) 237, (byte) 4);
        }
    }


    private void showChoiceForm(){
        mainForm.form=new Form("");
        mainForm.form.setCommandListener(this);
        mainForm.form.setItemStateListener(this);
        mainForm.form.addCommand(mainForm.previousCommand);
        mainForm.form.addCommand(mainForm.cancelCommand);
        mainForm.form.setTitle(Resources.hints[11]);
        mainForm.choiceGroupPrimary=new ChoiceGroup(Resources.hints[11], Choice.EXCLUSIVE);
        for (int i = 0; i < Resources.options.length; i++)
            mainForm.choiceGroupPrimary.append(Resources.options[i],null);
        mainForm.choiceGroupPrimary.setSelectedIndex(Resources.getLanguage(),true);
        mainForm.form.append(mainForm.choiceGroupPrimary);
        currentDisplay = mainForm.form;
        TextUtils.getDisplay().setCurrent(mainForm.form);
    }

    public final void openUrl( String appName){
        AccountController.appName=appName;
    }

    private void setItemValue(int column, int columnValue) {
        if (itemValues == null) {
            return;
        }
        if (column == -1) {
            return;
        }
        itemValues[column] = columnValue;
    }

    public final void setCurrentValue(int value) {
        setItemValue(selectedIndex, value);
    }

    private void buildItems(String[] options) {
        Font labelFont;
        labelFont = TextUtils.defaultFont;
        currentY = mainForm.setStatusLine(0, Resources.texts[250]);
        mainForm.putKey('\u0016', (byte) 4);
        mainForm.putKey('\u0017', (byte) 1);
        mainForm.putKey('j', (byte) 2);
        int canvasWidth = mainForm.getWidth();
        int scrollableWidth = canvasWidth - ScrollBar.WIDTH;
        int canvasHeight = mainForm.getContentHeight();
        listView = new ItemListScreen(contentX + ItemListScreen.padding, currentY,
                scrollableWidth - ItemListScreen.padding, canvasHeight);
        ItemListScreen.startRow = 0;
        // stores the edited text of the selected row in the canned messages log
        listView.listener = new ItemListListener() {
            public final void onListEvent(ItemListScreen itemList) {
                try {
                    String isUnreadTextBufferFlg = ((TextItem) itemList.getSelected()).text;
                    if (isUnreadTextBufferFlg.length() <= 0) {
                        isUnreadTextBufferFlg = " ";
                    }
                    byte[] data = isUnreadTextBufferFlg.getBytes("UTF-8");
                    RecordStore recordStore = RecordStore.openRecordStore("CannedMessagesLog", true);
                    int rowId = itemList.selected + 1;
                    if ((data != null) && (data.length > 0)) {
                        boolean f = false;
                        try {
                            recordStore.getRecord(rowId);
                            f = true;
                        } catch (Exception e) {
                            System.out.println(e.getMessage());
                        }
                        try {
                            if (f) {
                                recordStore.setRecord(rowId, data, 0, data.length);
                            } else {
                                recordStore.addRecord(data, 0, data.length);
                            }
                        } catch (Exception ee) {

                        }
                    }
                    recordStore.closeRecordStore();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        int y = currentY;
        items = new TextItem[options.length];
        for (int i = 0; i < options.length; i++) {
            StringBuffer label = new StringBuffer();
            label.append(i + 1 == 10 ? "0" : String.valueOf(i + 1)).append(".");
            int labelWidth = labelFont.stringWidth(label.toString());
            items[i] = new TextItem(listView, contentX + ItemListScreen.padding + labelWidth, y, listView.width4 - labelWidth,
                    TextItem.getMinHeight(), label.toString(), TextUtils.defaultFont,
                    (byte) 2, true, (byte) 1);
            items[i].marquee = true;
            items[i].editorTitle=Resources.texts[250];
            items[i].editable = true;
            items[i].showBorder = false;
            items[i].highlighted2 = true;
            items[i].singleLine = true;
            items[i].addText(options[i], -1, TextUtils.defaultFont, 3572223, false, true);
            items[i].setText(options[i]);
            items[i].maxChars = 128;
            items[i].image = TextUtils.emoticonsImage;
            listView.addItem(items[i]);
            y += items[i].height;
        }
        mainForm.addItem(listView, contentX + ItemListScreen.padding, currentY, 4);
        int itemListViewHeight = listView.computeHeight();
        listView.contentHeight = itemListViewHeight;
    }

    private void showConfirmDialog() {
        String confirmText = Resources.hints[48];
        dialogHelper.screen = mainForm;
        dialogHelper.removeCurrent();
        int alertId = dialogHelper.addItem((byte) 1, 881,
                Resources.texts[244], confirmText,
                TextUtils.combine('\u0403', (byte) 1), -1, null);
        dialogHelper.useTextBox(alertId);
        updateScreen(currentState, null);
    }

    private void returnToMain() {
        boolean isAllAccountsFull = true;
        for (int j = 0; j < Settings.rowCount - 1; j++) {
            if (!isBlank(accounts[j][0])) {
                isAllAccountsFull = false;
                break;
            }
        }
        boolean autoShowLogin = Settings.defaultAccount != 0 && !autoSignInDone && !isAllAccountsFull;
        updateScreen(31, null);
        if (!autoShowLogin) {
            TextUtils.getDisplay().setCurrent(mainForm);
        }
    }

    private void showAlertDialog() {
        String cancelLabel = Resources.hints[50];
        String alertDescription = new StringBuffer().append(Resources.hints[39]).append(cancelLabel).append(
                Resources.hints[40]).append(cancelLabel).append(Resources.hints[44]).append(
                Resources.hints[41]).toString();
        dialogHelper.screen = mainForm;
        dialogHelper.removeCurrent();
        int alertId = dialogHelper.addItem((byte) 1, 880,
                Resources.hints[16], alertDescription,
                TextUtils.combine('\u0406', (byte) 1), TextUtils.combine('\u0407', (byte) 4), null);
        dialogHelper.useTextBox(alertId);
        updateScreen(currentState, null);
    }


   private void sortByName(String[] sortedKeys, int[] sortedIds) {
       boolean changed;
       if ((entries.length != sortedKeys.length) || (sortedIds.length != entries.length)
               || (sortedKeys.length != sortedIds.length)) {
           return;
       }
       do {
           changed = false;
           for (int i = 0; i < sortedKeys.length - 1; i++) {
               if (sortedKeys[i].toUpperCase().compareTo(sortedKeys[i + 1].toUpperCase()) > 0) {
                   String temp2 = sortedKeys[i];
                   sortedKeys[i] = sortedKeys[i + 1];
                   sortedKeys[i + 1] = temp2;
                   int tempId = sortedIds[i];
                   sortedIds[i] = sortedIds[i + 1];
                   sortedIds[i + 1] = tempId;
                   MessageQueue tempEntry = entries[i];
                   entries[i] = entries[i + 1];
                   entries[i + 1] = tempEntry;
                   changed = true;
               }
           }
       } while (changed);
   }


    public final void loadData() {
        dialogHelper = new MessageBox(this);
        activeAccount = 0;
        accounts = new String[Settings.rowCount][Settings.colCount];
        for (int r = 0; r < Settings.rowCount; r++) {
            for (int c = 0; c < Settings.colCount; c++) {
                accounts[r][c] = "";
            }
        }
        accountFields = settings.loadValues((byte) 1, -1);
        for (int i = 0; i < accountFields.size(); i++) {
            accounts[i / Settings.colCount][i % Settings.colCount] = (String) accountFields.elementAt(i);
        }
        mainForm = new PageForm(true);
        mainForm.controller = this;
        contentWidth = mainForm.getWidth() - ScrollTrack.WIDTH;
        try {
            TextUtils.logBuffer = readTimeOutLog();
            RecordStore recordStore;
            recordStore = RecordStore.openRecordStore("sysinfo", true);
            if (recordStore.getNumRecords() != 0) {
                TextUtils.exitedWithoutSignOut = TextUtils.readInt(recordStore.getRecord(1), 0);
                TextUtils.resumingSession = TextUtils.exitedWithoutSignOut;
            }
            recordStore.closeRecordStore();
            RecordStore.deleteRecordStore("sysinfo");
            new StringBuffer().append("read XHandset.exitWithoutSignOut=").append(TextUtils.exitedWithoutSignOut).toString();
        } catch (Exception e) {
            TextUtils.exitedWithoutSignOut = 0;
            TextUtils.resumingSession = TextUtils.exitedWithoutSignOut;
            new StringBuffer().append("read sysinfo err =").append(e.toString()).toString();
            e.printStackTrace();
        }
        returnToMain();
        if (TextUtils.exitedWithoutSignOut == 1) {
            TextUtils.savedRememberPassword = accounts[accountList.selectedIndex][2];
            accounts[accountList.selectedIndex][2] = "1";
            dispatchAction(196, 0);
        }
    }

    private static int toMenuIndex(int menuId, boolean pressed) {
        int index;
        switch (menuId) {
            case 2:
                index = pressed ? 2 : 3;
                break;
            default:
                index = pressed ? menuId : 10;
                break;
        }
        return toIndex(index);
    }

    public static int toIndex(int itemType) {
        switch (itemType) {
            case 1:
                return 0;
            case 2:
                return 1;
            case 3:
                return 2;
            case 4:
                return 3;
            case 5:
                return 4;
            case 6:
                return 4;
            case 7:
                return 4;
            case 8:
                return 3;
            case 9:
                return 4;
            case 10:
                return 20;
            default:
                return 0;
        }
    }

    private boolean setScreen(int screenNo) {
        boolean wasActive = currentState == screenNo;
        if (mainForm != null && !wasActive) {
            if (screenNo != 7 && screenNo != 22
                    && currentState != 22) {
                previousScreen = currentState;
            }
            currentState = screenNo;
        }
        return wasActive;
    }

    // each edit holds the position in its high byte and the token code in its low byte
    private String applyEdits(String buffer, Vector edits) {
        if (edits.size() == 0) {
            return buffer;
        }
        StringBuffer sb = new StringBuffer(buffer);
        int initialLen = sb.length();
        for (int i = edits.size() - 1; i >= 0; i--) {
            int replacement = ((Integer) edits.elementAt(i)).intValue();
            int originalIndex = (replacement & 0xff00) >> 8;
            replacement = replacement & 0xff;
            if (sb.length() > originalIndex) {
                sb.deleteCharAt(originalIndex);
            }

            if ((replacement != 69) || (charMode != 1)) {
                for (int chIdx = 0; chIdx < codes.length; chIdx++) {
                    if (codes[chIdx] == replacement) {
                        if (initialLen > originalIndex) {
                            sb.insert(originalIndex, tokens[chIdx]);
                        }
                        break;
                    }
                }
            } else if (initialLen > originalIndex) {
                sb.insert(originalIndex, '\n');
            }
        }
        return sb.toString();
    }

    private void showAutoSignInNotice() {
        String renamePrompt = Resources.hints[49];
        dialogHelper.screen = mainForm;
        dialogHelper.removeCurrent();
        int alertId = dialogHelper.addItem((byte) 1, 882,
                Resources.texts[167], renamePrompt,
                TextUtils.combine('\u0403', (byte) 1), -1, null);
        dialogHelper.useTextBox(alertId);
        updateScreen(currentState, null);
    }

}
