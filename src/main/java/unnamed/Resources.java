/*
 * Loads the chosen language's string tables and the application images from jar resources into
 * static fields shared by the rest of the program. init sets the language and loads the images,
 * and initTexts reads /text<language>.txt through readTables and spreads the result into the named
 * arrays through load. setLanguage accepts only an index below options.length, so the texts must
 * be loaded before it is called. Help phrases are read on their own from /help<language>.txt and
 * kept until releasePhrases drops them. An IOException while reading becomes a RuntimeException
 * that carries the resource path.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// The string tables of the chosen language and the images, read from the jar.
public final class Resources {

    public static String[] texts;
    public static String[] errorTexts;
    public static String[] titles;
    public static String[] hints;
    public static String[] commandLabels;
    public static String[] extraTexts;
    public static String[] cannedMessages;
    public static String[] extendedStrings;
    public static String[] options;
    // Help topics [0] and their texts [1]; loaded when the help is opened.
    public static String[][] phrases;

    /**
     * The order must match the indexes used in load: "options" is at position 8, so it becomes
     * tables[8].
     */
    private static final String[] TABLES = { "texts", "errorTexts", "titles", "hints", "commandLabels",
            "extraTexts", "cannedMessages", "extendedStrings", "options" };
    private static final String[] PHRASES = { "topics", "bodies" };

    /**
     * Set by init and setLanguage; it selects which numbered resource files are read.
     */
    private static int language;

    public static void init(int lang) {
        language = lang;
        initImages();
    }

    // Reads the tables of the current language: /text<language>.txt
    public static String[][] read() {
        // With language 2, this reads "/text2.txt".
        return readTables(new StringBuffer().append("/text").append(language).append(".txt").toString(), TABLES);
    }

    public static void load(String[][] tables) {
        texts = tables[0];
        errorTexts = tables[1];
        titles = tables[2];
        hints = tables[3];
        commandLabels = tables[4];
        extraTexts = tables[5];
        cannedMessages = tables[6];
        extendedStrings = tables[7];
        options = tables[8];
    }

    // Chooses the language by its index in options.
    public static void setLanguage(int index) {
        // Needs options to be loaded already; an index out of range leaves the language as it was.
        if (index >= 0 && index < options.length) {
            language = index;
        }
    }

    public static int getLanguage() {
        return language;
    }

    public static void initTexts() {
        load(read());
    }

    public static String[][] readPhrases() {
        // With language 1, this reads "/help1.txt" and keeps the tables named topics and bodies.
        return readTables(new StringBuffer().append("/help").append(language).append(".txt").toString(), PHRASES);
    }

    public static void initPhrases(String[][] tables) {
        phrases = tables;
    }

    public static void releasePhrases() {
        phrases = null;
    }

    public static void initImages() {
        TextUtils.splashImage = image("splash");
        TextUtils.dividerImage = image("divider");
        TextUtils.logoImage = image("logo");
        // Must come after the splash image is loaded, because its size is read from that image.
        TextUtils.splashWidth = TextUtils.splashImage.getWidth();
        TextUtils.splashHeight = TextUtils.splashImage.getHeight();
        TextUtils.scrollbarImage = image("scrollbar");
        TextUtils.softKeysImage = image("softkeys");
        TextUtils.trayImage = image("tray");
        TextUtils.tabImage = image("tab");
        TextUtils.frameImage = image("frame");
        TextUtils.balloonImage = image("balloon");
        TextUtils.iconsImage = image("icons");
        // Cuts the icon strip into 17 x 17 frames.
        TextUtils.iconsSprite = new Sprite(TextUtils.iconsImage, 17, 17);
        TextUtils.emoticonsImage = image("emoticons");
        TextUtils.arrowsImage = image("arrows");
        TextUtils.progressImage = image("progress");
        TextUtils.connectingImage = image("connecting");
    }

    private static Image image(String name) {
        String path = new StringBuffer().append("/images/").append(name).append(".png").toString();
        try {
            return Image.createImage(path);
        } catch (IOException e) {
            // A missing or unreadable image stops start-up with an error naming the path.
            throw new RuntimeException(path);
        }
    }

    // A table starts with a line "[name size]"; each entry is a line "index=text", where "\n" stands for a line break.
    // Lines starting with '#' are comments; entries not listed are empty.
    private static String[][] readTables(String path, String[] names) {
        // A table name that never appears in the file leaves its slot null.
        String[][] tables = new String[names.length][];
        String[] table = null;
        StringBuffer line = new StringBuffer();
        try {
            InputStream in = Resources.class.getResourceAsStream(path);
            Reader reader = new InputStreamReader(in, "UTF-8");
            int c;
            // Builds one line at a time, dropping '\r' so that CRLF files give the same lines.
            do {
                c = reader.read();
                if (c != '\n' && c != -1) {
                    if (c != '\r') {
                        line.append((char) c);
                    }
                    continue;
                }
                String s = line.toString();
                line.setLength(0);
                // Blank lines and '#' lines are skipped and do not end the current table.
                if (s.length() == 0 || s.charAt(0) == '#') {
                    continue;
                }
                if (s.charAt(0) == '[') {
                    int space = s.indexOf(' ');
                    String name = s.substring(1, space);
                    // For "[texts 120]" the name is "texts" and the size is 120; every entry
                    // starts as "".
                    table = new String[Integer.parseInt(s.substring(space + 1, s.indexOf(']')))];
                    for (int i = 0; i < table.length; i++) {
                        table[i] = "";
                    }
                    // A header whose name is not wanted is still parsed, and the entries after it
                    // go into a table that nobody keeps.
                    for (int i = 0; i < names.length; i++) {
                        if (names[i].equals(name)) {
                            tables[i] = table;
                        }
                    }
                    continue;
                }
                int equals = s.indexOf('=');
                // For "5=Hello", entry 5 becomes "Hello". An entry must follow a header, and its
                // index must be below that table's size.
                table[Integer.parseInt(s.substring(0, equals))] = unescape(s.substring(equals + 1));
            } while (c != -1);
            reader.close();
        } catch (IOException e) {
            throw new RuntimeException(path);
        }
        return tables;
    }

    private static String unescape(String s) {
        int pos;
        // Each two-character sequence backslash plus n becomes a real line break, so "a\nb"
        // becomes two lines.
        while ((pos = s.indexOf("\\n")) != -1) {
            s = new StringBuffer().append(s.substring(0, pos)).append('\n').append(s.substring(pos + 2)).toString();
        }
        return s;
    }
}
