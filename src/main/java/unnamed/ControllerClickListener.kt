package unnamed

import android.view.View

/** A tap on the mini-player card opens the sleep-sounds screen. */
class ControllerClickListener(
    @Suppress("UNUSED_PARAMETER") variant: Int,
    private val controller: MiniPlayerController,
) : View.OnClickListener {
    override fun onClick(view: View) {
        controller.openSounds()
    }
}
