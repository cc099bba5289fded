package unnamed

import android.view.View

/** Mini-player buttons on the sounds store: 0 play/pause, 1 stop. */
class MiniPlayerButtonListener(private val selector: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        if (selector == 0) {
            SoundsModule.dispatch(SetPlayingAction(!SoundsModule.state.value.isPlaying))
        } else {
            SoundsModule.dispatch(StopAction)
        }
    }
}
