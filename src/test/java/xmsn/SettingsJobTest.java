package xmsn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import unnamed.Resources;

/**
 * Job 12: each option of Settings is saved and read back after a restart; the language choice is saved with them.
 * The options are changed with the left and right keys on their rows and saved with the menu's Save.
 */
public class SettingsJobTest extends JobTest {

    @Before
    public void start() throws Exception {
        startPhone();
    }

    /**
     * The choices of an option are joined by '#' in one text. For example, "a#b#c" with index 2
     * gives "c". An index past the last choice throws ArrayIndexOutOfBoundsException.
     */
    private static String choice(int table, int index) {
        return Resources.texts[table].split("#")[index];
    }

    /** The rows of the settings screen with their values, as shown once the list is scrolled to the end. */
    private String settingsShown() {
        phone.act(0x0B);
        phone.waitFor(Resources.texts[54]);
        // Five rows down scroll the list to its end so the lower rows are on screen. The five ups
        // put the cursor back on the first row, where the callers' key sequences start.
        phone.key(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN);
        String rows = phone.screen();
        phone.key(Phone.UP, Phone.UP, Phone.UP, Phone.UP, Phone.UP);
        // The top view comes first, so the first rows are matched before the lower ones.
        return phone.screen() + "\n" + rows;
    }

    @Test
    public void eachOptionIsSavedAndReadBackAfterARestart() throws Exception {
        String before = settingsShown();
        // These are the defaults: the first two options on their second choice and the next two on
        // their first.
        assertTrue(before, before.contains(Resources.texts[54] + "\n" + choice(55, 1) + "\n" + Resources.texts[109] + "\n" + choice(110, 1)
                + "\n" + Resources.texts[224] + "\n" + choice(225, 0) + "\n" + Resources.texts[56] + "\n" + choice(57, 0)));
        // sound off, vibration off, sign out when idle after 10 minutes, online contacts only, times shown
        phone.key(Phone.RIGHT, Phone.DOWN, Phone.RIGHT, Phone.DOWN, Phone.RIGHT, Phone.RIGHT, Phone.DOWN, Phone.RIGHT, Phone.DOWN, Phone.RIGHT);
        phone.screenshot("settings-changed");
        // Save from the menu. Without it the changes would not survive the restart.
        phone.act(0x0E);
        phone.waitFor(Resources.texts[130]);

        phone.restart().waitFor(Resources.texts[130]);
        String after = settingsShown();
        assertTrue(after, after.contains(Resources.texts[54] + "\n" + choice(55, 0) + "\n" + Resources.texts[109] + "\n" + choice(110, 0)
                + "\n" + Resources.texts[224] + "\n" + choice(225, 2) + "\n" + Resources.texts[56] + "\n" + choice(57, 1)));
        // These two rows are only in the scrolled-down part of the list.
        assertTrue(after, after.contains(Resources.texts[242] + "\n" + choice(55, 1) + "\n" + Resources.texts[247] + "\n" + choice(55, 0)));
        // Two RIGHT presses on the third row moved it to choice 2. The stored value is that index.
        assertEquals("2", phone.get("unnamed.Settings.idleTimeout"));
        assertEquals("1", phone.get("unnamed.Settings.listMode"));

        // sign in automatically: its notice, and no idle sign-out with it
        phone.key(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.RIGHT);
        // Saving with automatic sign-in shows a notice first, which the left soft key accepts.
        phone.act(0x0E);
        phone.waitFor(Resources.hints[49]);
        phone.key(Phone.LEFT_SOFT);
        phone.waitFor(Resources.texts[130]);
        phone.restart().waitFor(Resources.texts[130]);
        after = settingsShown();
        // Turning on automatic sign-in puts the idle sign-out back to its first choice.
        assertTrue(after, after.contains(Resources.texts[224] + "\n" + choice(225, 0)));
        assertTrue(after, after.contains(Resources.texts[247] + "\n" + choice(55, 1)));
        assertEquals("1", phone.get("unnamed.Settings.autoLogin"));
    }

    @Test
    public void languageChoiceListsTheShippedLanguagesAndIsSaved() throws Exception {
        phone.act(0xC6);
        String form = phone.waitFor("title " + Resources.hints[11]);
        // The form lists each language after a number, hence the ") " before it.
        for (String language : Resources.options) {
            assertTrue(form, form.contains(") " + language));
        }
        // Choose the first language. Its index "0" must be read back after the restart.
        phone.set(0, "0").command("OK");
        phone.waitFor(Resources.texts[130], Resources.texts[196]);
        phone.restart().waitFor(Resources.texts[130]);
        assertEquals("0", phone.get("unnamed.Resources.language"));
    }
}
