/*
 * Records the outcome of each utterance in activity.ttsStates, keyed by utterance id: 1 when it is
 * done, and TextToSpeech.ERROR from both error callbacks. Starts are not recorded. These callbacks
 * may arrive off the UI thread.
 */
package app.callbacks;

import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.garvera.app.MainActivity;

public final class TtsUtteranceListener extends UtteranceProgressListener {
    public final MainActivity activity;

    public TtsUtteranceListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onStart(String utteranceId) {
    }

    @Override
    public final void onDone(String utteranceId) {
        activity.ttsStates.put(utteranceId, 1);
    }

    @Override
    public final void onError(String utteranceId) {
        activity.ttsStates.put(utteranceId, TextToSpeech.ERROR);
    }

    @Override
    public final void onError(String utteranceId, int errorCode) {
        activity.ttsStates.put(utteranceId, TextToSpeech.ERROR);
    }
}
