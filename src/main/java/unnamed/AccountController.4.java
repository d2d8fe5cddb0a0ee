package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import xmsn.MsnMIDlet;

public final class AccountController implements CommandListener, ItemStateListener {

    private int accountSlot;
    public static final byte[] codes;
    private int editIndex;
    private String pendingText;
    private int savedSelection;
    public Vector items2;
    private String[][] accounts;
    private boolean firstRun;
    private boolean active3;
    public boolean autoConnect;
    private int commandId;
    private int line1_Y;
    private boolean active4;
    private int baseValue;
    public Message[] messages;
    private int[] colIndex;
    public int currentState;
    private MsnContact[] itemEntry;
    public int accountIndex;
    public int accountType;
    private String input;
    private byte[] localFlag;
    private byte inputMode;
    private int[] rowOffsets;
    private int historyDepth;
    private int viewOffset;
    public boolean dirty;
    private int count2;
    private int promptIndex;
    private SelectList messageList;
    public MsnClient session;
    public ChatItem[] chatItems;
    private int nextState;
    public Displayable currentDisplay;
    private MessageEditor messageField;
    private int[] viewStates;
    public static final String[] emoticonCodes;
    public Settings settings;
    private Vector cachedItems;
    public MainScreen mainForm;
    public MenuList indexer;

    // True if an active chat item with this address exists and the session counts at most one for it.
    private boolean hasSingleChatWith(String address) {
        if (this.chatItems == null) {
            return false;
        }
        int length = this.chatItems.length;
        for (int i = 0; i < length; i++) {
            ChatItem item;
            if ((item = this.chatItems[i]) != null && item.address.compareTo(address) == 0
                    && ((MsnContact) item).active && this.session.getSessionCount(item) <= 1) {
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
        int c = this.messageField.cursor;
        Vector vector = this.messageField.getMarkers();
        String text = this.messageField.text;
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
        this.messageField.setContent(temp1.toString(), vector, c + 1);
    }

    private boolean isSpecialState() {
        boolean variation = false;
        if (this.viewOffset < 0) {
            this.viewOffset = 1;
        }

        int value_from_state_index = this.viewStates[this.viewOffset >= 3 ? this.viewOffset - 3 : this.viewOffset];

        if (value_from_state_index == 3 || value_from_state_index == 2) {
            variation = true;
        }
        return variation;
    }

    private static boolean isBlank(String s) {
        return s == null || s.length() == 0 || s.compareTo(Texts.labels[130]) == 0;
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
                if (!Utils.isAllowedChar(c = s2.charAt(i))) {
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
                if (this.itemEntry == null) {
                    return;
                }
                this.count2 = this.messageList.getSelectedIndex();
                this.baseValue = -1;
                for (int i = 0; i < this.chatItems.length; i++) {
                    if (this.localFlag[i] == 1 && this.chatItems[i] == this.itemEntry[scrollbarIndex]) {
                        this.baseValue = i;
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
                    this.promptIndex = this.messageList.getSelectedIndex();
                    if (MainScreen.spareCounter <= 0) {
                        if (this.canSendNext()) {
                            this.mainForm.handleCharKey((char) 6, (byte) 2);
                            this.mainForm.insertKey((char) 201, 0);
                        } else {
                            this.mainForm.removeKey(6, (byte) 2);
                            this.mainForm.removeKey(201, (byte) 1);
                        }

                        if (MsnClient.isAllowed(this.messages[scrollbarIndex])) {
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
                this.baseValue = -1;
                for (int i = 0; i < this.chatItems.length; i++) {
                    if (this.itemEntry.length > scrollbarIndex
                            && this.localFlag[i] == 1
                            && this.chatItems[i] == this.itemEntry[scrollbarIndex]) {
                        this.baseValue = i;
                        break;
                    }
                }
                if (this.messages != null && this.messages.length >= scrollbarIndex + 1) {
                    try {
                        boolean inContacts = this.session.isInContacts(this.messages[scrollbarIndex]);
                        boolean allowed = MsnClient.isAllowed(this.messages[scrollbarIndex]);
                        this.mainForm.removeKey(213, (byte) 1);
                        this.mainForm.removeKey(214, (byte) 1);
                        if (inContacts) {
                            this.mainForm.handleCharKey(allowed ? (char) 214 : (char) 213, (byte) 1);
                        }
                    } catch (Exception e) {
                    }
                }
                break;
        }
    }

    // Builds the input form for the current state and shows it.
    private void buildForm(final Object object) {
        this.mainForm.form = new Form("");
        this.mainForm.form.addCommand(this.mainForm.okCommand);
        this.mainForm.form.addCommand(this.mainForm.backCommand);
        this.mainForm.form.setCommandListener(this);
        this.mainForm.form.setItemStateListener(this);

        switch (this.currentState) {
            case 14: {
                int titleIndex = this.accountType == 0 ? 102 : 105;
                int maxLength = this.accountType == 0 ? 32 : 64;
                this.mainForm.form.setTitle(Texts.labels[titleIndex]);
                this.mainForm.nameField = new TextField(Texts.labels[65], Settings.profiles[this.accountType].userName,
                        maxLength, TextField.EMAILADDR);
                this.mainForm.valueField = new TextField(Texts.labels[66],
                        Settings.profiles[this.accountType].savePassword == 1 ? Settings.profiles[this.accountType].password : "",
                        255, TextField.PASSWORD);
                this.mainForm.form.append(this.mainForm.nameField);
                this.mainForm.form.append(this.mainForm.valueField);
                if (this.currentState != 31) {
                    this.mainForm.choiceGroup = new ChoiceGroup(Texts.labels[67], ChoiceGroup.MULTIPLE);
                    this.mainForm.choiceGroup.append(Texts.hints[9], null);
                    if (Settings.profiles[this.accountType].savePassword == 1) {
                        this.mainForm.choiceGroup.setSelectedIndex(1, true);
                    } else {
                        this.mainForm.choiceGroup.setSelectedIndex(0, true);
                    }
                    this.mainForm.form.append(this.mainForm.choiceGroup);
                    if (this.accountType == 1) {
                        this.mainForm.optionGroup = new ChoiceGroup(Texts.labels[103], ChoiceGroup.MULTIPLE);
                        this.mainForm.optionGroup.append(Texts.labels[103], null);
                        this.mainForm.optionGroup.setSelectedIndex(0, Settings.profiles[this.accountType].autoLogin != 0);
                        this.mainForm.form.append(this.mainForm.optionGroup);
                    }
                }
                break;
            }
            case 15:
            case 26:
                this.mainForm.form.setTitle(Texts.labels[8]);
                Integer msType = (Integer) object;
                if (msType == null) {
                    break;
                }
                switch (msType.intValue()) {
                    case 0:
                        this.mainForm.choiceGroup = new ChoiceGroup(Texts.hints[0], ChoiceGroup.EXCLUSIVE);
                        this.mainForm.choiceGroup.append(Texts.hints[1], null);

                        this.mainForm.choiceGroup.append(Texts.hints[2], null);
                        this.mainForm.choiceGroup.append(Texts.hints[3], null);
                        this.mainForm.choiceGroup.setSelectedIndex(1, true);
                        this.mainForm.form.append(this.mainForm.choiceGroup);
                        break;
                    case 1:
                        // the field length leaves room for the selected choice text
                        int nLen = this.mainForm.choiceGroup.getString(this.mainForm.choiceGroup.getSelectedIndex()).length();
                        this.mainForm.nameField = new TextField(Texts.hints[6], "", 113 - nLen, TextField.EMAILADDR);
                        this.mainForm.form.append(this.mainForm.nameField);
                        break;
                    case 2:
                        this.mainForm.nameField = new TextField(Texts.hints[7], "", 113, TextField.EMAILADDR);
                        this.mainForm.form.append(this.mainForm.nameField);
                        break;
                    case 3:
                        this.mainForm.nameField = new TextField(Texts.hints[7], "", 113,
                                TextField.EMAILADDR);
                        this.mainForm.form.append(this.mainForm.nameField);
                        break;
                    case 4:
                        this.mainForm.nameField = new TextField(Texts.labels[191], "", 113,
                                TextField.EMAILADDR);
                        this.mainForm.form.append(this.mainForm.nameField);
                        break;
                    case 5:
                        this.nextState = 26;
                        this.mainForm.form.setTitle(Texts.labels[184]);

                        this.mainForm.nameField = new TextField(Texts.labels[189], "", 64, TextField.EMAILADDR);
                        this.mainForm.form.append(this.mainForm.nameField);

                        this.mainForm.valueField = new TextField(Texts.labels[186], "", 256, TextField.ANY);
                        this.mainForm.form.append(this.mainForm.valueField);

                        this.mainForm.form.removeCommand(this.mainForm.okCommand);
                        this.mainForm.deleteCommand = new Command(Texts.labels[72], Command.SCREEN, 1);
                        this.mainForm.form.addCommand(this.mainForm.deleteCommand);
                        break;
                    default:
                        break;
                }
                break;

            case 18:
                this.mainForm.form.setTitle(Texts.labels[47]);
                this.mainForm.labelItem = new StringItem(Texts.labels[42], "");
                this.mainForm.textItem = new StringItem("", (String) object);
                this.mainForm.form.append(this.mainForm.labelItem);
                this.mainForm.form.append(this.mainForm.textItem);
                this.mainForm.choiceGroup = new ChoiceGroup(null, ChoiceGroup.MULTIPLE);
                this.mainForm.choiceGroup.append(Texts.labels[178], null);
                this.mainForm.choiceGroup.setSelectedIndex(0, false);
                this.mainForm.form.append(this.mainForm.choiceGroup);
                this.mainForm.textItem = new StringItem("", Texts.labels[179], Item.PLAIN);
                this.mainForm.form.append(this.mainForm.textItem);
                break;

            case 19:
                Integer type = (Integer) object;
                switch (type.intValue()) {
                    case 6:
                        this.mainForm.form.setTitle(Texts.hints[31]);
                        this.mainForm.nameField = new TextField(Texts.hints[30], "", 130, TextField.ANY);
                        this.mainForm.nameField.setString(this.session.getStatusText());
                        this.mainForm.form.append(this.mainForm.nameField);
                        break;
                    default:
                        break;
                }
                break;

            case 20: {
                String text = this.messageField.text;
                Vector markers = this.messageField.getMarkers();
                this.mainForm.form.setTitle(Texts.labels[63]);
                this.mainForm.nameField = new TextField(Texts.labels[64], "", 256, TextField.ANY);
                this.mainForm.nameField.setString(toPlainText(text, markers));
                this.mainForm.form.append(this.mainForm.nameField);
                break;
            }

            case 32:
            case 35:

                int titleIndex = this.accountType == 0 ? 102 : 105;
                int maxLength = this.accountType == 0 ? 32 : 64;

                this.mainForm.form.setTitle(Texts.labels[titleIndex]);
                int row = 4 * this.accountIndex;
                String _name = (String) this.items2.elementAt(row);
                String _password = (String) this.items2.elementAt(row + 1);
                String isEmail = (String) this.items2.elementAt(row + 2);
                String showNotifications = (String) this.items2.elementAt(row + 3);

                this.mainForm.nameField = new TextField(Texts.labels[65], _name, maxLength,
                        TextField.EMAILADDR);
                this.mainForm.valueField = new TextField(Texts.labels[66], isEmail.compareTo("0") != 0 ? _password : "", 255,
                        TextField.PASSWORD);

                this.mainForm.form.append(this.mainForm.nameField);
                this.mainForm.form.append(this.mainForm.valueField);
                this.mainForm.choiceGroup = new ChoiceGroup(Texts.labels[67], ChoiceGroup.MULTIPLE);

                this.mainForm.choiceGroup.append(Texts.hints[9], null);
                this.mainForm.choiceGroup.setSelectedIndex(1, true);

                this.mainForm.form.append(this.mainForm.choiceGroup);
                if (this.accountType == 0) {
                    this.mainForm.optionGroup = new ChoiceGroup(Texts.labels[103], ChoiceGroup.MULTIPLE);
                    this.mainForm.optionGroup.append(Texts.labels[103], null);
                    this.mainForm.optionGroup.setSelectedIndex(0, showNotifications.compareTo("0") != 0);
                    this.mainForm.form.append(this.mainForm.optionGroup);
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
        Utils.getDisplay().setCurrent(this.mainForm.form);
    }

    private void showMainMenu() {
        if (MsnMIDlet.instance == null) {
            return;
        }
        this.active3 = true;
        this.mainForm.blinking = false;
        this.line1_Y = this.mainForm.setStatusLine(0, Texts.labels[43]);

        this.mainForm.computeButtonBounds(true);

        this.indexer = null != this.indexer ? this.indexer
                : new MenuList(this.mainForm.getWidth(), this.mainForm.getContentHeight(),
                this.mainForm,
                (byte) 3,
                this, false, 0, true);

        for (int i = 0; i < Settings.accountCount - 1; i++) {
            String s = this.accounts[i][0];
            if (isBlank(s)) {
                s = Texts.labels[130];
            }

            this.indexer.addEntry((byte) i, (byte) 0, (byte) 1, s);
        }

        if (Utils.pendingCount == 0 && Settings.lastIndex != 0 && !this.firstRun) {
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
        this.indexer.setSelection((byte) (!this.active4 ? Settings.currentIndex : this.savedSelection));

        this.mainForm.addItem(this.indexer, this.commandId, this.line1_Y, 4);

        this.mainForm.handleCharKey((char) 196, (byte) 4);
        this.mainForm.handleCharKey((char) 240, (byte) 2);
        this.mainForm.handleCharKey((char) 196, (byte) 1);
        this.mainForm.handleCharKey((char) 197, (byte) 1);
        this.mainForm.handleCharKey((char) 'k', (byte) 1);
        this.mainForm.handleCharKey((char) 11, (byte) 1);
        this.mainForm.handleCharKey((char) 0xc6, (byte) 1);
        this.mainForm.handleCharKey((char) 3, (byte) 1);
        this.mainForm.handleCharKey((char) 4, (byte) 1);
        this.mainForm.handleCharKey((char) 1, (byte) 1);
        this.nextState = 31;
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
                        int len = emoticonCodes[j].length();
                        int limit = i + len > st.length() ? st.length() : i + len;
                        String code = st.toString().substring(i, limit).toLowerCase();
                        if (code.compareTo("(s)") == 0 && st.charAt(i + 1) == 'S') {
                            code = code.toUpperCase();
                        }
                        if (emoticonCodes[j].compareTo(code) == 0) {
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
}
