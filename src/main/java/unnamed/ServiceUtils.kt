package unnamed

import android.content.Context
import com.prilanix.screendimmer.utils.ScreenDimmerService

object ServiceUtils {
    /** Whether ScreenDimmerService has been started (and not stopped); a bound-only service is not running. */
    @JvmStatic
    fun isServiceRunning(context: Context): Boolean = ScreenDimmerService.running
}
