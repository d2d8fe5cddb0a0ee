package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.rms.RecordStore;

public final class AccountController implements CommandListener, ItemStateListener {
    private int startY;
    private int tapCount;
    public byte charMode;
    public ListSelector indexer;
    private SelectList altCursor;
    public NotificationQueue dialogHelper;
    public MsnClient2 commandMenu;
    public Displayable currentDisplay;
    public MenuCanvas mainForm;
    public ItemListScreen listView;
    private int commandId;
    private int columnCount;
    public boolean dirty;
    public Vector items2;
    private String[][] accounts;
    private boolean connecting;
    private int lastIndex;
    private boolean initialized;
    public Settings settings;
    public boolean autoConnect;
    public byte accessLevel;
    private boolean active3;
    private int selectedIndex;
    private boolean active4;
    public TextItem[] items;
    private int currentY;
    private int[] itemValues;
    private int contentWidth;
    public static String appName;
    private int nextState;
    public int currentState;
    public static final String[] tokens;
    public static final byte[] codes;
    public Message[] messages;
    private Entry[] entries;
    private int historyDepth;

    private void showChoiceForm(){
        mainForm.form=new Form("");
        ((Displayable)mainForm.form).setCommandListener(this);
        mainForm.form.setItemStateListener(this);
        ((Displayable)mainForm.form).addCommand(mainForm.previousCommand);
        ((Displayable)mainForm.form).addCommand(mainForm.cancelCommand);
        ((Displayable)mainForm.form).setTitle(Strings.labels[11]);
        mainForm.choiceGroupPrimary=new ChoiceGroup(Strings.labels[11], Choice.EXCLUSIVE);
        mainForm.choiceGroupPrimary.append(Strings.options[0],null);
        mainForm.choiceGroupPrimary.append(Strings.options[1],null);
        mainForm.choiceGroupPrimary.append(Strings.options[Strings.options.length-1],null);
        mainForm.choiceGroupPrimary.setSelectedIndex(Strings.getDefaultIndex(),true);
        mainForm.form.append(mainForm.choiceGroupPrimary);
        currentDisplay = mainForm.form;
        TextUtils.getDisplay().setCurrent(mainForm.form);
    }

    public final void setStatusText( String appName){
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
        currentY = mainForm.setStatusLine(0, Strings.texts[250]);
        mainForm.handleCharKey('\u0016', (byte) 4);
        mainForm.handleCharKey('\u0017', (byte) 1);
        mainForm.handleCharKey('j', (byte) 2);
        int canvasWidth = ((Displayable)mainForm).getWidth();
        int scrollableWidth = canvasWidth - ScrollBar.BAR_HEIGHT;
        int canvasHeight = mainForm.getContentHeight();
        listView = new ItemListScreen(commandId + ItemListScreen.padding, currentY,
                scrollableWidth - ItemListScreen.padding, canvasHeight);
        ItemListScreen.startRow = 0;
        // stores the edited text of the selected row in the canned messages log
        listView.saveHandler = new Object() {
            public final void save(ItemListScreen itemList) {
                try {
                    String isUnreadTextBufferFlg = ((TextItem) itemList.getSelectedItem()).text;
                    if (isUnreadTextBufferFlg.length() <= 0) {
                        isUnreadTextBufferFlg = " ";
                    }
                    byte[] data = isUnreadTextBufferFlg.getBytes("UTF-8");
                    RecordStore recordStore = RecordStore.openRecordStore("CannedMessagesLog", true);
                    int rowId = itemList.selectedRow + 1;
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
            items[i] = new TextItem(listView, commandId + ItemListScreen.padding + labelWidth, y, listView.width - labelWidth,
                    TextItem.getDefaultColor(), label.toString(), TextUtils.defaultFont,
                    (byte) 2, true, (byte) 1);
            items[i].masked = true;
            items[i].inputText=Strings.texts[250];
            items[i].editable = true;
            items[i].showBorder = false;
            items[i].highlighted2 = true;
            items[i].singleLine = true;
            items[i].addText(options[i], -1, TextUtils.defaultFont, 3572223, false, true);
            items[i].setText(options[i]);
            items[i].maxChars = 128;
            items[i].image = TextUtils.bubbleImage;
            listView.addItem(items[i]);
            y += items[i].height;
        }
        mainForm.addItem(listView, commandId + ItemListScreen.padding, currentY, 4);
        int itemListViewHeight = listView.computeHeight();
        listView.totalHeight = itemListViewHeight;
    }

    private void showConfirmDialog() {
        String confirmText = Strings.labels[48];
        dialogHelper.screen = mainForm;
        dialogHelper.removeCurrent();
        int alertId = dialogHelper.addItem((byte) 1, 881,
                Strings.texts[244], confirmText,
                TextUtils.combine('\u0403', (byte) 1), -1, null);
        dialogHelper.markSeen(alertId);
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
        boolean autoShowLogin = Settings.startupFlag != 0 && !autoConnect && !isAllAccountsFull;
        updateScreen(31, null);
        if (!autoShowLogin) {
            TextUtils.getDisplay().setCurrent(mainForm);
        }
    }

    private void showAlertDialog() {
        String cancelLabel = Strings.labels[50];
        String alertDescription = new StringBuffer().append(Strings.labels[39]).append(cancelLabel).append(
                Strings.labels[40]).append(cancelLabel).append(Strings.labels[44]).append(
                Strings.labels[41]).toString();
        dialogHelper.screen = mainForm;
        dialogHelper.removeCurrent();
        int alertId = dialogHelper.addItem((byte) 1, 880,
                Strings.labels[16], alertDescription,
                TextUtils.combine('\u0406', (byte) 1), TextUtils.combine('\u0407', (byte) 4), null);
        dialogHelper.markSeen(alertId);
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
                   Entry tempEntry = entries[i];
                   entries[i] = entries[i + 1];
                   entries[i + 1] = tempEntry;
                   changed = true;
               }
           }
       } while (changed);
   }


    public final void loadData() {
        dialogHelper = new NotificationQueue(this);
        lastIndex = 0;
        accounts = new String[Settings.rowCount][Settings.colCount];
        for (int r = 0; r < Settings.rowCount; r++) {
            for (int c = 0; c < Settings.colCount; c++) {
                accounts[r][c] = "";
            }
        }
        items2 = settings.loadValues((byte) 1, -1);
        for (int i = 0; i < items2.size(); i++) {
            accounts[i / Settings.colCount][i % Settings.colCount] = (String) items2.elementAt(i);
        }
        mainForm = new MenuCanvas(true);
        mainForm.screen = this;
        contentWidth = ((Displayable)mainForm).getWidth() - ScrollTrack.WIDTH;
        try {
            TextUtils.logBuffer = readTimeOutLog2();
            RecordStore recordStore;
            recordStore = RecordStore.openRecordStore("sysinfo", true);
            if (recordStore.getNumRecords() != 0) {
                TextUtils.isUnreadTextBuffer = TextUtils.readInt(recordStore.getRecord(1), 0);
                TextUtils.pendingCount = TextUtils.isUnreadTextBuffer;
            }
            recordStore.closeRecordStore();
            RecordStore.deleteRecordStore("sysinfo");
            new StringBuffer().append("read XHandset.exitWithoutSignOut=").append(TextUtils.isUnreadTextBuffer).toString();
        } catch (Exception e) {
            TextUtils.isUnreadTextBuffer = 0;
            TextUtils.pendingCount = TextUtils.isUnreadTextBuffer;
            new StringBuffer().append("read sysinfo err =").append(e.toString()).toString();
            e.printStackTrace();
        }
        returnToMain();
        if (TextUtils.isUnreadTextBuffer == 1) {
            TextUtils.isReconnectListener = accounts[indexer.selectedRow][2];
            accounts[indexer.selectedRow][2] = "1";
            updateScreen(196, 0);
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
                nextState = currentState;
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

    private void showRenameDialog() {
        String renamePrompt = Strings.labels[49];
        dialogHelper.screen = mainForm;
        dialogHelper.removeCurrent();
        int alertId = dialogHelper.addItem((byte) 1, 882,
                Strings.texts[167], renamePrompt,
                TextUtils.combine('\u0403', (byte) 1), -1, null);
        dialogHelper.markSeen(alertId);
        updateScreen(currentState, null);
    }

}
