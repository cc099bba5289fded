package unnamed

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.core.content.edit
import com.prilanix.screendimmer.activities.MainActivity
import com.prilanix.screendimmer.activities.SettingsActivity
import com.prilanix.screendimmer.sounds.ui.SleepSoundsActivity
import com.prilanix.screendimmer.upgrade.UpgradeActivity

/**
 * Clicks on the main screen, by selector: 0 background, 1 stats badge, 2 settings, 3 sleep sounds,
 * 4 upgrade, 5 resume schedule, 6 pause schedule until tomorrow, 7 give feedback, 8 not now.
 */
class MainClickListener(private val activity: MainActivity, private val selector: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (selector) {
            1, 4 -> activity.startActivity(Intent(activity, UpgradeActivity::class.java))
            2 -> activity.startActivity(Intent(activity, SettingsActivity::class.java))
            3 -> activity.startActivity(Intent(activity, SleepSoundsActivity::class.java).putExtra("source", "main"))
            5, 6 -> {
                PrefManager.mPref.edit { putBoolean("sch_paused_tomorrow", selector == 6) }
                // "start_service" makes the service re-read the schedule.
                activity.startDimmerService()
                activity.refreshScheduleState()
            }
            7, 8 -> {
                // Either answer closes the card for good; from then on onResume offers the upgrade sheet.
                PrefManager.mPref.edit { putBoolean("l34k5j43lk5j34l5kj34l5kj34l5j", true) }
                activity.binding?.enjoyingCard?.visibility = View.GONE
                if (selector == 7) {
                    activity.startActivity(
                        Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.packageName))
                    )
                }
            }
        }
    }
}
