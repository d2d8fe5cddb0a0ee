/*
 * A full-screen canvas that draws one page at a time: a title tray, the soft-key bar, a pop-up
 * command menu, a progress or message screen, a grid cursor over an emoticon sheet, a list of UI
 * components, and timed toast and banner overlays. The constructor starts a thread running run(),
 * which repaints every frameInterval ms, advances animationTick (used for blinking, marquee
 * scrolling, cursor colour and the dismiss countdown) and raises an idle-timeout action through
 * the controller. handleKey routes each key in a fixed priority: banner lock, open menu, title
 * arrows, grid cursor, soft keys, then the selected item or controller.onHashKey. Commands are
 * ints built by TextUtils.combine and kept in menuKeys, selectKey and rightSoftKey, with 32768
 * marking an empty slot; every change to the menu keys nulls menuList so paintMenu rebuilds it.
 * paintTitle reads the static buttonBounds[0] whenever statusText is set, so
 * computeButtonBounds(true) has to have run by then.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class PageForm extends Canvas implements Runnable, CommandListener {
    /**
     * Added to the grid cursor rectangle's position in paintItems; the code shown leaves both at
     * 0.
     */
    private int offsetX, offsetY;
    /**
     * Number of whole 20-pixel emoticon cells that fit across the width and down the content area,
     * recomputed on every grid paint.
     */
    private int visibleCols, visibleRows;
    /**
     * Static, so it is shared by every instance: [0] left x and [1] top y of the title-bar button
     * area, [2] the x it is derived from, [3] bottom y (top plus 16); set to null by
     * computeButtonBounds(false).
     */
    private static int[] buttonBounds;
    /**
     * Grid size in cells; the cursor wraps at these bounds, and getCursorIndex numbers the cells
     * row by row.
     */
    public static int gridCols = 8;
    public static int gridRows = 8;
    /**
     * y of the tab image, drawn with anchor 17 (HCENTER | TOP) at the screen's horizontal centre.
     */
    private int headerY;
    /**
     * Set by scheduleDismiss; paintFrame sends message 47 once animationTick reaches dismissAt,
     * then clears it so the send happens once.
     */
    private boolean sendPending;
    /**
     * Moves the button area 17 pixels further left when titleMode is not 0, and makes paintFrame
     * draw the animated icon.
     */
    public boolean hasSideButton;
    private boolean titleAnimationShown;
    /**
     * While true, arrow keys move cursorCol and cursorRow, and paintItems draws the emoticon sheet
     * instead of the items.
     */
    public boolean gridMode;
    /**
     * Cleared by paint on the first frame more than 4000 ms after messageStartTime; that frame
     * still draws the toast.
     */
    private boolean toastVisible;
    /**
     * While true, handleKey drops every key except -6 and -7; paint hides the banner after 4000
     * ms.
     */
    private boolean bannerVisible;

    /**
     * When true, paint draws only the command list, and handleKey sends keys to menuList.
     */
    public boolean menuOpen;
    /**
     * Suspends only the idle-timeout check in run; repainting and animationTick continue.
     */
    public boolean paused = false;
    /**
     * In titleMode 1, hides the arrow icons for 3 of every 6 ticks.
     */
    public boolean blinking;

    /**
     * Vertical pixel offset passed to each item's paintScrolled and used by getScrollArrows to
     * tell whether content lies above or below.
     */
    private int scrollOffset;

    /**
     * Set from the tray image height by setStatusLine when the text is not null; every content and
     * layout calculation subtracts it.
     */
    public int titleBarHeight;

    /**
     * Static final, so it is evaluated when the class initialises; TextUtils.softKeysImage must
     * already be loaded before PageForm is first touched.
     */
    public static final int softKeyHeight = TextUtils.softKeysImage.getHeight();
    public ChoiceGroup choiceGroupPrimary;
    public ChoiceGroup choiceGroupSecondary;
    public ChoiceGroup choiceGroupTertiary;
    public Command primaryCommand;
    public Command secondaryCommand;
    public Command cancelCommand;
    public Command backCommand;
    /**
     * Encoded command for the centre key (-5), or 32768 when none is set; paintSoftKeys shows its
     * label in the middle.
     */
    public int selectKey;
    /**
     * Number of used slots at the front of menuKeys; every add path stops at 30.
     */
    public byte menuKeyCount;
    public Command helpCommand;
    public AccountController controller;
    public Command editCommand;
    /**
     * 30 slots; the first menuKeyCount hold encoded menu commands in display order and the rest
     * hold 32768, which paintMenu skips.
     */
    public int[] menuKeys;
    public Command okCommand;
    /**
     * Encoded command for key -7, or 32768 when unset.
     */
    public int rightSoftKey;
    public Command deleteCommand;
    public Command nextCommand;
    public Command previousCommand;
    public Command confirmCommand;
    public Command clearCommand;
    public Command exitCommand;
    /**
     * Leftmost grid column in view; it and viewportY are recomputed from the cursor on each grid
     * paint.
     */
    private int firstCol;
    /**
     * Overwritten on every soft-key paint: a black shadow under white text.
     */
    private int shadowColor;
    private int textColor; 
    /**
     * commandAction finds the fired Command's position here and casts that entry to MenuCommand;
     * resetKeys removes every entry from the canvas and empties the vector.
     */
    public Vector commandList;
    public UiComponent currentItem;
    /**
     * itemCount and itemTotal are incremented together in addItem and zeroed together in
     * clearItems; addItem returns itemTotal - 1 as the new item's index.
     */
    public int itemCount;
    public UiComponent[] items;
    /**
     * Capacity of items; addItem returns -1 once this many are held.
     */
    private int maxItems; 
    /**
     * Static copy of menuOpen, written at the start of each paint.
     */
    public static boolean menuOpenSnapshot = false;
    /**
     * 10 slots; paint stores the message of any Throwable it catches in slot 0.
     */
    public String[] statusLines; 
    public String emailDomain;
    /**
     * -1 until getItemRowHeight first computes and caches the row height.
     */
    private int defaultItemHeight;
    private int cursorCol;
    private int cursorRow;
    private boolean autoTimeoutEnabled;
    public Font smallFont;
    /**
     * Index of the item that receives keys; -1 until an enabled item is added and again after
     * clearItems.
     */
    private int selectedIndex;
    public Form form;
    private String toastMessage;
    public long lastActivityTime;
    /**
     * Built lazily by paintMenu; setting it to null forces a rebuild with the current menuKeys
     * labels.
     */
    private SelectList menuList;
    /**
     * Set to 1000 / frameInterval, which is the number of frames in about one second, and used as
     * the hold time before a marquee starts moving.
     */
    public static int scrollDelay; 
    public static final Font gameFont = TextUtils.defaultFont;
    public ResourceCache soundPlayer;
    private int itemTotal;
    /**
     * Incremented once per repaint by run; scheduleDismiss and the address marquee reset it.
     */
    public int animationTick;
    /**
     * One timestamp shared by the toast and the banner, so showing either restarts the 4-second
     * clock of both.
     */
    private long messageStartTime;
    /**
     * 1 draws message lines stacked above the progress bar, 2 just below it; any other value
     * starts them at y 0.
     */
    private int messageAlign; 
    /**
     * Width the fill may cover: bar image width minus 18, which is the screen width minus 28.
     */
    private static int progressBarWidth;
    private String[] messageLines;
    public int progress; 
    /**
     * Milliseconds between repaints in run, 100 by default.
     */
    private int frameInterval;
    private int viewportY;
    private boolean running;
    private String[] textLines;
    private boolean splashVisible;
    private boolean messageVisible;
    private String headline;
    public StringItem hintItem;
    public StringItem detailItem;
    private String bannerSubtitle;
    private String bannerTitle;
    private Thread loopThread;
    /**
     * Tick count at which the pending send set by scheduleDismiss goes out.
     */
    private int dismissAt;
    public String statusText; 
    /**
     * Tick counter for the title marquee; it grows on each title paint only while the status text
     * is too wide.
     */
    private int marqueeOffset; 
    private Font menuFont;
    /**
     * 1 enables the title arrow icons and makes left and right send the 'F' and 'G' codes; any
     * non-zero value also shifts the button area when hasSideButton is set.
     */
    private int titleMode; 
    public String accountAddress;
    public TextField nameField;
    public TextField valueField;
    public static int globalState = 0;
    /**
     * Drawn centred over the bar only while progress is 0; showMessage, clearItems and
     * clearMessages reset it.
     */
    private String progressLabel;

    /**
     * Sets every field before resetKeys allocates menuKeys, so the loop thread never starts with
     * null slots. The thread begins repainting right away; initProgressBar then builds the shared
     * bar image from this canvas's full-screen width.
     */
    public PageForm(boolean timeoutEnabled) {
        defaultItemHeight = -1;
        autoTimeoutEnabled = false;
        lastActivityTime = System.currentTimeMillis();
        messageStartTime = 0L;
        titleAnimationShown = false;
        dismissAt = 0;
        sendPending = false;
        hasSideButton = false;
        running = true;
        frameInterval = 100;
        soundPlayer = new ResourceCache();
        progressLabel = null;
        offsetX = 0;
        offsetY = 0;
        visibleCols = 0;
        visibleRows = 0;
        menuFont = TextUtils.defaultFont;
        titleMode = 0;
        headerY = 0;
        blinking = false;
        bannerVisible = false;
        bannerTitle = "";
        bannerSubtitle = "";
        toastVisible = false;
        toastMessage = null;
        menuKeyCount = 0;
        maxItems = 10;
        itemTotal = 0;
        selectedIndex = -1;
        items = null;
        itemCount = 0;
        statusLines = new String[10];
        marqueeOffset = 0;
        smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        shadowColor = 0xffffff;
        textColor = 0x000000;
        accountAddress = "";

        // The argument replaces the false assigned above; it gates both the idle check in run and
        // resetIdleTimer.
        autoTimeoutEnabled = timeoutEnabled;
        resetKeys();
        createCommands();
        setFullScreenMode(true);
        loopThread = new Thread(this);
        loopThread.start();
        initProgressBar();
    }

    /**
     * Stores the x argument in pg.width and y in pg.topY, and sets this page as the component's
     * container.
     */
    public final int addItem(UiComponent pg, int x, int y, int hint) {
        if (itemCount >= maxItems) return -1;
        pg.container = this;
        // Only the first enabled item becomes selected. Example: a disabled item added at index 0
        // and then an enabled one at index 1 give selectedIndex 1, and later enabled items leave
        // it unchanged.
        if (pg.enabled && selectedIndex == -1) {
            selectedIndex = itemTotal;
        }
        // Allocated lazily with maxItems slots; clearItems sets it back to null.
        if (items == null)
            items = new UiComponent[maxItems];
        items[itemCount] = pg;
        pg.width = x;
        pg.topY = y;
        ++itemCount;
        ++itemTotal;
        return itemTotal - 1;
    }

    /**
     * TextUtils.extractByte(key) picks the slot: 1 appends to the menu list (dropped once 30 are
     * held, and duplicates are allowed), 2 sets the centre key, 4 sets the right key; any other
     * type is ignored.
     */
    public final void setSoftKey(int key) {
        if (!isReady()) {
            return;
        }
        byte n = TextUtils.extractByte(key);
        switch (n) {
            case 1: {
                if (menuKeyCount < 30) {
                    menuKeys[menuKeyCount++] = key;
                }
                // Nulling the list makes paintMenu rebuild it, so a newly added label appears the
                // next time the menu opens.
                menuList = null;
                return;
            }
            case 2: {
                selectKey = key;
                break;
            }
            case 4: {
                rightSoftKey = key;
                return;
            }
        }
    }

    /**
     * Same slot rules as setSoftKey, but the code is built here from the character and type, and
     * the switch uses the type directly.
     */
    public final void putKey(char key, byte type) {
        if (!isReady()) {
            return;
        }
        int code = TextUtils.combine(key, type);
        switch (type) {
            case 1: {
                if (menuKeyCount < 30) {
                    menuKeys[menuKeyCount++] = code;
                }
                menuList = null;
                return;
            }
            case 2: {
                selectKey = code;
                break;
            }
            case 4: {
                rightSoftKey = code;
                return;
            }
        }
    }

    /**
     * Any switch of mode puts the cursor back at cell 0,0.
     */
    public final void setGridMode(boolean grid) {
        gridMode = grid;
        cursorCol = 0; cursorRow = 0;
    }

    /**
     * The text is wrapped to the screen width minus 5 using menuFont; while the headline or the
     * lines are non-null, paintItems shows this block instead of the grid and the items.
     */
    public final void setHeadline(String headline, String text) {
        this.headline = headline;
        textLines = TextUtils.wrapText(text, menuFont, getWidth() - 5);
    }

    /**
     * Turns on the progress and message screen and clears any progress label left over from
     * earlier.
     */
    public final void showMessage(String s, int align) {
        messageAlign = align; setMessage(s); messageVisible = true; progressLabel = null;
    }

    /**
     * Returns the title bar height; a null text leaves the height at whatever it was before.
     */
    public final int setStatusLine(int v, String s) {
        statusText = s;
        titleMode = v;
        if (s != null) {
            titleBarHeight = TextUtils.trayImage.getHeight(); 
        }
        return titleBarHeight;
    }

    /**
     * Only checks while the controller's session is in state 2 and Settings.idleTimeout is
     * non-zero. Elapsed whole seconds are compared with idleTimeout * 300; for example,
     * idleTimeout 2 triggers once more than 600 seconds have passed since lastActivityTime.
     */
    private boolean isIdleTimedOut(long now) {
        boolean ok = false;
        if (this.controller != null && this.controller.session.state == 2 && Settings.idleTimeout != 0)
            ok = (now - lastActivityTime) / 1000L > Settings.idleTimeout * 300 ? true : false;
        return ok;
    }

    private boolean isReady() {
        if (controller == null || controller.session == null) return true; 
        return true;
    }

    /**
     * Does nothing when the command is not in commandList or there is no controller; otherwise it
     * forwards the matching MenuCommand's action with argument 0.
     */
    public final void commandAction(Command c, Displayable d) {
        if (commandList == null || controller == null) return;
        int index = commandList.indexOf(c);
        if (-1 == index) return;
        MenuCommand pc = (MenuCommand) commandList.elementAt(index);

        controller.dispatchAction(pc.action, 0);
    }

    /**
     * Setting running to false lets the run loop finish its current pass and exit; the cache is
     * cleared and dropped.
     */
    public final void dispose() {
        clearItems();
        running = false; messageLines = null;
        if (null != soundPlayer) { soundPlayer.clear(); soundPlayer = null; }
        return;
    }

    /**
     * Looks in a fixed order (right key, centre key, then menu entries in order) and returns the
     * first code whose character matches, or 0xffff when none does.
     */
    private int findKeyFor(char ch) {
        if (TextUtils.toChar(rightSoftKey) == ch) return rightSoftKey;
        if (TextUtils.toChar(selectKey) == ch) return selectKey;
        for (int i = 0; i < menuKeyCount; i++)
            if (TextUtils.toChar(menuKeys[i]) == ch) return menuKeys[i];
        return 0xffff;
    }

    /**
     * Height between the title bar and the soft-key bar, less one pixel; for example, a 320-pixel
     * screen with a 20-pixel title and an 18-pixel bar gives 281.
     */
    public final int getContentHeight() {
        return getHeight() - titleBarHeight - 1 - getSoftKeyBarHeight();
    }

    /**
     * Lowest item bottom minus both bars; with no items it comes out at or below zero, so no
     * downward arrow is reported.
     */
    private int getContentExtent() {
        int max = 0;
        for (int i = 0; i < itemCount; i++) {
            UiComponent pg = items[i];
            int tot = pg.topY + pg.getContentHeight();
            max = Math.max(max, tot);
        }
        return max - titleBarHeight - getSoftKeyBarHeight();
    }

    /**
     * Caches the default font height but never less than 21; a 16-pixel font gives 21 and a
     * 24-pixel font gives 24.
     */
    public final int getItemRowHeight() {
        if (defaultItemHeight == -1) {
            Font f = Font.getDefaultFont();
            int h = f.getHeight();
            defaultItemHeight = h > 20 ? h : 21;
        }
        return defaultItemHeight;
    }

    /**
     * Row-major cell number; with 8 columns, column 3 of row 2 gives 19.
     */
    public final int getCursorIndex() {
        return cursorCol + (cursorRow * gridCols);
    }

    /**
     * Returns 0 when no soft key or menu entry is assigned, so the bar is neither drawn nor
     * reserved in layout.
     */
    public final int getSoftKeyBarHeight() {
        if (rightSoftKey == 32768 && selectKey == 32768 && menuKeyCount == 0)
            return 0;
        return softKeyHeight; 
    }

    /**
     * Bit 1 means content above (scrollOffset > 0) and bit 2 means content below the visible area;
     * both together give 3.
     */
    private int getScrollArrows() {
        int r = 0;
        if (scrollOffset > 0) r += 1;
        int sz = getContentHeight();
        int tot = getContentExtent();
        if (scrollOffset + sz < tot) r += 2;
        return r;
    }

    /**
     * menuList exists only after paintMenu has built it, and handleKey calls this only while the
     * menu is open.
     */
    private int getSelectedKeyIndex() {
        return (menuList.getSelectedIndex());
    }

    /**
     * False while message lines exist; otherwise it reports whether the banner is showing.
     */
    public final boolean isInteractive() {
        if (hasMessages()) return false;
        return bannerVisible;
    }

    public final void hideNotify() {
    }

    private static int progressBarHeight;  

    /**
     * Builds the shared bar image once; if creation throws, the image stays null and the next
     * constructor tries again. The source strip is cut into 9-pixel caps: columns 0-8 form the
     * left end, columns 9-17 the right end, and column 9 is repeated one pixel at a time across
     * the middle. Example: a 240-pixel screen gives a 230-pixel image and a progressBarWidth of
     * 212.
     */
    private void initProgressBar() {
        if (TextUtils.progressBarImage != null) return;
        try {
            progressBarHeight = TextUtils.progressImage.getHeight();
            int w = getWidth() - 10;
            TextUtils.progressBarImage = Image.createImage(w, progressBarHeight);
            progressBarWidth = w - 18;
            Graphics g = TextUtils.progressBarImage.getGraphics();
            g.setColor(0xf3f3f3);
            g.fillRect(0, 0, TextUtils.progressBarImage.getWidth(), TextUtils.progressBarImage.getHeight());

            g.setClip(0, 0, 9, progressBarHeight); g.drawImage(TextUtils.progressImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            // The translate to w - 9 with a source offset of -9 puts columns 9-17 of the strip at
            // the right edge; the following translates return to the origin and then step 8 in, so
            // the middle loop begins at x 9.
            g.translate(w - 9, 0); g.setClip(0, 0, 9, progressBarHeight); g.drawImage(TextUtils.progressImage, -9, 0, Graphics.TOP | Graphics.LEFT);
            g.translate(-(w - 9), 0); g.translate(8, 0);
            w -= 17; 
            for (int i = 0; i < w ; i++) {
                g.translate(1, 0); g.setClip(0, 0, 1, progressBarHeight); g.drawImage(TextUtils.progressImage, -9, 0, Graphics.TOP | Graphics.LEFT);
            }
        } catch (Exception ex) { ; }
    }
    // 创建命令实例
    public final void createCommands() {
        // ok 命令
        this.okCommand = new Command(Resources.texts[31], Command.OK, 1);
        // back 命令
        this.backCommand = new Command(Resources.texts[22], Command.CANCEL, 2);
        // Each command takes its label from Resources.texts or Resources.commandLabels by fixed
        // index; the type and priority decide how the platform places it.
        this.cancelCommand = new Command(Resources.texts[5], Command.BACK, 2);
        this.confirmCommand = new Command(Resources.texts[31], Command.OK, 1);
        new Command(Resources.commandLabels[4], Command.OK, 1);
        this.nextCommand = new Command(Resources.commandLabels[5], Command.OK, 1);

        this.previousCommand = new Command(Resources.texts[31], Command.OK, 1);
        this.clearCommand = new Command(Resources.commandLabels[5], Command.OK, 1);

        this.editCommand = new Command(Resources.commandLabels[5], Command.OK, 1);
        this.helpCommand = new Command(Resources.commandLabels[19], Command.CANCEL, 1);
        this.secondaryCommand = new Command(Resources.commandLabels[5], Command.OK, 1);
        this.exitCommand = new Command(Resources.commandLabels[5], Command.OK, 1);
        this.primaryCommand = new Command(Resources.commandLabels[5], Command.OK, 1);
    }

    /**
     * Inserts one menu command at index and shifts later entries right; it does nothing when 30
     * are held or the code is already present. Example: [A,B,C] with X at index 1 becomes
     * [A,X,B,C]. index must lie between 0 and menuKeyCount.
     */
    public final void insertKey(char ch, int index) {
        if (!isReady()) {
            return;
        }
        if (menuKeyCount >= 30)
            return;
        int code = TextUtils.combine(ch, (byte)1);
        for (int i = 0; i < menuKeyCount; i++)
            if (code == menuKeys[i])
                return;
        // Copies from the end downward so each entry moves into the empty slot before its old slot
        // is overwritten.
        for (int i = menuKeyCount; i >= index + 1; i--)
            menuKeys[i] = menuKeys[i-1];
        menuKeys[index] = code;
        menuKeyCount++;
        menuList = null;
    }

    public final boolean hasMessages() {
        if (messageLines != null) return true;
        return false;
    }

    public final void keyPressed(int key) {
        handleKey(key);
    }

    /**
     * Everything runs inside a catch-all that prints any Throwable, so a failing item or
     * controller call does not escape into the platform's key handling.
     */
    private void handleKey(int key) {
        try {
        int action = 0;
        // If getGameAction throws, action becomes 999, which never equals FIRE.
        try {
            action = getGameAction(key);
        } catch (Exception ex) { action = 999; }
        // While the banner shows, only -6 and -7 go on through the checks below.
        if (bannerVisible && key != -6 && key != -7)
            return;
        // With the menu open, FIRE acts like -6: the menu closes and the highlighted entry's code
        // is dispatched. -7 just closes it, and any other key moves the selection. The method
        // returns, so no other handler sees the key.
        if (menuOpen) {
            if (action == FIRE) key = -6;
            switch (key) {
                case -6: {
                    menuOpen = false;
                    if (controller != null) {
                        int selected = getSelectedKeyIndex();
                        controller.dispatchAction(menuKeys[selected], 0);
                    }
                    menuList = null;
                    repaint();
                    break;
                }
                case -7: {
                    menuOpen = false;
                    menuList = null;
                    repaint();
                    break;
                }
                default: {
                    if (menuList != null) 
                        menuList.handleKey(key);
                }
            }
            return;
        }
        // Left and right are taken by the title arrows before grid movement, so in titleMode 1
        // with a title shown they never move the grid cursor.
        if (titleMode == 1 && statusText != null) {
            if (key == 2 || key == -3) {
                int code = TextUtils.combine('F', (byte)0);
                controller.dispatchAction(code, 0);
                return;
            } else if (key == 5 || key == -4) {
                int code = TextUtils.combine('G', (byte)0);
                controller.dispatchAction(code, 0);
                return;
            }
        }
        // Cursor moves wrap around; for example, left from column 0 goes to column gridCols - 1 (7
        // with the default 8).
        if (gridMode) {
            // LEFT
            if (key == 2 || key == -3) {
                if (cursorCol > 0) cursorCol--; else cursorCol = gridCols - 1;
                repaint();
                return;
            }
            // RIGHT
            if (key == 5 || key == -4) {
                if (cursorCol < (gridCols - 1)) cursorCol++; else cursorCol = 0;
                repaint();
                return;
            }
            // UP
            if (key == 1 || key == -1) {
                if (cursorRow > 0) cursorRow--; else cursorRow = gridRows - 1;
                repaint();
                return;
            }
            // DOWN
            if (key == 6 || key == -2) {
                if (cursorRow < (gridRows - 1)) cursorRow++; else cursorRow = 0;
                repaint();
                return;
            }
        }
        // Soft keys are examined only when the bar exists. -11 tries menu entries whose characters
        // are 5, 94 and then 22; -8 looks for 15. When -7 or -5 has no assigned code, the switch
        // breaks and the key falls through to the selected item.
        if (getSoftKeyBarHeight() != 0) {
            int code;
            switch (key) {
                case -11: {
                    if ((code = findKeyFor((char) 5)) != 65535) {
                        controller.dispatchAction(code, 0);
                    } else if ((code = findKeyFor((char) 94)) != 65535) {
                        controller.dispatchAction(code, 0);
                    } else if ((code = findKeyFor((char) 22)) != 65535) {
                        controller.dispatchAction(code, 0);
                    }
                    break;
                }
                case -8: {
                    if ((code = findKeyFor((char) 15)) != 65535)
                        controller.dispatchAction(code, 0);
                    break;
                }
                case -7: {
                    if (controller == null || rightSoftKey == 32768) break;
                    controller.dispatchAction(rightSoftKey, 0);
                    return;
                }
                case -6: {
                    // A single menu entry is dispatched straight away instead of opening a list of
                    // one.
                    if (menuKeyCount <= 0) return;
                    if (menuKeyCount == 1) {
                        if (controller != null)
                            controller.dispatchAction(menuKeys[0], 0);
                    } else menuOpen = true;
                    repaint();
                    return;
                }
                case -5: {
                    if (controller == null || selectKey == 32768) break;
                    controller.dispatchAction(selectKey, 0);
                    repaint();
                    return;
                }
            }
        }
        // In grid mode, keys that did not move the cursor or act as soft keys stop here.
        if (gridMode) return;
        // The selected item gets the key and then a focus event; with no selection or no items,
        // the key goes to controller.onHashKey.
        if (selectedIndex >= 0) {
            if (itemCount > 0 && items != null) {
                UiComponent pg = items[selectedIndex];
                if (pg != null) {
                    pg.handleKey(key);
                    pg.handleFocusEvent(key);
                }
            } else {
                controller.onHashKey(key);
                return;
            }
        } else {
            controller.onHashKey(key);
            return;
        }
        } catch (Throwable ex) { new StringBuffer().append("KE: ").append(ex.getMessage()).toString(); ex.printStackTrace(); }
    }

    /**
     * Any key release restarts the idle clock when the timeout is enabled.
     */
    public final void keyReleased(int key) {
        if (autoTimeoutEnabled) resetIdleTimer();
    }

    /**
     * Only UP and DOWN repeat, by being replayed through keyPressed; repeats are ignored while the
     * menu is open.
     */
    public final void keyRepeated(int key) {
        if (menuOpen) return;
        switch (getGameAction(key)) {
            case UP:
            case DOWN: {
                keyPressed(key);
                break;
            }
        }
    }


    /**
     * The open menu replaces the whole page. Otherwise the order is content, soft keys, toast,
     * banner, so the overlays draw on top. A Throwable is printed and its message stored in
     * statusLines[0].
     */
    public final void paint(Graphics g) {
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        try {
            // Captures the menu state once per frame in a static field.
            menuOpenSnapshot = menuOpen;
            if (!menuOpen) {
                g.setClip(0, 0, getWidth(), getHeight()); g.setColor(15987699); g.fillRect(0, 0, getWidth(), getHeight());
                paintContent(g);
                paintSoftKeys(g);
                if (this.toastVisible) {
                    long cur = System.currentTimeMillis();
                    if (cur - messageStartTime > 4000)
                        this.toastVisible = false;
                    int width = g.getFont().stringWidth("ABC") + 10;
                    // The toast sits three soft-bar heights above the bottom edge, at x 2.
                    int y = (getHeight() - (getSoftKeyBarHeight() * 3)) - 3; int x = 0;
                    x = 2;
                    g.setClip(x, y, width, g.getFont().getHeight() + 6);
                    g.drawImage(TextUtils.balloonImage, -8, y - 4, Graphics.TOP | Graphics.LEFT);
                    g.setClip(0, 0, getWidth(), getHeight());
                    int textX = x + (width - g.getFont().stringWidth(toastMessage)) / 2;
                    g.setColor(0);
                    g.drawString(toastMessage, textX, y + 5, Graphics.TOP | Graphics.LEFT);
                }
                // When the banner expires, a fixed code of type 0 is dispatched to the controller
                // on that paint; the banner is still drawn for this one frame.
                if (bannerVisible) {
                    long cur = System.currentTimeMillis();
                    if (cur - messageStartTime > 4000) {
                        bannerVisible = false; int code = TextUtils.combine('\u00ed', (byte)0);
                        controller.dispatchAction(code, 0);
                    }
                    int imgX = 0, imgY = 0;
                    // The balloon image holds three equal tiles: left end, middle and right end.
                    // Example: width 240 and tile 30 give hTimes (240 - 60) / 30 = 6 and a start x
                    // of (240 - 60 - 180) / 2 = 0.
                    int imgWidth = TextUtils.balloonImage.getWidth() / 3;
                    int imgHeight = TextUtils.trayImage.getHeight(); int hTimes = (getWidth() - imgWidth * 2) / imgWidth;
                    // Centres the whole strip; any leftover width smaller than one tile is split
                    // evenly on both sides.
                    int x = (getWidth() - (imgWidth << 1) - (hTimes * imgWidth)) >> 1;
                    imgX = x;
                    imgY = imgHeight;
                    g.setClip(imgX, imgY, imgWidth, TextUtils.balloonImage.getHeight()); g.drawImage(TextUtils.balloonImage, imgX, imgY, Graphics.TOP | Graphics.LEFT);
                    imgX += imgWidth;
                    for (int i = 0; i < hTimes; i++) {
                        g.setClip(imgX, imgY, imgWidth, TextUtils.balloonImage.getHeight()); g.drawImage(TextUtils.balloonImage, imgX - imgWidth, imgY, Graphics.TOP | Graphics.LEFT);
                        imgX += imgWidth;
                    }
                    g.setClip(imgX, imgY, imgWidth, TextUtils.balloonImage.getHeight()); g.drawImage(TextUtils.balloonImage, imgX - (imgWidth << 1), imgY, Graphics.TOP | Graphics.LEFT);
                    g.setClip(0, 0, getWidth(), getHeight());
                    g.setColor(0);
                    // Title and subtitle are drawn at a fixed x of 22, 5 and 25 pixels below the
                    // tray height.
                    g.drawString(bannerTitle, 22, imgHeight + 5, Graphics.TOP | Graphics.LEFT);
                    g.drawString(bannerSubtitle, 22, imgHeight + 25, Graphics.TOP | Graphics.LEFT);
                }
            } else paintMenu(g);
        } catch (Throwable ex) {
            ex.printStackTrace(); statusLines[0] = new StringBuffer().append("EP: ").append(ex.getMessage()).toString();
        }
    }

    /**
     * Items are drawn before the title so the tray and title text overlay anything scrolled under
     * them.
     */
    private void paintContent(Graphics g) {
        paintBackground(g);
        paintItems(g);
        paintTitle(g);
    }

    /**
     * The second fill paints white from the title bar to the bottom, over the grey of the first;
     * the frame image is anchored bottom-right just above the soft-key bar.
     */
    private void paintBackground(Graphics g) {
        g.setColor(15987699); g.fillRect(0, titleBarHeight, getWidth(), getHeight() - titleBarHeight - getSoftKeyBarHeight());
        // This white fill also covers the soft-bar area, which paintSoftKeys then draws over.
        g.setColor(16777215); g.fillRect(0, titleBarHeight, getWidth(), getHeight());
        if (null != TextUtils.frameImage) g.drawImage(TextUtils.frameImage, getWidth(), getHeight() - getSoftKeyBarHeight(), Graphics.RIGHT | Graphics.BOTTOM);
    }

    /**
     * With the menu open the labels are fixed texts. Otherwise the left label is the single menu
     * entry's label, a shared menu text when there are several (a different one while the banner
     * shows), or empty; the right and centre labels come from their codes.
     */
    private void paintSoftKeys(Graphics g) {
        if (getSoftKeyBarHeight() == 0) return;
        int offsetX = 2;
        int offsetY = 0;
        int yOffset = 0;
        String l, c, r;
        if (menuOpen) {
            l = Resources.texts[23]; c = "";
            r = Resources.texts[22];
        } else {
            if (menuKeyCount == 1)
                l = TextUtils.lookupLabel(menuKeys[0]);
            else if (menuKeyCount != 0) {
                l = Resources.texts[32];
                if (bannerVisible) l = Resources.texts[236];
            } else {
                l = "";
            }

            r = (rightSoftKey != 32768) ? TextUtils.lookupLabel(rightSoftKey) : "";
            c = (selectKey != 32768) ? TextUtils.lookupLabel(selectKey) : "";
        }
        g.setFont(gameFont);
        int lWidth = gameFont.stringWidth(l);
        int rWidth = gameFont.stringWidth(r);
        int y = getHeight() - softKeyHeight;
        int x = 0;
        int yo = 0;
        int accX = 0; 
        int accY = 0; 
        // Separators sit at one third and two thirds of the width unless a label is wider; for
        // example, on a 240-pixel screen they are at 80 and 160.
        if (getWidth() / 3 <= lWidth + 1)
            x = lWidth + 1;
        else x = getWidth() / 3;
        if (getWidth() / 3 <= rWidth + 3)
            yo = getWidth() - rWidth - 4;
        else yo = getWidth() * 2 / 3;
        // One column of the bar image is drawn per x, except at each separator, where a black line
        // is followed by a white line.
        for (int i = 0; i < getWidth(); i++) {
            if (x == i || yo == i) {
                g.setColor(0);
                g.drawLine(i, y, i, getHeight());
            } else if (x + 1 == i || yo + 1 == i) {
                g.setColor(0xffffff); g.drawLine(i, y, i, getHeight());
            } else {
                g.drawImage(TextUtils.softKeysImage, i, y, 0);
            }
        }
        // Each label is drawn twice: a black copy offset by one pixel, then white on top.
        shadowColor = 0; textColor = 0xffffff;
        int leftX = offsetX;
        int tY = y + ((softKeyHeight - gameFont.getHeight()) / 2);
        // A left label that fits in the left third with room to spare is centred in that third;
        // otherwise it starts at x 2.
        if (getWidth() / 3 - lWidth - 4 > 1)
            leftX = (getWidth() / 3 - gameFont.stringWidth(l) - 2) / 2;
        g.setColor(shadowColor);
        g.drawString(l, leftX + 1, tY + 1, Graphics.TOP | Graphics.LEFT);
        g.setColor(textColor);
        g.drawString(l, leftX, tY, Graphics.TOP | Graphics.LEFT);
        // The right label is right-aligned 2 pixels from the edge unless it fits in the right
        // third, where it is centred.
        int rightX = getWidth() - rWidth - 2;
        if (getWidth() / 3 - rWidth - 4 > 1)
            rightX = getWidth() / 3 * 2 + 2 + (getWidth() / 3 - gameFont.stringWidth(r) - 4) / 2;
        g.setColor(shadowColor);
        g.drawString(r, rightX + 1, tY + 1, Graphics.TOP | Graphics.LEFT);
        g.setColor(textColor);
        g.drawString(r, rightX, tY, Graphics.TOP | Graphics.LEFT);
        int centerX = (getWidth() - gameFont.stringWidth(c)) / 2;
        g.setColor(shadowColor);
        g.drawString(c, centerX + 1, tY + 1, Graphics.TOP | Graphics.LEFT);
        g.setColor(textColor);
        g.drawString(c, centerX, tY, Graphics.TOP | Graphics.LEFT);
        refreshMenu();
    }

    // the splash: logo, version and PID, also painted by MainCanvas while the program starts
    static void paintSplash(Graphics g, Canvas canvas, Font smallFont) {
        int ox, oy;
        g.setClip(0, 0, canvas.getWidth(), canvas.getHeight()); g.setColor(255, 255, 255); g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
        // The splash block is centred on TextUtils.splashWidth and splashHeight; the version and
        // PID lines use fixed offsets from the top-left of the screen, not from this origin.
        ox = (canvas.getWidth() - TextUtils.splashWidth) / 2;
        oy = (canvas.getHeight() - TextUtils.splashHeight) / 2;

        g.drawImage(TextUtils.dividerImage, ox, oy - smallFont.getHeight(), Graphics.LEFT | Graphics.TOP);

        g.drawImage(TextUtils.logoImage, ox, oy + 105, Graphics.LEFT | Graphics.TOP); oy += TextUtils.splashHeight;

        g.drawImage(TextUtils.splashImage, ox, oy, Graphics.LEFT | Graphics.BOTTOM);
        g.setFont(smallFont);
        g.setColor(0);
        int x = 0, y = 0;
        x = 0;
        // The version line sits one font height above dividerImage height minus 15, at x 95, and
        // the PID line sits directly below it.
        y = (TextUtils.dividerImage.getHeight() - 15); 
        String v = new StringBuffer().append("v.").append(TextUtils.getVersion()).toString();
        String id = new StringBuffer().append("PID: ").append(TextUtils.getMidlet().getAppProperty("PID")).toString();

        x += 95; y = (y - smallFont.getHeight());
        g.drawString(v, x, y, Graphics.LEFT | Graphics.TOP);

        y += smallFont.getHeight();
        g.drawString(id, x, y, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * The splash and message screen draw first; the headline block and the grid each return early,
     * so items are painted only when neither of those is active.
     */
    private void paintItems(Graphics g) {
        if (splashVisible) {
            paintSplash(g, this, smallFont);
        }

        if (messageVisible) {
            int ox = g.getTranslateX(), oy = g.getTranslateY();
            // Places the bar vertically centred in the content area, assuming a bar about 26
            // pixels tall.
            int offY = 0; offY += titleBarHeight + (getContentHeight() - 26) / 2;
            g.drawImage(TextUtils.progressBarImage, 5, offY, Graphics.LEFT | Graphics.TOP);
            int x = 5, y = 2;
            g.setColor(0);

            // statusText is overwritten on every message-screen paint, according to whether a
            // session is resuming.
            if (TextUtils.resumingSession == 1) statusText = Resources.texts[243];
            else statusText = Resources.texts[21];
            {
                // The fill uses further sections of the same strip: a 9-pixel start cap from
                // columns 18-26, then column 27 repeated rt times, then an end cap from columns
                // 27-35. Example: progressBarWidth 212 at 50% gives rt 106.
                if (progress != 0) {
                    g.translate(5, offY); g.setClip(0, 0, 9, progressBarHeight); g.drawImage(TextUtils.progressImage, -18, 0, Graphics.TOP | Graphics.LEFT);
                    int rt = (progressBarWidth * progress) / 100;
                    g.translate(8, 0);
                    for (int i = 0; i < rt ; i++) {
                        g.translate(1, 0); g.setClip(0, 0, 1, progressBarHeight); g.drawImage(TextUtils.progressImage, -27, 0, Graphics.TOP | Graphics.LEFT);
                    }
                    g.translate(1, 0); g.setClip(0, 0, 9, progressBarHeight); g.drawImage(TextUtils.progressImage, -27, 0, Graphics.TOP | Graphics.LEFT);
                    // Restores the translation saved on entry, since the loop above moved it one
                    // pixel per column.
                    g.translate(ox - g.getTranslateX(), oy - g.getTranslateY());
                }
            }
            g.setColor(0);
            g.setClip(0, 0, getWidth(), getHeight()); x = (getWidth() - TextUtils.connectingImage.getWidth()) / 2; y = (getHeight() - TextUtils.connectingImage.getHeight()) / 3; y -= 10; 
            g.drawImage(TextUtils.connectingImage, x, y, Graphics.TOP | Graphics.LEFT);
            x = 0; y = 0;
            y = offY;
            if (g.getFont().getHeight() > TextUtils.progressImage.getHeight()) {
                y = offY;
            } else y += (TextUtils.progressImage.getHeight() - g.getFont().getHeight()) / 2;
            // Right-aligned against the width of "100% ", so the text does not shift as the digit
            // count changes.
            x = getWidth() - 10 - g.getFont().stringWidth("100% ");
            g.drawString(new StringBuffer().append("").append(progress).append("%").toString(), x, y, Graphics.TOP | Graphics.LEFT);
            if (messageLines != null && messageLines.length != 0) {
                if (progress == 0 && progressLabel != null) {
                    g.setColor(0xf3f3f3);
                    int w = g.getFont().stringWidth(progressLabel);
                    g.drawString(progressLabel, (getWidth() - w) / 2, offY + (progressBarHeight - g.getFont().getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
                    g.setColor(0);
                }
                y = 0;
                // With alignment 1, the block is lifted by one line height plus 5 for every line,
                // so it ends above the bar.
                switch (messageAlign) {
                    case 1: {
                        y = offY- (g.getFont().getHeight() + 5) * messageLines.length;
                        break;
                    }
                    case 2: {
                        y = offY + 5 + progressBarHeight;
                        break;
                    }
                }
                for (int i = 0; i < messageLines.length; i++) {
                    g.drawString(messageLines[i], 10, y, Graphics.TOP | Graphics.LEFT);
                    y += g.getFont().getHeight();
                }
                // The account address is drawn one line height plus 5 above the bar; when it is
                // wider than the screen less 10, it scrolls as a marquee. Example: with
                // scrollDelay 10 and a 30-character address, ticks 0-10 show it from the start,
                // tick 15 starts at character 5, and tick 40 resets to 0.
                if (accountAddress != null) {
                    offY *= 1;
                    // offY itself moves up as well, so later uses in this block see the raised
                    // position.
                    y = offY -= (g.getFont().getHeight() + 5);
                    Font f = g.getFont();
                    String text = null;
                    int w = f.stringWidth(accountAddress);
                    if (w > getWidth() - 10) {
                        if (animationTick >= accountAddress.length() + scrollDelay) {
                            animationTick = 0;
                        }
                        x = animationTick - scrollDelay; if (x < 0) x = 0;
                        text = accountAddress.substring(x);
                    }
                    // The line is cleared with the bar colour first, so shorter marquee frames
                    // leave no trailing characters.
                    g.setClip(10, y, getWidth(), g.getFont().getHeight()); g.setColor(0xf3f3f3); g.fillRect(10, y, getWidth(), g.getFont().getHeight());
                    g.setColor(0);
                    g.drawString((text != null) ? text : accountAddress, 10, y, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        // Headline and lines are centred vertically as one block counted in menuFont lines, then
        // raised by 5 pixels.
        if (headline != null || textLines != null) {
            int y = titleBarHeight;
            int len = 0;
            if (headline != null && headline.length() > 0) len++;
            if (textLines != null) len += textLines.length;
            y += (getContentHeight() - (len * menuFont.getHeight())) / 2;
            y -= 5;
            g.setColor(0);
            g.setFont(menuFont);
            if (headline != null) {
                g.drawString(headline, 5, y, Graphics.TOP | Graphics.LEFT);
                y += 5;
            }
            if (textLines != null) {
                g.setColor(0x3681FF);
                for (int i = 0; i < textLines.length; i++) {
                    // With a headline, y advances before each line so the text starts below the
                    // headline; without one, it advances after.
                    if (headline != null && headline != "") {
                        y += menuFont.getHeight();
                        g.drawString(textLines[i], 5, y, Graphics.TOP | Graphics.LEFT);
                    } else {
                        g.drawString(textLines[i], 5, y, Graphics.TOP | Graphics.LEFT);
                        y += menuFont.getHeight(); 
                    }
                }
            }
            return;
        }
        // Cells are 20 pixels. If every column or row fits, the sheet is centred on that axis;
        // otherwise the view keeps the cursor in the second-to-last visible cell. Example: 8
        // columns with 5 visible put the cursor at column 6 in a view of 3 to 7, and column 2 in a
        // view from 0.
        if (gridMode) {
            if (TextUtils.emoticonsImage != null) {
                visibleCols = getWidth() / 20;
                visibleRows = getContentHeight() / 20;
                int ox = 0, oy = 0;
                if (visibleCols >= gridCols) ox = (getWidth() - TextUtils.emoticonsImage.getWidth()) / 2;
                if (visibleRows >= gridRows) oy = (getHeight() - titleBarHeight - getSoftKeyBarHeight() - TextUtils.emoticonsImage.getHeight()) / 2;

                // When the cursor is in the last column, the view is pinned so the last visible
                // column is the grid's last.
                firstCol = cursorCol == (gridCols - 1) ? gridCols - visibleCols : cursorCol - (visibleCols - 2);
                viewportY = cursorRow == (gridRows - 1) ? gridRows - visibleRows: cursorRow - (visibleRows - 2);
                if (firstCol < 0) firstCol = 0;
                if (viewportY < 0) viewportY = 0; 
                // Anchor 20 is TOP | LEFT; the sheet is shifted left and up by whole cells to
                // scroll it.
                g.drawImage(TextUtils.emoticonsImage, ox - (20 * firstCol), oy - (20 * viewportY) + titleBarHeight, 20);
                // The cursor frame switches colour every 2 ticks.
                g.setColor(animationTick % 4 < 2 ? 3572223 : 16711680);
                g.drawRect(ox + offsetX + ((20 * (cursorCol - firstCol)) + (0 * (cursorCol - firstCol))),
                           oy + offsetY + ((20 * (cursorRow - viewportY)) + (0 * cursorRow)) + titleBarHeight,
                           20, 20);
            }
            return;
        }
        if (itemCount == 0) return;
        // Only items whose vertical span overlaps the visible window are painted.
        for (int i = 0; i < itemCount; i++) {
            currentItem = items[i];
            int y = titleBarHeight + scrollOffset;
            if (currentItem.topY + currentItem.getContentHeight() >= y && currentItem.topY <= (y + getContentHeight()))
                currentItem.paintScrolled(g, scrollOffset);
        }
    }

    /**
     * The header shown while the menu is open: tray, tab, and a fixed menu title with a one-pixel
     * white shadow.
     */
    private void paintHeader(Graphics g) {
        paintFrame(g);
        g.drawImage(TextUtils.tabImage, getWidth() / 2, headerY, 17);

        String ssid = Resources.texts[32];
        int x = 0; int y = 0;

        g.setFont(gameFont);
        gameFont.getHeight();
        y = 0;
        y = ((TextUtils.trayImage.getHeight() - 2) / 2);

        // center the label vertically in the tray when there is room for it
        int offset = y - Font.getDefaultFont().getHeight();
        if (offset > 0) {
            offset = y + (offset / 2); 
        } else {
            offset = y; 
        }
        y = offset;
        x = 19;
        g.setColor(0xffffff); g.drawString(ssid, x, y + 1, 0);
        x = 18;
        g.setColor(0); g.drawString(ssid, x, y, 0);
    }

    /**
     * The list is rebuilt only after menuList has been nulled. It collects the labels of every
     * non-empty slot, joined by line breaks, and gives each row icon value 14. It fills the space
     * between the title bar and the soft-key bar.
     */
    private void paintMenu(Graphics g) {
        if (menuList == null) {
            String cmds = ""; String menuLabels[]; int b[];
            b = new int[30];
            for (int i = 0; i < b.length; i++) b[i] = 14; 
            for (int i = 0; i < menuKeys.length; i++) {
                if (menuKeys[i] != 32768)
                    cmds = new StringBuffer().append(cmds).append(TextUtils.lookupLabel(menuKeys[i])).append("\n").toString();
            }
            // An empty label string stays empty; otherwise the trailing line break is removed
            // before splitting.
            if (cmds == "")
                cmds = "";
            else cmds = cmds.substring(0, cmds.length() - 1);
            menuLabels = TextUtils.splitLines(cmds);
            // The row height from getItemRowHeight is used for both row-size arguments, so each
            // entry is at least 21 pixels tall.
            menuList = new SelectList(getWidth(), getHeight() - titleBarHeight - softKeyHeight, getItemRowHeight(), getItemRowHeight(), TextUtils.defaultFont, menuLabels, b, true, null, true, true, 4);
            menuList.focusIcon = 9;
            menuList.width = 0;
            menuList.topY = 0 + titleBarHeight;
            menuList.hasBorder = false;
            menuList.setTextColors(0x000000, 0xffffff); 
            menuList.setFocusColors(0, 0xffcc00); 
            menuList.setScrollBarVisible(false);
        }
        g.setColor(15987699); g.setClip(0, 0, getWidth(), getHeight()); g.fillRect(0, 0, getWidth(), getHeight());
        paintHeader(g);
        menuList.container = this;
        menuList.paint(g);
        paintSoftKeys(g);
    }

    private void refreshMenu() {
        if (menuOpen) return;
        getScrollArrows();
    }

    /**
     * The title text is clipped between x 17 and the button area. When wider than buttonBounds[0]
     * - 34, it scrolls: it holds for scrollDelay paints, moves one character per paint, and
     * restarts after length + scrollDelay paints.
     */
    private void paintTitle(Graphics g) {
        if (splashVisible) {
            g.setClip(0, 0, getWidth(), getHeight());
            return;
        }
        paintFrame(g);
        if (statusText == null) return;

        String l = null;
        String s = "";
        int textWidth = menuFont.stringWidth(statusText);
        int width = buttonBounds[0] - 17 - 17;
        // The post-increment compares the old value, so the offset reaches length + scrollDelay
        // once before wrapping to 0.
        if (textWidth > width) {
            if (marqueeOffset++ >= statusText.length() + scrollDelay) marqueeOffset = 0; 
            int len = marqueeOffset - scrollDelay;
            if (len < 0) len = 0;
            if (len > statusText.length()) len = statusText.length();
            l = statusText.substring(len);
        }
        g.setFont(menuFont);
        if (l != null) s = l;
        else s = statusText;
        // The clip ends at the button area so long text never draws over it.
        g.setClip(17, 0, buttonBounds[0] - 17, getHeight());
        int x = 0; int y = 0;
        y = ((TextUtils.trayImage.getHeight() - 2) / 2);

        int offset = y - Font.getDefaultFont().getHeight();
        if (offset > 0) {
            offset = y + (offset / 2); 
        } else {
            offset = y; 
        }
        y = offset;
        x = 17;
        // White one pixel down-right, then black on top, through the rich-text drawer.
        g.setColor(0xffffff); SelectList.drawRichText(g, s, x + 1, y + 1);
        x = 17;
        g.setColor(0); SelectList.drawRichText(g, s, x, y);
        g.setClip(0, 0, getWidth(), titleBarHeight);
        g.drawImage(TextUtils.tabImage, getWidth() >> 1, headerY, 17);
        // In titleMode 1, the 17-pixel icon at x 85 of the icon sheet is drawn at both edges,
        // centred between the tab and the tray bottom.
        switch (titleMode) {
            case 1: {
                // With blinking on, the icons are skipped for ticks 3-5 of every 6.
                if (blinking && animationTick % 6 >= 3) break;
                y = TextUtils.tabImage.getHeight(); y+= ((TextUtils.trayImage.getHeight() - y - 17) / 2);
                g.setClip(2, y, 17, 17); TextUtils.drawRegion(g, TextUtils.iconsImage, 85, 0, 17, 17, 2, 2, y, 20);
                g.setClip(getWidth() - 2 - 17, y, 17, 17); TextUtils.drawRegion(g, TextUtils.iconsImage, 85, 0, 17, 17, 0, getWidth() - 2 - 17, y, 20);
            }
        }
        g.setClip(0, 0, getWidth(), getHeight());
    }

    /**
     * The tray is drawn one column per pixel across the width. When button bounds exist,
     * Settings.paint draws with its origin moved to the button area and the translation is undone
     * afterwards.
     */
    private void paintFrame(Graphics g) {
        if (buttonBounds != null) {
            int[] bounds = buttonBounds;
            g.setClip(0, 0, getWidth(), getHeight());
            for (int x = 0; x < getWidth(); x++) 
                g.drawImage(TextUtils.trayImage, x, 0, 0);
            // Settings.paint draws relative to the button area's top-left; the translate back
            // below must match exactly.
            g.translate(bounds[0], bounds[1]);
            Settings.paint(g);
            g.translate(-bounds[0], -bounds[1]);
            g.setClip(0, 0, getWidth(), getHeight());
        } else {
            g.setClip(0, 0, getWidth(), getHeight());
            for (int x = 0; x < getWidth(); x++) 
                g.drawImage(TextUtils.trayImage, x, 0, 0);
            g.setColor(0);
        }
        // The animated icon cycles through frames 15-18 of the 17-pixel icon sheet, one per tick,
        // just right of buttonBounds[0] + 17.
        if (this.titleAnimationShown || hasSideButton) {
            int x = buttonBounds[0] + 17 + 1;
            int tile = 17; 
            int tI = animationTick % 4; tI += 15;
            int iX = tile * tI;  // anim
            g.translate(x, buttonBounds[1]);
            g.setClip(0, 0, 17, 17);
            g.drawImage(TextUtils.iconsImage, 0 - iX, 0, Graphics.TOP | Graphics.LEFT);
            g.translate(-x, -buttonBounds[1]);
            g.setClip(0, 0, getWidth(), getHeight());
            // The pending send fires at most once, on the first frame painted at or after tick
            // dismissAt.
            if (sendPending && animationTick >= dismissAt) {
                sendPending = false;
                controller.send((byte)47, null);
            }
        }
    }

    /**
     * Sets the static marquee hold to zero for every instance until setFrameInterval is called
     * again.
     */
    public static void resetScrollTick() { 
        scrollDelay = 0;
    }

    /**
     * Removes every command in commandList from the canvas, then refills all 30 slots and both
     * soft keys with the empty marker, so the soft-key bar disappears until a key is set.
     */
    public final void resetKeys() {
        if (commandList != null) {
            int size = commandList.size();
            for (int i = 0; i < size; i++) {
                removeCommand((Command) commandList.elementAt(i));
            }
            commandList.removeAllElements();
        }
        menuKeyCount = 0;
        menuKeys = new int[30];
        for (int i = 0; i < 30; i++) menuKeys[i] = 32768;
        rightSoftKey = 32768;
        selectKey = 32768; 
        menuList = null;
    }

    /**
     * Each item's update() is called before it is dropped. Page content and message state are
     * reset; soft keys and menu entries are kept.
     */
    public final void clearItems() {
        for (int i = 0; i < itemCount; i++) {
            items[i].update();
            items[i] = null;
        }
        items = null;
        selectedIndex = -1;
        itemTotal = 0;
        itemCount = 0; 
        statusText = null;
        messageLines = null;
        textLines = null; 
        headline = null;
        messageVisible = false;
        progressLabel = null; 
        splashVisible = false;
    }

    /**
     * Type 1 removes the first matching menu entry by shifting later ones left and marking the
     * freed last slot empty. Types 2 and 4 clear their key only when the code matches. Other types
     * do nothing.
     */
    public final void removeKey(int key, byte type) {
        int code = TextUtils.combine((char)key, type);
        switch (type) {
            case 1: {
                for (int i = 0; i < menuKeyCount; i++) {
                    if (code == menuKeys[i]) {
                        for (int j = i; j < menuKeyCount - 1; j++)
                            menuKeys[j] = menuKeys[j + 1];
                        menuKeys[menuKeyCount - 1] = 32768;
                        menuKeyCount--;
                        menuList = null;
                        break;
                    }
                }
                return;
            }
            case 2: {
                if (code == selectKey) {
                    selectKey = 32768;
                    break;
                }
                return;
            }
            case 4: {
                if (code == rightSoftKey) {
                    rightSoftKey = 32768;
                    break;
                }
                return;
            }
        }
    }

    /**
     * Has no effect when the timeout is disabled, so lastActivityTime then keeps its construction
     * time.
     */
    public final void resetIdleTimer() { if (autoTimeoutEnabled) lastActivityTime = System.currentTimeMillis(); }

    /**
     * Each pass checks the idle timeout, then either repaints and advances animationTick when more
     * than frameInterval ms have passed, or sleeps for the rest. Example: interval 100 and gap 30
     * sleep 70 ms.
     */
    public final void run() {
        long lastUpdateTime = System.currentTimeMillis();
        long lastLoopTime = 0L;
        long lastDrawTime;
        lastDrawTime = lastUpdateTime;
        while (running) {
            long now = System.currentTimeMillis();
            if (autoTimeoutEnabled) {
                if (!this.paused) {
                    if (isIdleTimedOut(now)) {
                        resetIdleTimer();
                        // The clock is reset before dispatching, so the timeout action fires once
                        // per idle period rather than on every pass.
                        int code = TextUtils.combine((char)1, (byte)0);
                        controller.dispatchAction(code, 0);
                    }
                }
            }
            int gap = 0;
            gap = (int) (now - lastDrawTime);
            if (gap > frameInterval) {
                repaint();
                animationTick++;
                lastDrawTime = now;
            } else {
                try {
                    Thread.sleep((frameInterval - gap));
                } catch (Exception ex) {;}
            }
        }
    }

    /**
     * When the canvas becomes visible with the menu open, a simulated -7 closes the menu.
     */
    public final void onVisibilityChange(boolean shown) {
        if (shown == true)
            if (menuOpen) handleKey(-7);
    }

    /**
     * Example: width 240 and a 16-pixel font give a[2] = 240 - 17 - 16 - 2 = 205 and a[0] = 197,
     * or 180 when hasSideButton is set and titleMode is not 0.
     */
    public final void computeButtonBounds(boolean compute) {
        if (!compute) {
            buttonBounds = null;
            return;
        }
        int[] a = new int[4];
        a[2] = (getWidth() - 17 - menuFont.getHeight() - 2);
        if (hasSideButton) {
            switch (titleMode) {
                case 0: {
                    a[0] = a[2] - 10 + 2;
                    break;
                }
                default: {
                    a[0] = a[2] - 10 + 2 - 17;
                }
            }
        } else a[0] = a[2] - 10 + 2;
        // Centres a 17-pixel icon row in the part of the tray below the tab image.
        int y = TextUtils.tabImage.getHeight() + (TextUtils.trayImage.getHeight() - TextUtils.tabImage.getHeight() - 17) / 2;
        a[1] = y; // top
        a[3] = y + 17 - 1;
        buttonBounds = a;
    }

    /**
     * Truncates to the balloon interior minus 20 pixels and the width of "..", then appends "..".
     * Only texts narrower than that width are kept whole.
     */
    public final void setBannerSubtitle(String text) {
        int x = 0;
        x = TextUtils.balloonImage.getWidth() / 3;
        int hTimes = (getWidth() - x * 2) / x;
        int firstX = (getWidth() - (x << 1) - (hTimes * x)) >> 1;
        int width = getWidth() - firstX * 2 - 20 - menuFont.stringWidth("..");
        String rt = "";
        int txtWidth = menuFont.stringWidth(text);
        // Finds the first prefix that reaches the width and keeps the one a character shorter.
        if (txtWidth > width) {
            for (int i = 1; i <= text.length(); i++) {
                txtWidth = menuFont.stringWidth(text.substring(0, i));
                if (txtWidth >= width) {
                    rt = text.substring(0, i - 1);
                    break;
                }
            }
        }
        txtWidth = menuFont.stringWidth(text);
        if (txtWidth >= width) 
            this.bannerSubtitle = new StringBuffer().append(rt).append("..").toString(); 
        else this.bannerSubtitle = text;
    }

    /**
     * The text that goes into bannerTitle is followed by Resources.texts[24]. When it is too wide,
     * it is cut at the first prefix whose next character would reach the available width.
     */
    public final void setBannerTitle(String text) {
        int x = 0;
        x = TextUtils.balloonImage.getWidth() / 3;
        int hTimes = (getWidth() - x * 2) / x;
        int firstX = (getWidth() - (x << 1) - (hTimes * x)) >> 1;
        // Room for the ".." and the suffix is reserved up front, so appending them stays inside
        // the balloon.
        int width = getWidth() - firstX * 2 - 20 - menuFont.stringWidth(new StringBuffer().append("..").append(Resources.texts[24]).toString());
        int txtWidth = menuFont.stringWidth(text);
        if (txtWidth > width) {
            for (int i = 1; i < text.length(); i++) {
                txtWidth = menuFont.stringWidth(text.substring(0, i + 1));
                if (txtWidth >= width) 
                    text = text.substring(0, i);
            }
        }
        txtWidth = menuFont.stringWidth(text);
        if (txtWidth > width) 
            bannerTitle = new StringBuffer().append(text).append("..").append(Resources.texts[24]).toString(); 
        else bannerTitle = new StringBuffer().append(text).append(Resources.texts[24]).toString();
    }

    /**
     * Values outside 0-100 are ignored; serviceRepaints waits until the new value has been
     * painted.
     */
    public final void setProgress(int percent) {
        if (percent < 0 || percent > 100) return;
        progress = percent;
        repaint();
        serviceRepaints();
    }

    /**
     * A null argument leaves the old lines in place; otherwise the text is split on line breaks
     * and each part is wrapped to the width minus 5.
     */
    public final void setMessage(String s) {
        if (s == null) return;
        String[] a = TextUtils.splitLines(s);
        messageLines = TextUtils.wrapLines(a, menuFont, getWidth() - 5);
        repaint();
        serviceRepaints();
    }

    /**
     * The 4-second clock restarts only when showing; hiding just clears the flag.
     */
    public final void showToast(boolean show, String s) {
        if (show) messageStartTime = System.currentTimeMillis();
        this.toastVisible = show;
        this.toastMessage = s;
    }

    /**
     * Showing the banner closes any open menu first and restarts the shared 4-second clock.
     */
    public final void setBanner(boolean show) {
        if (show) {
            if (menuOpen) handleKey(-7);
            messageStartTime = System.currentTimeMillis();
        }
        bannerVisible = show;
    }

    /**
     * A count of 0 or less shows the animated icon with nothing pending. Otherwise animationTick
     * restarts at 0, so the send happens after about ticks frames.
     */
    public final void scheduleDismiss(int ticks) { 
        if (ticks <= 0) {
            setHighlighted(true);
            return;
        }
        titleAnimationShown = true; animationTick = 0; dismissAt = ticks; sendPending = true;
    }

    /**
     * Any call cancels a pending send, whatever it sets the animation to.
     */
    public final void setHighlighted(boolean dimmed) { titleAnimationShown = dimmed; sendPending = false; dismissAt = 0; }

    public final void showNotify() {
    }

    /**
     * A non-positive interval keeps the previous one, but scrollDelay is still recomputed; for
     * example, 50 ms gives 20.
     */
    public final void setFrameInterval(int interval) {
        if (interval > 0) frameInterval = interval;
        scrollDelay = 1000 / frameInterval;
    }

    /**
     * Also drops the account address, so the marquee line is no longer drawn.
     */
    public final void clearMessages() { messageLines = null;progressLabel = null;accountAddress = null; }

    /**
     * Once both are null, paintItems goes back to the grid or the item list.
     */
    public final void clearHeadline() { headline = null;textLines = null; }

    /**
     * The splash stays until clearItems resets the flag, and paintTitle then draws no tray.
     */
    public final void showSplash() { splashVisible = true; }
}
