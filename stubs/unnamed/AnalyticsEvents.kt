@file:JvmName("AnalyticsEvents")

package unnamed

import android.util.Log

/** Stand-in for the analytics service (none here): logs the event and its parameters. */
fun logAnalyticsEvent(name: String, vararg params: Pair<String, String>) {
    Log.i("Analytics", name + params.joinToString(prefix = " {", postfix = "}"))
}
