/*
 * A focusable view that claims to be a text editor so a soft keyboard attaches, and gives each
 * input connection its own shared key queue. It also keeps a static, bounded log of recent input
 * events, newest first, which the connections write to.
 */
package app.callbacks;

import android.graphics.Rect;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.garvera.app.MainActivity;

import java.util.ArrayDeque;

public final class ImeView extends View {

    private static final int LOG_LINES = 8;
    private static final int LOG_COLS = 40;
    /**
     * Holds at most LOG_LINES entries, newest at the head.
     */
    public static final ArrayDeque<String> log = new ArrayDeque<>();

    public final QueueHolder keyQueue;

    public ImeView(MainActivity context, QueueHolder queue) {
        super(context);
        this.keyQueue = queue;
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    @Override
    public boolean onCheckIsTextEditor() {
        return true;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Multi-line text, no extracted or fullscreen editing UI, and no action key.
        outAttrs.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI
                | EditorInfo.IME_FLAG_NO_FULLSCREEN
                | EditorInfo.IME_ACTION_NONE;
        outAttrs.initialSelStart = 0;
        outAttrs.initialSelEnd = 0;
        ImeView.addLog("connect");
        // A fresh connection is returned each time, so composing state starts empty.
        return new ImeInputConnection(this, this);
    }

    @Override
    public void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        ImeView.addLog(gainFocus ? "focus+" : "focus-");
    }

    /**
     * Synchronized on the class because the log is static; a 50-character message is cut to 40,
     * and the ninth entry pushes out the oldest.
     */
    public static synchronized void addLog(String message) {
        if (message.length() > LOG_COLS) {
            message = message.substring(0, LOG_COLS);
        }
        log.addFirst(message);
        while (log.size() > LOG_LINES) {
            log.removeLast();
        }
    }
}
