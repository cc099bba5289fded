/*
 * Holds the views of the welcome and overlay-permission screens, and two callbacks that keep
 * OverlayPermissionActivity's switches current. One reacts to the notification-permission answer.
 * The other collects every overlay-permission state from the activity's view model. Both end in
 * activity.updateSwitches, so the switches are redrawn whichever permission changes first.
 */
package unnamed

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.activity.result.ActivityResultCallback
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.button.MaterialButton
import com.google.android.material.materialswitch.MaterialSwitch
import com.google.android.material.textview.MaterialTextView
import com.prilanix.screendimmer.onboarding.permission.OverlayPermissionActivity
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/** The views of R.layout.activity_welcome. */
class WelcomeBinding(
    @JvmField val root: ConstraintLayout,
    @JvmField val appIcon: ImageView,
    @JvmField val btnLanguage: MaterialButton,
    @JvmField val btnStart: MaterialButton,
    @JvmField val buttonContainer: LinearLayout,
    @JvmField val contentSection: LinearLayout,
    @JvmField val glowEffect: View,
    @JvmField val ringOuter: View,
)

/** The views of R.layout.activity_overlay_permission. */
class OverlayPermissionBinding {
    /**
     * Each field must be assigned before it is read, because reading an unassigned lateinit
     * property throws UninitializedPropertyAccessException.
     */
    lateinit var continueButton: MaterialButton
    lateinit var howToEnableLink: MaterialTextView
    lateinit var notificationCard: LinearLayout
    lateinit var notificationDescription: MaterialTextView
    lateinit var notificationSwitch: MaterialSwitch
    lateinit var overlayCard: LinearLayout
    lateinit var overlaySwitch: MaterialSwitch
}

/** The notification-permission answer (29): the switches show the new state. */
class ResultCallbacks(kind: Int, private val activity: OverlayPermissionActivity) : ActivityResultCallback<Boolean> {
    /**
     * The granted flag is not consulted, so the switches are redrawn after both a grant and a
     * denial.
     */
    override fun onActivityResult(result: Boolean) = activity.updateSwitches()
}

/** Shows each new overlay-permission state on the switches. */
class OverlayStateCollector(private val activity: OverlayPermissionActivity, continuation: Continuation<*>?, kind: Int) :
    suspend (CoroutineScope) -> Unit {
    /**
     * collect returns only when the flow completes or the coroutine is cancelled. Each emitted
     * state only triggers a redraw, and its value is not passed on.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        (activity.viewModel.value as OverlayPermissionViewModel).overlayPermissionState.source.collect { activity.updateSwitches() }
    }
}
