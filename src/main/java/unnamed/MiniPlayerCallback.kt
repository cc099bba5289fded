/*
 * Called as a plain function. Each call starts the sleep-sounds screen from MainActivity, with the
 * extra "source" set to "mini_player".
 */
package unnamed

import android.content.Intent
import com.prilanix.screendimmer.activities.MainActivity
import com.prilanix.screendimmer.sounds.ui.SleepSoundsActivity

/** The mini player's way to the sleep-sounds screen. */
class MiniPlayerCallback(@Suppress("UNUSED_PARAMETER") variant: Int, private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        activity.startActivity(
            Intent(activity, SleepSoundsActivity::class.java).putExtra("source", "mini_player")
        )
    }
}
