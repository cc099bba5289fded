package notifications;

import android.app.Notification;
import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

/** Posts the app's reminder notification through NotificationManagerCompat, under one id. */
public final class NotificationHelper {
    static final int REMINDER_ID = 1;
    private final Context context;

    public NotificationHelper(Context context) {
        this.context = context;
    }

    @SuppressWarnings("MissingPermission")
    public void notify(Notification notification) {
        NotificationManagerCompat.from(context).notify(REMINDER_ID, notification);
    }
}
