/*
 * Stand-in for the messenger server's user store: the users listed in stubs/users.txt (e-mail, password,
 * display name, groups and contacts), kept in memory only. Not part of the client.
 */
package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Directory {

    public static final class Group {
        public final int id;
        public final String name;

        Group(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /** An entry of a user's contact list; its id is the listed user's id when that user is known here. */
    public static final class Entry {
        public final int id;
        public final String email;
        public List<Integer> groupIds = new ArrayList<Integer>();
        public boolean blocked;
        /** False once deleted while blocked: no longer in the list, still blocked. */
        public boolean listed = true;
        public int changeNumber = 1;

        Entry(int id, String email) {
            this.id = id;
            this.email = email;
        }
    }

    public static final class User {
        public final int id;
        public final String email;
        public final String password;
        public String name;
        public final List<Group> groups = new ArrayList<Group>();
        public final List<Entry> entries = new ArrayList<Entry>();
        public int listVersion = 1;
        public int profileVersion = 1;

        User(int id, String email, String password, String name) {
            this.id = id;
            this.email = email;
            this.password = password;
            this.name = name;
        }

        public Entry entry(int id) {
            for (Entry e : entries) {
                if (e.id == id) {
                    return e;
                }
            }
            return null;
        }

        public Entry entry(String email) {
            for (Entry e : entries) {
                if (e.email.equalsIgnoreCase(email)) {
                    return e;
                }
            }
            return null;
        }

        public Group group(String name) {
            for (Group g : groups) {
                if (g.name.equals(name)) {
                    return g;
                }
            }
            return null;
        }
    }

    private final Map<String, User> byEmail = new LinkedHashMap<String, User>();
    private final Map<Integer, User> byId = new LinkedHashMap<Integer, User>();
    private final Map<String, Integer> otherIds = new LinkedHashMap<String, Integer>();
    private int nextUserId = 1001;
    private int nextGroupId = 1;
    private int nextOtherId = 5001;

    public static Directory load(String file) throws IOException {
        try (Reader r = Files.newBufferedReader(Paths.get(file), StandardCharsets.UTF_8)) {
            return load(r);
        }
    }

    public static Directory load(Reader source) throws IOException {
        Directory d = new Directory();
        List<String[]> lines = new ArrayList<String[]>();
        BufferedReader in = new BufferedReader(source);
        for (String line; (line = in.readLine()) != null;) {
            line = line.trim();
            if (line.length() == 0 || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            if (f.length < 3) {
                throw new IOException("bad user line: " + line);
            }
            User u = new User(d.nextUserId++, f[0].trim(), f[1], f[2].trim());
            d.byEmail.put(u.email.toLowerCase(), u);
            d.byId.put(u.id, u);
            // the top folder (id 0) that every list has: the client adds new contacts to it (ContactList.findTopGroup)
            u.groups.add(new Group(0, "Other contacts"));
            if (f.length > 3) {
                for (String g : f[3].split(",")) {
                    if (g.trim().length() > 0) {
                        u.groups.add(new Group(d.nextGroupId++, g.trim()));
                    }
                }
            }
            lines.add(f);
        }
        for (String[] f : lines) {
            User u = d.user(f[0].trim());
            if (f.length > 4) {
                for (String c : f[4].split(",")) {
                    c = c.trim();
                    if (c.length() == 0) {
                        continue;
                    }
                    String email = c;
                    String group = null;
                    int colon = c.indexOf(':');
                    if (colon != -1) {
                        email = c.substring(0, colon).trim();
                        group = c.substring(colon + 1).trim();
                    }
                    Entry e = new Entry(d.idFor(email), email);
                    Group g = group == null ? null : u.group(group);
                    if (g != null) {
                        e.groupIds.add(g.id);
                    }
                    u.entries.add(e);
                }
            }
        }
        return d;
    }

    public static Directory loadResource(String name) throws IOException {
        return load(new InputStreamReader(Directory.class.getResourceAsStream(name), StandardCharsets.UTF_8));
    }

    public synchronized User user(String email) {
        return email == null ? null : byEmail.get(email.toLowerCase());
    }

    public synchronized User user(int id) {
        return byId.get(id);
    }

    public synchronized List<User> users() {
        return new ArrayList<User>(byId.values());
    }

    /** The id under which an address is listed: the user's own id, or a fresh one for an address not known here. */
    public synchronized int idFor(String email) {
        User u = user(email);
        if (u != null) {
            return u.id;
        }
        Integer id = otherIds.get(email.toLowerCase());
        if (id == null) {
            id = nextOtherId++;
            otherIds.put(email.toLowerCase(), id);
        }
        return id;
    }
}
