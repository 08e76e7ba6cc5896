package com.evnetro.helpers;

import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * All tones share one ToneGenerator on the DTMF stream at full volume. It is created when
 * the class first loads.
 */
public final class DTMFGenerator {

    /**
     * Both values are in milliseconds.
     */
    private static final int DTMF_LENGTH = 150;
    private static final int DTMF_PAUSE_LENGTH = 150;
    private static final ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, ToneGenerator.MAX_VOLUME);

    private DTMFGenerator() {
    }

    /**
     * Returns startTone's result. Any character other than 0–9, * and # plays nothing and returns
     * false.
     */
    public static boolean playDtmfTone(char tone) {
        boolean result = false;
        switch (tone) {
            case '0':
                result = toneGenerator.startTone(ToneGenerator.TONE_DTMF_0, DTMF_LENGTH);
                break;
            case '1':
                result = toneGenerator.startTone(ToneGenerator.TONE_DTMF_1, DTMF_LENGTH);
                break;
            case '2':
                result = toneGenerator.startTone(ToneGenerator.TONE_DTMF_2, DTMF_LENGTH);
                break;
            case '3':
                result = toneGenerator.startTone(ToneGenerator.TONE_DTMF_3, DTMF_LENGTH);
                break;
            case '4':
                result = toneGenerator.startTone(ToneGenerator.TONE_DTMF_4, DTMF_LENGTH);
                break;
            case '5':
                result = toneGenerator.startTone(ToneGenerator.TONE_DTMF_5, DTMF_LENGTH);
                break;
            case '6':
                result = toneGenerator.startTone(ToneGenerator.TONE_DTMF_6, DTMF_LENGTH);
                break;
            case '7':
                result = toneGenerator.startTone(ToneGenerator.TONE_DTMF_7, DTMF_LENGTH);
                break;
            case '8':
                result = toneGenerator.startTone(ToneGenerator.TONE_DTMF_8, DTMF_LENGTH);
                break;
            case '9':
                result = toneGenerator.startTone(ToneGenerator.TONE_DTMF_9, DTMF_LENGTH);
                break;
            case '*':
                result = toneGenerator.startTone(ToneGenerator.TONE_DTMF_S, DTMF_LENGTH);
                break;
            case '#':
                result = toneGenerator.startTone(ToneGenerator.TONE_DTMF_P, DTMF_LENGTH);
                break;
        }
        return result;
    }

    /**
     * Blocks the calling thread for 150 ms per character, so "123" takes about 450 ms. A tone
     * lasts as long as the pause, so each one ends roughly when the next starts. Only the last
     * character's result is returned, and an empty sequence returns false. An interrupt ends the
     * sequence early.
     */
    public static boolean playDtmfSequence(CharSequence toneSequence) {
        boolean result = false;
        for(int index = 0, length = toneSequence.length(); index < length; index++) {
            char digit = toneSequence.charAt(index);
            result = playDtmfTone(digit);
            try {
                Thread.sleep(DTMF_PAUSE_LENGTH);
            } catch (InterruptedException e) {
                e.printStackTrace();
                // Stops the sequence and keeps the interrupt for the caller.
                Thread.currentThread().interrupt();
                break;
            }
        }
        return result;
    }
}
