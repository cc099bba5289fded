package unnamed

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.materialswitch.MaterialSwitch
import com.google.android.material.slider.Slider
import com.willy.ratingbar.ScaleRatingBar

/** The views of layout activity_dim that MainActivity keeps. */
class ActivityDimBinding(
    val root: ConstraintLayout,
    val alphaSeekBar: Slider,
    val blueSeekBar: Slider,
    val btnExpand: ImageButton,
    val btnPauseSchedule: MaterialButton,
    val btnSetting: ImageButton,
    val btnSounds: ImageButton,
    val btnUpgrade: ImageButton,
    val enjoyingCard: MaterialCardView,
    val enjoyingTv: TextView,
    val flAdContainer: FrameLayout,
    val greenSeekBar: Slider,
    val ivArrow: AppCompatImageView,
    val llAutoScheduleStatus: LinearLayout,
    val llOption1: LinearLayout,
    val llOption2: LinearLayout,
    val mainLayout: View,
    val miniPlayerInclude: MiniPlayerBinding,
    val noBtn: MaterialButton,
    val ratingBar: ScaleRatingBar,
    val rdGroup: RadioGroup,
    val redSeekBar: Slider,
    val toggleBtn: MaterialSwitch,
    val tvCurrentIntensity: TextView,
    val tvRatingHint: TextView,
    val tvScheduleStatus: TextView,
    val tvScheduleTime: TextView,
    val tvStatsBadge: TextView,
    val tvSubtitle: TextView,
    val yesBtn: MaterialButton,
)
