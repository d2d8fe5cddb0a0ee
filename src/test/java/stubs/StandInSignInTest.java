package stubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.Map;

import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Through the client's own MsnClient, running in MicroEmulator with the JVM's HTTP proxy settings pointing at the
 * authorisation stand-in: the default answer (<Status>2, not subscribed) stops the sign-in before the messenger
 * server is reached, and the client shows the notice that this Status brings (the answer's <Msg> with error 3002).
 * The MIDlet's classes live in MicroEmulator's own class loader, so they are reached reflectively.
 */
public class StandInSignInTest {

    private StandIn standIn;
    private MIDlet midlet;

    @Before
    public void start() throws IOException {
        StandIn.setVerbose(false);
        standIn = StandIn.start(0, 0, Directory.load("stubs/users.txt"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(standIn.getHttpPort()));
    }

    @After
    public void stop() throws Exception {
        if (midlet != null) {
            try {
                MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
            } catch (Throwable t) {
                // the MIDlet may already be gone
            }
        }
        standIn.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** The JAD of the project when present, else one with the properties the MIDlet reads. */
    private static File jad() throws IOException {
        File project = new File("xmsn.jad");
        if (project.exists()) {
            return project;
        }
        File f = File.createTempFile("xmsn", ".jad");
        f.deleteOnExit();
        try (Writer w = new OutputStreamWriter(new FileOutputStream(f), StandardCharsets.UTF_8)) {
            w.write("MIDlet-Name: xmsn\nMIDlet-Vendor: xmsn\nMIDlet-Version: 1.0.0\nMIDlet-1: xmsn,,xmsn.MsnMIDlet\n"
                    + "MicroEdition-Profile: MIDP-2.0\nMicroEdition-Configuration: CLDC-1.1\nPID: test\n"
                    + "MaxContact: 300\nNickNameLen: 30\nMagicCount: 10\nMagicLen: 3072\n");
        }
        return f;
    }

    private static Field field(Class<?> c, String... names) {
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            for (String name : names) {
                try {
                    Field f = k.getDeclaredField(name);
                    f.setAccessible(true);
                    return f;
                } catch (NoSuchFieldException e) {
                    // try the next name
                }
            }
        }
        return null;
    }

    /** Whether a String holding all the parts is reachable from root through fields and arrays. */
    static boolean reachesText(Object root, String... parts) throws IllegalAccessException {
        Map<Object, Boolean> seen = new IdentityHashMap<Object, Boolean>();
        Deque<Object> todo = new ArrayDeque<Object>();
        todo.add(root);
        while (!todo.isEmpty() && seen.size() < 200000) {
            Object o = todo.poll();
            if (o == null || seen.put(o, Boolean.TRUE) != null) {
                continue;
            }
            Class<?> c = o.getClass();
            String text = o instanceof String ? (String) o
                    : o instanceof StringBuffer || o instanceof StringBuilder ? o.toString()
                    : o instanceof char[] ? new String((char[]) o) : null;
            if (text != null) {
                boolean all = true;
                for (String p : parts) {
                    all &= text.contains(p);
                }
                if (all) {
                    return true;
                }
                continue;
            }
            if (c.isArray()) {
                if (!c.getComponentType().isPrimitive()) {
                    for (int i = 0; i < Array.getLength(o); i++) {
                        Object e = Array.get(o, i);
                        if (e != null) {
                            todo.add(e);
                        }
                    }
                }
                continue;
            }
            if (o instanceof Collection) {
                for (Object e : (Collection<?>) o) {
                    if (e != null) {
                        todo.add(e);
                    }
                }
                continue;
            }
            if (c.getName().startsWith("java.") || c.getName().startsWith("javax.swing") || c.getName().startsWith("sun.")) {
                continue;
            }
            for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
                for (Field f : k.getDeclaredFields()) {
                    if (f.getType().isPrimitive() || Modifier.isStatic(f.getModifiers())) {
                        continue;
                    }
                    try {
                        f.setAccessible(true);
                        Object v = f.get(o);
                        if (v != null) {
                            todo.add(v);
                        }
                    } catch (RuntimeException e) {
                        // not accessible on this JDK
                    }
                }
            }
        }
        return false;
    }

    /** Saves what the display shows to target/screenshots/NAME.png. */
    private void screenshot(String name) {
        try {
            Object current = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().getCurrent();
            javax.microedition.lcdui.Displayable d = (javax.microedition.lcdui.Displayable) current;
            javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image.createImage(d.getWidth(), d.getHeight());
            MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().paint(image.getGraphics());
            File dir = new File("target/screenshots");
            dir.mkdirs();
            javax.imageio.ImageIO.write((java.awt.image.BufferedImage) ((org.microemu.device.j2se.J2SEMutableImage) image).getImage(),
                    "png", new File(dir, name + ".png"));
        } catch (Throwable t) {
            // a screenshot is only a record
        }
    }

    @Test
    public void notSubscribedAnswerStopsTheSignInWithItsNotice() throws Exception {
        try {
            Class.forName("unnamed.MsnClient");
            Class.forName("xmsn.MsnMIDlet");
        } catch (ClassNotFoundException e) {
            Assume.assumeNoException("the MIDlet is not part of the build yet", e);
        }
        MIDlet before = MIDletBridge.getCurrentMIDlet();
        org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--propertiesjad", jad().getPath(), "xmsn.MsnMIDlet" });
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            MIDlet m = MIDletBridge.getCurrentMIDlet();
            if (m != null && m != before && m.getClass().getName().equals("xmsn.MsnMIDlet")) {
                midlet = m;
                break;
            }
            Thread.sleep(100);
        }
        assertNotNull("the MIDlet started", midlet);
        ClassLoader loader = midlet.getClass().getClassLoader();

        // the sign-in home screen: a PageForm showing the saved accounts (a ListSelector)
        boolean home = false;
        while (!home && System.currentTimeMillis() < end) {
            Object current = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().getCurrent();
            if (current != null && current.getClass().getName().equals("unnamed.PageForm")) {
                Field items = field(current.getClass(), "items");
                Object list = items == null ? null : items.get(current);
                home = list != null && Array.getLength(list) > 0 && Array.get(list, 0) != null
                        && Array.get(list, 0).getClass().getName().equals("unnamed.ListSelector");
            }
            if (!home) {
                Thread.sleep(100);
            }
        }
        assertTrue("the home screen is shown", home);
        Thread.sleep(500);

        // the account controller the home screen signs in with, and its client
        Class<?> settings = loader.loadClass("unnamed.Settings");
        Object controller = null;
        while (controller == null && System.currentTimeMillis() < end) {
            Object accounts = settings.getField("accounts").get(null);
            if (accounts != null && Array.getLength(accounts) > 0) {
                controller = Array.get(accounts, 0);
            } else {
                Thread.sleep(100);
            }
        }
        assertNotNull("the account controller exists", controller);
        Class<?> clientClass = loader.loadClass("unnamed.MsnClient");
        Field clientField = null;
        for (Class<?> k = controller.getClass(); k != null && clientField == null; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                if (clientClass.isAssignableFrom(f.getType())) {
                    clientField = f;
                    break;
                }
            }
        }
        assertNotNull("the controller holds an MsnClient", clientField);
        clientField.setAccessible(true);
        Object client = clientField.get(controller);

        // as the home screen's sign-in command does: the user asked to sign in, then MsnClient.sendNotification
        Field asked = field(controller.getClass(), "alerts");
        assertNotNull("the controller's 'user asked to sign in' flag", asked);
        asked.setBoolean(controller, true);
        Method signIn = clientClass.getMethod("sendNotification", String.class, String.class);
        signIn.invoke(client, "alice@example.com", "alice123");
        String notice = AuthServer.notSubscribedMessage("");
        notice = notice.substring(notice.indexOf("has no"));
        boolean shown = false;
        end = System.currentTimeMillis() + 30000;
        while (!shown && System.currentTimeMillis() < end) {
            Thread.sleep(250);
            Object current = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().getCurrent();
            shown = standIn.auth.posts > 0 && current != null && reachesText(current, notice, "3002");
        }
        screenshot("not-subscribed");
        assertTrue("the authorisation stand-in was asked", standIn.auth.posts > 0);
        assertTrue("the shown screen carries the <Msg> notice with error 3002", shown);
        Object pending = loader.loadClass("unnamed.TextUtils").getField("pendingStrings").get(null);
        assertEquals("2", Array.get(pending, 3));
        Thread.sleep(1000);
        assertEquals("the sign-in stopped before the messenger server", 0, standIn.messenger.accepted);
    }
}
