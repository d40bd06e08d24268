package com.garvera.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ServicesJobsTest {
    private MainActivity activity;
    private Application app;
    private NotificationManager nm;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        app = activity.getApplication();
        nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The next intent started into service class, or null when none was sent. */
    private Intent nextStarted(Class<?> service) {
        Intent intent = shadowOf(app).getNextStartedService();
        if (intent != null) assertEquals(service.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Creates service class and runs the next intent started into it through onStartCommand. */
    private <T extends Service> ServiceController<T> startNext(Class<T> service) {
        return Robolectric.buildService(service, nextStarted(service)).create().startCommand(0, 1);
    }

    private static String text(Notification n, String key) {
        return String.valueOf(n.extras.getCharSequence(key));
    }

    @Test
    public void listenPlaysPausesAndCloses() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/book.mp3"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        assertTrue(activity.listenOpen("/book.mp3", "Chapter 1", "Reading|Stopped|Go|Hold"));
        assertEquals(60000, activity.listenDuration());
        activity.listenSpeed(1.5f);
        activity.listenPlay();
        assertTrue(activity.listenPlaying());
        ServiceController<ListenService> controller = startNext(ListenService.class);
        ListenService service = controller.get();
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertEquals(9, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("listen", n.getChannelId());
        assertEquals("Chapter 1", text(n, Notification.EXTRA_TITLE));
        assertEquals("Reading", text(n, Notification.EXTRA_TEXT));
        assertEquals("Hold", n.actions[0].title.toString());
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        controller.withIntent(shadowOf(n.actions[0].actionIntent).getSavedIntent()).startCommand(0, 2);
        assertFalse(activity.listenPlaying());
        n = shadowOf(nm).getNotification(9);
        assertEquals("Stopped", text(n, Notification.EXTRA_TEXT));
        assertEquals("Go", n.actions[0].title.toString());
        assertEquals(0, n.flags & Notification.FLAG_ONGOING_EVENT);

        activity.listenSeek(30000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30000, activity.listenPosition());
        assertEquals(1.5f, ListenService.speed, 0f);

        MediaPlayer player = ListenService.player;
        shadowOf(player).invokeCompletionListener();
        assertEquals("com.garvera.app.LISTEN_SHOW", nextStarted(ListenService.class).getAction());

        activity.listenClose();
        assertNull(ListenService.player);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        controller.withIntent(nextStarted(ListenService.class)).startCommand(0, 3);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(shadowOf(nm).getNotification(9));
        assertFalse(activity.listenOpen("/missing.mp3", "x", "a|b|c|d"));
    }

    @Test
    public void notifyReadyPostsAnAutoCancelNotificationThatOpensTheApp() {
        activity.notifyReady("Ready", "Your audio is ready");
        activity.notifyReady("Ready", "Again");
        assertEquals(1, shadowOf(nm).getNotificationChannels().size());
        Notification n = shadowOf(nm).getNotification(10);
        assertEquals("ready", n.getChannelId());
        assertEquals("Ready", text(n, Notification.EXTRA_TITLE));
        assertEquals("Again", text(n, Notification.EXTRA_TEXT));
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.hasCategory(Intent.CATEGORY_LAUNCHER));
    }

    @Test
    public void focusSoundLoopsUntilStopped() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/rain.ogg"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        activity.startFocusSound("/rain.ogg", "Rain", "Tap to open");
        ServiceController<FocusSoundService> controller = startNext(FocusSoundService.class);
        FocusSoundService service = controller.get();
        MediaPlayer player = service.player;
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
        assertTrue(service.wakeLock.isHeld());
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertEquals(8, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("focus_sound", n.getChannelId());
        assertEquals("Rain", text(n, Notification.EXTRA_TITLE));
        assertEquals("Tap to open", text(n, Notification.EXTRA_TEXT));
        assertEquals("Stop", n.actions[0].title.toString());

        activity.stopFocusSound();
        controller.withIntent(nextStarted(FocusSoundService.class)).startCommand(0, 2);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertFalse(service.wakeLock.isHeld());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(shadowOf(nm).getNotification(8));
        activity.stopFocusSound();
        assertNull(nextStarted(FocusSoundService.class));
    }

    @Test
    public void focusSoundStopsOnNoTitleErrorOrEmptyPath() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/rain.ogg"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        activity.startFocusSound("/rain.ogg", null, null);
        FocusSoundService service = startNext(FocusSoundService.class).get();
        assertEquals("Focus sound", text(shadowOf(service).getLastForegroundNotification(), Notification.EXTRA_TITLE));
        shadowOf(service.player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertNull(service.player);
        assertTrue(shadowOf(service).isStoppedBySelf());

        activity.startFocusSound("", "Rain", "");
        service = startNext(FocusSoundService.class).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(shadowOf(nm).getNotification(8));
    }

    @Test
    public void backgroundWorkShowsProgressUntilStopped() {
        activity.setBackgroundWork("Summarising", "Chapter 2", "Cancel", 40);
        activity.setBackgroundWork("Summarising", "Chapter 2", "Cancel", 40);
        ServiceController<AiWorkService> controller = startNext(AiWorkService.class);
        assertNull(nextStarted(AiWorkService.class));
        AiWorkService service = controller.get();
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertEquals(7, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("ai_work", n.getChannelId());
        assertEquals("Summarising", text(n, Notification.EXTRA_TITLE));
        assertEquals("Chapter 2", text(n, Notification.EXTRA_TEXT));
        assertEquals(40, n.extras.getInt(Notification.EXTRA_PROGRESS));
        assertEquals(100, n.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        assertEquals("Cancel", n.actions[0].title.toString());
        assertTrue(service.wakeLock.isHeld());

        activity.setBackgroundWork("Summarising", "Chapter 3", "Cancel", -1);
        controller.withIntent(nextStarted(AiWorkService.class)).startCommand(0, 2);
        n = shadowOf(nm).getNotification(7);
        assertTrue(n.extras.getBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE));

        activity.setBackgroundWork("", "", "", 0);
        assertEquals(AiWorkService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        controller.destroy();
        assertFalse(service.wakeLock.isHeld());
    }

    @Test
    public void backgroundWorkStopActionStopsTheService() {
        activity.setBackgroundWork("Summarising", "", "", 5);
        ServiceController<AiWorkService> controller = startNext(AiWorkService.class);
        AiWorkService service = controller.get();
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertEquals("Stop", n.actions[0].title.toString());
        Intent stop = shadowOf(n.actions[0].actionIntent).getSavedIntent();
        controller.withIntent(stop).startCommand(0, 2);
        assertFalse(service.wakeLock.isHeld());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(shadowOf(nm).getNotification(7));
    }

    private static File wav(File file, int channels) throws Exception {
        int dataSize = 16000;
        ByteBuffer b = ByteBuffer.allocate(44 + dataSize).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) channels).putInt(8000).putInt(8000 * 2 * channels)
                .putShort((short) (2 * channels)).putShort((short) 16).put("data".getBytes()).putInt(dataSize);
        Files.write(file.toPath(), b.array());
        return file;
    }

    /** Runs shareAudio and returns the send intent of the chooser it opens. */
    private Intent shareAudio(File wav, File m4a) throws Exception {
        MainActivityJobsTest.forgetFileProviderRoots();
        activity.shareAudio(wav.getPath(), m4a.getPath(), "Share recording");
        Intent chooser = null;
        for (int i = 0; i < 200 && chooser == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            chooser = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals("Share recording", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
    }

    @Test
    public void shareAudioEncodesMonoWavToAac() throws Exception {
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(
                8192, 8192, (in, out) -> out.put(in)));
        File m4a = new File(activity.getCacheDir(), "rec.m4a");
        Intent send = shareAudio(wav(new File(activity.getCacheDir(), "rec.wav"), 1), m4a);
        assertEquals("audio/mp4", send.getType());
        assertEquals("content://com.garvera.app.files/cache/rec.m4a",
                send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class).toString());
        assertTrue(m4a.length() > 0);
    }

    @Test
    public void shareAudioFallsBackToTheWav() throws Exception {
        File m4a = new File(activity.getCacheDir(), "rec.m4a");
        Intent send = shareAudio(wav(new File(activity.getCacheDir(), "stereo.wav"), 2), m4a);
        assertEquals("audio/wav", send.getType());
        assertEquals("content://com.garvera.app.files/cache/stereo.wav",
                send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class).toString());
        File text = new File(activity.getCacheDir(), "notes.wav");
        Files.write(text.toPath(), "not a wave file".getBytes());
        assertEquals("audio/wav", shareAudio(text, m4a).getType());
        assertFalse(m4a.exists());
    }

    @Test
    public void ttsWritesTheFileOnceInitialised() {
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        File out = new File(activity.getCacheDir(), "hello.wav");
        int id = activity.ttsStart("Hello", 1, "en", out.getPath());
        assertEquals(0, activity.ttsState(id));
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).simulateSynthesizeToFileResult(TextToSpeech.SUCCESS);
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Hello", shadowOf(tts).getLastSynthesizeToFileText());
        assertEquals(out, shadowOf(tts).getLastSynthesizeToFile());
        assertEquals(1, activity.ttsState(id));
        assertEquals(-1, activity.ttsState(id));
        int arabic = activity.ttsStart("Marhaba", 1, "ar", out.getPath());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1, activity.ttsState(arabic));
    }

    @Test
    public void ttsFailsWhenInitFails() {
        int id = activity.ttsStart("Hello", 1, "en", "/tmp/x.wav");
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.ERROR);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1, activity.ttsState(id));
    }

    @Test
    public void ttsGenderTwoPicksTheMaleVoice() {
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        ShadowTextToSpeech.addVoice(new Voice("Beth-female", Locale.US, Voice.QUALITY_HIGH, Voice.LATENCY_LOW, false, null));
        ShadowTextToSpeech.addVoice(new Voice("Adam-male", Locale.US, Voice.QUALITY_HIGH, Voice.LATENCY_LOW, false, null));
        activity.ttsStart("Hello", 2, "en", "/tmp/x.wav");
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Adam-male", shadowOf(tts).getCurrentVoice().getName());
    }
}
