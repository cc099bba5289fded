/*
 * Hands the bound service to the screen that made the connection when it connects, and clears that
 * screen's reference when it disconnects.
 */
package unnamed

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import com.prilanix.screendimmer.activities.MainActivity
import com.prilanix.screendimmer.activities.SettingsActivity
import com.prilanix.screendimmer.utils.ScreenDimmerService

/**
 * Connection to ScreenDimmerService's local binder, by selector: 0 the main screen
 * (DimmerServiceConnection), 1 the settings screen.
 */
open class BoundServiceConnection(private val selector: Int, private val owner: Any) : ServiceConnection {
    override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
        // A binder from another service, or a null binder, is ignored, and the screen's service
        // field stays as it was.
        val service = (binder as? ScreenDimmerService.LocalBinder)?.service ?: return
        // The selector decides how owner is cast, so a selector that does not match owner's class
        // throws ClassCastException; any other selector does nothing.
        when (selector) {
            0 -> {
                (owner as MainActivity).dimmerService = service
                // The main screen also joins the service's listeners; a disconnect clears its
                // reference but leaves it in that set.
                service.listeners.add(owner)
            }
            1 -> (owner as SettingsActivity).let {
                it.service = service
                it.isBound = true
            }
        }
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        when (selector) {
            0 -> (owner as MainActivity).dimmerService = null
            1 -> (owner as SettingsActivity).service = null
        }
    }
}

/** The main screen's name for the same connection. */
class DimmerServiceConnection(selector: Int, owner: Any) : BoundServiceConnection(selector, owner)
