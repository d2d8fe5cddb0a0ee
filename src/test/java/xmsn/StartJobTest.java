package xmsn;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import stubs.Directory;
import stubs.StandIn;
import unnamed.Resources;

/** Job 1: the MIDlet started as MicroEmulator starts it shows its splash, then the sign-in home screen with its menu. */
public class StartJobTest {

    @Test
    public void splashThenTheHomeScreenWithTheSavedAccountsAndItsMenu() throws Exception {
        // The same texts the MIDlet uses are loaded, so shown labels can be compared with them.
        Resources.load(Resources.read());
        StandIn standIn = StandIn.start(0, 0, Directory.load("stubs/users.txt"));
        try (Phone phone = Phone.start(standIn)) {
            String splash = phone.screen();
            assertTrue(splash, splash.contains("screen unnamed.MainCanvas") && splash.contains("v.1.0.0") && splash.contains("PID: Test X-PID"));
            phone.screenshot("start-splash");
            // the three account rows, empty, and the soft keys
            String home = phone.waitFor(Resources.texts[130], Resources.texts[196], Resources.texts[32]);
            // The label must appear more than once, one for each empty account row.
            assertTrue(home, home.indexOf(Resources.texts[130]) != home.lastIndexOf(Resources.texts[130]));
            phone.screenshot("start-home");
            phone.key(Phone.LEFT_SOFT);
            // the menu: sign in, edit account, delete account, settings, language, help, about, exit (labels of their command codes)
            phone.waitFor(Resources.texts[0xC4], Resources.texts[0xC5], Resources.texts['k'], Resources.texts[0x0B], Resources.texts[0xC6],
                    Resources.texts[3], Resources.texts[4], Resources.texts[1]);
            // The right soft key closes the menu back to the home screen.
            phone.key(Phone.RIGHT_SOFT);
            phone.waitFor(Resources.texts[130]);
        } finally {
            standIn.stop();
        }
    }
}
