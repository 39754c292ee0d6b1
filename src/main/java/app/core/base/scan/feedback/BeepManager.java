package app.core.base.scan.feedback;

import android.app.Activity;
import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * The short beep when a code is read.
 */
public class BeepManager {

    private ToneGenerator tone;

    public BeepManager(Activity activity) {
        tone = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
    }

    public synchronized void playBeep() {
        if (tone != null) tone.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
    }

    public synchronized void close() {
        if (tone != null) {
            tone.release();
            tone = null;
        }
    }
}
