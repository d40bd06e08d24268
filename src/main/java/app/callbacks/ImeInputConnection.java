/*
 * Translates input method calls into integer codes offered to the view's key queue, with 8 for
 * backspace and 10 for newline. The text being composed is held in composingText, and each new
 * composition is diffed against it so that only the changed tail is erased and retyped. Commits,
 * deletions, editor actions and key events all reset that text, so the next composition starts
 * from an empty string. Cursor-context queries always return empty text, so the editor never reads
 * any existing content.
 */
package app.callbacks;

import android.view.KeyEvent;
import android.view.inputmethod.BaseInputConnection;

public final class ImeInputConnection extends BaseInputConnection {

    public final ImeView view;
    /**
     * The last composing text already sent to the queue; later diffs compare against it.
     */
    public String composingText = "";

    public ImeInputConnection(ImeView view, ImeView targetView) {
        super(targetView, false);
        this.view = view;
    }

    // Sends backspaces for the part of the old composing text that changed, then the new code points.
    public void updateComposing(CharSequence newText) {
        var current = composingText;
        var next = newText == null ? "" : newText.toString();

        int common = 0;
        int limit = Math.min(current.length(), next.length());
        // Finds the shared char prefix, for example "abc" against "abd" gives common = 2.
        while (common < limit && current.charAt(common) == next.charAt(common)) {
            common++;
        }
        // Steps back when the prefix would split a surrogate pair; "a😀" against "a😁" share the
        // high surrogate, so common goes from 2 to 1 and the whole emoji is deleted and resent.
        if (common > 0 && common < current.length()
                && Character.isLowSurrogate(current.charAt(common))) {
            common--;
        }

        // Counts code points rather than chars, so a surrogate pair costs one backspace; "abc" to
        // "abd" queues one 8, then 'd'.
        int backspaces = current.codePointCount(common, current.length());
        for (int i = 0; i < backspaces; i++) {
            // 8 = backspace character
            view.keyQueue.queue.offer(8);
        }
        // Each new code point goes to a QueueIntConsumer for the same view.
        next.substring(common).codePoints().forEach(new QueueIntConsumer(1, view));

        composingText = next;
    }

    @Override
    public boolean setComposingText(CharSequence text, int newCursorPosition) {
        ImeView.addLog("compose '" + text + "'");
        updateComposing(text);
        return true;
    }

    @Override
    public boolean commitText(CharSequence text, int newCursorPosition) {
        ImeView.addLog("commit '" + text + "'");
        updateComposing(text);
        // Cleared after sending, so the next composition diffs against empty and leaves the
        // committed text in place.
        composingText = "";
        return true;
    }

    @Override
    public boolean finishComposingText() {
        composingText = "";
        return true;
    }

    @Override
    public CharSequence getTextBeforeCursor(int n, int flags) {
        return "";
    }

    @Override
    public CharSequence getTextAfterCursor(int n, int flags) {
        return "";
    }

    @Override
    public boolean deleteSurroundingText(int before, int after) {
        ImeView.addLog("delete " + before);
        composingText = "";
        // Only the count before the cursor is sent as backspaces; the after count is not used.
        for (int i = 0; i < before; i++) {
            view.keyQueue.queue.offer(8);
        }
        return true;
    }

    @Override
    public boolean sendKeyEvent(KeyEvent event) {
        var keyQueue = view.keyQueue;
        int keyCode = event.getKeyCode();
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            ImeView.addLog("key " + keyCode);
        }

        if (keyCode == KeyEvent.KEYCODE_DEL
                || keyCode == KeyEvent.KEYCODE_ENTER
                || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                composingText = "";
                // backspace (8) for delete, newline (10) for enter
                int target = keyCode == KeyEvent.KEYCODE_DEL ? 8 : 10;
                keyQueue.queue.offer(target);
            }
            // Returns true for both down and up events, so neither reaches the base class; only
            // the down event queues a code.
            return true;
        }

        int unicode = event.getUnicodeChar(event.getMetaState());
        if (unicode == 0) {
            // Keys that map to no character, such as arrows, fall through to the base handling.
            return super.sendKeyEvent(event);
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            composingText = "";
            keyQueue.queue.offer(unicode);
        }
        return true;
    }

    @Override
    public boolean performEditorAction(int actionCode) {
        // Every action code is queued as a newline.
        view.keyQueue.queue.offer(10);
        return true;
    }
}
