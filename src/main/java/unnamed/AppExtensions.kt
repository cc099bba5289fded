package unnamed

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.prilanix.screendimmer.utils.ScreenDimmerService
import kotlinx.coroutines.CoroutineScope
import kotlin.math.roundToInt

/** The schedule rule (ScheduleUtils) as the service applies it, and lifecycleScope. */
object AppExtensions {
    /** The schedule dims now: it is on, inside its window and not paused until tomorrow. */
    @JvmStatic
    fun isInScheduleWindow(service: ScreenDimmerService): Boolean =
        PrefManager.mPref.getBoolean("sch_enabled_key", false) && ScheduleUtils.isInDimWindow(service) &&
            !PrefManager.mPref.getBoolean("sch_paused_tomorrow", false)

    /** The scheduled intensity now, in percent. */
    @JvmStatic
    fun scheduledIntensity(service: ScreenDimmerService): Int = (ScheduleUtils.currentRatio(service) * 100).roundToInt()

    @JvmStatic
    fun lifecycleScope(owner: LifecycleOwner): CoroutineScope = owner.lifecycleScope
}
