package unnamed

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.view.View
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.prilanix.screendimmer.R
import kotlinx.coroutines.CoroutineScope
import notifications.NotificationBuilder
import notifications.NotificationHelper
import permission.NotificationPermission
import java.util.Locale
import kotlin.coroutines.Continuation

/** The permissions onboarding asks for, with the name the system settings show them under. */
enum class RequiredPermission(val displayName: String?) {
    OVERLAY("Display over other apps"),
}

/** Onboarding helpers: an activity's lifecycleScope and a permission's name for people. */
object Extensions {
    @JvmStatic
    fun lifecycleScope(owner: LifecycleOwner): CoroutineScope = owner.lifecycleScope

    @JvmStatic
    fun displayNameOf(permission: RequiredPermission): String? = permission.displayName

    @JvmStatic
    fun fallbackNameOf(permission: RequiredPermission): String = permission.name.lowercase(Locale.ROOT)
}

/** The overlay permission's grant state, refreshed by the screen on each return from the settings. */
class OverlayPermissionViewModel(application: Application) : AndroidViewModel(application) {
    @JvmField val context: Context = application
    @JvmField val overlayPermissionState = StateCell(Settings.canDrawOverlays(application))
}

/**
 * A reminder for a missing permission, as the app's daily reminder: a notification on "channel_id"
 * naming the permission, which opens the app. Posted only where notifications are allowed.
 */
class PermissionReminderTask(context: Context, private val permissionName: String, continuation: Continuation<*>?) :
    suspend (CoroutineScope) -> Unit {
    private val context = context.applicationContext

    override suspend fun invoke(scope: CoroutineScope) {
        if (NotificationPermission.check(context) != PackageManager.PERMISSION_GRANTED) return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                .createNotificationChannel(NotificationChannel("channel_id", "Reminder", NotificationManager.IMPORTANCE_HIGH))
        }
        val open = context.packageManager.getLaunchIntentForPackage(context.packageName)
        val builder = NotificationBuilder(context, "channel_id").apply {
            notification.icon = R.drawable.ic_launcher
            setupBase()
            setContentText(context.getString(R.string.permission_reminder, permissionName))
            setAutoCancel()
            contentIntent = PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        }
        NotificationHelper(context).notify(builder.build())
    }
}

/** The welcome screen's language button (1): picks the app's language through AppCompat's per-app locales. */
class WelcomeActionListener(private val context: Context, private val action: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        val names = LANGUAGES.map {
            if (it.isEmpty()) context.getString(R.string.language_system)
            else Locale.forLanguageTag(it).let { locale -> locale.getDisplayName(locale) }
        }
        MaterialAlertDialogBuilder(context)
            .setTitle(R.string.language)
            .setItems(names.toTypedArray()) { _, which ->
                AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(LANGUAGES[which]))
            }
            .show()
    }

    companion object {
        /** "" follows the system; the others are the languages res/ holds. */
        val LANGUAGES = listOf("", "en")
    }
}
