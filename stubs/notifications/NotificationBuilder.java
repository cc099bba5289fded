package notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

import androidx.core.app.NotificationCompat;

/**
 * NotificationCompat.Builder with the fields the reminder code sets: notification (its icon),
 * priority and contentIntent, applied when the notification is built.
 */
public final class NotificationBuilder {
    public final Notification notification = new Notification();
    public int priority;
    public PendingIntent contentIntent;
    private final Context context;
    private final NotificationCompat.Builder builder;

    public NotificationBuilder(Context context, String channelId) {
        this.context = context;
        this.builder = new NotificationCompat.Builder(context, channelId);
    }

    /** The app's name as the title. */
    public void setupBase() {
        builder.setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    public void setContentText(String text) {
        builder.setContentText(text);
    }

    public void setAutoCancel() {
        builder.setAutoCancel(true);
    }

    public Notification build() {
        return builder.setSmallIcon(notification.icon).setPriority(priority).setContentIntent(contentIntent).build();
    }
}
