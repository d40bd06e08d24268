/*
 * Runs clipboard, speech-input and text-to-speech actions on the activity, with a payload whose
 * type depends on action. 0 copies a String to the clipboard, 1 starts speech recognition for a
 * language code, and any other value queues an Object[] speech task. The speech branch creates the
 * TextToSpeech engine lazily along with its listeners, and synthesizes at once only if ttsStatus
 * shows that initialisation has finished. Otherwise TtsInitListener starts synthesizePending
 * later.
 */
package app.callbacks;

import android.content.ClipData;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;

import com.garvera.app.MainActivity;

import java.io.Serializable;

public final class MainActivityTextActions implements Runnable {
    public final Serializable payload;
    public final int action;
    public final MainActivity activity;

    public MainActivityTextActions(MainActivity activity, Serializable payload, int action) {
        this.action = action;
        this.activity = activity;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                // When clipboard is null, the copy is dropped without notice.
                if (activity.clipboard != null) {
                    activity.clipboard.setPrimaryClip(ClipData.newPlainText("EQI Study", (String) payload));
                }
                break;
            case 1:
                String language = (String) payload;
                try {
                    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                    // Only the exact code "ar" is passed through. Any other value, null included,
                    // becomes en-US; for example, "ar-EG" gives en-US.
                    String speechLanguage = "ar";
                    if (!speechLanguage.equals(language)) {
                        speechLanguage = "en-US";
                    }
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, speechLanguage);
                    activity.startActivityForResult(intent, MainActivity.ASK_SPOKEN);
                } catch (Exception ignored) {
                    // If no recognizer can be started, spokenText is set to a one-character string
                    // holding char 1.
                    activity.spokenText = Character.toString((char) 1);
                }
                break;
            default:
                Object[] task = (Object[]) payload;
                if (activity.tts == null) {
                    activity.tts = new TextToSpeech(activity, new TtsInitListener(activity));
                    activity.tts.setOnUtteranceProgressListener(new TtsUtteranceListener(activity));
                }
                // The task is queued before the status check, so a task sent during initialisation
                // waits in pendingSpeech.
                activity.pendingSpeech.add(task);
                // 0 means the engine has not finished initialising yet
                if (activity.ttsStatus == 0) break;
                // Both 1 and -1 reach this call, so synthesizePending also runs after a failed
                // initialisation.
                activity.synthesizePending();
                break;
        }
    }
}
