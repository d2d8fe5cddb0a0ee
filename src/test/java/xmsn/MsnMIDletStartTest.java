package xmsn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.AfterClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Starts xmsn.MsnMIDlet in MicroEmulator the way the host does (class name plus the app
 * properties of a JAD, headless, record stores in memory) and checks that the splash is
 * shown first and the sign-in home screen with its menu is reached. The emulator's own MIDlet
 * class loader is kept: it gives the MIDlet its own copy of the classes and ends the MIDlet's
 * threads when it is destroyed (nothing before the sign-in uses Bouncy Castle, which needs
 * --usesystemclassloader).
 */
public class MsnMIDletStartTest {

    private static final long TIMEOUT = 20000L;

    // menu commands of the home screen: sign in, accounts, settings, help, about, exit
    private static final char[] HOME_MENU = { '\u00c4', '\u000b', '\u0003', '\u0004', '\u0001' };

    private static MIDlet midlet;

    @Test
    public void startsToTheHomeScreen() throws Exception {
        Headless.main(new String[] { "--propertiesjad", jad().getPath(), "xmsn.MsnMIDlet" });

        Displayable splash = waitFor("unnamed.MainCanvas", 5000L);
        assertNotNull("the splash canvas is shown first", splash);
        screenshot(splash, "splash");

        Displayable home = waitFor("unnamed.PageForm", TIMEOUT);
        assertNotNull("a PageForm follows the splash", home);
        long end = System.currentTimeMillis() + TIMEOUT;
        while (!isHome(home) && System.currentTimeMillis() < end) {
            Thread.sleep(200L);
            home = current();
        }
        assertTrue("the sign-in home screen is shown", isHome(home));
        screenshot(home, "home");
    }

    // the home screen: the saved accounts in a ListSelector and the main menu on the soft key
    private static boolean isHome(Displayable d) throws Exception {
        if (d == null || !d.getClass().getName().equals("unnamed.PageForm")) {
            return false;
        }
        Object[] items = (Object[]) field(d, "items");
        if (items == null || items[0] == null || !items[0].getClass().getName().equals("unnamed.ListSelector")) {
            return false;
        }
        int[] keys = (int[]) field(d, "pressedKeys");
        int count = ((Byte) field(d, "keyStackSize")).intValue();
        for (int i = 0; i < HOME_MENU.length; i++) {
            boolean found = false;
            for (int k = 0; k < count; k++) {
                if (keys[k] == (HOME_MENU[i] | (1 << 16))) {
                    found = true;
                }
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    private static Displayable waitFor(String className, long timeout) throws InterruptedException {
        long end = System.currentTimeMillis() + timeout;
        while (System.currentTimeMillis() < end) {
            Displayable d = current();
            if (d != null && d.getClass().getName().equals(className)) {
                return d;
            }
            Thread.sleep(20L);
        }
        return null;
    }

    private static Displayable current() {
        DisplayAccess display = displayAccess();
        return display == null ? null : display.getCurrent();
    }

    private static DisplayAccess displayAccess() {
        MIDlet m = MIDletBridge.getCurrentMIDlet();
        if (m == null || !m.getClass().getName().equals("xmsn.MsnMIDlet")) {
            return null;
        }
        midlet = m;
        MIDletAccess access = MIDletBridge.getMIDletAccess(m);
        return access == null ? null : access.getDisplayAccess();
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getField(name);
        return f.get(o);
    }

    // saves what the display shows to target/screenshots/NAME.png
    private static void screenshot(Displayable d, String name) throws IOException {
        Image image = Image.createImage(d.getWidth(), d.getHeight());
        Graphics g = image.getGraphics();
        displayAccess().paint(g);
        File dir = new File("target/screenshots");
        dir.mkdirs();
        ImageIO.write((java.awt.image.BufferedImage) ((J2SEMutableImage) image).getImage(), "png", new File(dir, name + ".png"));
    }

    // the JAD of the project when present, else one with the properties the MIDlet reads
    private static File jad() throws IOException {
        File jad = new File("xmsn.jad");
        if (jad.exists()) {
            return jad;
        }
        jad = File.createTempFile("xmsn", ".jad");
        jad.deleteOnExit();
        FileWriter w = new FileWriter(jad);
        w.write("MIDlet-Name: xmsn\nMIDlet-Vendor: xmsn\nMIDlet-Version: 1.0.0\nMIDlet-1: xmsn,,xmsn.MsnMIDlet\n"
                + "MicroEdition-Profile: MIDP-2.0\nMicroEdition-Configuration: CLDC-1.1\n"
                + "PID: 0\nCID: 229\nMaxContact: 300\nNickNameLen: 30\nMagicCount: 10\nMagicLen: 3072\n");
        w.close();
        return jad;
    }

    @AfterClass
    public static void stop() throws Exception {
        if (midlet != null) {
            MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
        }
    }
}
