/*
 * Drives the widget classes directly on a headless MicroEmulator device. A one-time setup installs
 * the device, loads the resources and fills the TextUtils images. Each test then builds widgets
 * and works them by key codes, by painting onto an off-screen image or through a region test.
 * Calls without an assertion pass when they return without throwing.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/** The widgets' key and paint rules, on MicroEmulator's default device without a window. */
public class WidgetsTest {

    /**
     * Runs once for the class, and every test depends on this static state. The device goes in
     * first because MicroEmulator's Image.createImage works through the device set by
     * DeviceFactory.setDevice.
     */
    @BeforeClass
    public static void device() throws Exception {
        // Must be set before any AWT class initialises; set any later, it has no effect.
        System.setProperty("java.awt.headless", "true");
        // Each getter returns one object made with the context, so repeated calls share the same
        // display, input and fonts; resources are looked up beside this test class, and every
        // platformRequest is refused.
        EmulatorContext context = new EmulatorContext() {
            private final DisplayComponent display = new NoUiDisplayComponent();
            private final InputMethod input = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fonts = new J2SEFontManager();
            public DisplayComponent getDisplayComponent() { return display; }
            public InputMethod getDeviceInputMethod() { return input; }
            public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
            public FontManager getDeviceFontManager() { return fonts; }
            public InputStream getResourceAsStream(String name) { return WidgetsTest.class.getResourceAsStream(name); }
            public boolean platformRequest(String url) { return false; }
        };
        DeviceFactory.setDevice(DeviceImpl.create(context, WidgetsTest.class.getClassLoader(), DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
        Resources.load(Resources.read());
        // The widgets paint from these static images; blank ones of fixed sizes are enough for
        // painting to run.
        TextUtils.softKeysImage = Image.createImage(1, 20);
        TextUtils.scrollbarImage = Image.createImage(8, 40);
        TextUtils.frameImage = Image.createImage(1, 1);
    }

    /**
     * A fresh image on each call, so no paint call shares pixels with another.
     */
    private static Graphics screen() {
        return Image.createImage(176, 208).getGraphics();
    }

    @Test
    public void keysOnTheLists() {
        // wrap-around: up from the first entry reaches the button row
        ListSelector selector = new ListSelector(176, 100, null, (byte) 2, null, true, 0, true);
        selector.handleKey(-1);
        assertEquals(-1, selector.selectedIndex);
        // select in an empty item list
        new ItemListScreen(0, 0, 100, 100).handleKey(-5);
        // a checkbox list toggles its selected item
        new SelectList(176, 100, 21, 21, null, new String[] { "a", "b" }, null, false, null, true, true, 2).handleKey(-5);
        // a full soft-key stack takes no more
        PageForm form = new PageForm(false);
        // Chars 0x101 to 0x11E give thirty distinct keys, which fill the stack; the assertion
        // holds only if the thirty-first, inserted at 0, is turned away.
        for (int i = 1; i <= 30; i++) {
            form.putKey((char) (0x100 + i), (byte) 1);
        }
        form.insertKey((char) 201, 0);
        assertEquals(30, form.menuKeyCount);
    }

    @Test
    public void wrappedItemsPaint() {
        PageForm form = new PageForm(false);
        SelectList one = new SelectList(60, 40, 10, 12, null, new String[] { "one two three four five six seven eight" }, null, true, null, true, true, 4);
        one.container = form;
        one.paint(screen());
        SelectList two = new SelectList(60, 200, 10, 12, null, new String[] { "one two three four five six seven", "x" }, null, true, null, true, true, 4);
        new SelectList(60, 200, 40, 12, null, new String[] { "y" }, null, false, null, true);
        two.container = form;
        two.paint(screen());
    }

    @Test
    public void anItemWithItsBottomBelowTheRegionIsNotPassed() {
        // The item starts at 20, above the region's 30, and with height 100 ends at 120. That is
        // past 50 whether the second argument is an end or a height (30 + 50 = 80), so the item
        // spans the whole region and still does not count as intersecting.
        TextItem item = new TextItem(null, 0, 20, 160, 100, "1.", TextUtils.defaultFont, (byte) 2, false, (byte) 1);
        assertFalse(item.intersectsRegion(30, 50));
    }
}
