/*
 * Orders TTS voices by name with String.compareTo, which is case-sensitive and compares by char
 * value.
 */
package app.callbacks;

import android.speech.tts.Voice;

import java.util.Comparator;

public final class VoiceNameComparator implements Comparator<Voice> {
    @Override
    public final int compare(Voice a, Voice b) {
        return a.getName().compareTo(b.getName());
    }
}
