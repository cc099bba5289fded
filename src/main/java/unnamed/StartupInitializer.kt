package unnamed

import android.app.Application
import com.prilanix.screendimmer.activities.MainActivity

/** App-wide start-up work that MyApplication runs once per process. */
object StartupInitializer {
    @JvmStatic
    fun init(application: Application) {
        PrefManager.init(application)
        MainActivity.scheduleReminder(application)
    }
}
