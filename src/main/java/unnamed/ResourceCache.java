package unnamed;

import javax.microedition.media.Manager;

// Plays the notification sounds; sound 0 announces a new message
public final class ResourceCache {

    private static final int[] tones = { 76 };

    public final void play(int index) {
        // A soundOption of 0 silences every sound.
        if (Settings.soundOption == 0) {
            return;
        }
        try {
            // Plays for 200 ms at volume 80. An index other than 0 throws, and that error is
            // swallowed like any playback failure.
            Manager.playTone(tones[index], 200, 80);
        } catch (Exception ex) {
        }
    }

    public final void clear() {
    }
}
