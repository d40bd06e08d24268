/*
 * Records the TextToSpeech initialisation result as 1 for success or -1 otherwise, then posts
 * action 3 to the UI thread so that queued speech goes to synthesizePending.
 */
package app.callbacks;

import android.speech.tts.TextToSpeech;

import com.garvera.app.MainActivity;

public final class TtsInitListener implements TextToSpeech.OnInitListener {
    public final MainActivity activity;

    public TtsInitListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onInit(int status) {
        activity.ttsStatus = status == TextToSpeech.SUCCESS ? 1 : -1;
        activity.runOnUiThread(new MainActivityActions(activity, 3));
    }
}
