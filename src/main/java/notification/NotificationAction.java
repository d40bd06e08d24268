package notification;

import android.app.Notification;
import android.app.PendingIntent;

/**
 * One action button of a notification built by NotificationBuilder: a label and the intent sent
 * when the button is tapped.
 */
public final class NotificationAction {
    public final CharSequence label;
    public final PendingIntent intent;

    public NotificationAction(CharSequence label, PendingIntent intent) {
        this.label = label;
        this.intent = intent;
    }

    public Notification.Action toAction() {
        return new Notification.Action.Builder(null, label, intent).build();
    }
}
