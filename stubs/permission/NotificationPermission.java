package permission;

import android.Manifest;
import android.content.Context;

import androidx.core.content.ContextCompat;

/** Whether notifications may be posted (ContextCompat.checkSelfPermission of POST_NOTIFICATIONS). */
public final class NotificationPermission {
    public static int check(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS);
    }
}
