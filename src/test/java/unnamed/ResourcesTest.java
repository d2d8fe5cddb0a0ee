package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ResourcesTest {

    private static void assertFilled(String name, String[] table, int size) {
        assertNotNull(name, table);
        assertEquals(name, size, table.length);
        for (int i = 0; i < table.length; i++) {
            assertNotNull(name + "[" + i + "]", table[i]);
            assertTrue(name + "[" + i + "] is empty", table[i].length() > 0);
        }
    }

    @Test
    public void tablesOfTheShippedLanguageAreComplete() {
        Resources.load(Resources.read());
        assertFilled("texts", Resources.texts, 251);
        assertFilled("errorTexts", Resources.errorTexts, 100);
        assertFilled("titles", Resources.titles, 39);
        assertFilled("hints", Resources.hints, 51);
        assertFilled("commandLabels", Resources.commandLabels, 20);
        assertFilled("extraTexts", Resources.extraTexts, 51);
        assertFilled("cannedMessages", Resources.cannedMessages, 10);
        assertFilled("extendedStrings", Resources.extendedStrings, 8);
        assertFilled("options", Resources.options, 1);
        assertEquals(0, Resources.getLanguage());
    }

    @Test
    public void textsKeepTheirMeaningAtTheirIndex() {
        Resources.load(Resources.read());
        assertEquals("Back", Resources.texts[5]);
        assertEquals("Save", Resources.texts[14]);
        assertEquals("Back", Resources.texts[22]);
        assertEquals("Select", Resources.texts[23]);
        assertEquals(" says:", Resources.texts[24]);
        assertEquals("OK", Resources.texts[31]);
        assertEquals("Menu", Resources.texts[32]);
        assertEquals("Sign in", Resources.texts[196]);
        assertEquals("Off#On#", Resources.texts[55]);
    }

    @Test
    public void helpIsLoadedOnDemandAndReleased() {
        Resources.initPhrases(Resources.readPhrases());
        assertEquals(17, Resources.phrases[0].length);
        assertEquals(19, Resources.phrases[1].length);
        assertTrue(Resources.phrases[0][13].length() > 0);
        assertTrue(Resources.phrases[1][13].length() > 0);
        assertTrue(Resources.phrases[1][18].length() > 0);
        Resources.releasePhrases();
        assertNull(Resources.phrases);
    }
}
