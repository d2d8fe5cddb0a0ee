package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ItemStateListener;

import xmsn.MsnMIDlet;

public final class AccountController implements CommandListener, ItemStateListener {
    public Entry[] entries;
    private int pendingIndex;
    public static final byte[] TABLE;
    private int counter;
    private int offset;
    private String text;
    private int accountIndex;
    public Vector accountFields;
    private String[][] accountTable;
    public int savePassword;
    public boolean edited;
    private boolean retryPending;
    private boolean visible;
    private boolean signingIn;
    private boolean exiting;
    private boolean autoConfirm;
    private boolean signedOut;
    private boolean warnAutoLogin;
    public boolean signInRequested;
    private boolean passwordKnown;
    private int mode;
    private boolean accountSelected;
    private boolean returnToList;
    private int lineWidth;
    private int currentChat;
    public Contact[] contacts;
    private int[] counts;
    public int screen;
    private Conversation[] chatList;
    private int selectedRow;
    public int editIndex;
    public int targetSlot;
    private String draft;
    private String caption;
    private String alertText;
    private String alertTitle;
    private boolean browsing;
    private int returnScreen;
    private byte[] slotUsed;
    private byte statusIndex;
    private int[] slotCounts;
    private int selectedContact;
    private int statusChoice;
    private int page;
    public Session session;
    public byte accountSlot;
    public int noticeType;
    public int loginOption;
    public boolean ready;
    public boolean enabled;
    private int restoreIndex;
    private Vector[] draftParts;
    private String[] drafts;
    private ListView list;
    private ListView auxList;
    private int activeAccount;
    public Messenger messenger;
    public Chat[] chats;
    public boolean dirty;
    public boolean bothChanged = false;
    public Dialogs dialogs;
    private int homeScreen;
    private int savedIndex;
    private int savedScroll;
    private int previousChat;
    public byte accountType;
    private TextEditor editor;
    private TextEditor activeEditor;
    private int[] statusCodes;
    public static final String[] LABELS;
    private String lastText;
    public static String launchTarget;
    public String username;
    public String password;
    private int inviteChat;
    private String note;
    public Settings settings;
    public long timestamp;
    private Vector[] messageLines;
    private Vector[] messageItems;
    private Vector draftVector;
    public MainCanvas canvas;
    public AccountList accountList;

    /**
     * Handles a UI command for the current screen; param carries the command's argument.
     */
    public final void handleCommand(int id, int param) {
        char command;
        forward: {
            saveMode: {
                commands: switch (command = Util.commandCode(id)) {
                    case '\u0001':
                    case '\f':
                        break saveMode;
                    case '\u0002':
                        return;
                    case '\u0003':
                        showScreen(6, (Object) null);
                        return;
                    case '\u0004':
                        showScreen(7, (Object) null);
                        return;
                    case '\u0005':
                        {
                            byte state = messenger.state;
                            if (homeScreen == 20) {
                                showScreen(20, (Object) wrapTitle(joinNames(messenger.membersOf(chats[currentChat]))));
                                return;
                            }
                            if (homeScreen == 14 && this.screen == 22 && state != 2) {
                                this.session.setActive(false);
                                showScreen(31, (Object) null);
                                return;
                            }
                            if (this.screen == 22 && (state == 5 || state == 0)) {
                                showScreen(homeScreen, (Object) null);
                            } else {
                                if (this.screen == 22 && state != 2) {
                                    if (0 == messenger.retries && messenger.reconnect) {
                                        showScreen(47, (Object) null);
                                        return;
                                    }
                                    showScreen(31, (Object) null);
                                    return;
                                }
                                if (this.screen == 7) {
                                    Strings.reload(Strings.language());
                                    Settings.save();
                                    showScreen(homeScreen, (Object) null);
                                    return;
                                }
                            }
                            switch (this.screen) {
                                case 6:
                                    if (this.pendingIndex != -1) {
                                        restoreIndex = this.pendingIndex;
                                        this.pendingIndex = -1;
                                        showScreen(6, (Object) null);
                                        return;
                                    }
                                    restoreIndex = 0;
                                    Strings.release();
                                    showScreen(homeScreen, (Object) null);
                                    return;
                                case 8:
                                    showScreen(returnScreen, (Object) null);
                                    return;
                                case 20:
                                    if (this.canvas.active) {
                                        this.canvas.clearCommands();
                                        this.canvas.putCommand(editor.text != null && editor.text.length() != 0 ? '\u000f' : '^',
                                                (byte) 4);
                                        this.canvas.putCommand('I', (byte) 1);
                                        this.canvas.putCommand('\u0010', (byte) 1);
                                        this.canvas.putCommand('\u00fa', (byte) 1);
                                        if (messenger.state == 0 && Messenger.featureEnabled()) {
                                            this.canvas.putCommand('\u00f5', (byte) 1);
                                        }
                                        this.canvas.putCommand('\u0011', (byte) 1);
                                        this.canvas.putCommand('\u0013', (byte) 1);
                                        if (statusChoice < 0) {
                                            statusChoice = 1;
                                        }
                                        int code;
                                        if ((code = statusCodes[statusChoice]) != 3 && code != 2) {
                                            this.canvas.putCommand('H', (byte) 1);
                                            this.canvas.putCommand('H', (byte) 2);
                                        }
                                        this.canvas.putCommand('^', (byte) 1);
                                        this.canvas.setEditable(false);
                                        this.canvas.setTitle(0, wrapTitle(joinNames(messenger.membersOf(chats[currentChat]))));
                                        return;
                                    }
                                    break commands;
                                case 21:
                                    showScreen(20, (Object) joinNames(messenger.membersOf(chats[currentChat])));
                                    return;
                                case 27:
                                    showScreen(26, (Object) null);
                                    return;
                                case 32:
                                    {
                                        edited = true;
                                        int base = 4 * selectedRow;
                                        int index = targetSlot == 1 ? 0 : 1;
                                        String login = (String) accountFields.elementAt(base);
                                        String pass = (String) accountFields.elementAt(base + 1);
                                        Settings.accounts[index].username = login;
                                        Settings.accounts[index].password = pass;
                                        String saveFlag = (String) accountFields.elementAt(base + 2);
                                        String optionFlag = (String) accountFields.elementAt(base + 3);
                                        Settings.accounts[index].savePassword = saveFlag.compareTo("0") == 0 ? 0 : 1;
                                        Settings.accounts[index].loginOption = optionFlag.compareTo("0") == 0 ? 0 : 1;
                                        showScreen(31, (Object) null);
                                        return;
                                    }
                                case 34:
                                    browsing = false;
                                    showScreen(15, (Object) null);
                                    return;
                                case 36:
                                case 50:
                                    Util.loginMode = 0;
                                    break;
                                case 37:
                                    break;
                                case 48:
                                    showScreen(8, (Object) null);
                                    return;
                                case 49:
                                    auxList = null;
                                    showScreen(homeScreen, (Object) null);
                                    return;
                                default:
                                    showScreen(homeScreen, (Object) null);
                                    return;
                            }
                            this.canvas.reset();
                            dirty = true;
                            showScreen(homeScreen, (Object) null);
                            return;
                        }
                    case '\u0006':
                    case '\u00c9':
                    case '\u00cb':
                        {
                            if (this.screen == 26) {
                                int selected = this.list.selectedIndex();
                                int index;
                                for (index = 0; index < chats.length; index++) {
                                    if (this.slotUsed[index] == 1 && chats[index] == chatList[selected]) {
                                        currentChat = index;
                                        break;
                                    }
                                }
                                if (index >= chats.length) {
                                    new StringBuffer().append("UIA: ").append(index).toString();
                                    return;
                                }
                                chatList = null;
                                ((Conversation) chats[currentChat]).unread = false;
                                showScreen(20, (Object) wrapTitle(joinNames(messenger.membersOf(chats[currentChat]))));
                                return;
                            }
                            this.selectedContact = this.list.selectedIndex();
                            if (!contacts[this.selectedContact].isAvailable()) {
                                return;
                            }
                            String address = contacts[this.selectedContact].address;
                            if (messenger.contactState(address) == 2 && !hasOpenChat(address)) {
                                return;
                            }
                            if (messenger.contactState(address) != 2 || hasOpenChat(address)) {
                                int openNew = 1;
                                Vector vector = chatsWith(address);
                                int pos = 0;
                                while (pos < vector.size()) {
                                    Chat chat = (Chat) vector.elementAt(pos);
                                    Contact[] members;
                                    if ((members = messenger.membersOf(chat)) != null && members.length > 1) {
                                        pos++;
                                        continue;
                                    }
                                    openNew = 0;
                                    for (int slot = 0; slot < chats.length; slot++) {
                                        if (chat == chats[slot]) {
                                            currentChat = slot;
                                            break;
                                        }
                                    }
                                    ((Conversation) chat).unread = false;
                                    showScreen(20, (Object) wrapTitle(joinNames(messenger.membersOf(chats[currentChat]))));
                                    break;
                                }
                                if (openNew != 0) {
                                    if (!contacts[this.selectedContact].isAvailable()) {
                                        return;
                                    }
                                    if (Runtime.getRuntime().freeMemory() < 10240L) {
                                        alertTitle = null;
                                        alertText = Strings.text[26];
                                        showScreen(22, (Object) null);
                                        return;
                                    }
                                    currentChat = findFreeSlot();
                                    if (currentChat < 0) {
                                        alertTitle = "";
                                        alertText = Strings.text[26];
                                        showScreen(22, (Object) null);
                                        this.statusIndex = (byte) maxStatusIndex();
                                        return;
                                    }
                                    try {
                                        chats[currentChat] = messenger.openChat(address);
                                        if (chats[currentChat] == null) {
                                            this.slotUsed[currentChat] = 0;
                                            alertTitle = Strings.text[27];
                                            alertText = Strings.text[28];
                                            showScreen(22, (Object) null);
                                            return;
                                        }
                                    } catch (Exception ignored) {}
                                    this.canvas.setTitle(0, Strings.text[29]);
                                    this.canvas.setStatus("", Strings.text[30]);
                                    this.canvas.clearCommands();
                                    ((Canvas) this.canvas).repaint();
                                    ((Canvas) this.canvas).serviceRepaints();
                                    showScreen(20, (Object) wrapTitle(joinNames(messenger.membersOf(chats[currentChat]))));
                                }
                                return;
                            }
                            return;
                        }
                    case '\u0007':
                        if (messenger.state != 4) {
                            this.canvas.nameField = null;
                            showScreen(19, (Object) null);
                            return;
                        }
                        alertTitle = "";
                        alertText = Strings.errors[10];
                        showScreen(22, (Object) null);
                        return;
                    case '\b':
                        if (messenger.state != 4) {
                            showScreen(0, "");
                            return;
                        }
                        alertTitle = "";
                        alertText = Strings.errors[10];
                        showScreen(22, (Object) null);
                        return;
                    case '\t':
                        if (messenger.state != 4) {
                            this.selectedContact = this.list.selectedIndex();
                            if (this.selectedContact >= 0) {
                                showScreen(18, (Object) null);
                            }
                            return;
                        }
                        alertTitle = "";
                        alertText = Strings.errors[10];
                        showScreen(22, (Object) null);
                        return;
                    case '\n':
                    case '\u00b6':
                    case '\u00bb':
                    case '\u00d5':
                    case '\u00d6':
                        {
                            if ((command == '\u00b6' || command == '\u00bb') && this.list != null) {
                                savedIndex = this.list.selectedIndex();
                                savedScroll = this.list.scroll;
                            }
                            int selected;
                            if ((selected = this.list.selectedIndex()) > -1) {
                                String address = contacts[selected].address;
                                boolean marked = Messenger.toggleMark(contacts[selected]);
                                this.list.setMarked(selected, marked);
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
                                    dirty = false;
                                }
                                dialogs.show((byte) 5, dialogId, Strings.text[titleIndex],
                                        new StringBuffer().append(Strings.text[textIndex]).append(" ").append(address).toString(),
                                        Util.commandId('\u0403', (byte) 1), Util.commandId('\u0404', (byte) 4), address);
                                showScreen(this.screen, (Object) null);
                                return;
                            }
                            break;
                        }
                    case '\u000b':
                        returnScreen = this.screen;
                        showScreen(8, (Object) null);
                        return;
                    case '\u000e':
                        switch (this.screen) {
                            case 8:
                                {
                                    int[] values = this.list.values();
                                    int marker = 0;
                                    Settings.soundOption = values[0];
                                    Settings.vibrateOption = values[1];
                                    Settings.popupOption = values[2];
                                    Settings.historyOption = values[3];
                                    Settings.timestampOption = values[4];
                                    Settings.autoLoginOption = values[5];
                                    if (Settings.autoLoginOption == 1) {
                                        Settings.popupOption = 0;
                                        Settings.autoLoginAccount = accountIndex + 1;
                                        Messenger.setAutoLogin(true);
                                    } else {
                                        Messenger.setAutoLogin(false);
                                    }
                                    commandAction(this.canvas.okCommand, this.canvas);
                                    if (Settings.autoLoginOption == 1) {
                                        applyAutoLogin();
                                    }
                                    break commands;
                                }
                            case 19:
                                try {
                                    int statusChanged = 0;
                                    int nameChanged = 0;
                                    statusChoice = this.list.selectedIndex();
                                    if (statusChoice >= 3) {
                                        int code = statusCodes[statusChoice - 3];
                                        statusChoice -= 3;
                                        if (code == 2) {
                                            code = 3;
                                        }
                                        if (messenger.changeStatus((byte) code)) {
                                            statusChanged = 1;
                                        }
                                    }
                                    if (this.canvas.nameField != null) {
                                        if (messenger.changeName(this.canvas.nameField.getString())) {
                                            Util.pendingRequests--;
                                            nameChanged = 1;
                                        }
                                    } else if (messenger.changeName(messenger.displayName())) {
                                        Util.pendingRequests--;
                                        nameChanged = 1;
                                    }
                                    bothChanged = nameChanged != 0 && statusChanged != 0;
                                    if (nameChanged != 0 || statusChanged != 0) {
                                        noticeType = 3;
                                        showNotice(38, 190, 600, (byte) 2);
                                        Util.pendingRequests++;
                                    }
                                } catch (Exception ignored) {}
                                Transport.flush();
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
                            if (draft == null || draft.length() == 0) {
                                this.canvas.putCommand('^', (byte) 4);
                            }
                            return;
                        }
                        break;
                    case '\u0010':
                        {
                            if (editor != null) {
                                editor.suspend();
                            }
                            this.canvas.clearCommands();
                            this.canvas.putCommand('\u0017', (byte) 1);
                            this.canvas.putCommand('\u007f', (byte) 2);
                            this.canvas.putCommand('\u0005', (byte) 4);
                            this.canvas.setTitle(0, Strings.text[16]);
                            this.canvas.setEditable(true);
                            activeEditor = editor;
                            return;
                        }
                    case '\u0011':
                        showScreen(21, (Object) null);
                        return;
                    case '\u0012':
                        if (messenger.state != 0 && this.screen != 7 && this.screen != 6) {
                            showScreen(26, (Object) null);
                            return;
                        }
                        break;
                    case '\u0013':
                    case '\u00cc':
                        break forward;
                    case '\u0014':
                        if (this.screen == 34) {
                            return;
                        }
                        if (this.screen == 27) {
                            page += param > 0 ? 1 : -1;
                        } else {
                            int selected = this.list.selectedIndex();
                            if (this.screen == 26) {
                                for (int index = 0; index < chats.length; index++) {
                                    if (this.slotUsed[index] == 1 && chats[index] == chatList[selected]) {
                                        currentChat = index;
                                        break;
                                    }
                                }
                            }
                            page = 0;
                        }
                        showScreen(27, (Object) Strings.text[202]);
                        return;
                    case '\u0015':
                        if (isValidAccount(username) && password.length() != 0) {
                            handleCommand(Util.commandId('J', (byte) 0), -1);
                            if (!Settings.accounts[0].enabled) {
                                return;
                            }
                            if (chats == null) {
                                return;
                            }
                            for (int index = 0; index < chats.length; index++) {
                                chats[index] = null;
                                this.slotUsed[index] = 0;
                                this.slotCounts[index] = 0;
                            }
                            this.canvas.clearCommands();
                            this.canvas.putCommand('\u0016', (byte) 4);
                            this.canvas.setMode(5);
                            savedIndex = 0;
                            savedScroll = 0;
                            this.list = null;
                            int marker = 0;
                            if (Settings.accounts[0].enabled) {
                                this.session.owner = this;
                                this.session.login(username, password);
                            }
                            return;
                        }
                        handleCommand(Util.commandId('\u0002', (byte) 1), 0);
                        return;
                    case '\u0016':
                        {
                            AccountController controller;
                            int next;
                            switch (this.screen) {
                                case 14:
                                    if (messenger.state == 2 || this.canvas.progress >= 50) {
                                        messenger.disconnect();
                                    }
                                    signInRequested = false;
                                case 24:
                                    this.session.setActive(false);
                                    if (Util.loginMode == 1 && Util.savedLoginMode == 1) {
                                        Util.savedLoginMode = 0;
                                    } else if (Util.loginMode == 0) {
                                        Util.savedLoginMode = 0;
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
                                    this.canvas.setMode(0);
                                case 47:
                                    if (messenger.reconnect) {
                                        messenger.reconnect = false;
                                        messenger.reconnectNow();
                                        controller = this;
                                        next = 14;
                                        break;
                                    }
                                    if (retryPending) {
                                        retryPending = false;
                                        handleCommand(Util.commandId('\f', (byte) 0), 0);
                                        break commands;
                                    }
                                    controller = this;
                                    if (messenger.isOnline()) {
                                        next = 15;
                                        break;
                                    }
                                    next = 31;
                                    break;
                                case 18:
                                case 33:
                                case 56:
                                    controller = this;
                                    next = homeScreen;
                                    break;
                                case 19:
                                    this.screen = homeScreen;
                                    controller = this;
                                    next = homeScreen;
                                    break;
                                default:
                                    return;
                            }
                            controller.showScreen(next, (Object) null);
                            return;
                        }
                    case '\u0017':
                    case '1':
                    case '\u007f':
                        switch (this.screen) {
                            case 6:
                                if (this.list != null) {
                                    this.pendingIndex = this.list.selectedIndex();
                                    showScreen(6, (Object) null);
                                    break commands;
                                }
                                break;
                            case 18:
                                break commands;
                            case 19:
                                {
                                    statusChoice = this.list.selectedIndex();
                                    if (statusChoice == 1) {
                                        int next = Util.commandId('\u00d2', (byte) 0);
                                        statusChoice -= 3;
                                        handleCommand(next, 0);
                                        break commands;
                                    }
                                    int marker = 0;
                                    break commands;
                                }
                            case 20:
                                {
                                    int next = Util.commandId('\u0005', (byte) 4);
                                    validate(this.canvas.inputText());
                                    handleCommand(next, 0);
                                    activeEditor = null;
                                    break commands;
                                }
                            case 21:
                                {
                                    int selected = this.list.selectedIndex();
                                    String address = contacts[selected].address;
                                    messenger.invite(chats[currentChat], address);
                                    showScreen(homeScreen, (Object) wrapTitle(joinNames(messenger.membersOf(chats[currentChat]))));
                                    contacts = null;
                                    break commands;
                                }
                            case 28:
                                dirty = false;
                                handleCommand(19, 0);
                                break commands;
                            case 31:
                                {
                                    int selected = accountList.selected;
                                    accountList.select((byte) selected);
                                    handleCommand(Util.commandId('J', (byte) 0), selected);
                                    break commands;
                                }
                            case 33:
                                {
                                    int marker = 0;
                                    accountIndex = accountList.selected;
                                    accountSelected = true;
                                    if (activeAccount == this.editIndex) {
                                        Settings.accounts[0].username = "";
                                        Settings.accounts[0].password = "";
                                        Settings.accounts[0].savePassword = 0;
                                        Settings.accounts[0].accountType = 1;
                                        settings.storeAccount((byte) 1, -1, (byte) 0, "", "", (byte) 0, (byte) 1);
                                    }
                                    accountTable[this.editIndex][0] = "";
                                    accountTable[this.editIndex][1] = "";
                                    accountTable[this.editIndex][2] = "0";
                                    accountTable[this.editIndex][3] = "0";
                                    accountTable[this.editIndex][4] = "1";
                                    settings.storeAccount((byte) 1, this.editIndex, (byte) 0, "", "", (byte) 0, (byte) 1);
                                    if (Settings.autoLoginAccount == this.editIndex + 1) {
                                        Settings.autoLoginAccount = 0;
                                        settings.storeOptions((byte) Settings.layoutOption, (byte) Settings.fontOption,
                                                (byte) Settings.soundOption, (byte) Settings.historyOption,
                                                (byte) Settings.vibrateOption, (byte) Settings.autoLoginAccount,
                                                (byte) Settings.popupOption, (byte) Settings.timestampOption,
                                                (byte) Settings.autoLoginOption, (byte) Settings.versionCode);
                                    }
                                    showScreen(homeScreen, (Object) null);
                                    break commands;
                                }
                            case 36:
                                handleCommand(12, 0);
                                break commands;
                            case 37:
                                handleCommand(10, 0);
                                showScreen(15, (Object) null);
                                break commands;
                            case 42:
                                this.canvas.refresh();
                                showScreen(42, (Object) null);
                                break commands;
                            case 50:
                                handleCommand(1 == Util.loginMode ? 233 : 1, 0);
                                break commands;
                            case 56:
                                {
                                    StringBuffer buffer = new StringBuffer(selectedInsertText());
                                    String content = editor.text;
                                    Vector parts = editor.parts();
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
                                    if ((composed = new StringBuffer(composeText(content, parts))).length() + buffer.length() < 256) {
                                        composed.insert(cursor + offsetOf(composed.toString(), 1, markers), buffer.toString());
                                        setDraft(composed.toString());
                                        editor.setText(draft, draftVector, draft.length());
                                    }
                                    drafts[currentChat] = editor.text;
                                    draftParts[currentChat] = editor.parts();
                                    draft = "";
                                    showScreen(homeScreen, (Object) wrapTitle(joinNames(messenger.membersOf(chats[currentChat]))));
                                    break;
                                }
                            default:
                                break;
                        }
                        return;
                    case 'F':
                        if (this.screen == 27) {
                            handleCommand(Util.commandId('\u0014', (byte) 0), 1);
                            return;
                        }
                        if (--this.statusIndex < 0) {
                            this.statusIndex = (byte) maxStatusIndex();
                        }
                        showScreen(15, (Object) null);
                        return;
                    case 'G':
                        if (this.screen == 27) {
                            handleCommand(Util.commandId('\u0014', (byte) 0), 1);
                            return;
                        }
                        if (++this.statusIndex > maxStatusIndex()) {
                            this.statusIndex = 0;
                        }
                        showScreen(15, (Object) null);
                        return;
                    case 'H':
                    case 'd':
                        if (this.screen == 6) {
                            return;
                        }
                        if (this.screen != 15 && this.screen != 26) {
                            boolean preset;
                            String s;
                            if (preset = hasPresetText()) {
                                s = Strings.messages[28];
                            } else if (command == 'd') {
                                s = "<ding>";
                            } else {
                                s = composeText(editor.text, editor.parts());
                            }
                            if (s != null && s.length() != 0) {
                                ChatRoom room = messenger.roomOf(chats[currentChat]);
                                Vector members = null;
                                if (room != null) {
                                    members = room.members;
                                }
                                int warning = 0;
                                int canSend = 1;
                                if (room != null && members != null) {
                                    for (int index = 0; index < members.size(); index++) {
                                        Contact member;
                                        if ((member = (Contact) members.elementAt(index)).type == 2) {
                                            warning = 2;
                                        }
                                        if (!messenger.isReachable(member)) {
                                            canSend = 1;
                                            warning = 1;
                                        } else if (!member.isAvailable()) {
                                            canSend = 0;
                                        }
                                    }
                                } else {
                                    canSend = chats[currentChat].closed ? 0 : 1;
                                }
                                int sendResult = 0;
                                if (!preset) {
                                    if (canSend != 0) {
                                        sendResult = messenger.send(chats[currentChat], s);
                                    }
                                    if (command == 'd') {
                                        s = Strings.text[101];
                                    } else {
                                        editor.clear();
                                        this.canvas.putCommand('^', (byte) 4);
                                    }
                                }
                                if (warning == 2 || canSend == 0 || sendResult != 0) {
                                    String line = new StringBuffer().append(s).append("\r\n").toString();
                                    s = new StringBuffer().append(line).append(Strings.text[40]).toString();
                                    editor.clear();
                                    drafts[currentChat] = "";
                                    draftParts[currentChat].removeAllElements();
                                }
                                String[] lines;
                                if (command != 'd' && !preset) {
                                    String[] split;
                                    lines = new String[(split = Util.splitLines(s)).length + 1];
                                    String name = this.session.displayName();
                                    lines[0] = new StringBuffer().append('\u0001').append(Util.truncate(name, Util.font, Strings.text[24], lineWidth))
                                            .toString();
                                    for (int index = 0; index < split.length; index++) {
                                        lines[index + 1] = split[index];
                                    }
                                } else {
                                    String[] split;
                                    lines = split = Util.splitLines(new StringBuffer().append('\u0002').append(s).toString());
                                }
                                appendLines(lines, currentChat, lineWidth, Util.font);
                                if (Settings.timestampOption == 1) {
                                    editor.render(messageItems[currentChat], messageLines[currentChat], true);
                                } else {
                                    editor.render(messageItems[currentChat], messageLines[currentChat], false);
                                }
                                editor.clear();
                                drafts[currentChat] = "";
                                draftParts[currentChat].removeAllElements();
                                return;
                            }
                            return;
                        }
                        handleCommand(Util.commandId('f', (byte) 1), 0);
                        return;
                    case 'I':
                        showEditor((Object) null);
                        return;
                    case 'J':
                        if (returnToList) {
                            homeScreen = 31;
                            this.screen = 31;
                            returnToList = false;
                        }
                        settings.storeSelection((byte) 1, (byte) accountList.selected);
                        switch (this.screen) {
                            case 6:
                                if (this.list != null) {
                                    this.pendingIndex = this.list.selectedIndex();
                                    showScreen(6, (Object) null);
                                }
                                break;
                            case 8:
                            case 31:
                                break commands;
                            case 15:
                                {
                                    int selected;
                                    if ((selected = this.list.selectedIndex()) < 0) {
                                        break commands;
                                    }
                                    Vector sessions;
                                    if ((sessions = sessionsFor(contacts[selected].address)).isEmpty() && messenger.listMode == 2) {
                                        break;
                                    }
                                    if (messenger.listMode == 3) {
                                        break commands;
                                    }
                                    handleCommand(Util.commandId('\u0006', (byte) 0), 0);
                                    break commands;
                                }
                            case 19:
                            case 21:
                                handleCommand(Util.commandId('\u0017', (byte) 1), 0);
                                break commands;
                            case 26:
                                {
                                    int selected;
                                    if ((selected = this.list.selectedIndex()) < 0) {
                                        break commands;
                                    }
                                    int position = 0;
                                    for (int index = 0; index < chats.length; index++) {
                                        if (chats[index] != null) {
                                            if (position == selected) {
                                                break;
                                            }
                                            position++;
                                        }
                                    }
                                    Vector sessions;
                                    if ((sessions = sessionsFor(contacts[position].address)).isEmpty() && messenger.listMode == 2) {
                                        break;
                                    }
                                    if (messenger.listMode == 3) {
                                        break commands;
                                    }
                                    handleCommand(Util.commandId('\u0006', (byte) 0), 0);
                                    break commands;
                                }
                            case 32:
                            case 35:
                                {
                                    int base = 4 * accountList.selected;
                                    String login = (String) accountFields.elementAt(base);
                                    String pass = (String) accountFields.elementAt(base + 1);
                                    if (isBlank(login)) {
                                        return;
                                    }
                                    edited = true;
                                    selectedRow = accountList.selected;
                                    this.editIndex = param;
                                    if (isValidAccount(login) && validate(pass)) {
                                        int index = targetSlot == 1 ? 0 : 1;
                                        Settings.accounts[index].username = login;
                                        Settings.accounts[index].password = pass;
                                        String saveFlag = (String) accountFields.elementAt(base + 2);
                                        Settings.accounts[index].savePassword = saveFlag.compareTo("0") == 0 ? 0 : 1;
                                        String optionFlag = (String) accountFields.elementAt(base + 3);
                                        Settings.accounts[index].loginOption = optionFlag.compareTo("0") == 0 ? 0 : 1;
                                        Settings.accounts[index].enabled = true;
                                        if (this.screen == 35) {
                                            settings.storeSlot(accountSlot);
                                            break;
                                        }
                                        showScreen(31, (Object) null);
                                        break commands;
                                    }
                                    if (isValidAccount(login)) {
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
                        showScreen(15, (Object) null);
                        return;
                    case 'f':
                    case 'i':
                        targetSlot = 1;
                        showScreen(32, (Object) null);
                        return;
                    case 'j':
                        if (this.screen == 56) {
                            this.canvas.keyPressed(42);
                            return;
                        }
                        edited = false;
                        this.editIndex = accountList.selected;
                        showEditor((Object) null);
                        return;
                    case 'k':
                        {
                            this.editIndex = accountList.selected;
                            String login;
                            if (!isBlank(login = accountTable[this.editIndex][0])) {
                                showScreen(33, (Object) null);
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
                            this.canvas.putCommand('\u000f', (byte) 4);
                            return;
                        }
                        this.canvas.putCommand('^', (byte) 4);
                        break;
                    case '~':
                        page = 0;
                        showScreen(34, (Object) Strings.text[202]);
                        return;
                    case '\u009a':
                        {
                            int action = accountList.selectedAction();
                            int code = 0;
                            switch (action) {
                                case 1:
                                    code = 105;
                                    break;
                                default:
                                    break;
                            }
                            handleCommand(Util.commandId((char) code, (byte) 1), 0);
                            return;
                        }
                    case '\u00f8':
                        Messenger.setNotifyDefault(true);
                        messenger.setNotify(true);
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
                            this.session.setActive(false);
                            signedOut = true;
                            settings.commit();
                            Util.flags[7] = "Y";
                            endSession();
                            if (Settings.accounts[0].session.isConnected()) {
                                showScreen((byte) 26, (Object) null);
                                return;
                            }
                            Launcher.open(launchTarget, Util.midlet());
                            return;
                        }
                    case '\u00b8':
                        showEditor(new Integer(5));
                        return;
                    case '\u00b9':
                        {
                            showNotice(36, 208, 300, (byte) 2);
                            messenger.refresh();
                            return;
                        }
                    case '\u00c4':
                        {
                            retryPending = false;
                            signInRequested = true;
                            int selected = accountList.selected;
                            signingIn = true;
                            if (selected < 0) {
                                selected = 0;
                            }
                            int incomplete = 0;
                            if (accountTable[selected][0].length() == 0) {
                                incomplete = 1;
                            }
                            if (Util.loginMode == 0 && (accountTable[selected][1] == null || accountTable[selected][1].length() == 0) && !this.passwordKnown) {
                                incomplete = 1;
                            }
                            if (incomplete != 0) {
                                handleCommand(Util.commandId('\u00d7', (byte) 0), accountList.selected);
                                return;
                            }
                            accountType = Byte.parseByte(accountTable[selected][4]);
                            if (warnAutoLogin && Settings.autoLoginAccount == selected + 1) {
                                Form form = new Form(Strings.text[43]);
                                Displayable displayable = form;
                                form.append(Strings.errors[57]);
                                if (!autoConfirm) {
                                    displayable.addCommand(this.canvas.continueCommand);
                                    displayable.setCommandListener(this);
                                    Util.display().setCurrent(displayable);
                                    return;
                                }
                                autoConfirm = false;
                                commandAction(this.canvas.continueCommand, this.canvas);
                                return;
                            }
                            if (accountType == 1) {
                                loginSaved();
                                return;
                            }
                            try {
                                String version = Util.appVersion();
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
                                    onVersionChanged();
                                    return;
                                }
                            } catch (Exception ignored) {}
                            activeAccount = selected;
                            Settings.accounts[0].username = accountTable[activeAccount][0];
                            Settings.accounts[0].password = accountTable[activeAccount][1];
                            Settings.accounts[0].savePassword = Integer.parseInt(accountTable[activeAccount][2]);
                            Settings.accounts[0].loginOption = Integer.parseInt(accountTable[activeAccount][3]);
                            Settings.accounts[0].enabled = true;
                            try {
                                settings.storeSelection((byte) 1, (byte) activeAccount);
                                settings.storeAccount((byte) 1, -1, (byte) Settings.accounts[0].savePassword, Settings.accounts[0].username, Settings.accounts[0].password,
                                        (byte) Settings.accounts[0].loginOption, accountType);
                            } catch (Exception ignored) {}
                            clearChats();
                            for (int index = 0; index < chats.length; index++) {
                                chats[index] = null;
                                this.slotUsed[index] = 0;
                                this.slotCounts[index] = 0;
                            }
                            showScreen(14, (Object) null);
                            this.canvas.clearCommands();
                            this.canvas.putCommand('\u0016', (byte) 4);
                            this.session.owner = this;
                            this.session.login(Settings.accounts[0].username, Settings.accounts[0].password);
                            if (Integer.parseInt(accountTable[activeAccount][2]) == 0) {
                                accountTable[selected][1] = "";
                            }
                            this.passwordKnown = false;
                            Util.display().setCurrent(this.canvas);
                            return;
                        }
                    case '\u00c5':
                    case '\u00d7':
                        {
                            if (command == '\u00c5') {
                                signingIn = false;
                            }
                            if (param != 0) {
                                this.editIndex = param;
                            } else if (signingIn) {
                                this.editIndex = accountList.selected;
                            } else {
                                this.editIndex = accountList.selected;
                            }
                            String login;
                            if (!isBlank(login = accountTable[this.editIndex][0])) {
                                showScreen(1, "");
                                return;
                            }
                            showScreen(0, "");
                            return;
                        }
                    case '\u00c6':
                        showOptions();
                        return;
                    case '\u00ca':
                        {
                            int next;
                            switch (this.screen) {
                                case 15:
                                    next = Util.commandId('~', (byte) 0);
                                    break;
                                case 26:
                                    next = Util.commandId('\u0014', (byte) 0);
                                    break;
                                default:
                                    return;
                            }
                            handleCommand(next, 0);
                            return;
                        }
                    case '\u00cd':
                    case '\u00d4':
                        dialogs.close();
                        handleCommand(Util.commandId('\u0005', (byte) 1), 0);
                        if (dialogs.isFinished()) {
                            Util.display().setCurrent(this.canvas);
                        }
                        showScreen(homeScreen, (Object) null);
                        return;
                    case '\u00d2':
                        showEditor(new Integer(6));
                        return;
                    case '\u00d3':
                        currentChat = this.list.selectedIndex();
                        if (currentChat > -1) {
                            showScreen(49, (Object) null);
                            return;
                        }
                        break;
                    case '\u00d8':
                        if (this.screen == 20) {
                            Chat chat;
                            ((Conversation) (chat = chats[currentChat])).unread = false;
                            return;
                        }
                        break;
                    case '\u00e4':
                        exiting = true;
                        MsnMIDlet.quit();
                        return;
                    case '\u00e8':
                        dialogs.close();
                        handleCommand(Util.commandId('\u0005', (byte) 1), 0);
                        if (dialogs.isFinished()) {
                            Util.display().setCurrent(this.canvas);
                        }
                        showScreen(homeScreen, (Object) null);
                        return;
                    case '\u00e9':
                        Util.loginMode = 1;
                        break saveMode;
                    case '\u00ec':
                        {
                            MainCanvas.openDialogs--;
                            this.canvas.setBusy(false);
                            activeEditor = null;
                            previousChat = currentChat;
                            currentChat = inviteChat < 0 ? 0 : inviteChat;
                            Chat chat;
                            ((Conversation) (chat = chats[currentChat])).unread = false;
                            showScreen(20, (Object) wrapTitle(new StringBuffer().append("[").append(messenger.nameOf(chats[currentChat].peer)).append("]")
                                    .toString()));
                            return;
                        }
                    case '\u00ed':
                        MainCanvas.openDialogs--;
                        this.canvas.setBusy(false);
                        showScreen(this.screen, (Object) null);
                        this.canvas.busy = false;
                        return;
                    case '\u00f0':
                        {
                            int selected;
                            if ((selected = accountList.selected) == -1) {
                                if (Settings.accounts[0] != null && ((Session) Settings.accounts[0].session).connecting) {
                                    return;
                                }
                                Settings.accounts[0].enabled = accountList.stateOf((byte) 0) != 0;
                                if (Settings.accounts.length > 1) {
                                    Settings.accounts[1].enabled = accountList.stateOf((byte) 1) != 0;
                                }
                                settings.storeEnabled();
                                return;
                            }
                            if (!isBlank(accountTable[selected][0])) {
                                accountList.select((byte) selected);
                                handleCommand(196, 0);
                                break;
                            }
                            targetSlot = 0 == selected ? 1 : 0;
                            handleCommand(Util.commandId('\u00c5', (byte) 0), accountList.selected);
                            return;
                        }
                    case '\u00f5':
                        Messenger.setNotifyDefault(true);
                        messenger.setNotify(true);
                        return;
                    case '\u00fa':
                        showScreen(56, (Object) null);
                        return;
                    case '\u0400':
                        dialogs.dismiss();
                        Util.display().setCurrent(this.canvas);
                        showScreen(this.screen == 14 ? 31 : this.screen, (Object) null);
                        return;
                    case '\u0401':
                    case '\u0402':
                        {
                            int selectedId = dialogs.selectedId;
                            String s = (String) dialogs.valueOf(selectedId);
                            dialogs.close();
                            if (command == '\u0401') {
                                maxStatusIndex();
                                int marker = 0;
                                if (this.statusIndex == maxStatusIndex()) {
                                    this.statusIndex = 0;
                                }
                                if (this.statusIndex >= this.session.statusCount()) {
                                    this.statusIndex = 0;
                                }
                                this.session.setStatus(this.statusIndex);
                                Object none = null;
                                noticeType = 1;
                                showNotice(26, 190, 600, (byte) 2);
                                this.session.setMessage(s);
                                return;
                            }
                            noticeType = 2;
                            showNotice(33, 190, 600, (byte) 2);
                            messenger.setPersonalMessage(s);
                            showScreen(this.screen, (Object) null);
                            return;
                        }
                    case '\u0405':
                        {
                            if (null == Strings.titles) {
                                Strings.loadTitles(Strings.language());
                            }
                            dialogs.close();
                            int dialog = dialogs.show((byte) 1, 896, Strings.titles[0][13], Strings.titles[1][13], -1, Util.commandId('\u0404', (byte) 4),
                                    null);
                            dialogs.display(dialog);
                            showScreen(this.screen, (Object) null);
                            return;
                        }
                    case '\u0406':
                        onConfirm();
                        return;
                    case '\u0407':
                        accountIndex = accountList.selected;
                        accountSelected = true;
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
            Util.savedLoginMode = Util.loginMode;
        }
        signingIn = false;
        closeScreens();
        if (command == '\u0001' || command == '\u00e9' || command == '\f') {
            prepareLogin();
        }
        dispatchKey(command, Util.commandGroup(id));
    }
}
