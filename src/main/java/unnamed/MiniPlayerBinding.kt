package unnamed

import android.view.View
import android.widget.TextView

/** The views of the included mini-player card (layout mini_player); the last argument is unused. */
class MiniPlayerBinding(
    val root: View,
    val miniClose: View,
    val miniPlay: View,
    val miniTimer: TextView,
    val miniTitle: TextView,
    @Suppress("UNUSED_PARAMETER") variant: Int,
)
