package unnamed

import android.content.Intent
import android.provider.Settings
import android.widget.CompoundButton
import androidx.core.content.edit
import com.prilanix.screendimmer.activities.MainActivity

/**
 * The overlay switch: stores on/off and lets the screen start or stop the service. Turning it on
 * without overlay permission leads to the permission tutorial instead.
 */
class ToggleCheckedListener(
    private val activity: MainActivity,
    private val binding: ActivityDimBinding,
    @Suppress("UNUSED_PARAMETER") variant: Int,
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        // While a schedule runs, the screen sets the switch only to mirror the schedule.
        if (PrefManager.mPref.getBoolean("sch_enabled_key", false)) return
        if (isChecked && !Settings.canDrawOverlays(activity)) {
            button.isChecked = false
            activity.startActivity(
                Intent().setClassName(activity, "com.prilanix.screendimmer.activities.PermissionTutorialActivity")
                    .putExtra("extra_tutorial_type", "OVERLAY")
            )
            return
        }
        PrefManager.mPref.edit { putBoolean("67kj65kj6kj465", isChecked) }
        activity.showManualMode()
    }
}
