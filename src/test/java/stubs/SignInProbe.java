package stubs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;

/**
 * Runs xmsn.MsnMIDlet in MicroEmulator (headless, --usesystemclassloader so that the Bouncy Castle classes are not
 * rewritten by MicroEmulator's class loader) in a JVM of its own, started by StandInSubscribedSignInTest with the HTTP
 * proxy settings pointing at the stand-in. It signs in as the home screen's sign-in command does and reports on
 * standard output what the client holds: "STATE n", "CONTACT address status", "GROUP name members", then
 * "SIGNED-IN", then presence changes "PRESENCE address status" and "SHOWN text" when a line read from standard input
 * is found on the screen shown. Not part of the client.
 */
public final class SignInProbe {

    private SignInProbe() {
    }

    static Field field(Class<?> c, String name) {
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            try {
                Field f = k.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException(c.getName() + "." + name);
    }

    static Object get(Object o, String name) throws IllegalAccessException {
        return field(o.getClass(), name).get(o);
    }

    private static File jad() throws Exception {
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

    public static void main(String[] args) throws Exception {
        String user = args[0];
        String password = args[1];
        long end = System.currentTimeMillis() + Long.parseLong(args.length > 2 ? args[2] : "60000");
        org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "--propertiesjad", jad().getPath(), "xmsn.MsnMIDlet" });
        MIDlet midlet = null;
        while ((midlet = MIDletBridge.getCurrentMIDlet()) == null && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        // the home screen: a PageForm showing the saved accounts (a ListSelector)
        boolean home = false;
        while (!home && System.currentTimeMillis() < end) {
            Object current = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().getCurrent();
            if (current != null && current.getClass().getName().equals("unnamed.PageForm")) {
                Object items = get(current, "items");
                home = items != null && Array.getLength(items) > 0 && Array.get(items, 0) != null
                        && Array.get(items, 0).getClass().getName().equals("unnamed.ListSelector");
            }
            Thread.sleep(100);
        }
        Thread.sleep(500);
        Object accounts = Class.forName("unnamed.Settings").getField("accounts").get(null);
        Object controller = Array.get(accounts, 0);
        Object client = get(controller, "session");
        field(controller.getClass(), "alerts").setBoolean(controller, true);
        client.getClass().getMethod("sendNotification", String.class, String.class).invoke(client, user, password);

        while (System.currentTimeMillis() < end && ((Number) get(client, "state")).intValue() != 2) {
            Thread.sleep(200);
        }
        System.out.println("STATE " + get(client, "state"));
        Object list = get(client, "contacts");
        for (Object c : (Vector<?>) get(list, "contacts")) {
            System.out.println("CONTACT " + get(c, "address") + " " + get(c, "status"));
        }
        for (Object g : (Vector<?>) get(list, "groups")) {
            StringBuilder members = new StringBuilder();
            for (Object m : (Vector<?>) get(g, "members")) {
                members.append(' ').append(get(m, "address"));
            }
            System.out.println("GROUP " + get(g, "name") + members);
        }
        System.out.println("SIGNED-IN");
        System.out.flush();

        // then: presence changes of the contacts, and texts asked for on standard input found on the screen shown
        final List<String> wanted = new Vector<String>();
        Thread reader = new Thread(() -> {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
                for (String line; (line = in.readLine()) != null;) {
                    wanted.add(line);
                }
            } catch (Exception e) {
                // the test ended
            }
        });
        reader.setDaemon(true);
        reader.start();
        Map<String, Object> seen = new HashMap<String, Object>();
        while (System.currentTimeMillis() < end) {
            list = get(client, "contacts");
            for (Object c : (Vector<?>) get(list, "contacts")) {
                String address = String.valueOf(get(c, "address"));
                Object status = get(c, "status");
                if (!status.equals(seen.put(address, status))) {
                    System.out.println("PRESENCE " + address + " " + status);
                }
            }
            Object current = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().getCurrent();
            for (String text : wanted.toArray(new String[0])) {
                if (current != null && StandInSignInTest.reachesText(current, text)) {
                    System.out.println("SHOWN " + text);
                    wanted.remove(text);
                }
            }
            System.out.flush();
            Thread.sleep(200);
        }
        System.exit(0);
    }
}
