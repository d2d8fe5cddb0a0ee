package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.ItemStateListener;

public final class AccountController implements CommandListener, ItemStateListener {
    private int itemCount;
    private int columnCount;
    public Vector items2;
    private boolean busy;
    private boolean initialized;
    private boolean exiting;
    private boolean connected2;
    private boolean active3;
    private boolean active4;
    private int contentWidth;
    private int selectedIndex;
    public int currentState;
    private ChatWindow[] entries;
    public PlatformHelper imageLoader;
    public int accountIndex;
    private String errorText;
    private String errorDetail;
    private String buttonLabel;
    private byte[] flags;
    private int[] itemValues;
    private int scrollOffset;
    public MsnClient2 commandMenu;
    public int errorCode;
    private Vector[] valueLists;
    private String[] itemTexts;
    private int focusIndex3;
    private SelectList canvasCache;
    public MsnClient session;
    public MessageQueue[] chatItems;
    public boolean dirty2;
    public boolean debugMode = false;
    public NotificationQueue dialogHelper;
    private int nextState;
    private int anchorPos;
    private int anchorLen;
    private InputBox editor;
    private InputBox cachedTextBox;
    private String hostName;
    public static String appName;
    private int focusIndex;
    public static int activeIndex = -1;
    private Vector[] attributes;
    private Vector[] itemHints;
    public MenuCanvas mainForm;

    /**
     * Dispatches an incoming event to the matching dialog or screen update.
     */
    public final void handleMessage(byte msgType, Object rawPayload) {
        if (this.canvasCache != null) {
            this.anchorPos = this.canvasCache.getSelectedIndex();
            this.anchorLen = this.canvasCache.topIndex;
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
                    this.buttonLabel = Resources.texts[33];
                    this.errorDetail = new StringBuffer().append((String) rawPayload).append(" : ").append(this.hostName).toString();
                    this.updateScreen(22, null);
                    this.hostName = "";
                    return;
                }
                int intpayload = ((Integer) rawPayload).intValue();
                if (intpayload != 0) {
                    this.busy = true;
                    switch (intpayload) {
                        case 26:
                            break;
                        case 29:
                            this.handleMessage((byte) 45, rawPayload);
                            break;
                        case 30:
                        case 38: {
                            Vector notifications = new Vector(1);
                            notifications.addElement(rawPayload);
                            this.handleMessage((byte) 5, notifications);
                            break;
                        }
                        case 36:
                        case 2003:
                        case 2014: {
                            String info = 36 == intpayload ? Resources.errorTexts[intpayload]
                                    : new StringBuffer().append(Resources.errorTexts[67]).append(TextUtils.buildErrorMessage(intpayload)).toString();
                            this.dirty2 = 36 == intpayload ? false : this.dirty2;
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
                            this.buttonLabel = Resources.texts[34];
                            switch (intpayload) {
                                case 2001:
                                    TextUtils.logLines[6] = "2";
                                    this.buttonLabel = Resources.texts[33];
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
                                    this.buttonLabel = Resources.texts[33];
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
                            this.buttonLabel = Resources.texts[34];
                            this.errorDetail = Resources.errorTexts[intpayload];
                            this.updateScreen(22, null);
                            break;
                    }
                } else {
                    if (0 == this.session.errorCode) {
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
                    if (tip == this.focusIndex3) {
                        this.focusIndex3 = -1;
                        return;
                    }
                    this.focusIndex3 = tip;
                    Vector errors = new Vector(1);
                    if (tip != 30 && tip != 27) {
                        this.buttonLabel = Resources.texts[35];
                        this.errorDetail = Resources.errorTexts[tip];
                        this.updateScreen(22, null);
                        return;
                    }
                    errors.addElement(rawPayload);
                    this.handleMessage((byte) 5, errors);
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
                    this.buttonLabel = Resources.texts[36];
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
                this.errorCode = 0;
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
                this.errorCode = 0;
                Vector notifications = (Vector) rawPayload;
                int value_int = ((Integer) notifications.elementAt(0)).intValue();
                String email = value_int == 0 ? (String) notifications.elementAt(1) : "";
                String fname;
                if (value_int == 0) {
                    if (this.initialized) {
                        fname = new StringBuffer().append(" ").append(Resources.texts[200]).toString();
                        this.initialized = false;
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
                this.errorCode = 0;
                if (!this.initialized) {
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
                        if (null != this.chatItems[i] && this.chatItems[i].payload.equals(((MessageQueue) chatItem).payload)) {
                            index = i;
                            break;
                        }
                    }
                }
                if (index < 0) {
                    index = this.findFreeSlot();
                    if (index < 0) {
                        this.buttonLabel = Resources.texts[25];
                        this.errorDetail = Resources.texts[26];
                        this.session.sendMessage((MessageQueue) count.elementAt(0), Resources.texts[96]);
                        this.updateScreen(22, null);
                        return;
                    }
                    this.chatItems[index] = (MessageQueue) chatItem;
                }
                this.focusIndex = index;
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
                    this.editor.setContent(this.itemHints[index], this.attributes[index], Settings.layoutMode == 1);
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
                        MenuCanvas.spareCounter = 1;
                        if (this.currentState == 20 && this.chatItems[this.selectedIndex] != null && null != this.editor) {
                            this.itemTexts[this.selectedIndex] = this.editor.inputText;
                            this.valueLists[this.selectedIndex] = this.editor.getLines();
                        }
                        this.mainForm.setBanner(true);
                        this.mainForm.rightSoftKey = 32768;
                        this.mainForm.leftSoftKey = 32768;
                        if (this.mainForm.pressedKeys != null) {
                            for (int i = 0; i < 30; i++) {
                                this.mainForm.pressedKeys[i] = 32768;
                            }
                        }
                        this.mainForm.resetKeys();
                        this.mainForm.handleCharKey('\u00ec', (byte) 1);
                        this.mainForm.handleCharKey('\u00ed', (byte) 4);
                    }
                    if (this.currentState == 20) {
                        if (!this.mainForm.gridMode && index == this.selectedIndex) {
                            this.updateScreen(this.currentState, this.session.getDisplayName(this.chatItems[this.selectedIndex].payload));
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
                    TextUtils.vibrate2();
                    this.mainForm.resourceCache.play(0);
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
                    this.chatItems[this.selectedIndex].payload = this.encodeTokens(this.session.getParticipants(this.chatItems[this.selectedIndex]));
                    this.mainForm.statusText = AccountController.toEmoticonCode(AccountController.contactsToText(this.session.getParticipants(this.chatItems[this.selectedIndex])));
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
                    this.editor.setContent(this.itemHints[tmpindex], this.attributes[tmpindex], Settings.layoutMode == 1);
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
                    this.dialogHelper.markSeen(_id);
                    AccountController.activeIndex = _id;
                } else {
                    this.dialogHelper.addItem((byte) 5, 893, Resources.titles[12], payload, TextUtils.combine('\u0403', (byte) 1), -1, null);
                }
                this.dialogHelper.removeHead();
                this.updateScreen(this.currentState, null);
                if (2007 == kkey) {
                    this.resetTimeOutLog2(TextUtils.logBuffer);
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
                this.errorText = Resources.texts[12];
                this.buttonLabel = "";
                this.errorDetail = Resources.texts[135];
                this.updateScreen(30, null);
                return;
            case 27:
                if (this.exiting) {
                    return;
                }
                if (this.connected2) {
                    PlatformHelper.openUrl(AccountController.appName, TextUtils.getMidlet());
                    return;
                }
                this.dialogHelper.reset();
                this.currentState = 31;
                this.nextState = 31;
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
                this.errorCode = 0;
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
                    this.errorCode = 0;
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
                    this.showMessage(payload);
                } else {
                    if (2011 == ret) {
                        String tempstring = Resources.errorTexts[92];
                        this.dialogHelper.screen = this.mainForm;
                        this.dialogHelper.removeCurrent();
                        int _id = this.dialogHelper.addItem((byte) 1, 884, Resources.texts[25], tempstring, TextUtils.combine('\u009f', (byte) 1),
                                TextUtils.combine('\u00a0', (byte) 4), null);
                        this.dialogHelper.markSeen(_id);
                        AccountController.activeIndex = _id;
                        this.updateScreen(this.currentState, null);
                        return;
                    }
                    if (2013 == ret) {
                        int _id = this.dialogHelper.addItem((byte) 1, 885, Resources.errorTexts[51], payload, TextUtils.combine('\u00f8', (byte) 1),
                                TextUtils.combine('\u00f9', (byte) 4), null);
                        this.dialogHelper.markSeen(_id);
                    } else {
                        int _id = this.dialogHelper.addItem((byte) 1, 899, Resources.errorTexts[51], payload, TextUtils.combine('\u0403', (byte) 1),
                                TextUtils.combine('\u0405', (byte) 4), null);
                        this.dialogHelper.markSeen(_id);
                    }
                }
                new StringBuffer().append("inside MidletMain::HandleEvent() case MSG_PRTOCOL_TIMEOUT: im_status =")
                        .append(this.session.state).append("preForm=").append(this.nextState).toString();
                if (disconnected) {
                    this.updateScreen(31, null);
                    return;
                }
                this.updateScreen(this.nextState, null);
                return;
            }
            case 46: {
                String statueinfor = null;
                if (this.currentState == 20 && this.selectedIndex >= 0) {
                    statueinfor = AccountController.contactsToText(this.session.getParticipants(this.chatItems[this.selectedIndex]));
                }
                this.updateScreen(this.currentState, statueinfor);
                return;
            }
            case 47: {
                byte msntstatue = this.session.state;
                if (0 != this.errorCode) {
                    String tempstring0 = null;
                    String tempstring1 = null;
                    switch (this.errorCode) {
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
                    this.errorCode = 0;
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
                if (totalcount > this.itemCount) {
                    totalcount = this.itemCount;
                }
                for (int i = 0; i < totalcount; i++) {
                    boolean findit = false;
                    MessageQueue tmpcontact = (MessageQueue) tmplist.elementAt(i);
                    for (int j = 0; j < this.itemCount; j++) {
                        if (null != this.chatItems[j] && this.chatItems[j].payload.toLowerCase().equals(tmpcontact.payload.toLowerCase())) {
                            findit = true;
                            break;
                        }
                    }
                    if (!findit) {
                        for (int j = 0; j < this.itemCount; j++) {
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
                this.errorCode = 0;
                if (!this.debugMode) {
                    Vector ispvec = (Vector) rawPayload;
                    int ispkey = ((Integer) ispvec.elementAt(0)).intValue();
                    if (ispkey == 0) {
                        new StringBuffer().append("\"").append((String) ispvec.elementAt(1)).append("\"").toString();
                    }
                    String beginstr = ispkey == 0 ? Resources.texts[231] : Resources.errorTexts[ispkey];
                    this.dialogHelper.addItem((byte) 4, 894, Resources.titles[38], beginstr, TextUtils.combine('\u00e8', (byte) 1), -1, null);
                    this.dialogHelper.removeHead();
                    this.updateScreen(this.nextState, null);
                }
                return;
            }
            case 56: {
                TextUtils.logLines[6] = "1";
                int failcode = ((Integer) rawPayload).intValue();
                this.buttonLabel = Resources.texts[33];
                this.errorDetail = new StringBuffer().append(Resources.errorTexts[70]).append(TextUtils.buildErrorMessage(failcode)).toString();
                this.dialogHelper.removeCurrent();
                TextUtils.getDisplay().setCurrent(this.mainForm);
                this.updateScreen(22, null);
                return;
            }
            case 58:
                this.errorCode = 0;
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
                        this.updateScreen(this.nextState, null);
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
                this.mainForm.showingDialog = false;
                this.mainForm.invalidate(true);
                this.dialogHelper.screen = this.mainForm;
                this.dialogHelper.showItem(AccountController.activeIndex);
                return;
            case 99: {
                Vector texts = (Vector) rawPayload;
                this.buttonLabel = (String) texts.elementAt(0);
                this.errorDetail = (String) texts.elementAt(1);
                this.updateScreen(22, null);
                return;
            }
            default:
                return;
        }
    }
}
