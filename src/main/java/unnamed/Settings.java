package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import xmsn.MsnMIDlet;

// The application object: keeps the preferences and the saved accounts in a record store and starts the controller.
public final class Settings {

    // Preferences, in the order saveSettings takes them.
    public static int displayMode = 0;
    public static int fontOption = 0;
    public static int soundOption = 1;
    public static int listMode = 0;          // contact list: 0 groups, 1 groups with their offline contacts, 2 online/offline
    public static int vibrationMode = 1;
    public static int defaultAccount = 0;    // account signed in at start, 1-based; 0 = none
    public static int idleTimeout = 0;       // sign-out after idleTimeout * 5 minutes without a key; 0 = never
    public static int timestampOption = 0;
    public static int autoLogin = 0;
    public static int versionCode = 0;

    public static int lastIndex = 0;         // last selected account row, 1-based; 0 = none
    public static int currentIndex = 0;      // account row selected on the home screen

    // The account table: rowCount rows of colCount fields (e-mail, password, save password, sign in
    // automatically, first-use notice); the home screen lists the first rowCount - 1.
    public static final int rowCount = 4;
    public static final int colCount = 5;

    public static final int maxSplitRows = 16;
    public static final int maxSplitColumns = 8;
    public static final int vectorCapacity = 10;

    // The account signed in last: e-mail, password, save password, sign in automatically, first-use notice.
    public static String[] values = new String[5];
    // The controllers of the two account slots.
    public static AccountController[] accounts = new AccountController[2];
    public static Settings current;

    public long startTime;

    private static final String STORE = "xmsn";
    private static byte charMode = 0;

    public Settings() {
    }

    public void start() {
        // Order matters: current is set and the preferences are loaded before the controller is
        // built, because it gets the loaded charMode.
        current = this;
        startTime = System.currentTimeMillis();
        load();
        AccountController controller = new AccountController(MsnMIDlet.instance, this, charMode);
        attach(controller);
        controller.loadData();
    }

    public void close() {
        // startTime 0 marks an instance that was never started or is already closed, so a second
        // close writes nothing.
        if (startTime != 0L) {
            commit();
            startTime = 0L;
        }
    }

    // Makes controller the one of every account slot that has none.
    public void attach(AccountController controller) {
        for (int i = 0; i < accounts.length; i++) {
            if (accounts[i] == null) {
                accounts[i] = controller;
            }
        }
    }

    // The number of different controllers.
    public static int accountCount() {
        // Counts 2 only when the slots hold different controllers; after a single attach both
        // slots hold the same one.
        return accounts[1] != accounts[0] ? 2 : 1;
    }

    // Reads the preferences and the last signed-in account; true when there is such an account.
    public static boolean load() {
        try {
            // Any failure, including a record that is too short, returns false and keeps whatever
            // fields were read before it.
            RecordStore store = open();
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            displayMode = in.readByte();
            fontOption = in.readByte();
            soundOption = in.readByte();
            listMode = in.readByte();
            vibrationMode = in.readByte();
            defaultAccount = in.readByte();
            idleTimeout = in.readByte();
            timestampOption = in.readByte();
            autoLogin = in.readByte();
            // Four bytes, matching the four zero bytes in the default record that open writes.
            versionCode = in.readInt();
            lastIndex = in.readByte();
            charMode = in.readByte();
            int language = in.readByte();
            Vector row = readRecord(store, 2, colCount);
            store.closeRecordStore();
            row.copyInto(values);
            // defaultAccount wins over lastIndex; both are 1-based, so defaultAccount 2 selects
            // row 1.
            currentIndex = defaultAccount != 0 ? defaultAccount - 1 : (lastIndex != 0 ? lastIndex - 1 : 0);
            // Applied only after the store is closed, and the texts are reloaded only when the
            // language changed.
            if (language != Resources.getLanguage()) {
                Resources.setLanguage(language);
                Resources.initTexts();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // values[0] is the e-mail; an empty one means no account has been saved yet.
        return values[0].length() != 0;
    }

    // Writes the preferences and the language.
    public void commit() {
        try {
            // Order and widths must match load and the default record in open: nine bytes, an int,
            // then three bytes, 16 bytes in all.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeByte(displayMode);
            out.writeByte(fontOption);
            out.writeByte(soundOption);
            out.writeByte(listMode);
            out.writeByte(vibrationMode);
            out.writeByte(defaultAccount);
            out.writeByte(idleTimeout);
            out.writeByte(timestampOption);
            out.writeByte(autoLogin);
            out.writeInt(versionCode);
            out.writeByte(lastIndex);
            out.writeByte(charMode);
            out.writeByte(Resources.getLanguage());
            byte[] data = bytes.toByteArray();
            RecordStore store = open();
            store.setRecord(1, data, 0, data.length);
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveSettings(byte displayMode, byte fontOption, byte soundOption, byte listMode, byte vibrationMode,
            byte defaultAccount, byte idleTimeout, byte timestampOption, byte autoLogin, byte versionCode) {
        Settings.displayMode = displayMode;
        Settings.fontOption = fontOption;
        Settings.soundOption = soundOption;
        Settings.listMode = listMode;
        Settings.vibrationMode = vibrationMode;
        Settings.defaultAccount = defaultAccount;
        Settings.idleTimeout = idleTimeout;
        Settings.timestampOption = timestampOption;
        Settings.autoLogin = autoLogin;
        // versionCode arrives as a byte, so only -128..127 can be saved through this method.
        Settings.versionCode = versionCode;
        commit();
    }

    public void storeSelection(byte kind, byte index) {
        // Stored as index + 1, so 0 still means no selection.
        lastIndex = index + 1;
        commit();
    }

    public void storeSlot(byte mode) {
        charMode = mode;
        commit();
    }

    // The saved accounts of a kind: index -1 gives the whole table, row by row; otherwise the fields of one row.
    public Vector loadValues(byte kind, int index) {
        Vector table = new Vector();
        try {
            RecordStore store = open();
            // Reads record 2 + kind as rowCount * colCount strings. If this fails the table stays
            // empty, and a non-negative index then throws.
            table = readRecord(store, 2 + kind, rowCount * colCount);
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (index < 0) {
            return table;
        }
        // Index 1 gives elements 5 to 9.
        Vector row = new Vector(colCount);
        for (int i = 0; i < colCount; i++) {
            row.addElement(table.elementAt(index * colCount + i));
        }
        return row;
    }

    // Saves one account row (its password only when it is to be saved); index -1 is the account signed in last.
    public void saveAccount(byte kind, int index, byte savePassword, String userName, String password, byte autoLogin,
            byte networkNotice) {
        // Fields in column order, with the flags as decimal strings; a password that is not to be
        // saved is stored empty.
        String[] row = { userName, savePassword == 0 ? "" : password, String.valueOf(savePassword), String.valueOf(autoLogin), String.valueOf(networkNotice) };
        if (index < 0) {
            writeRow(2, 0, 0, row);
        } else {
            writeRow(2 + kind, index, 0, row);
        }
    }

    // Clears the first-use notice mark of an account row.
    public void clearNetworkNotice(byte kind, int index) {
        // Field 4 is the fifth column, the first-use notice.
        writeRow(2 + kind, index, 4, new String[] { "0" });
    }

    private static void writeRow(int record, int index, int field, String[] row) {
        // Rewrites the whole record: record 2 holds one row, the others hold rowCount rows. Index
        // 2, field 4 sets element 14. On failure the trace is printed and the record is not
        // written.
        try {
            RecordStore store = open();
            Vector table = readRecord(store, record, record == 2 ? colCount : rowCount * colCount);
            for (int i = 0; i < row.length; i++) {
                table.setElementAt(row[i], index * colCount + field + i);
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (int i = 0; i < table.size(); i++) {
                out.writeUTF((String) table.elementAt(i));
            }
            byte[] data = bytes.toByteArray();
            store.setRecord(record, data, 0, data.length);
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Vector readRecord(RecordStore store, int record, int count) throws RecordStoreException, IOException {
        // Reads exactly count strings; a shorter record throws EOFException.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(record)));
        Vector table = new Vector(count);
        for (int i = 0; i < count; i++) {
            table.addElement(in.readUTF());
        }
        return table;
    }

    // Opens the store; a new store gets the default preferences (record 1), an empty last signed-in account (2)
    // and an empty account table for each kind (3, 4).
    private static RecordStore open() throws RecordStoreException, IOException {
        // Records in a new store get ids 1 to 4 in the order they are added, which the fixed
        // numbers used elsewhere rely on.
        RecordStore store = RecordStore.openRecordStore(STORE, true);
        if (store.getNumRecords() == 0) {
            byte[] data = { (byte) displayMode, (byte) fontOption, (byte) soundOption, (byte) listMode, (byte) vibrationMode,
                    (byte) defaultAccount, (byte) idleTimeout, (byte) timestampOption, (byte) autoLogin, 0, 0, 0, 0,
                    (byte) lastIndex, charMode, (byte) Resources.getLanguage() };
            store.addRecord(data, 0, data.length);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (int i = 0; i < rowCount * colCount; i++) {
                // Default row: columns 2 and 3 are "0", column 4 is "1", and the e-mail and
                // password are empty.
                out.writeUTF(i % colCount == 2 || i % colCount == 3 ? "0" : i % colCount == 4 ? "1" : "");
                // After the first row, record 2 is written from the stream so far. The stream
                // keeps growing, so records 3 and 4 each get all rowCount rows.
                if (i == colCount - 1) {
                    data = bytes.toByteArray();
                    store.addRecord(data, 0, data.length);
                }
            }
            data = bytes.toByteArray();
            store.addRecord(data, 0, data.length);
            store.addRecord(data, 0, data.length);
        }
        return store;
    }

    // Draws the connection icon in the title bar (17 x 17).
    public static void paint(Graphics g) {
        // Draws the top-left 17x17 tile of the icons image at the origin.
        TextUtils.drawRegion(g, TextUtils.iconsImage, 0, 0, 17, 17, 0, 0, 0, Graphics.TOP | Graphics.LEFT);
    }
}
