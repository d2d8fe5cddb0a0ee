package xmsn;

import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import unnamed.Resources;

/** Job 13: Help lists its topics and shows each topic's text; About shows the version and the PID of the JAD. */
public class HelpAboutJobTest extends JobTest {

    @Before
    public void start() throws Exception {
        Resources.initPhrases(Resources.readPhrases());
        startPhone();
    }

    @Test
    public void helpShowsEachTopicsText() throws Exception {
        String[] topics = Resources.phrases[0];
        String[] bodies = Resources.phrases[1];
        phone.act(3);
        phone.waitFor(topics[0], topics[1], Resources.texts[3]);
        for (int i = 0; i < 17; i++) {
            // topic 15 shows body 15 and 18, topic 16 body 17
            String body = i == 16 ? bodies[17] : bodies[i];
            String begin = body.substring(0, body.indexOf(' ', 12));
            phone.key(Phone.SELECT);
            String shown = phone.waitFor(begin.split(" ")[0]);
            assertTrue(topics[i] + ": " + shown, shown.replace("\n", " ").contains(begin));
            if (i == 0) {
                phone.screenshot("help-topic");
            }
            phone.key(Phone.RIGHT_SOFT);
            phone.waitFor(Resources.texts[3], topics[i]);
            phone.key(Phone.DOWN);
        }
        phone.key(Phone.RIGHT_SOFT);
        phone.waitFor(Resources.texts[130]);
    }

    @Test
    public void aboutShowsTheVersionAndThePid() throws Exception {
        phone.act(4);
        phone.waitFor("v.1.0.0", "PID: Test X-PID");
        phone.screenshot("about");
        phone.key(Phone.RIGHT_SOFT);
        phone.waitFor(Resources.texts[130]);
    }
}
