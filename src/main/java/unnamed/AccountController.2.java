package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ItemStateListener;

/**
 * Controller for the chat and form screens: reacts to form commands and to
 * the results of the dialogs it opens.
 */
public final class AccountController implements CommandListener, ItemStateListener {
    public TextItem[] items;
    private int commandId;
    public static final byte[] codes;
    private int columnCount;
    private int writeIndex;
    private String statusText;
    private int itemCount;
    public Vector entries;
    private String[][] accounts;
    public int accountType;
    public boolean connected;
    private boolean dirty;
    private boolean initialized;
    private boolean active2;
    private boolean busy;
    private boolean confirmed;
    private boolean exiting;
    private boolean active3;
    public boolean dirty2;
    private boolean closing;
    private int fontIndex;
    private boolean autoConnect;
    private int contentWidth;
    private int selectedIndex;
    public Contact2[] messages;
    public int currentState;
    private ChatWindow[] chatWindows;
    public int accountIndex;
    public int accountSlot;
    private String input;
    private String errorText;
    private String errorDetail;
    private String buttonLabel;
    private byte[] flags;
    private byte cursor;
    private int[] itemValues;
    private int scrollOffset;
    public MsnClient2 commandMenu;
    public byte charMode;
    public int errorCode;
    public int actionMode;
    public boolean connected3;
    public boolean active;
    private Vector[] valueLists;
    private String[] itemTexts;
    private SelectList canvasCache;
    public MsnClient session;
    public MessageQueue[] chatItems;
    public boolean dialogPending;
    public NotificationQueue dialogHelper;
    private int nextState;
    public Displayable currentDisplay;
    public byte accessLevel;
    private InputBox editor;
    private int[] colIndex;
    private int pendingKey;
    public static final String[] tokens;
    public String accountName;
    public String accountPassword;
    private String cachedName;
    public Settings settings;
    private Vector[] attributes;
    private Vector[] itemHints;
    private Vector cachedItems;
    public MenuCanvas mainForm;
    public ItemListScreen listView;
    public ListSelector indexer;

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
                        this.session.setProfileStatus(name);
                        this.updateScreen(8, null);
                        TextUtils.getDisplay().setCurrent(this.mainForm);
                        this.errorCode = 5;
                        this.sendRequest(29, 190, 600, (byte) 2);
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
                        this.errorText = Resources.strings[25];
                        this.buttonLabel = Resources.strings[86];
                        this.errorDetail = name2;
                        this.updateScreen(22, null);
                        return;
                    }
                    if (!isValidPassword(password)) {
                        this.errorText = Resources.strings[25];
                        this.buttonLabel = Resources.strings[80];
                        this.errorDetail = "";
                        this.updateScreen(22, null);
                        return;
                    }
                    Settings.accounts[this.accountSlot].accountName = name2;
                    Settings.accounts[this.accountSlot].accountPassword = password;
                    Settings.accounts[this.accountSlot].accountType = this.mainForm.choiceGroupPrimary.isSelected(0) ? 1 : 0;
                    if (this.accountSlot == 1) {
                        Settings.accounts[this.accountSlot].actionMode = this.mainForm.choiceGroupSecondary.isSelected(0) ? 1 : 0;
                    } else {
                        Settings.accounts[this.accountSlot].actionMode = 0;
                    }
                    this.updateScreen(31, null);
                    return;
                }
                case 15: {
                    String s = "";
                    switch (this.pendingKey) {
                        case 0: {
                            String string;
                            if ((string = this.mainForm.choiceGroupPrimary.getString(this.mainForm.choiceGroupPrimary.getSelectedIndex())).startsWith("@")) {
                                this.pendingKey = 1;
                            } else {
                                this.pendingKey = 2;
                            }
                            this.dispatchAction(TextUtils.combine('\b', (byte) 1), 0);
                            break;
                        }
                        case 1:
                        case 2: {
                            String string;
                            if (isValidEmail(string = new StringBuffer().append(this.mainForm.nameField.getString()).append(s).toString())) {
                                String value = this.commandMenu.getErrorText(this.cursor);
                                this.commandMenu.login(string, value);
                            } else {
                                this.pendingKey = 3;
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
                    String sn = this.messages[this.scrollOffset].address;
                    this.errorCode = 4;
                    this.sendRequest(32, 190, 600, (byte) 2);
                    if (this.mainForm.choiceGroupPrimary.isSelected(0)) {
                        this.initialized = true;
                        this.session.setContactBlocked(sn, true);
                    }
                    this.commandMenu.hasContact(sn);
                    break;
                }
                case 19: {
                    this.cachedName = this.mainForm.nameField.getString();
                    if (this.session.state != 4) {
                        this.updateScreen(19, null);
                    } else {
                        this.buttonLabel = "";
                        this.errorDetail = Resources.labels[10];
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
                    this.editor.open(this.input, this.cachedItems, this.input.length());
                    this.itemTexts[this.selectedIndex] = this.editor.value;
                    this.valueLists[this.selectedIndex] = this.editor.getValues();
                    this.input = "";
                    if (this.mainForm.isInteractive()) {
                        this.mainForm.rightSoftKey = 32768;
                        this.mainForm.leftSoftKey = 32768;
                        if (this.mainForm.pressedKeys != null) {
                            for (int i5 = 0; i5 < 30; i5++) {
                                this.mainForm.pressedKeys[i5] = 32768;
                            }
                        }
                        this.mainForm.resetKeys();
                        this.mainForm.handleCharKey('\u00ec', (byte) 1);
                        this.mainForm.handleCharKey('\u00ed', (byte) 4);
                    } else if (this.editor.value != null && this.editor.value.length() != 0) {
                        this.mainForm.handleCharKey('\u000f', (byte) 4);
                    }
                    TextUtils.getDisplay().setCurrent(this.mainForm);
                    break;
                }
                case 32:
                case 35: {
                    String userId = this.mainForm.nameField.getString();
                    String password = this.mainForm.valueField.getString();
                    if (!isValidEmail(userId)) {
                        this.errorText = Resources.strings[25];
                        this.buttonLabel = Resources.strings[86];
                        this.errorDetail = userId;
                        this.updateScreen(22, null);
                        return;
                    }
                    if (!isValidPassword(password)) {
                        this.errorText = Resources.strings[25];
                        this.buttonLabel = Resources.strings[80];
                        this.errorDetail = "";
                        this.updateScreen(22, null);
                        return;
                    }
                    byte b = (byte) (this.mainForm.choiceGroupPrimary.isSelected(0) ? 1 : 0);
                    byte b2 = (byte) 0;
                    if (this.accountSlot == 0) {
                        b2 = this.mainForm.choiceGroupSecondary.isSelected(0) ? (byte) 1 : 0;
                    }
                    this.settings.saveAccount((byte) 1, this.accountIndex, b, userId, password, b2, this.accessLevel);
                    if (this.connected) {
                        int other = (0 == this.accountSlot) ? 1 : 0;
                        Settings.accounts[other].accountName = userId;
                        Settings.accounts[other].accountPassword = password;
                        Settings.accounts[other].accountType = b;
                        Settings.accounts[other].actionMode = b2;
                        Settings.accounts[other].active = true;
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
                    this.updateScreen(this.currentState, ((Displayable) this.mainForm).getTitle());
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
            this.updateScreen(n, selectedItem);
            return;
        }

        if (command == this.mainForm.nextCommand) {
            int accountIndex2 = 0;
            String userId = new StringBuffer().append(this.mainForm.nameField.getString()).append(this.mainForm.lastMessage).toString();
            String password = this.mainForm.valueField.getString();
            boolean found = false;
            if (userId != null && userId.length() != 0) {
                for (int i = 0; i < Settings.accountCount; ++i) {
                    if (userId.equals(this.accounts[i][0])) {
                        accountIndex2 = i + 1;
                        found = true;
                    }
                }
                if (!found) {
                    accountIndex2 = this.indexer.selectedAccount + 1;
                    this.accounts[this.indexer.selectedAccount][4] = "1";
                }
            }
            if (!validateInput(userId, password)) {
                return;
            }
            if (Settings.defaultAccount != (this.mainForm.choiceGroupTertiary.isSelected(0) ? accountIndex2 : 0)) {
                Settings.defaultAccount = this.mainForm.choiceGroupTertiary.isSelected(0) ? accountIndex2 : ((accountIndex2 == Settings.defaultAccount) ? 0 : Settings.defaultAccount);

                this.settings.saveSettings((byte) Settings.displayMode, (byte) Settings.soundEnabled, (byte) Settings.vibrateMode, (byte) Settings.notifyMode, (byte) Settings.showIcons, (byte) Settings.defaultAccount, (byte) Settings.autoLogin, (byte) Settings.logLevel, (byte) Settings.theme, (byte) Settings.timeout);
            }
            boolean selected;
            if (!(selected = this.mainForm.choiceGroupSecondary.isSelected(0))) {
                this.commandAction((Settings.defaultAccount == this.indexer.selectedAccount + 1) ? this.mainForm.editCommand : this.mainForm.clearCommand, displayable);
                return;
            }
            Form form = new Form(Resources.strings[43]);
            form.append(Resources.hints[15]);
            if (Settings.defaultAccount == this.indexer.selectedAccount + 1) {
                form.addCommand(this.mainForm.editCommand);
            } else {
                form.addCommand(this.mainForm.clearCommand);
            }
            form.setCommandListener(this);
            TextUtils.getDisplay().setCurrent(form);
        } else {
            if (command == this.mainForm.secondaryCommand) {
                String userId;
                if (!isValidEmail(userId = new StringBuffer().append(this.mainForm.nameField.getString()).append(this.mainForm.lastMessage).toString())) {
                    this.errorText = Resources.strings[25];
                    this.buttonLabel = Resources.strings[86];
                    this.errorDetail = userId;
                    this.updateScreen(22, null);
                    TextUtils.getDisplay().setCurrent(this.mainForm);
                    return;
                }
                this.errorCode = 6;
                this.sendRequest(26, 190, 600, (byte) 2);
                this.commandMenu.register(userId);
                return;
            }
            if (command == this.mainForm.clearCommand) {
                String userId = new StringBuffer().append(this.mainForm.nameField.getString()).append(this.mainForm.lastMessage).toString();
                String string2 = this.mainForm.valueField.getString();
                this.accounts[this.accountIndex][0] = userId;
                this.accounts[this.accountIndex][1] = string2;
                int n2 = this.mainForm.choiceGroupSecondary.isSelected(0) ? 1 : 0;
                this.settings.saveAccount((byte) 1, this.accountIndex, (byte) n2, userId, string2, (byte) 0, this.accessLevel);
                this.accounts[this.accountIndex][2] = new StringBuffer().append("").append(n2).toString();
                if (this.active2) {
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
                    this.closing = true;
                    this.confirmed = true;
                    this.dispatchAction(196, 0);
                    this.active2 = false;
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
                Resources.removeAt(this.mainForm.choiceGroupPrimary.getSelectedIndex());
                Resources.restore(Resources.snapshot());
                this.settings.commit();
                this.mainForm.createCommands();
                TextUtils.getDisplay().setCurrent(this.mainForm);
                this.updateScreen(31, null);
                return;
            }
            if (command == this.mainForm.helpCommand) {
                this.updateScreen(this.currentState, ((Displayable) this.mainForm).getTitle());
                TextUtils.getDisplay().setCurrent(this.mainForm);
                System.gc();
                return;
            }
            if (command == this.mainForm.deleteCommand) {
                String userId;
                if (!isValidEmail(userId = this.mainForm.nameField.getString())) {
                    this.errorText = Resources.strings[25];
                    this.buttonLabel = Resources.strings[86];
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
                        ((ChatWindow) messageQueue).enabled = false;
                        this.updateScreen(20, encodeTokens(describeItems(this.session.getParticipants(this.chatItems[this.selectedIndex]))));
                        break;
                    }
                    if (needsNewChat != 0) {
                        if (Runtime.getRuntime().freeMemory() < 10240L) {
                            this.buttonLabel = null;
                            this.errorDetail = Resources.strings[26];
                            this.updateScreen(22, null);
                            return;
                        }
                        this.selectedIndex = this.findFreeSlot();
                        if (this.selectedIndex < 0) {
                            this.buttonLabel = Resources.strings[184];
                            this.errorDetail = Resources.strings[26];
                            this.updateScreen(22, null);
                            return;
                        }
                        try {
                            this.chatItems[this.selectedIndex] = this.session.startChat(userId);
                            if (this.chatItems[this.selectedIndex] == null) {
                                this.flags[this.selectedIndex] = 0;
                                this.buttonLabel = Resources.strings[27];
                                this.errorDetail = Resources.strings[28];
                                this.updateScreen(22, null);
                                return;
                            }
                        } catch (Exception ex) {
                        }
                        this.mainForm.setStatusLine(0, Resources.strings[29]);
                        this.mainForm.setHeadline("", Resources.strings[30]);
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
                        this.mainForm.handleCharKey('^', (byte) 4);
                        String[] lines = TextUtils.splitLines(message);
                        // The first line carries the sender's name, marked by '\u0001'
                        String[] strings = new String[lines.length + 1];
                        strings[0] = new StringBuffer().append('\u0001').append(
                                TextUtils.ellipsize(
                                        this.commandMenu.getUserId(),
                                        TextUtils.defaultFont,
                                        Resources.strings[24], this.contentWidth)).toString();
                        for (int i4 = 0; i4 < lines.length; i4++) {
                            strings[i4 + 1] = lines[i4];
                        }
                        this.addLines(strings, this.selectedIndex, this.contentWidth, TextUtils.defaultFont);
                        this.editor.open(this.itemHints[this.selectedIndex], this.attributes[this.selectedIndex], Settings.logLevel == 1);
                        TextUtils.getDisplay().setCurrent(this.mainForm);
                        return;
                    }
                    return;
                }
                return;
            }
            if (command == this.mainForm.primaryCommand) {
                TextUtils.getDisplay().setCurrent(this.mainForm);
                this.active3 = false;
                this.dispatchAction(TextUtils.combine('\u00c4', (byte) 0), 0);
                System.gc();
                return;
            }
            if (command == this.mainForm.exitCommand) {
                this.cursor = getDefaultFlag();
                this.updateScreen(this.nextState, null);
                TextUtils.getDisplay().setCurrent(this.mainForm);
                this.settings.saveSettings((byte) Settings.displayMode, (byte) Settings.soundEnabled, (byte) Settings.vibrateMode, (byte) Settings.notifyMode, (byte) Settings.showIcons, (byte) Settings.defaultAccount, (byte) Settings.autoLogin, (byte) Settings.logLevel, (byte) Settings.theme, (byte) Settings.timeout);
                System.gc();
                return;
            }
            if (command == this.mainForm.editCommand && Settings.defaultAccount != 0) {
                Form form = new Form(Resources.strings[43]);
                form.append(Resources.labels[57]);
                form.addCommand(this.mainForm.clearCommand);
                form.setCommandListener(this);
                TextUtils.getDisplay().setCurrent(form);
                this.confirmed = true;
            }
        }
    }

    private void showInfoDialog(String s) {
        this.dialogHelper.returnScreen = this.mainForm;
        this.dialogHelper.reset();
        int dialogId = this.dialogHelper.addDialog((byte) 1, 883, Resources.labels[51], s, TextUtils.combine('\u00f6', (byte) 1), TextUtils.combine('\u0404', (byte) 4), null);
        this.dialogHelper.show(dialogId);
    }

    private void onAlertClosed() {
        int result = this.dialogHelper.getResult();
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
                this.dialogHelper.clear();
                this.currentState = 31;
                this.nextState = 31;
                break;
            case 896:
                Resources.resetAll();
                this.postEvent((byte) 45, new Integer(2010));
                return;
            case 996:
                this.dialogPending = true;
                break;
            default:
                this.updateScreen(this.currentState, null);
                break;
        }
        TextUtils.getDisplay().setCurrent(this.mainForm);
        this.updateScreen(this.currentState, null);
    }

    private void onDialogResult() {
        String s = "";
        int result = this.dialogHelper.getResult();
        int itemIndex = this.dialogHelper.selectedIndex;
        Object item = this.dialogHelper.getItem(itemIndex);
        this.dialogHelper.reset();
        switch (result) {
            case 880: {
                TextUtils.getDisplay().setCurrent(this.mainForm);
                this.accessLevel = 0;
                int slot = this.indexer.selectedAccount;
                this.accounts[slot][4] = "0";
                this.settings.deleteAccount((byte) 1, slot);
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
                this.dialogHelper.clear();
                this.currentState = 31;
                this.nextState = 31;
                this.updateScreen(this.currentState, null);
                break;
            case 884:
                this.dispatchAction(245, 0);
                this.updateScreen(this.currentState, null);
                break;
            case 893: {
                this.dialogHelper.clear();
                byte state;
                if ((state = this.session.state) != 2 && state != 0) {
                    if (state == 5 && MsnClient.canResume()) {
                        this.currentState = 15;
                        this.nextState = 15;
                        break;
                    }
                    this.currentState = 31;
                    this.nextState = 31;
                    break;
                }
                this.currentState = 15;
                this.nextState = 15;
                break;
            }
            case 899:
                if (this.currentState == 20) {
                    s = describeItems(this.session.getParticipants(this.chatItems[this.selectedIndex]));
                }
                this.dialogHelper.clear();
                this.currentState = this.currentState == 14 ? 31 : this.currentState;
                break;
            case 990:
            case 991: {
                String contact = (String) item;
                boolean block = result == 991;
                int request = block ? 33 : 34;
                this.errorCode = block ? 7 : 8;
                this.sendRequest(request, 190, 600, (byte) 2);
                this.session.setContactBlocked(contact, block);
                this.updateScreen(this.currentState, null);
                return;
            }
            case 996:
                this.dialogPending = false;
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
            if ((chat = this.chatItems[i]) != null && chat.name.compareTo(s) == 0) {
                vector.addElement(chat);
            }
        }
        return vector;
    }

    private String getFocusedItemText() {
        return this.items[this.listView.focusIndex].text;
    }

    public static int codeFor(char c) {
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

    private int visibleCount() {
        switch (Settings.notifyMode) {
            case 0:
                return this.commandMenu.getOnlineCount() + 1;
            case 1:
                return this.commandMenu.getOnlineCount();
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
            if (this.flags[i] == 1 && this.chatItems[i] != null && this.chatItems[i].name.toLowerCase().equals(s.toLowerCase())) {
                vector.addElement(this.chatItems[i]);
            }
        }
        return vector;
    }

    private static byte getDefaultFlag() {
        return 0;
    }

    public static int altCodeFor(char c) {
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
        labels[0] = Resources.strings[234];
        labels[2] = Resources.strings[235];
        for (int i = 3; i < 10; i++) {
            labels[i] = Resources.strings[118 + i - 3];
        }
        return labels;
    }

    private boolean hasUsedSlot() {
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
}
