package xmsn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import unnamed.Resources;

/**
 * Job 2: saved accounts are added, edited and deleted from the home screen's menu and kept in the record store over a
 * restart; an empty or malformed e-mail address or an invalid password is refused with the program's own message.
 */
public class AccountsJobTest extends JobTest {

    /**
     * Each test starts the phone on the home screen.
     */
    @Before
    public void start() throws Exception {
        startPhone();
    }

    /** Edit account on the selected row: the e-mail domain form for an empty row (Other), then the account form. */
    private void openAccountForm() {
        // On an empty row the e-mail domain form comes first; choice "2" is Other, which leads to
        // the account form.
        phone.act(0xC5);
        if (phone.screen().contains(Resources.hints[0])) {
            phone.set(0, "2").command("OK");
        }
        // Returns only once both hints are shown, that is, when the account form is open.
        phone.waitFor(Resources.hints[7], Resources.hints[10]);
    }

    /** Fills the account form (e-mail, password, save password) and confirms the notices that follow. */
    private void save(String email, String password) {
        // Field 3 set to "1" keeps the password. Without it the password is asked for again after
        // a restart, as the second test shows. The notice that follows must be confirmed before
        // the home screen returns.
        phone.set(0, email).set(2, password).set(3, "1").command("OK");
        phone.waitFor(Resources.hints[15]);
        phone.command("OK");
    }

    @Test
    public void addEditAndDeleteAnAccountKeptOverARestart() throws Exception {
        openAccountForm();
        save("carol@example.com", "carol123");
        phone.waitFor("carol@example.com");
        phone.screenshot("accounts-added");

        // The restart reads the account back from the record store.
        phone.restart().waitFor("carol@example.com");
        openAccountForm();
        String form = phone.screen();
        // "(x)" marks the save-password box as ticked.
        assertTrue(form, form.contains("[carol@example.com]") && form.contains("[carol123]") && form.contains("(x) " + Resources.hints[9]));
        // Saving on the same row replaces carol with bob rather than adding a second account.
        save("bob@example.com", "bob123");
        String home = phone.waitFor("bob@example.com");
        assertFalse(home, home.contains("carol@example.com"));

        phone.restart().waitFor("bob@example.com");
        phone.act('k');
        phone.waitFor("bob@example.com", Resources.texts[107]);
        phone.key(Phone.LEFT_SOFT);
        home = phone.waitFor(Resources.texts[130]);
        assertFalse(home, home.contains("bob@example.com"));

        phone.restart().waitFor(Resources.texts[130]);
        assertFalse(phone.screen().contains("bob@example.com"));
    }

    @Test
    public void aPasswordNotToBeSavedIsAskedForAgainAfterARestart() throws Exception {
        openAccountForm();
        // Field 3 is left unset, so the password is not saved.
        phone.set(0, "carol@example.com").set(2, "carol123").command("OK");
        phone.waitFor("carol@example.com", Resources.texts[196], Resources.texts[32]);
        phone.restart().waitFor("carol@example.com");
        // Sign in: the account form asks for the password
        phone.key(Phone.RIGHT_SOFT);
        String form = phone.waitFor(Resources.hints[10] + " [");
        assertTrue(form, form.contains("[carol@example.com]") && form.contains(Resources.hints[10] + " []"));
    }

    @Test
    public void emptyOrMalformedEmailOrInvalidPasswordIsRefusedWithItsMessage() throws Exception {
        openAccountForm();
        // Each row holds the address, the password and the message expected. For an empty address
        // the message is trimmed, because nothing follows its prefix.
        String[][] refused = {
            { "", "carol123", Resources.texts[86].trim() },
            { "carol@example", "carol123", Resources.texts[86] + "carol@example" },
            { "carol.example.com", "carol123", Resources.texts[86] + "carol.example.com" },
            { "carol@example.com", "", Resources.texts[80] },
            { "carol@example.com", "c1", Resources.texts[80] },
        };
        for (String[] r : refused) {
            phone.set(0, r[0]).set(2, r[1]).command("OK");
            String shown = phone.waitFor(Resources.texts[25]);
            // A long message may wrap, so newlines are matched as spaces.
            assertTrue(shown, shown.replace("\n", " ").contains(r[2]) || shown.contains(r[2].trim()));
            // Cancel: back to the form, as it was
            phone.key(Phone.RIGHT_SOFT).waitFor(Resources.hints[7], "[" + r[0] + "]");
        }
        phone.screenshot("accounts-refused");
        phone.command("Back");
        String home = phone.waitFor(Resources.texts[196], Resources.texts[32]);
        // The -1 limit keeps trailing empty pieces, so pieces minus one is the exact count. Three
        // rows still show texts[130], the text a row shows once its account is deleted, so none of
        // the refused entries was saved.
        assertEquals(home, 3, home.split(Resources.texts[130], -1).length - 1);
    }
}
