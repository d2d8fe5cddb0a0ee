package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.ItemStateListener;

/**
 Class : AccountController
 <p/> Builds the content of the application screens.
 */

public final class AccountController
        implements CommandListener, ItemStateListener {

    private int menuIndex;

    private int itemCount;

    private int columnCount;

    private int rowCount;

    public Vector items2;

    /**
     * Holds the stored accounts
     */
    private String[][] accounts;

    public boolean connected;

    private boolean firstRun;

    private boolean pending;

    public boolean enabled;

    private int commandId;

    private int currentY;

    private boolean active4;

    private int selectedIndex;

    public Contact[] messages;

    private int[] contactIds;

    /**
     * Holds the active screen
     */
    public int currentState;

    private ChatWindow[] entries;

    /**
     * Holds the current account index
     */
    public int accountIndex;

    public int accountSlot;

    private String input;

    /**
     * Error display
     */
    private String errorText, errorDetail, buttonLabel;

    private boolean connecting;

    private byte[] flags;

    private byte cursor0;

    private int[] itemValues;

    private int scrollOffset, historyDepth, flushCount;

    public GroupMenu commandMenu;

    public byte screenMode;

    /**
     * Holds the auto login flag
     */
    public boolean autoConnect;

    private int maxVisible, cursorPos, focusIndex2;

    private Vector[] valueLists;

    private String[] itemTexts;

    private SelectList canvasCache, altCursor;

    private int lastIndex;

    /**
     * Holds the message client
     */
    public MsnClient session;

    public MessageQueue[] chatItems;

    public int maxItems = 10;

    public dw_RemoveContired dialogHelper;

    /**
     * Holds the previous screen
     */
    private int previousState;

    private int anchorPos, anchorLen, lastSelected;

    private InputBox editor, cachedTextBox;

    private int[] colIndex;

    /**
     * Application name
     */
    public static String appName;

    public String accountName;

    private String cachedName;

    public Settings settings;

    private int[] itemIndexes;

    private Vector[] attributes;

    private Vector[] itemHints;

    private Vector cachedItems;

    /**
     * Holds the canvas
     */
    public MenuCanvas mainForm;

    public ListSelector indexer;

    private synchronized void updateScreen(int event, Object args)
    {
        if (event != 20 && mainForm.gridMode)
        {
            mainForm.setGridMode(false);
        }

        if (dialogHelper.showNext())
        {
            if (mainForm.buttonRow2)
            {
                mainForm.buttonRow2 = false;
                mainForm.assignButtons(true);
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
        if ((this.previousState == 20) && (this.chatItems[this.selectedIndex] != null))
        {
            this.itemTexts[this.selectedIndex] = this.editor.text;
            this.valueLists[this.selectedIndex] = this.editor.getFormats();
        }

        mainForm.setHighlighted(false);
        mainForm.setDelay(200);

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
                mainForm.handleCharKey('\u0005', (byte) 4);

                if (this.menuIndex == -1)
                {
                    mainForm.handleCharKey('\u0017', (byte) 1);

                    int length = Resources.phrases[0].length;
                    int[] icon = new int[length];

                    for (int idx = 0; idx < length; idx++)
                    {
                        icon[idx] = 14;
                    }

                    canvasCache = new SelectList(
                            mainForm.getWidth(),
                            mainForm.getListHeight(),
                            mainForm.getStyle(),
                            mainForm.getStyle(),
                            menuFont,
                            Resources.phrases[0],
                            icon,
                            false,
                            this,
                            true,
                            null);

                    canvasCache.drawBackground = false;
                    canvasCache.focusIcon = 9;
                    canvasCache.setSelectedIndex(this.focusIndex2);
                    mainForm.addItem(canvasCache, this.commandId, currentY, 4);
                    currentY += canvasCache.height;
                }
                else
                {
                    editor = new InputBox(
                            mainForm.getWidth(),
                            mainForm.getHeight() - mainForm.getSoftKeyBarHeight() - currentY,
                            mainForm.getStyle(),
                            menuFont,
                            false,
                            this,
                            true,
                            true);

                    editor.focused = false;

                    String usingStr = Resources.extraTexts[50];

                    if (this.menuIndex == 15)
                    {
                        String usingHandle = Resources.phrases[1][this.menuIndex] + usingStr + Resources.phrases[1][18];
                        editor.setText(usingHandle);
                    }
                    else if (this.menuIndex == 16)
                    {
                        String alias = Resources.phrases[1][17];
                        editor.setText(alias);
                    }
                    else
                    {
                        editor.setText(Resources.phrases[1][this.menuIndex]);
                    }

                    editor.layout();
                    mainForm.addItem(editor, this.commandId, currentY, 4);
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
                    mainForm.handleCharKey('\u0005', (byte) 4);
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
                mainForm.handleCharKey('\u0005', (byte) 4);
                mainForm.handleCharKey('\u000e', (byte) 1);

                currentY = mainForm.setStatusLine(0, Resources.texts[11]);

                int menuSize = 4;

                menuSize += 2;

                if (session.connectionLost || MsnClient.isAuthFailed())
                {
                    if (previousState == 31)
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
                    if (previousState == 31)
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

                if (!session.connectionLost && !MsnClient.isAuthFailed() || previousState == 31)
                {
                    items[currentItemIdx++] = Resources.texts[224];
                    items[currentItemIdx++] = Resources.texts[225];
                }

                items[currentItemIdx++] = Resources.texts[56];
                items[currentItemIdx++] = Resources.texts[57];
                items[currentItemIdx++] = Resources.texts[242];
                items[currentItemIdx++] = Resources.texts[55];

                if (!session.connectionLost && !MsnClient.isAuthFailed() || previousState == 31)
                {
                    items[currentItemIdx++] = Resources.texts[247];
                    items[currentItemIdx] = Resources.texts[55];
                }

                canvasCache = new SelectList(
                        mainForm.getWidth(),
                        mainForm.getListHeight(),
                        0,
                        mainForm.getStyle(),
                        menuFont,
                        items,
                        null,
                        false,
                        this,
                        true);

                canvasCache.compact = true;
                canvasCache.drawBackground = false;
                canvasCache.setPairMode(true);

                /* Number of choices and current value of each setting */
                int[] decorations = {2, 2, 7, 3, 2, 2};
                int[] colors = { Settings.multyMessage, Settings.notifyMode, Settings.accentColor, Settings.listMode, Settings.chatMode, Settings.blockContactColor };
                canvasCache.setCycleArrays(true, colors, decorations);
                mainForm.addItem(canvasCache, this.commandId, currentY, 4);
                break;
            }
            case 14:
            {
                mainForm.enableAwakeVoice = false;
                mainForm.assignButtons(true);
                mainForm.setHighlighted(true);
                this.cursor0 = 0;
                this.messages = null;
                this.scrollOffset = 0;
                this.historyDepth = 0;
                this.selectedIndex = -1;
                this.attributes = new Vector[this.itemCount];
                this.itemHints = new Vector[this.itemCount];
                this.itemTexts = new String[this.itemCount];
                this.valueLists = new Vector[this.itemCount];

                for (int idx = 0; idx < this.itemCount; idx++)
                {
                    this.itemTexts[idx] = new String();
                    this.valueLists[idx] = new Vector(1);
                }

                this.chatItems = new MessageQueue[this.itemCount];
                this.flags = new byte[this.itemCount];
                this.itemValues = new int[this.itemCount];
                this.cachedItems = null;
                this.input = null;

                mainForm.handleCharKey('\u000b', (byte) 1);
                mainForm.handleCharKey('\u0003', (byte) 1);
                mainForm.handleCharKey('\u0004', (byte) 1);
                mainForm.handleCharKey('\u0001', (byte) 1);

                currentY = mainForm.setStatusLine(0, Resources.texts[43]);

                if (this.accountName.length() == 0)
                {
                    mainForm.showMessage(Resources.texts[44], 2);
                }
                else
                {
                    this.firstRun = true;
                    this.active4 = false;
                    mainForm.showMessage(Resources.extraTexts[20], 2);
                    mainForm.inputText = this.accounts[lastIndex][0];
                }

                new StringBuffer().append("Pre: ").append(this.previousState).append(", Cur: ").append(this.currentState).toString();

                if (this.currentState == 14)
                {
                    mainForm.resetKeys();
                    mainForm.handleCharKey('\u0016', (byte) 4);
                }

                if ((previousState == 14) || (previousState == 47))
                {
                    session.wakeUp();
                    mainForm.resetKeys();
                    mainForm.handleCharKey('\u0016', (byte) 4);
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
                if ((newIndex = getStartIndex()) == this.cursor0)
                {
                    this.currentState = this.previousState;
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
                                targetState = this.commandMenu.getErrorText(this.cursor0);
                                this.messages = session.getContactsByGroup(this.cursor0, 1);
                            }
                            else
                            {
                                if (this.cursor0 == (newIndex - 1))
                                {
                                    this.messages = session.getContactsByGroup(-1, -1);
                                    targetState = Resources.texts[59];
                                }
                                else
                                {
                                    int offlineOnly = (Settings.listMode == 1) ? 1 : 0;
                                    this.messages = session.getContactsByGroup(this.cursor0, offlineOnly);
                                    targetState = session.getErrorText(this.cursor0);
                                }
                            }

                            break;
                        }
                        case 2:
                        {
                            targetState = (this.cursor0 == 0) ? Resources.texts[58] : Resources.texts[59];

                            if (this.cursor0 == 2)
                            {
                                targetState = Resources.texts[18];
                            }

                            this.messages =
                                    session.getContactsByGroup(-1, (this.cursor0 == 0) ? 0 : -1);

                            break;
                        }
                        default:
                            break;
                    }

                    int contactCount = 0;
                    Contact item;

                    if (this.messages != null)
                    {
                        int length = this.messages.length;
                        contacts = new String[length];
                        addPresenceInfo = new int[length];
                        contactCount = length;

                        for (int idx = 0; idx < length; idx++)
                        {
                            item = this.messages[idx];
                            contacts[idx] = item.getName();
                            addPresenceInfo[idx] =
                                    toMenuIndex(item.status, item.isAccepted());
                            if (!item.isAccepted())
                            {
                                addPresenceInfo[idx] |= 0x20000;
                            }
                            else if (isContactOnline(item.address))
                            {
                                addPresenceInfo[idx] = 11;
                                addPresenceInfo[idx] |= 0x10000;
                            }
                        }
                    }

                    currentY = mainForm.setStatusLine(1, targetState);
                    canvasCache = new SelectList(
                            mainForm.getWidth(),
                            mainForm.getHeight() - mainForm.headerHeight - MenuCanvas.softKeyHeight,
                            mainForm.getStyle(),
                            mainForm.getStyle(),
                            menuFont,
                            contacts,
                            addPresenceInfo,
                            false,
                            this,
                            true);

                    if (TextUtils.pendingCount == 1)
                    {
                        this.accounts[indexer.selectedRow][2] = TextUtils.zeroString;
                    }

                    canvasCache.drawBackground = false;

                    if (changed && contactCount > 0)
                    {
                        canvasCache.setSelectionRange(anchorLen, anchorPos);
                    }
                    else if (cursorPos < contactCount)
                    {
                        canvasCache.setSelectedIndex(cursorPos);
                        anchorPos = cursorPos;
                        anchorLen = canvasCache.topIndex;
                    }
                    else
                    {
                        canvasCache.setSelectedIndex(contactCount);
                    }

                    if (contactCount > 0)
                    {
                        mainForm.handleCharKey('~', (byte) 4);

                        if (canSendNext())
                        {
                            mainForm.handleCharKey('\u0006', (byte) 2);
                            mainForm.handleCharKey('\u00c9', (byte) 1);
                        }
                        else
                        {
                            mainForm.handleKeyCode(6, (byte) 2);
                            mainForm.handleKeyCode(6, (byte) 1);
                        }
                    }

                    if (contactCount > 0)
                    {
                        mainForm.handleCharKey('\u00ca', (byte) 1);
                    }

                    mainForm.handleCharKey((messages != null) ? '\u0007' : '\u0008', (byte) 1);
                    mainForm.handleCharKey('\u00b8', (byte) 1);
                    mainForm.handleCharKey((messages != null) ? '\u0008' : '\u0007', (byte) 1);

                    if (contactCount > 0)
                    {
                        mainForm.handleCharKey('\u0009', (byte) 1);
                    }
                    if (contactCount > 0)
                    {
                        int contactIndex;
                        if ((contactIndex = this.canvasCache.getSelectedIndex()) >= this.messages.length)
                        {
                            contactIndex = 0;
                        }
                        mainForm.handleCharKey(this.messages[contactIndex].isAccepted() ? '\u00b6' : '\u00bb', (byte) 1);
                    }

                    mainForm.handleCharKey('\u00b9', (byte) 1);

                    if ((session.state == 0) && MsnClient.isLoggedIn())
                    {
                        mainForm.handleCharKey('\u00f5', (byte) 1);
                    }

                    mainForm.handleCharKey('\u000b', (byte) 1);
                    mainForm.handleCharKey('\u0003', (byte) 1);
                    mainForm.handleCharKey('\u000c', (byte) 1);
                    mainForm.handleCharKey('\u0004', (byte) 1);
                    mainForm.handleCharKey('\u0001', (byte) 1);
                    mainForm.handleCharKey('\u00e9', (byte) 1);
                    mainForm.addItem(canvasCache, this.commandId, currentY, 4);

                    this.previousState = 15;
                    break;
                }
            }
            case 18:
            {
                String temp = this.messages[this.scrollOffset].address;
                buildForm((Object) temp);
                break;
            }
            case 19:
            {
                mainForm.handleCharKey('\u000e', (byte) 1);
                mainForm.handleCharKey('\u0016', (byte) 4);
                currentY = mainForm.setStatusLine(0, Resources.texts[7]);
                int[] itemFlags = new int[10];
                for (int idx = 0; idx < this.colIndex.length; idx++)
                {
                    itemFlags[idx + 3] = toIndex(this.colIndex[idx]);
                }
                String[] menuItems = buildMenuLabels();
                menuItems[1] = (this.cachedName == null) ? session.getUserId() : this.cachedName;
                this.cachedName = null;

                canvasCache = new SelectList(
                        mainForm.getWidth(), mainForm.getListHeight(),
                        17,
                        mainForm.getStyle(),
                        menuFont,
                        menuItems,
                        itemFlags,
                        false,
                        this,
                        true);

                canvasCache.setIconMode(true, session.myStatus);
                canvasCache.drawBackground = false;
                canvasCache.setSelectedIndex(1);
                mainForm.addItem(canvasCache, this.commandId, currentY, 4);
                break;
            }
            case 20:
            {
                /* Single Chat panel */
                if ((null != this.cachedTextBox) && (-1 == this.lastSelected) && mainForm.gridMode)
                {
                    mainForm.resetKeys();
                    mainForm.handleCharKey('\u0017', (byte) 1);
                    mainForm.handleCharKey('\u007f', (byte) 2);
                    mainForm.handleCharKey('\u0005', (byte) 4);
                    currentY = mainForm.setStatusLine(0, Resources.texts[16]);
                    this.editor = this.cachedTextBox;
                    this.cachedTextBox = null;
                    this.editor.background = TextUtils.bubbleImage;

                    String handle = null == this.itemTexts[this.selectedIndex] ? "" : this.itemTexts[this.selectedIndex];
                    int start = null == handle ? 0 : handle.length();
                    this.editor.setContent(handle, this.valueLists[this.selectedIndex], start);

                    this.editor.focused = false;
                    mainForm.addItem(this.editor, commandId, currentY, 4);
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
                        Contact[] participants = session.getParticipants(this.chatItems[selectedIndex]);
                        String participantStr = describeItems(participants);
                        args = encodeTokens(participantStr);
                    }

                    currentY = mainForm.setStatusLine(0, (String) args);
                    this.editor = new InputBox(
                            mainForm.getWidth(), mainForm.getHeight() - mainForm.getSoftKeyBarHeight() - currentY, mainForm.getStyle(),
                            menuFont, true, this, true, false);

                    if (Settings.chatMode != 1)
                    {
                        this.editor.cursorIndex = this.itemValues[this.selectedIndex];
                    }

                    if (this.chatItems[this.selectedIndex].active)
                    {
                        this.editor.enableInput();
                    }
                    else
                    {
                        this.editor.disableInput();
                    }

                    this.editor.background = TextUtils.bubbleImage;

                    if (this.selectedIndex > -1)
                    {
                        if (Settings.chatMode == 1)
                        {
                            this.editor.setChoices(this.itemHints[this.selectedIndex], this.attributes[this.selectedIndex], true);
                        }
                        else
                        {
                            this.editor.setChoices(this.itemHints[this.selectedIndex], this.attributes[this.selectedIndex], false);
                        }

                        parseSpecialChars("");
                        String handle = this.itemTexts[this.selectedIndex];
                        int start = (handle == null) ? 0 : handle.length();
                        this.editor.setContent(handle, this.valueLists[this.selectedIndex], start);
                        drawToolbar((handle == null || handle.length() == 0) ? 0 : 1);
                        this.itemIndexes[this.selectedIndex] = -1;
                    }

                    this.editor.focused = false;
                    mainForm.addItem(this.editor, this.commandId, currentY, 4);
                }
                break;
            }
            case 21:
            {
                mainForm.handleCharKey('\u0005', (byte) 4);
                currentY = mainForm.setStatusLine(0, Resources.texts[17]);
                String[] items = null;
                Vector invitedHandle = null;
                Contact[] groupParticipants = session.getParticipants(this.chatItems[this.selectedIndex]);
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
                if (groupParticipants != null)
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

                Contact item;
                int[] addPresenceInfo = null;

                if ((invitedHandle != null) && (invitedHandle.size() > 0))
                {
                    int length = invitedHandle.size();
                    this.messages = new Contact[length];
                    invitedHandle.copyInto(this.messages);
                    items = new String[length];
                    addPresenceInfo = new int[length];

                    for (int idx = 0; idx < length; idx++)
                    {
                        item = this.messages[idx];
                        items[idx] = encodeTokens(item.getName());
                        addPresenceInfo[idx] =
                                toIndex(item.status);

                        if (!item.isAccepted())
                        {
                            addPresenceInfo[idx] |= 0x20000;
                        }
                        else if (isContactOnline(item.address))
                        {
                            addPresenceInfo[idx] = 11;
                            addPresenceInfo[idx] |= 0x10000;
                        }
                    }
                }

                canvasCache = new SelectList(
                        mainForm.getWidth(),
                        mainForm.getListHeight(),
                        mainForm.getStyle(),
                        mainForm.getStyle(),
                        menuFont,
                        items,
                        addPresenceInfo,
                        false,
                        this, /* this CommandListener controller */
                        true);

                canvasCache.drawBackground = false;

                if ((invitedHandle != null) && (invitedHandle.size() > 0))
                {
                    mainForm.handleCharKey('\u007f', (byte) 1);
                }

                mainForm.addItem(canvasCache, this.commandId, currentY, 4);
                break;
            }
            case 22:
            case 30:
            {
                if (event != 30)
                {
                    mainForm.handleCharKey('\u0005', (byte) 4);
                    this.errorText = Resources.texts[25];
                }
                else
                {
                    mainForm.setHighlighted(true);
                    mainForm.handleCharKey('\u00e4', (byte) 4);
                }

                mainForm.setStatusLine(0, this.errorText);
                mainForm.setHeadline(this.buttonLabel, this.errorDetail);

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

                this.cursor0 = getDefaultFlag();
                break;
            }
            case 26:
            {
                if (Settings.listMode == 1)
                {
                    this.cursor0 = (byte) commandMenu.getStatus();
                }
                else if (Settings.listMode == 0)
                {
                    this.cursor0 = (byte) (commandMenu.getStatus() + 1);
                }
                else if (Settings.listMode == 2)
                {
                    this.cursor0 = (byte) getStartIndex();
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
                this.entries = new ChatWindow[activeCount];
                int chatIndex = 0;

                for (int idx = 0; idx < this.chatItems.length; idx++)
                {
                    if (this.flags[idx] == 1)
                    {
                        this.entries[chatIndex] = this.chatItems[idx];
                        Contact[] participants;
                        int participantCount = (participants = session.getParticipants(this.chatItems[idx])) != null ? participants.length : 0;
                        items[chatIndex] = describeItems(participants);
                        linkInfo[chatIndex] = participantCount > 1 ? 9 : 10;

                        if (((ChatWindow) this.chatItems[idx]).unread)
                        {
                            linkInfo[chatIndex] = 11;
                            linkInfo[chatIndex] |= 0x10000;
                        }
                        else
                        {
                            linkInfo[chatIndex] = 10;
                        }

                        chatIndex++;
                    }
                }

                if (activeCount != 0)
                {
                    mainForm.handleCharKey('\u00cb', (byte) 2);
                }

                sortByName(items, linkInfo);

                for (int idx = 0; idx < items.length; idx++)
                {
                    items[idx] = encodeTokens(items[idx]);
                }

                System.gc();
                canvasCache = new SelectList(
                        mainForm.getWidth(), mainForm.getListHeight(),
                        mainForm.getStyle(), mainForm.getStyle(),
                        menuFont,
                        items,
                        linkInfo,
                        false,
                        this,
                        true);

                canvasCache.drawBackground = false;
                canvasCache.expanded = true;

                if (changed && (activeCount > 0))
                {
                    canvasCache.setSelectionRange(anchorLen, anchorPos);
                }
                else if (this.maxVisible < activeCount)
                {
                    canvasCache.setSelectedIndex(this.maxVisible);
                }
                else
                {
                    canvasCache.setSelectedIndex(activeCount);
                }

                int optionCount;
                if (activeCount != 0)
                {
                    mainForm.handleCharKey('\u00cb', (byte) 2);
                    mainForm.handleCharKey('\u0014', (byte) 4);
                    mainForm.handleCharKey('\u00cb', (byte) 1);
                    mainForm.handleCharKey('\u00cc', (byte) 1);
                }
                mainForm.handleCharKey('\u0008', (byte) 1);
                mainForm.handleCharKey('\u00b8', (byte) 1);

                optionCount = canvasCache.getSelectedIndex();

                if (optionCount > -1)
                {
                    mainForm.handleCharKey('\u00d3', (byte) 1);
                }

                if (activeCount != 0)
                {
                    mainForm.handleCharKey('\u00ca', (byte) 1);
                }

                mainForm.handleCharKey('\u0007', (byte) 1);
                mainForm.handleCharKey('\u00b9', (byte) 1);

                if ((session.state == 0) && MsnClient.isLoggedIn())
                {
                    mainForm.handleCharKey('\u00f5', (byte) 1);
                }

                mainForm.handleCharKey('\u000b', (byte) 1);
                mainForm.handleCharKey('\u0003', (byte) 1);
                mainForm.handleCharKey('\u000c', (byte) 1);
                mainForm.handleCharKey('\u0001', (byte) 1);
                mainForm.handleCharKey('\u00e9', (byte) 1);
                mainForm.addItem(canvasCache, this.commandId, currentY, 4);
                break;
            }
            case 27:
            case 34:
            {
                /* Contact details view */
                Contact[] targetContacts;

                if (event == 34)
                {
                    if (!this.connecting)
                    {
                        this.connecting = true;
                        this.scrollOffset = this.canvasCache.getSelectedIndex();
                    }

                    targetContacts = new Contact[1];
                    targetContacts[0] = this.messages[this.scrollOffset];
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
                    if (this.flushCount >= contactCount)
                    {
                        this.flushCount = 0;
                    }
                    else if (this.flushCount < 0)
                    {
                        this.flushCount = contactCount - 1;
                    }

                    String photoDescription = Resources.texts[202];

                    if (contactCount > 1)
                    {
                        String pagedDescription =
                                photoDescription + " (" + (this.flushCount + 1) + "/" + contactCount + ")";
                        currentY = mainForm.setStatusLine(1, pagedDescription);
                    }
                    else
                    {
                        currentY = mainForm.setStatusLine(0, photoDescription);
                    }

                    Contact participant;

                    participant = targetContacts[this.flushCount];

                    String style = participant.getName();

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
                    top[5] = toMenuIndex(participant.status, participant.isAccepted());

                    canvasCache = new SelectList(mainForm.getWidth(), mainForm.getListHeight(), mainForm.getStyle(),
                            mainForm.getStyle(), menuFont, rows, top, false, this, true, format);

                    canvasCache.drawBackground = false;
                    canvasCache.setPairMode(true);
                    canvasCache.loopable = true;
                    mainForm.addItem(canvasCache, commandId, currentY, 4);
                }
                else
                {
                    this.errorDetail = Resources.texts[68];
                    this.errorText = Resources.texts[202];
                    this.buttonLabel = "";
                    this.currentState = 8;
                    this.currentState = 20;
                    updateScreen(22, null);
                }

                mainForm.handleCharKey('\u0005', (byte) 4);
                break;
            }
            case 31:
            {
                showMainMenu();

                if ((Settings.launchCount > 0) && !autoConnect)
                {
                    boolean allBlank = true;

                    for (int idx = 0; idx < Settings.accountFields - 1; idx++)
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

                    this.autoConnect = true;
                    postEvent(196, 0);
                }

                this.autoConnect = true;

                break;
            }
            case 35:
                mainForm.enableAwakeVoice = false;
                this.accountSlot = 1;
                // falls through
            case 32:
            {
                /* Accounts panel main menu */
                mainForm.enableAwakeVoice = false;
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

                this.items2 = this.settings.loadRecords((byte) prompt, -1);
                currentY = mainForm.setStatusLine(0, Resources.texts[pmode]);

                indexer =
                        (null != indexer) ? indexer : new ListSelector(
                                mainForm.getWidth(),
                                mainForm.getListHeight(),
                                mainForm,
                                (byte) 3,
                                this,
                                false,
                                hide,
                                true);

                for (int idx = 0; idx < Settings.accountFields - 1; idx++)
                {
                    String name;
                    if (isBlank(name = (String) this.items2.elementAt(idx * Settings.accountFields)))
                    {
                        name = Resources.texts[130];
                    }

                    indexer.setItem((byte) idx, (byte) 0, (byte) 1, name);
                }

                mainForm.addItem(indexer, commandId, currentY, 4);
                mainForm.handleCharKey('j', (byte) 1);
                mainForm.handleCharKey('k', (byte) 1);
                mainForm.handleCharKey('\u000b', (byte) 1);
                mainForm.handleCharKey('\u0003', (byte) 1);
                mainForm.handleCharKey('\u0001', (byte) 1);

                if (event == 32)
                {
                    mainForm.handleCharKey('\u0005', (byte) 4);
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
                    mainForm.handleCharKey('\u0031', (byte) 1);
                    mainForm.handleCharKey('\u0016', (byte) 4);
                }
                break;
            }
            case 36:
            case 50:
            {
                mainForm.setStatusLine(0, Resources.texts[180]);

                String defaultHeadline;
                if (TextUtils.pendingCount == 1)
                {
                    defaultHeadline = Resources.texts[239];
                }
                else if (session.hasPendingMessage())
                {
                    defaultHeadline = Resources.errorTexts[56];
                }
                else
                {
                    defaultHeadline = Resources.texts[181];
                }

                mainForm.setHeadline("", defaultHeadline);
                mainForm.handleCharKey('\u007f', (byte) 1);
                mainForm.handleCharKey('\u0005', (byte) 4);
                break;
            }
            case 38:
            {
                buildForm(new Integer(5));
                break;
            }
            case 47:
            {
                currentY = mainForm.setStatusLine(0, Resources.texts[53]);
                if ((TextUtils.pendingStrings[10] != null) && (TextUtils.pendingStrings[10].equals("0")))
                {
                    mainForm.handleCharKey('\u0016', (byte) 4);
                }
                mainForm.handleCharKey('\u00ad', (byte) 1);
                String[] menuItems = new String[3];
                menuItems[0] = Resources.texts[172];
                menuItems[1] = TextUtils.getMidlet().getAppProperty("MIDlet-Name") + " " + TextUtils.extractVersion(appName);

                String mbox = !session.serverMessage.equals("null") && session.serverMessage.length() != 0 ? session.serverMessage : Resources.texts[227];

                menuItems[2] = mbox;

                editor = new InputBox(
                        mainForm.getWidth(), mainForm.getHeight() - mainForm.getSoftKeyBarHeight() - currentY, mainForm.getStyle(),
                        menuFont, false, this, true, false);

                editor.focused = false;
                editor.setText(menuItems[0] + "\n" +
                        menuItems[1] + "\n" +
                        menuItems[2]);
                editor.layout();
                mainForm.addItem(editor, commandId, currentY, 4);
                currentY += editor.height;
                break;
            }
            case 49:
            {
                /* Choose list panel */
                if (null != this.altCursor)
                {
                    this.canvasCache = this.altCursor;
                    this.altCursor = null;
                }

                currentY = mainForm.setStatusLine(0, Resources.texts[182]);
                handleEvent(this.canvasCache.getSelectedIndex(), this.canvasCache);

                if (this.selectedIndex > -1)
                {
                    Contact[] participants = session.getParticipants(this.chatItems[this.selectedIndex]);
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
                        this.messages = new Contact[length];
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
                        items[idx] = encodeTokens(this.messages[idx].getName());
                    }

                    this.altCursor = this.canvasCache;
                    this.canvasCache =
                            new SelectList(
                                    mainForm.getWidth(),
                                    mainForm.getHeight() - currentY - MenuCanvas.softKeyHeight,
                                    mainForm.getStyle(),
                                    mainForm.getStyle(),
                                    menuFont,
                                    items,
                                    addPresenceInfo,
                                    false,
                                    this,
                                    true);

                    for (int idx = 0; idx < length; idx++)
                    {
                        canvasCache.setItemFlag(idx, !this.messages[idx].isAccepted());
                    }

                    this.canvasCache.drawBackground = false;

                    mainForm.resetKeys();
                    mainForm.handleCharKey('\u0005', (byte) 4);

                    if (length > 0)
                    {
                        boolean menuLabel = session.isInContacts(this.messages[0]);
                        boolean addPresenceInfoStr = MsnClient.isAllowed(this.messages[0]);

                        if (menuLabel)
                        {
                            mainForm.handleCharKey(addPresenceInfoStr ? '\u00d6' : '\u00d5', (byte) 1);
                        }
                    }

                    mainForm.addItem(this.canvasCache, this.commandId, currentY, 4);
                }
                break;
            }
            case 51:
            {
                this.buttonLabel = Resources.errorTexts[53];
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
                    mainForm.handleCharKey('\u00ee', (byte) 1);
                }

                if (event == 52)
                {
                    mainForm.handleCharKey('\u0005', (byte) 4);
                }
                else if (event == 54)
                {
                    mainForm.handleCharKey('\u0005', (byte) 4);
                }
                else
                {
                    mainForm.handleCharKey('\u0016', (byte) 4);
                }

                currentY = mainForm.setStatusLine(0, Resources.errorTexts[53]);
                editor = new InputBox(
                        mainForm.getWidth(), mainForm.getHeight() - mainForm.getSoftKeyBarHeight() - currentY,
                        mainForm.getStyle(), menuFont, false, this, true, true);

                editor.focused = false;
                editor.setText(TextUtils.pendingStrings[7] + TextUtils.buildErrorMessage(Integer.parseInt((String) args)));
                editor.layout();
                mainForm.addItem(editor, commandId, currentY, 4);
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
                this.buttonLabel = Resources.errorTexts[53];
                this.errorDetail = TextUtils.pendingStrings[7] + TextUtils.buildErrorMessage(Integer.parseInt((String) args));
                updateScreen(22, null);
                break;
            }
            case 3005:
            {
                this.buttonLabel = Resources.errorTexts[53];
                this.errorDetail = Resources.errorTexts[60] + " v." + TextUtils.getVersion() + TextUtils.getMidlet().getAppProperty("PID") + "." + args;
                updateScreen(22, null);
                break;
            }
            case 3006:
            case 8004:
            {
                this.buttonLabel = Resources.errorTexts[53];
                this.errorDetail = Resources.errorTexts[88] + TextUtils.buildErrorMessage(Integer.parseInt((String) args));
                updateScreen(22, null);
                break;
            }
            case 8005:
            {
                this.buttonLabel = Resources.errorTexts[53];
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
            mainForm.leftSoftKey = 32768;
            if (mainForm.pressedKeys != null)
            {
                for (int idx = 0; idx < 30; idx++)
                {
                    mainForm.pressedKeys[idx] = 32768;
                }
            }
            mainForm.resetKeys();
            mainForm.handleCharKey((char) 236, (byte) 1);
            mainForm.handleCharKey((char) 237, (byte) 4);
        }
    }

}
