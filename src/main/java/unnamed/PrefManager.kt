package unnamed

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager

/**
 * The app's one preference holder: the default SharedPreferences file, under the names the
 * screens use (mPref, prefs), and the premium check on the two purchase flags.
 */
object PrefManager {
    lateinit var mPref: SharedPreferences

    @JvmStatic
    val prefs: SharedPreferences
        get() = mPref

    @JvmStatic
    fun init(context: Context) {
        mPref = PreferenceManager.getDefaultSharedPreferences(context.applicationContext)
    }

    /** One-time purchase or subscription. */
    @JvmStatic
    fun isPremium(): Boolean =
        mPref.getBoolean("fladjfaljr3l45j3l4", false) || mPref.getBoolean("hlksghlk34h52k4l5h", false)
}
