package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class AccountController implements CommandListener, ItemStateListener {
    private int current;
    private int itemCount;
    private String cannedMessagesLogName;
    private String timeOutLogName;
    private int columnCount;
    private String[][] accounts;
    private boolean busy;
    private boolean active2;
    private boolean connected2;
    private boolean active3;
    private boolean closing;
    private int currentY;
    private boolean active4;
    private int selectedIndex;
    public Dialog imageLoader;
    public int accountIndex;
    private String input;
    private byte flags[];
    private int[] itemValues;
    private int scrollOffset;
    private Vector[] valueLists;
    private String[] itemTexts;
    private int focusIndex3;
    private ChatWindow altCursor;
    public PresenceHelper session;
    public Contact[] chatItems;
    public MessageBox dialogHelper;
    public Displayable currentDisplay;
    public long elapsedMillis;
    private Vector[] attributes;
    private Vector[] itemHints;
    private Vector cachedItems;
    public PageForm mainForm;
    public MenuList indexer;

    public final void release() {
        try {
            if (session != null) {
                if (session.state == 2) {
                    session.setOnline(true);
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

    private String readTimeOutLog2() {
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

    public final void resetTimeOutLog2(String sErrStr) {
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
        focusIndex3 = -1;
        flags = new byte[itemCount];
        itemValues = new int[itemCount];
        valueLists = new Vector[itemCount];
        itemTexts = new String[itemCount];
        chatItems = new Contact[itemCount];
        attributes = new Vector[itemCount];
        itemHints = new Vector[itemCount];
        selectedIndex = -1;
        int i = 0;
        for (i = 0; i < itemCount; i++) {
            itemTexts[i] = new String();
            valueLists[i] = new Vector(1);
        }
    }

    private void reset() {
        active2 = false;
        int i = 0;
        accumulateElapsed();
        saveSysInfo();
        for (i = 0; i < chatItems.length; i++) {
            flags[i] = 0;
            chatItems[i] = null;
            itemValues[i] = 0;
        }
    }

    public final void saveStatistics() {
        if (elapsedMillis > 0) {
            Utils.logLines[9] = String.valueOf(elapsedMillis / 1000);
        } else {
            Utils.logLines[9] = "0";
        }
        try {
            RecordStore uSR = RecordStore.openRecordStore("stat", true);
            System.out.println("RecordStore stat open().");

            writeRecord(uSR, Utils.toModifiedUtf8(Utils.pendingStrings[0]), 1);
            try {
                if (Utils.logLines[6] == null) {
                    Utils.logLines[6] = "3";
                }
            } catch (Exception exc) {
            }
            writeRecord(uSR, Utils.toModifiedUtf8(Utils.logLines[6]), 2);
            writeRecord(uSR, Utils.toModifiedUtf8(Utils.logLines[7]), 3);
            writeRecord(uSR, Utils.toModifiedUtf8(Utils.logLines[8]), 4);
            if (!Utils.logLines[9].equals("0")) {
                writeRecord(uSR, Utils.toModifiedUtf8(Utils.logLines[9]), 5);
            }

            writeRecord(uSR, Utils.toModifiedUtf8(String.valueOf(Utils.lastTickMillis)), 6);
            writeRecord(uSR, Utils.toModifiedUtf8(String.valueOf(Utils.startTimeMillis)), 7);
            writeRecord(uSR, Utils.toModifiedUtf8(String.valueOf(Utils.retryCount)), 8);
            writeRecord(uSR, Utils.toModifiedUtf8(String.valueOf(Utils.linePosition)), 9);
            writeRecord(uSR, Utils.toModifiedUtf8(String.valueOf(Utils.mode)), 10);
            String asLog = "stroed XHandset.getSubNoResult[XHandset.AUTH_Txid]=" + Utils.pendingStrings[0];
            asLog = "stroed XHandset.postSubNoResult[XHandset.X_LStatus]=" + Utils.logLines[6];
            asLog = "stroed XHandset.postSubNoResult[XHandset.X_DStatus]=" + Utils.logLines[7];
            asLog = "stroed XHandset.postSubNoResult[XHandset.X_Account]=" + Utils.logLines[8];
            asLog = "stroed XHandset.postSubNoResult[XHandset.X_TimeStamp]=" + Utils.logLines[9];
            asLog = "stroed XHandset.postSubNoResult[XHandset.X_InMsgSize]=" + Utils.lastTickMillis;
            asLog = "stroed XHandset.postSubNoResult[XHandset.X_OutMsgSize]=" + Utils.startTimeMillis;
            asLog = "stroed XHandset.postSubNoResult[XHandset.X_InMsgNum]=" + Utils.retryCount;
            asLog = "stroed XHandset.postSubNoResult[XHandset.X_OutMsgNum]=" + Utils.linePosition;
            asLog = "stroed XHandset.postSubNoResult[XHandset.X_Counter]=" + Utils.mode;
            uSR.closeRecordStore();
        } catch (Exception aExcp) {
            aExcp.printStackTrace();
        }
        elapsedMillis = 0;
    }

    private static boolean writeRecord(javax.microedition.rms.RecordStore aRS, byte[] aBArr, int aIndx) {
        boolean ret = true;
        if ((null != aRS) && (null != aBArr) && (0 != aBArr.length) && (0 < aIndx)) {
            int aNRecs = 0;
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
            Utils.writeInt(Utils.pendingCount, feed, 0);
            uSR.setRecord(1, feed, 0, feed.length);
            uSR.closeRecordStore();
            String asLog = "stroed XHandset.exitWithoutSignOut=" + Utils.pendingCount;
        } catch (Exception aExcp) {
            String asLog = "save info err=" + aExcp.toString();
        }
    }

    public final void accumulateElapsed() {
        if (PresenceHelper.lastResponseTime == 0) {
            return;
        }
        elapsedMillis += System.currentTimeMillis() - PresenceHelper.lastResponseTime;
        PresenceHelper.lastResponseTime = 0;
    }
    
    private void showForm(int formType, String message) {
        int messageIdx = 105;
        int style2 = 64;
        mainForm.mainForm = new Form("");
        ((Displayable) mainForm.mainForm).setCommandListener(this);
        mainForm.mainForm.setItemStateListener(this);
        if(session.state != 4 && session.state != 0 && session.state != 1){
            messageIdx = 215;
        }
        switch (formType) {
            case 0:
                ((Displayable) mainForm.mainForm).addCommand(mainForm.confirmCommand);
                ((Displayable) mainForm.mainForm).addCommand(mainForm.cancelCommand);
                ((Displayable) mainForm.mainForm).setTitle(Strings.titles[messageIdx]);
                mainForm.choiceGroupPrimary = new ChoiceGroup(Strings.labels[0], ChoiceGroup.EXCLUSIVE);
                mainForm.choiceGroupPrimary.append(Strings.labels[1], null);
                mainForm.choiceGroupPrimary.append(Strings.labels[2], null);
                mainForm.choiceGroupPrimary.append(Strings.labels[3], null);
                mainForm.choiceGroupPrimary.setSelectedIndex(1, true);
                mainForm.mainForm.append(mainForm.choiceGroupPrimary);
                break;
            case 1:
                columnCount = indexer.selectedItem;
                active4 = true;
                mainForm.lastMessage = message;
                ((Displayable) mainForm.mainForm).addCommand(mainForm.nextCommand);
                ((Displayable) mainForm.mainForm).addCommand(mainForm.cancelCommand);
                ((Displayable) mainForm.mainForm).setTitle(Strings.titles[messageIdx]);
                String strTmp = accounts[accountIndex][0];
                if ((message.compareTo(Strings.labels[1]) == 0 || message.compareTo(Strings.labels[2]) == 0) && (strTmp.indexOf('@') > -1)) {
                    strTmp = strTmp.substring(0, strTmp.indexOf('@'));
                }
                int labelId1 = 6;
                if (mainForm.lastMessage == "") {
                    labelId1 = 7;
                }
                if (mainForm.lastMessage == null || mainForm.lastMessage.length() == 0) {
                    style2 += 49;
                }
                mainForm.nameField = new TextField(Strings.labels[labelId1], strTmp, style2, TextField.EMAILADDR);
                mainForm.mainForm.append(mainForm.nameField);
                mainForm.mainForm.append(mainForm.lastMessage);
                String strTmp2 = accounts[accountIndex][1];
                String strTmp1 = accounts[accountIndex][2];
                mainForm.valueField = new TextField(Strings.labels[10], strTmp1.compareTo("0") == 0 ? "" : strTmp2, 255, TextField.PASSWORD);
                mainForm.mainForm.append(mainForm.valueField);
                if (strTmp.length() != 0) {
                    Utils.getDisplay().setCurrentItem(mainForm.valueField);
                }
                mainForm.choiceGroupSecondary = new ChoiceGroup(Strings.titles[67], ChoiceGroup.MULTIPLE);
                mainForm.choiceGroupSecondary.append(Strings.labels[9], null);
                mainForm.choiceGroupSecondary.setSelectedIndex(0, strTmp1.compareTo("0") == 0 ? false : true);
                mainForm.mainForm.append(mainForm.choiceGroupSecondary);
                mainForm.choiceGroupTertiary = new ChoiceGroup(new StringBuffer().append(Strings.titles[195]).append(":").toString(), ChoiceGroup.MULTIPLE);
                mainForm.choiceGroupTertiary.append(Strings.titles[195], null);
                mainForm.choiceGroupTertiary.setSelectedIndex(0, Settings.defaultAccount == accountIndex + 1 ? true : false);
                mainForm.mainForm.append(mainForm.choiceGroupTertiary);
                break;
            case 2:
                mainForm.lastMessage = message;
                ((Displayable) mainForm.mainForm).addCommand(mainForm.cancelCommand);
                ((Displayable) mainForm.mainForm).addCommand(mainForm.secondaryCommand);
                ((Displayable) mainForm.mainForm).setTitle(Strings.titles[messageIdx]);
                strTmp = "";
                labelId1 = 6;
                if (mainForm.lastMessage == "") {
                    labelId1 = 7;
                }
                mainForm.nameField = new TextField(Strings.labels[labelId1], strTmp, 64, TextField.EMAILADDR);
                mainForm.mainForm.append(mainForm.nameField); 
                mainForm.mainForm.append(mainForm.lastMessage);
                break;
        }
        currentDisplay = mainForm.mainForm;
        Utils.getDisplay().setCurrent(mainForm.mainForm);
    }
}
