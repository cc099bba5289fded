package unnamed

import android.app.Activity
import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

/** Common screen set-up: the content draws edge to edge, behind the system bars. */
object ActivitySetup {
    fun apply(activity: Activity) {
        WindowCompat.setDecorFitsSystemWindows(activity.window, false)
    }
}

/** Pads a screen's header by the status-bar inset, so edge-to-edge content stays below the bar. */
class InsetsPaddingListener(kind: Int) : OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val top = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top
        v.setPadding(v.paddingLeft, top, v.paddingRight, v.paddingBottom)
        return insets
    }
}
