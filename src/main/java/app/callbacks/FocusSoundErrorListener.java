/*
 * Stops FocusSoundService playback on any MediaPlayer error; returning true marks the error as
 * handled, so no completion callback follows.
 */
package app.callbacks;

import android.media.MediaPlayer;

import com.garvera.app.FocusSoundService;

public final class FocusSoundErrorListener implements MediaPlayer.OnErrorListener {
    public final FocusSoundService service;

    public FocusSoundErrorListener(FocusSoundService service) {
        this.service = service;
    }

    @Override
    public final boolean onError(MediaPlayer player, int what, int extra) {
        service.stopPlayback();
        return true;
    }
}
