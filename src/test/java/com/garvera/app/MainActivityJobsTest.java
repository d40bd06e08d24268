package com.garvera.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Insets;
import android.net.Uri;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.FileProvider;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityJobsTest {
    private MainActivity activity;
    private ShadowActivity shadow;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadow = shadowOf(activity);
    }

    private int[] drainTyped() {
        ArrayList<Integer> chars = new ArrayList<>();
        for (int c = activity.pollTypedChar(); c != 0; c = activity.pollTypedChar()) chars.add(c);
        return chars.stream().mapToInt(Integer::intValue).toArray();
    }

    @Test
    public void typedTextReachesPollTypedCharInOrder() {
        activity.showKeyboard(true);
        assertTrue(activity.inputView.hasFocus());
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        InputConnection ic = activity.inputView.onCreateInputConnection(new EditorInfo());
        ic.setComposingText("cat", 1);
        ic.setComposingText("car", 1);
        ic.commitText("car\r", 1);
        ic.deleteSurroundingText(1, 0);
        ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        ic.performEditorAction(EditorInfo.IME_ACTION_DONE);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_X));
        activity.dispatchKeyEvent(new KeyEvent(0, "é\r", 0, 0));
        assertEquals(Arrays.toString(new int[] {'c', 'a', 't', 8, 'r', '\n', 8, '\n', '\n', 'x', 'é', '\r'}),
                Arrays.toString(drainTyped()));
        assertEquals(0, activity.pollTypedChar());
        assertTrue(activity.imeDebug(), activity.imeDebug().startsWith("key 66 | delete 1 | commit 'car\r' | compose 'car'"));
        activity.showKeyboard(false);
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void composingSendsOneBackspacePerChangedCodePoint() {
        InputConnection ic = activity.inputView.onCreateInputConnection(new EditorInfo());
        ic.setComposingText("a\uD83D\uDE00", 1);
        ic.setComposingText("a\uD83D\uDE01", 1);
        ic.finishComposingText();
        ic.setComposingText("b", 1);
        ic.setComposingText(null, 1);
        assertEquals(Arrays.toString(new int[] {'a', 0x1F600, 8, 0x1F601, 'b', 8}), Arrays.toString(drainTyped()));
    }

    @Test
    public void insetsDispatchedToTheDecorReachTheGetters() {
        View decor = activity.getWindow().getDecorView();
        int height = decor.getHeight();
        assertTrue(height > 0);
        decor.dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setInsets(WindowInsets.Type.systemBars(), Insets.of(1, 2, 3, 4))
                .setInsets(WindowInsets.Type.ime(), Insets.of(0, 0, 0, height / 8 + 1)).build());
        assertEquals(Arrays.asList(1, 2, 3, 4, decor.getWidth(), height, height / 8 + 1),
                Arrays.asList(activity.getInsetLeft(), activity.getInsetTop(), activity.getInsetRight(),
                        activity.getInsetBottom(), activity.getViewWidth(), activity.getViewHeight(),
                        activity.getKeyboardHeight()));
        decor.dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setInsets(WindowInsets.Type.ime(), Insets.of(0, 0, 0, height / 8)).build());
        assertEquals(0, activity.getKeyboardHeight());
        assertEquals(0, activity.getInsetTop());
    }

    @Test
    public void openUrlStartsOnlyWebLinks() {
        assertTrue(activity.openUrl("https://example.com/a"));
        Intent started = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("https://example.com/a"), started.getData());
        assertFalse(activity.openUrl("ftp://example.com/a"));
        assertFalse(activity.openUrl(null));
        assertNull(shadow.getNextStartedActivity());
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) Thread.sleep(25);
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void pickFolderCopiesTheWholeTree() throws Exception {
        Robolectric.buildContentProvider(DocsProvider.class).create(DocsProvider.AUTHORITY);
        activity.pickFolder();
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, request.intent.getAction());
        assertEquals(2, request.requestCode);
        shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(DocsProvider.tree()));
        waitFor(() -> activity.pickedFolder != null);
        File folder = new File(activity.takePickedFolder());
        assertEquals(new File(activity.getFilesDir(), "documents"), folder.getParentFile());
        assertTrue(folder.getName().startsWith("folder_"));
        assertEquals("pdf bytes", read(new File(folder, "Notes.PDF")));
        assertEquals("alpha", read(new File(folder, "a.txt")));
        assertEquals("gamma", read(new File(folder, "c.txt")));
        assertEquals(3, folder.list().length);
        assertNull(activity.takePickedFolder());
        shadow.receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals("", activity.takePickedFolder());
    }

    @Test
    public void pickFileCopiesDocumentsAndOthersApart() throws Exception {
        Robolectric.buildContentProvider(DocsProvider.class).create(DocsProvider.AUTHORITY);
        activity.pickFile();
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.getAction());
        assertEquals("*/*", request.intent.getType());
        assertTrue(request.intent.hasCategory(Intent.CATEGORY_OPENABLE));
        assertEquals(1, request.requestCode);
        String[][] cases = {{"notes", "files/documents/Notes.PDF"}, {"a", "cache/import/a.txt"}};
        for (String[] c : cases) {
            shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(DocsProvider.document(c[0])));
            waitFor(() -> activity.pickedFile != null);
            File file = new File(activity.takePickedFile());
            File base = c[1].startsWith("files") ? activity.getFilesDir() : activity.getCacheDir();
            assertEquals(new File(base, c[1].substring(c[1].indexOf('/') + 1)), file);
            assertEquals(DocsProvider.content(c[0]), read(file));
            assertNull(activity.takePickedFile());
        }
    }

    @Test
    public void askSpokenReturnsTheFirstMatchOnce() {
        activity.askSpoken("ar");
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.intent.getAction());
        assertEquals("ar", request.intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        assertEquals(3, request.requestCode);
        shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("marhaba", "mar"))));
        assertEquals("marhaba", activity.takeSpokenText());
        assertEquals("", activity.takeSpokenText());
        activity.askSpoken("fr");
        request = shadow.getNextStartedActivityForResult();
        assertEquals("en-US", request.intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        shadow.receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals("\u0002", activity.takeSpokenText());
    }

    /** FileProvider keeps its roots in a static cache, while each test gets new app folders. */
    static void forgetFileProviderRoots() {
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    @Test
    public void shareFileOffersAContentUriFromTheFileProvider() throws Exception {
        forgetFileProviderRoots();
        File file = new File(activity.getCacheDir(), "notes.txt");
        Files.write(file.toPath(), new byte[] {1});
        activity.shareFile(file.getPath(), "text/plain");
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Save or send", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("content://com.garvera.app.files/cache/notes.txt",
                send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class).toString());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        activity.shareFile("/etc/hostname", "text/plain");
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void androidIdIsTheDevicesOrEmpty() {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        assertEquals("", activity.androidId());
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        assertEquals("9774d56d682e549c", activity.androidId());
    }

    @Test
    public void clipboardRoundTrip() {
        assertEquals("", activity.getClipboardText());
        activity.setClipboardText("x");
        assertEquals("x", activity.getClipboardText());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("EQI Study", clipboard.getPrimaryClip().getDescription().getLabel().toString());
    }

    private boolean secure() {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0;
    }

    @Test
    public void setSecureSetsAndClearsTheFlag() {
        activity.setSecure(true);
        assertTrue(secure());
        activity.setSecure(false);
        assertFalse(secure());
    }

    @Test
    public void adminPackageStartsSecureAndCannotClearIt() {
        Object loadedApk = ReflectionHelpers.getField(
                RuntimeEnvironment.getApplication().getBaseContext(), "mPackageInfo");
        ReflectionHelpers.setField(loadedApk, "mPackageName", "com.garvera.admin");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("com.garvera.admin", activity.getPackageName());
        assertTrue(secure());
        activity.setSecure(false);
        assertTrue(secure());
    }
}
