package unnamed

import android.view.View
import com.prilanix.screendimmer.activities.MainActivity

/** After a newly seen purchase (3 one-time, 4 subscription): the upgrade button and ad space go. */
class MainRunnable(private val activity: MainActivity, @Suppress("UNUSED_PARAMETER") variant: Int) : Runnable {
    override fun run() {
        activity.binding?.btnUpgrade?.visibility = View.GONE
        activity.binding?.flAdContainer?.visibility = View.GONE
    }
}
