package com.fendatro.android.smartretail.helpers;

import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * The beeps that tell the user about reads. Called from the screens, the managers and the reader's
 * threads.
 */
public class ToneHelper {
    private static final int VOLUME = 100;
    private static final int BEEP_MS = 150;
    private static final int ERROR_MS = 600;
    private static final int LOCATED_MS = 50;

    private static ToneGenerator toneGenerator;
    private static ToneGenerator locatedToneGenerator;
    private static int locatedVolume = -1;

    /**
     * Synchronized because reader threads call it too. The found and error beeps share one
     * generator.
     */
    public static synchronized void playTagFoundSound() {
        getToneGenerator().startTone(ToneGenerator.TONE_PROP_BEEP, BEEP_MS);
    }

    public static synchronized void playErrorSound() {
        getToneGenerator().startTone(ToneGenerator.TONE_CDMA_ABBR_ALERT, ERROR_MS);
    }

    /**
     * Beeps louder the closer the tag is.
     *
     * @param percent the located tag's proximity, 0 to 100
     */
    public static synchronized void playTagLocatedSound(int percent) {
        // ToneGenerator volume ranges from 0 to 100, so out-of-range percentages are clamped.
        int volume = Math.max(0, Math.min(100, percent));
        // A generator's volume is fixed when it is built. It is rebuilt only when the volume
        // changes, and the old one is released.
        if (locatedToneGenerator == null || volume != locatedVolume) {
            if (locatedToneGenerator != null) {
                locatedToneGenerator.release();
            }
            locatedToneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, volume);
            locatedVolume = volume;
        }
        locatedToneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, LOCATED_MS);
    }

    private static ToneGenerator getToneGenerator() {
        if (toneGenerator == null) {
            toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, VOLUME);
        }
        return toneGenerator;
    }
}
