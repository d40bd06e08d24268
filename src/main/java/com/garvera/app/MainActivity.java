package com.garvera.app;

import android.app.NativeActivity;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;

import app.callbacks.AiWorkUpdateTask;
import app.callbacks.DocumentImportTask;
import app.callbacks.FileShareTask;
import app.callbacks.FocusSoundTask;
import app.callbacks.ImeAnimationCallback;
import app.callbacks.ImeToggleTask;
import app.callbacks.ImeView;
import app.callbacks.InsetsApplyListener;
import app.callbacks.InsetsLayoutListener;
import app.callbacks.MainActivityActions;
import app.callbacks.MainActivityTextActions;
import app.callbacks.NotificationHelper;
import app.callbacks.QueueHolder;
import app.callbacks.QueueIntConsumer;
import app.callbacks.VoiceNameComparator;

public class MainActivity extends NativeActivity {

  public final LinkedBlockingQueue<Integer> typedChars = new LinkedBlockingQueue<>();
  public ImeView inputView;

  public volatile String pickedFile = null;
  public volatile String pickedFolder = null;
  public static final int DEFAULT_CODE = 0;
  public static final int PICK_FILE = 1;
  public static final int PICK_FOLDER = 2;
  public static final int ASK_SPOKEN = 3;

  public volatile int keyboardHeight = 0;
  public boolean keyboardHeightLocked = false;
  public volatile int insetLeft = 0;
  public volatile int insetTop = 0;
  public volatile int insetRight = 0;
  public volatile int insetBottom = 0;
  public volatile int viewWidth = 0;
  public volatile int viewHeight = 0;
  public boolean notificationPermissionAsked = false;

  public String lastWorkKey = "";
  public android.content.ClipboardManager clipboard;

  public boolean aiWorkStarted = false;
  public boolean focusSoundStarted = false;

  public android.speech.tts.TextToSpeech tts;
  public volatile int ttsStatus = 0;
  public final java.util.concurrent.ConcurrentHashMap<String, Integer> ttsStates =
      new java.util.concurrent.ConcurrentHashMap<>();
  public final java.util.ArrayList<Object[]> pendingSpeech = new java.util.ArrayList<>();
  public int nextTtsId = 1;

  public volatile String spokenText = "";

  @Override
  public final void onCreate(android.os.Bundle savedInstanceState) {
    if ("com.garvera.admin".equals(getPackageName())) {
      getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_SECURE);
    }
    super.onCreate(savedInstanceState);
    clipboard =
        (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
    inputView = new ImeView(this, new QueueHolder(typedChars));
    addContentView(
        inputView, new android.view.ViewGroup.LayoutParams(1, 1));
    final android.view.View decor = getWindow().getDecorView();
    decor.getViewTreeObserver().addOnGlobalLayoutListener(
        new InsetsLayoutListener(this, decor));
    decor.setOnApplyWindowInsetsListener(new InsetsApplyListener(this, decor));
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
      decor.setWindowInsetsAnimationCallback(
          new ImeAnimationCallback(this, decor));
    }
  }

  public void showKeyboard(final boolean shown) {
    runOnUiThread(new ImeToggleTask(this, shown, 0));
  }

  public String imeDebug() {
    synchronized (ImeView.class) {
      StringBuilder builder = new StringBuilder();
      Iterator<String> iterator = ImeView.log.iterator();
      while (iterator.hasNext()) {
        builder.append(iterator.next());
        if (iterator.hasNext()) {
          builder.append(" | ");
        }
      }
      return builder.toString();
    }
  }

  @Override
  public final boolean dispatchKeyEvent(android.view.KeyEvent event) {
    if (event.getAction() == android.view.KeyEvent.ACTION_DOWN) {
      int unicodeChar = event.getUnicodeChar(event.getMetaState());
      if (unicodeChar != 0) typedChars.offer(unicodeChar);
    } else if (event.getAction() == android.view.KeyEvent.ACTION_MULTIPLE
        && event.getKeyCode() == android.view.KeyEvent.KEYCODE_UNKNOWN) {
      String text = event.getCharacters();
      if (text != null) text.codePoints().forEach(new QueueIntConsumer(0, typedChars));
    }
    return super.dispatchKeyEvent(event);
  }

  public int pollTypedChar() {
    Integer codePoint = typedChars.poll();
    return codePoint == null ? 0 : codePoint;
  }

  public boolean openUrl(final String url) {
    if (url == null ||
        !(url.startsWith("https://") || url.startsWith("http://"))) {
      return false;
    }
    try {
      android.content.Intent intent =
          new android.content.Intent(android.content.Intent.ACTION_VIEW,
                                     android.net.Uri.parse(url));
      intent.addCategory(android.content.Intent.CATEGORY_BROWSABLE);
      intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
      startActivity(intent);
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  public boolean listenOpen(final String path, final String title,
                            final String labels) {
    final String[] parts = labels == null ? new String[0] : labels.split("\\|");
    if (parts.length == 4) {
      ListenService.playingLabel = parts[0];
      ListenService.pausedLabel = parts[1];
      ListenService.playLabel = parts[2];
      ListenService.pauseLabel = parts[3];
    }
    synchronized (ListenService.class) {
      try {
        MediaPlayer player = ListenService.player;
        if (player != null) {
          player.reset();
        } else {
          ListenService.player = new MediaPlayer();
        }
        ListenService.player.setAudioAttributes(
            new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build());
        ListenService.player.setDataSource(path);
        ListenService.player.prepare();
        ListenService.title = title == null ? "" : title;
      } catch (Exception e) {
        return false;
      }
    }
    return true;
  }

  public void listenPlay() {
    synchronized (ListenService.class) {
      if (ListenService.player != null) {
        try {
          ListenService.applySpeed();
          ListenService.player.start();
          Intent intent = new Intent(this, ListenService.class)
                              .setAction("com.garvera.app.LISTEN_SHOW");
          if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationHelper.startForegroundListenService(this, intent);
          } else {
            startService(intent);
          }
        } catch (Exception e) {
        }
      }
    }
  }

  public void listenPause() {
    synchronized (ListenService.class) {
      MediaPlayer player = ListenService.player;
      if (player != null) {
        try {
          if (player.isPlaying()) {
            player.pause();
          }
          startService(new Intent(this, ListenService.class)
                           .setAction("com.garvera.app.LISTEN_SHOW"));
        } catch (Exception e) {
        }
      }
    }
  }

  public void listenSeek(final int ms) {
    synchronized (ListenService.class) {
      try {
        MediaPlayer player = ListenService.player;
        if (player != null) {
          player.seekTo(ms);
        }
      } catch (Exception e) {
      }
    }
  }

  public void listenSpeed(final float speed) {
    synchronized (ListenService.class) {
      ListenService.speed = speed;
      MediaPlayer player = ListenService.player;
      if (player != null && player.isPlaying()) {
        ListenService.applySpeed();
      }
    }
  }

  public int listenPosition() {
    synchronized (ListenService.class) {
      try {
        MediaPlayer player = ListenService.player;
        return player != null ? player.getCurrentPosition() : 0;
      } catch (Exception e) {
        return 0;
      }
    }
  }

  public int listenDuration() {
    synchronized (ListenService.class) {
      try {
        MediaPlayer player = ListenService.player;
        return player != null ? player.getDuration() : 0;
      } catch (Exception e) {
        return 0;
      }
    }
  }

  public boolean listenPlaying() {
    return ListenService.isPlaying();
  }

  public void listenClose() {
    synchronized (ListenService.class) {
      try {
        MediaPlayer player = ListenService.player;
        if (player != null) {
          player.release();
          ListenService.player = null;
        }
        startService(new Intent(this, ListenService.class)
                         .setAction("com.garvera.app.LISTEN_HIDE"));
      } catch (Exception e) {
      }
    }
  }

  public void pickFolder() {
    runOnUiThread(new MainActivityActions(this, 0));
  }

  public void pickFile() {
    runOnUiThread(new MainActivityActions(this, 1));
  }

  public void askSpoken(String lang) {
    runOnUiThread(new MainActivityTextActions(this, lang, 1));
  }

  public String takeSpokenText() {
    String spoken = spokenText;
    spokenText = "";
    return spoken == null ? "" : spoken;
  }

  public String takePickedFolder() {
    String folder = pickedFolder;
    pickedFolder = null;
    return folder;
  }

  public String takePickedFile() {
    String file = pickedFile;
    pickedFile = null;
    return file;
  }

  public void notifyReady(String title, String body) {
    runOnUiThread(new FileShareTask(this, title, body, 0));
  }


  public void shareFile(String filePath, String mime) {
    runOnUiThread(new FileShareTask(this, filePath, mime, 1));
  }


  public void startFocusSound(final String path, final String title,
                              final String body) {
    runOnUiThread(
        new FocusSoundTask(this, path, title, body, 0));
  }

  public void shareAudio(final String wavPath, final String m4aPath,
                         final String chooserTitle) {
    new Thread(new FocusSoundTask(this, wavPath, m4aPath, chooserTitle, 1),
               "share-audio").start();
  }

  public void stopFocusSound() {
    runOnUiThread(new MainActivityActions(this, 2));
  }

  public String androidId() {
    try {
      String id = android.provider.Settings.Secure.getString(
          getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
      return id == null ? "" : id;
    } catch (Exception e) {
      return "";
    }
  }

  public String getClipboardText() {
    try {
      if (clipboard != null && clipboard.hasPrimaryClip()) {
        android.content.ClipData clip = clipboard.getPrimaryClip();
        if (clip != null && clip.getItemCount() != 0) {
          CharSequence text = clip.getItemAt(0).coerceToText(this);
          return text == null ? "" : text.toString();
        }
      }
    } catch (Exception e) {
    }
    return "";
  }

  public void setClipboardText(String text) {
    runOnUiThread(new MainActivityTextActions(this, text, 0));
  }

  public void setSecure(boolean secure) {
    if (!secure && "com.garvera.admin".equals(getPackageName())) return;
    runOnUiThread(new ImeToggleTask(this, secure, 1));
  }

  public void setBackgroundWork(final String label, final String stage,
                                final String stopLabel, final int percent) {
    String key = label + "\n" + stage + "\n" + percent;
    if (key.equals(lastWorkKey)) return;
    lastWorkKey = key;
    runOnUiThread(new AiWorkUpdateTask(this, label, stage, stopLabel, percent));
  }

  public final void updateInsets(android.view.View decor,
                                 android.view.WindowInsets insets) {
    viewWidth = decor.getWidth();
    viewHeight = decor.getHeight();
    if (insets == null) return;
    int insetLeft, insetTop, insetRight, insetBottom;
    int imeBottom = 0;
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
      android.graphics.Insets bars = insets.getInsets(
          android.view.WindowInsets.Type.systemBars() |
          android.view.WindowInsets.Type.displayCutout());
      insetLeft = bars.left;
      insetTop = bars.top;
      insetRight = bars.right;
      insetBottom = bars.bottom;
      imeBottom = insets.getInsets(android.view.WindowInsets.Type.ime()).bottom;
    } else {
      insetLeft = insets.getSystemWindowInsetLeft();
      insetTop = insets.getSystemWindowInsetTop();
      insetRight = insets.getSystemWindowInsetRight();
      insetBottom = insets.getStableInsetBottom();
    }
    int kb = imeBottom;
    int[] loc = new int[2];
    decor.getLocationOnScreen(loc);
    android.graphics.Rect visible = new android.graphics.Rect();
    decor.getWindowVisibleDisplayFrame(visible);
    // Before API 30 the keyboard is measured from the part of the view hidden
    // below the visible frame.
    int covered = loc[1] + decor.getHeight() - visible.bottom;
    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.R)
      kb = Math.max(kb, covered);
    if (!keyboardHeightLocked)
      keyboardHeight = kb > decor.getHeight() / 8 ? kb : 0;
    this.insetLeft = insetLeft;
    this.insetTop = insetTop;
    this.insetRight = insetRight;
    this.insetBottom = insetBottom;
  }

  public int getKeyboardHeight() { return keyboardHeight; }
  public int getInsetLeft() { return insetLeft; }
  public int getInsetTop() { return insetTop; }
  public int getInsetRight() { return insetRight; }
  public int getInsetBottom() { return insetBottom; }
  public int getViewWidth() { return viewWidth; }
  public int getViewHeight() { return viewHeight; }

  @Override
  public final void onActivityResult(int requestCode, int resultCode,
                                     android.content.Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == ASK_SPOKEN) {
      java.util.ArrayList<String> matches =
          resultCode == android.app.Activity.RESULT_OK && data != null
              ? data.getStringArrayListExtra(
                    android.speech.RecognizerIntent.EXTRA_RESULTS)
              : null;
      spokenText =
          matches != null && !matches.isEmpty() ? matches.get(0) : "\u0002";
      return;
    }
    if (requestCode == PICK_FOLDER) {
      if (resultCode != android.app.Activity.RESULT_OK || data == null ||
          data.getData() == null) {
        pickedFolder = "";
        return;
      }
      android.net.Uri tree = data.getData();
      try {
        getContentResolver().takePersistableUriPermission(
            tree, android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);
      } catch (Exception e) {
      }
      new Thread(new DocumentImportTask(this, tree, 0)).start();
      return;
    }
    if (requestCode == PICK_FILE &&
        resultCode == android.app.Activity.RESULT_OK && data != null &&
        data.getData() != null) {
      android.net.Uri document = data.getData();
      new Thread(new DocumentImportTask(this, document, 1)).start();
    }
  }

  // Copies the files of a document tree into one folder, up to 300 files.
  public final void copyDocumentTree(android.net.Uri tree, String docId,
                                     File out, int[] count) {
    if (count[0] >= 300) return;
    android.net.Uri children =
        android.provider.DocumentsContract.buildChildDocumentsUriUsingTree(
            tree, docId);
    try (android.database.Cursor cursor = getContentResolver().query(
             children,
             new String[] {
               android.provider.DocumentsContract.Document.COLUMN_DOCUMENT_ID,
               android.provider.DocumentsContract.Document.COLUMN_DISPLAY_NAME,
               android.provider.DocumentsContract.Document.COLUMN_MIME_TYPE
             },
             null, null, null)) {
      if (cursor == null) return;
      while (cursor.moveToNext() && count[0] < 300) {
        String childId = cursor.getString(0);
        String name = cursor.getString(1);
        String mime = cursor.getString(2);
        if (android.provider.DocumentsContract.Document
                .MIME_TYPE_DIR.equals(mime)) {
          copyDocumentTree(tree, childId, out, count);
          continue;
        }
        if (name == null) name = "file";
        File destination = new File(
            out, name.replaceAll("[/\\\\]", "_"));
        int sequence = 1;
        while (destination.exists()) {
          destination = new File(
              out, "(" + sequence + ") " + name.replaceAll("[/\\\\]", "_"));
          sequence++;
        }
        android.net.Uri file =
            android.provider.DocumentsContract.buildDocumentUriUsingTree(
                tree, childId);
        try (java.io.InputStream in =
                 getContentResolver().openInputStream(file);
             java.io.OutputStream destinationStream =
                 new FileOutputStream(destination)) {
          if (in == null) {
            destination.delete();
            continue;
          }
          byte[] buffer = new byte[65536];
          int read;
          while ((read = in.read(buffer)) > 0)
            destinationStream.write(buffer, 0, read);
          ++count[0];
        } catch (Exception e) {
          destination.delete();
        }
      }
    } catch (Exception e) {
    }
  }

  public int ttsStart(final String text, final int gender,
                      final String lang, final String path) {
    final int id = nextTtsId++;
    final String key = String.valueOf(id);
    ttsStates.put(key, 0);
    runOnUiThread(
        new MainActivityTextActions(this,
                                    new Object[] {id, text, gender, lang, path},
                                    2));
    return id;
  }

  public int ttsState(int id) {
    String key = String.valueOf(id);
    Integer state = ttsStates.get(key);
    if (state == null) return -1;
    if (state.intValue() != 0) {
      ttsStates.remove(key);
    }
    return state;
  }

  public final void synthesizePending() {
    for (Object[] fields : pendingSpeech) {
      String key = String.valueOf(fields[0]);
      if (ttsStatus < 0) {
        ttsStates.put(key, -1);
        continue;
      }
      String text = (String)fields[1];
      int gender = (Integer)fields[2];
      Object lang = fields[3];
      String path = (String)fields[4];
      Locale locale = "ar".equals(lang) ? new Locale("ar") : Locale.US;
      int rc = tts.setLanguage(locale);
      if (rc == android.speech.tts.TextToSpeech.LANG_MISSING_DATA ||
          rc == android.speech.tts.TextToSpeech.LANG_NOT_SUPPORTED) {
        ttsStates.put(key, -1);
        continue;
      }
      java.util.ArrayList<android.speech.tts.Voice> same =
          new java.util.ArrayList<>();
      try {
        for (android.speech.tts.Voice v : tts.getVoices()) {
          if (v.getLocale().getLanguage().equals(locale.getLanguage()) &&
              !v.isNetworkConnectionRequired()) {
            java.util.Set<String> features = v.getFeatures();
            if (features != null && features.contains("notInstalled")) continue;
            same.add(v);
          }
        }
      } catch (Exception e) {
        // Continue with pitch-only gender fallback.
      }
      java.util.Collections.sort(same, new VoiceNameComparator());
      float pitch =
          gender == 2 ? 0.8f : 1.1f;
      if (same.size() >= 2) {
        android.speech.tts.Voice selected = same.get(0);
        try {
          android.speech.tts.Voice v = tts.getDefaultVoice();
          if (v != null && same.contains(v)) selected = v;
        } catch (Exception e) {
        }
        if (gender == 2) {
          selected = same.get(same.size() - 1);
          for (android.speech.tts.Voice v : same) {
            if (v.getName().toLowerCase().contains("male") &&
                !v.getName().toLowerCase().contains("female"))
              selected = v;
          }
        }
        pitch =
            tts.setVoice(selected) == android.speech.tts.TextToSpeech.SUCCESS
                ? 1.0f
                : gender == 2 ? 0.8f : 1.1f;
      }
      tts.setPitch(pitch);
      tts.setSpeechRate(1.0f);
      int written = tts.synthesizeToFile(text, null, new File(path), key);
      if (written != android.speech.tts.TextToSpeech.SUCCESS)
        ttsStates.put(key, -1);
    }
    pendingSpeech.clear();
  }

  // Encodes a 16-bit mono PCM WAV file to AAC in an MP4 container.
  public static boolean encodeWavToAac(String wavPath, String aacPath)
      throws IOException {
    RandomAccessFile wav = new RandomAccessFile(wavPath, "r");
    try {
      byte[] header = new byte[12];
      wav.readFully(header);
      if (header[0] != 'R' || header[8] != 'W') return false;
      int sampleRate = 0, channels = 0, bits = 0;
      long dataPos = -1, dataSize = 0;
      while (wav.getFilePointer() + 8 <= wav.length()) {
        byte[] chunk = new byte[8];
        wav.readFully(chunk);
        String id = new String(chunk, 0, 4, "US-ASCII");
        long size = ((long)chunk[4] & 0xffL) |
                    (((long)chunk[5] & 0xffL) << 8) |
                    (((long)chunk[6] & 0xffL) << 16) |
                    (((long)chunk[7] & 0xffL) << 24);
        if ("fmt ".equals(id)) {
          byte[] fmt = new byte[(int)size];
          wav.readFully(fmt);
          channels = (fmt[2] & 0xff) | ((fmt[3] & 0xff) << 8);
          sampleRate = (fmt[4] & 0xff) | ((fmt[5] & 0xff) << 8) |
                       ((fmt[6] & 0xff) << 16) | ((fmt[7] & 0xff) << 24);
          bits = (fmt[14] & 0xff) | ((fmt[15] & 0xff) << 8);
        } else if ("data".equals(id)) {
          dataPos = wav.getFilePointer();
          dataSize = Math.min(size, wav.length() - dataPos);
          break;
        } else {
          wav.seek(wav.getFilePointer() + size + (size & 1));
        }
      }
      if (dataPos < 0 || sampleRate <= 0 || channels != 1 || bits != 16)
        return false;
      wav.seek(dataPos);
      MediaFormat format = MediaFormat.createAudioFormat(
          MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, 1);
      format.setInteger(MediaFormat.KEY_AAC_PROFILE,
                        MediaCodecInfo.CodecProfileLevel.AACObjectLC);
      format.setInteger(MediaFormat.KEY_BIT_RATE, 48000);
      format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16384);
      MediaCodec codec =
          MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
      codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
      codec.start();
      new File(aacPath).delete();
      MediaMuxer muxer;
      try {
        muxer = new MediaMuxer(aacPath,
                               MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
      } catch (IOException | RuntimeException e) {
        codec.stop();
        codec.release();
        throw e;
      }
      int track = -1;
      long read = 0;
      boolean inputDone = false, outputDone = false;
      MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
      byte[] buffer = new byte[8192];
      boolean success;
      try {
        while (!outputDone) {
          if (!inputDone) {
            int inputIndex = codec.dequeueInputBuffer(10000);
            if (inputIndex >= 0) {
              ByteBuffer input = codec.getInputBuffer(inputIndex);
              input.clear();
              int limit = (int)Math.min(Math.min(buffer.length, input.capacity()),
                                        dataSize - read);
              long timeUs = (read / 2) * 1000000L / sampleRate;
              if (limit <= 0) {
                codec.queueInputBuffer(inputIndex, 0, 0, timeUs,
                                       MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                inputDone = true;
              } else {
                wav.readFully(buffer, 0, limit);
                input.put(buffer, 0, limit);
                read += limit;
                codec.queueInputBuffer(inputIndex, 0, limit, timeUs, 0);
              }
            }
          }
          int outputIndex = codec.dequeueOutputBuffer(info, 10000);
          if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            track = muxer.addTrack(codec.getOutputFormat());
            muxer.start();
          } else if (outputIndex >= 0) {
            ByteBuffer output = codec.getOutputBuffer(outputIndex);
            if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 &&
                info.size > 0 && track >= 0) {
              output.position(info.offset);
              output.limit(info.offset + info.size);
              muxer.writeSampleData(track, output, info);
            }
            codec.releaseOutputBuffer(outputIndex, false);
            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)
              outputDone = true;
          }
        }
        success = track >= 0;
      } catch (Throwable t) {
        codec.stop();
        codec.release();
        if (track >= 0) {
          try {
            muxer.stop();
          } catch (Exception e) {
          }
        }
        muxer.release();
        throw t;
      }
      codec.stop();
      codec.release();
      if (track >= 0) {
        try {
          muxer.stop();
        } catch (Exception e) {
          success = false;
        }
      }
      muxer.release();
      if (!success) new File(aacPath).delete();
      return success;
    } finally {
      wav.close();
    }
  }
}
