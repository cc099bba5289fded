package unnamed

import android.content.Context
import java.util.Calendar

/**
 * The dimming schedule: a window from sunset to morning (crossing midnight when morning comes
 * first; empty when both are equal), its intensity ramping up over the transition hours to the
 * maximum. Times are minutes of the day.
 */
object ScheduleUtils {
    private const val DAY = 24 * 60

    @JvmStatic
    fun isInDimWindow(context: Context): Boolean = isInDimWindow(now())

    /** The intensity now, 0..1. */
    @JvmStatic
    fun currentRatio(context: Context): Float = currentRatio(now())

    @JvmStatic
    fun isInDimWindow(minuteOfDay: Int): Boolean = sinceSunset(minuteOfDay) < windowLength()

    @JvmStatic
    fun currentRatio(minuteOfDay: Int): Float {
        if (!isInDimWindow(minuteOfDay)) return 0f
        val prefs = PrefManager.mPref
        val ramp = prefs.getInt("sch_transition_hrs", 3) * 60
        val max = prefs.getInt("sch_max_intensity", 100) / 100f
        return if (ramp <= 0) max else max * minOf(1f, sinceSunset(minuteOfDay).toFloat() / ramp)
    }

    private fun sunset() = PrefManager.mPref.getInt("sch_sunset_hour", 18) * 60 + PrefManager.mPref.getInt("sch_sunset_min", 0)

    private fun morning() = PrefManager.mPref.getInt("sch_morning_hour", 7) * 60 + PrefManager.mPref.getInt("sch_morning_min", 0)

    private fun sinceSunset(minuteOfDay: Int) = Math.floorMod(minuteOfDay - sunset(), DAY)

    private fun windowLength() = Math.floorMod(morning() - sunset(), DAY)

    private fun now(): Int = Calendar.getInstance().let { it.get(Calendar.HOUR_OF_DAY) * 60 + it.get(Calendar.MINUTE) }
}
