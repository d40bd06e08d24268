/*
 * When playback finishes, sends a LISTEN_SHOW intent to ListenService through startService, so the
 * finish is handled by the service's intent handling instead of inside the player callback.
 */
package app.callbacks;

import android.content.Intent;
import android.media.MediaPlayer;

import com.garvera.app.ListenService;

public final class ListenCompletionListener implements MediaPlayer.OnCompletionListener {
    public final ListenService service;

    public ListenCompletionListener(ListenService service) {
        this.service = service;
    }

    @Override
    public final void onCompletion(MediaPlayer player) {
        service.startService(new Intent(service, ListenService.class).setAction("com.garvera.app.LISTEN_SHOW"));
    }
}
