package unnamed

import android.view.View
import com.prilanix.screendimmer.activities.MainActivity

/** The expand arrow: opens or closes the filter rows (the colour row only in advanced mode). */
class ExpandClickListener(
    private val activity: MainActivity,
    @Suppress("UNUSED_PARAMETER") variant: Int,
    private val binding: ActivityDimBinding,
) : View.OnClickListener {
    override fun onClick(view: View) {
        val expanded = !activity.filterExpanded
        activity.filterExpanded = expanded
        binding.btnExpand.rotation = if (expanded) 180f else 0f
        val advanced = PrefManager.mPref.getInt("j43k4424lk23l234j3", 0) == FilterMode.ADVANCED.ordinal
        binding.llOption1.visibility = if (expanded) View.VISIBLE else View.GONE
        binding.llOption2.visibility = if (expanded && advanced) View.VISIBLE else View.GONE
    }
}
