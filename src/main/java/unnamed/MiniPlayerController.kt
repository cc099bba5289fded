/*
 * Binds the mini-player card to the SoundsModule state flow. While the activity is at least
 * started, it collects each state and redraws the card; a tap goes through openSounds to the
 * callback.
 */
package unnamed

import android.text.format.DateUtils
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.google.android.material.button.MaterialButton
import com.prilanix.screendimmer.R
import com.prilanix.screendimmer.activities.MainActivity

/** Shows the sleep-sounds mix on the mini-player card: titles, timer, play/pause; hidden without sounds. */
class MiniPlayerController(
    private val binding: MiniPlayerBinding,
    @Suppress("UNUSED_PARAMETER") variant: Int,
    private val callback: MiniPlayerCallback,
) {
    /** Follows the sounds store while the screen is started. */
    suspend fun observe(activity: MainActivity) {
        // repeatOnLifecycle suspends until the activity is destroyed, cancelling collection on
        // stop and restarting it on start, so observe must be called from a coroutine.
        activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
            SoundsModule.state.collect { show(activity, it) }
        }
    }

    fun openSounds() = callback()

    private fun show(activity: MainActivity, state: SoundsState) {
        binding.root.visibility = if (state.sounds.isEmpty()) View.GONE else View.VISIBLE
        // Ids the catalog does not know are skipped, so a mix of two sounds with one unknown shows
        // one title; titles are joined with ", ".
        binding.miniTitle.text = state.sounds.mapNotNull { SoundCatalog.find(it.id) }
            .joinToString { activity.getString(it.titleRes) }
        // A timer total of 0 clears the text; with 90 seconds left the timer reads 01:30. miniPlay
        // must be a MaterialButton, or the cast below throws.
        binding.miniTimer.text =
            if (state.timerTotalSeconds > 0) DateUtils.formatElapsedTime(state.timerRemainingSeconds.toLong()) else ""
        (binding.miniPlay as MaterialButton).setIconResource(
            if (state.isPlaying) R.drawable.media3_icon_pause else R.drawable.media3_icon_play
        )
    }
}
