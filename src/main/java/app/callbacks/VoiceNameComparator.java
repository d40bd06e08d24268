package app.callbacks;

import android.speech.tts.Voice;

import java.util.Comparator;

/**
 * Orders voices by name in case-sensitive lexical order.
 */
public final class VoiceNameComparator implements Comparator {
    @Override
    public final int compare(Object a, Object b) {
        return ((Voice) a).getName().compareTo(((Voice) b).getName());
    }
}
