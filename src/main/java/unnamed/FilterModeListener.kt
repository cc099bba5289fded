/*
 * Runs on each check in the mode group. The chosen button is mapped to a FilterMode, its ordinal
 * is saved, and a bound service redraws its overlay from the new value.
 */
package unnamed

import android.view.View
import android.widget.RadioGroup
import androidx.core.content.edit
import com.prilanix.screendimmer.R
import com.prilanix.screendimmer.activities.MainActivity

/** The filter-mode radio group: stores the FilterMode ordinal and shows the colour row in advanced mode. */
class FilterModeListener(
    private val binding: ActivityDimBinding,
    private val activity: MainActivity,
) : RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        // Any id other than the two named buttons, including -1 when the group is cleared, counts
        // as DIM.
        val mode = when (checkedId) {
            R.id.rdBlueFilter -> FilterMode.BLUE_FILTER
            R.id.rdAdvanced -> FilterMode.ADVANCED
            else -> FilterMode.DIM
        }
        PrefManager.mPref.edit { putInt("j43k4424lk23l234j3", mode.ordinal) }
        binding.llOption2.visibility = if (mode == FilterMode.ADVANCED) View.VISIBLE else View.GONE
        // With no bound service, the overlay keeps its old look until the service next calls
        // updateOverlay.
        activity.dimmerService?.updateOverlay()
    }
}
