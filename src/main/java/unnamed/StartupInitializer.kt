package unnamed

import android.app.Application

/** App-wide start-up work that MyApplication runs once per process. */
object StartupInitializer {
    @JvmStatic
    fun init(application: Application) {
        PrefManager.init(application)
    }
}
