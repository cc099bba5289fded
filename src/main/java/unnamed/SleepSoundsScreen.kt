/*
 * Drives the sleep-sounds screen. SleepSoundsViewModel combines SoundsModule's playback state with
 * the category filter, saved mixes, the preview flag and a resume counter into one SoundsUiState.
 * UiStateCollector renders each of those states onto the binding and the two adapters. Taps,
 * sliders and chips either dispatch actions to SoundsModule, whose new state flows back through
 * the combine, or change the view model's own flows. Saved mixes persist as one preference string
 * that is read at construction and rewritten whole on each save.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import androidx.lifecycle.ViewModel
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.slider.Slider
import com.google.android.material.snackbar.Snackbar
import com.prilanix.screendimmer.R
import com.prilanix.screendimmer.sounds.ui.SleepSoundsActivity
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlin.coroutines.Continuation

/** The views of activity_sleep_sounds. */
class ActivitySleepSoundsBinding(
    @JvmField val categoryChips: ChipGroup, @JvmField val content: LinearLayout, @JvmField val emptyText: TextView,
    @JvmField val layerList: RecyclerView, @JvmField val mixChips: ChipGroup, @JvmField val mixesLabel: TextView,
    @JvmField val mixesScroll: HorizontalScrollView, @JvmField val panel: MaterialCardView,
    @JvmField val panelContent: LinearLayout, @JvmField val playButton: MaterialButton,
    @JvmField val previewBanner: MaterialCardView, @JvmField val previewText: TextView,
    @JvmField val previewUnlock: MaterialButton, @JvmField val root: CoordinatorLayout,
    @JvmField val saveButton: MaterialButton, @JvmField val soundGrid: RecyclerView,
    @JvmField val timerButton: MaterialButton, @JvmField val toolbar: MaterialToolbar,
)

/**
 * Both values are in seconds. A total of 0 means no timer, which uiState turns into a null timer.
 */
class SleepTimerState(@JvmField val totalSeconds: Int, @JvmField val remainingSeconds: Int)

/**
 * selected means the sound is among the current layers. locked marks a premium sound for a user
 * without premium.
 */
class SoundItem(val info: SoundInfo, val selected: Boolean, val locked: Boolean)
class LayerItem(val info: SoundInfo, val volume: Int)

class SoundsUiState(
    val grid: List<SoundItem>, val layers: List<LayerItem>, val isPlaying: Boolean,
    val timer: SleepTimerState?, val mixes: List<List<ActiveSound>>, val preview: Boolean,
)

/** The sounds screen: category filter, saved mixes and the preview state, over the sounds store. */
class SleepSoundsViewModel : ViewModel() {
    /** Bumped on each resume: premium is read again then (e.g. after an upgrade). */
    @JvmField val resumeCount = StateValue(0)
    val category = MutableStateFlow<SoundCategory?>(null)
    private val previewAsked = MutableStateFlow(false)
    /**
     * Mixes are separated by "|", sounds within a mix by ",", and each sound is written
     * "id:volume". For example, "rain:60,ocean:80|pink_noise:40" gives two mixes. An empty string
     * gives none. A piece with no ":" or a non-numeric volume makes toInt throw.
     */
    private val mixes = MutableStateFlow(PrefManager.mPref.getString(MIXES, "")!!.split("|").filter { it.isNotEmpty() }
        .map { mix -> mix.split(",").map { ActiveSound(it.substringBefore(":"), it.substringAfter(":").toInt()) } })

    /**
     * The block reruns on any emission of the five flows. The resume counter's value is ignored,
     * because its change only forces isPremium to be read again.
     */
    val uiState = combine(SoundsModule.state, category, mixes, previewAsked, resumeCount.source) { s, c, m, asked, _ ->
        val premium = PrefManager.isPremium()
        // Layers whose id is not in the catalogue are dropped from the list, though they stay in
        // SoundsModule's state.
        val layers = s.sounds.mapNotNull { a -> SoundCatalog.find(a.id)?.let { LayerItem(it, a.volume) } }
        // preview is true only for a user without premium who has tried to save a mix or has a
        // premium sound layered. For example, such a user playing ocean sees the banner.
        SoundsUiState(
            SoundCatalog.ALL.filter { c == null || it.category == c }
                .map { info -> SoundItem(info, s.sounds.any { it.id == info.id }, info.premium && !premium) },
            layers, s.isPlaying,
            if (s.timerTotalSeconds > 0) SleepTimerState(s.timerTotalSeconds, s.timerRemainingSeconds) else null,
            m, !premium && (asked || layers.any { it.info.premium }),
        )
    }

    /** Saves the current layers as a mix (premium); without premium, shows the preview banner instead. */
    fun saveMix(): Boolean {
        val sounds = SoundsModule.state.value.sounds
        // For a user without premium, the banner flag is set and false is returned. With premium
        // but no layers, false is returned without a banner, so no snackbar appears.
        if (!PrefManager.isPremium()) previewAsked.value = true
        if (!PrefManager.isPremium() || sounds.isEmpty()) return false
        // += builds a new list, so the StateFlow emits and uiState gains the new chip.
        mixes.value += listOf(sounds)
        // The whole list is re-serialised in the format parsed above, so saving order fixes each
        // mix's number.
        PrefManager.mPref.edit().putString(MIXES, mixes.value.joinToString("|") { mix ->
            mix.joinToString(",") { "${it.id}:${it.volume}" }
        }).apply()
        return true
    }

    companion object {
        private const val MIXES = "sounds_saved_mixes"
    }
}

/** Shows each UI state: grid, layers, empty text, play and timer buttons, mix chips, preview banner. */
class UiStateCollector(activity: SleepSoundsActivity, completion: Continuation<*>?, arity: Int) : SuspendBlock({
    val model = activity.viewModel.value as SleepSoundsViewModel
    /**
     * Every state redraws all of these views. collect runs until the collecting coroutine is
     * cancelled.
     */
    model.uiState.collect { ui ->
        val b = activity.binding
        activity.soundAdapter.submit(ui.grid)
        activity.layerAdapter.submit(ui.layers)
        b.emptyText.isVisible = ui.layers.isEmpty()
        b.playButton.isEnabled = ui.layers.isNotEmpty()
        b.playButton.setText(if (ui.isPlaying) R.string.sounds_pause else R.string.sounds_play)
        b.timerButton.text = ui.timer?.let {
            // For example, 125 seconds remaining is formatted with the arguments 2 and 5.
            activity.getString(R.string.sounds_timer_left, it.remainingSeconds / 60, it.remainingSeconds % 60)
        } ?: activity.getString(R.string.sounds_timer)
        b.mixesLabel.isVisible = ui.mixes.isNotEmpty()
        b.mixesScroll.isVisible = ui.mixes.isNotEmpty()
        // Chips are only appended, from the current child count upward, so earlier chips keep
        // their own mix. For example, with 2 chips and 3 mixes, one chip labelled 3 is added for
        // index 2.
        for (i in b.mixChips.childCount until ui.mixes.size) {
            b.mixChips.addView(Chip(activity).apply {
                text = activity.getString(R.string.sounds_mix_name, i + 1)
                // The listener captures index i in this state's mixes list.
                setOnClickListener { SoundsModule.restore(ui.mixes[i]) }
            })
        }
        b.previewBanner.isVisible = ui.preview
    }
})

/** 3: the screen's start work (remote catalog); 5: on resume, download the remote sounds. */
class ManagerTask(arity: Int, completion: Continuation<*>?, kind: Int) : SuspendBlock({
    // Any kind other than 3 takes the download branch.
    if (kind == 3) SoundsModule.repository.remoteCatalog.get() else SoundsModule.repository.downloadMissing()
})

/** 12: a sound tile, toggled in or out of the mix; 13: a layer's remove button. */
class AdapterCallback(private val kind: Int) : (Any) -> Unit {
    // Kind 12 expects a SoundItem, and any other kind casts to LayerItem. An item of the wrong
    // type throws ClassCastException.
    override fun invoke(item: Any) =
        if (kind == 12) SoundsModule.toggle((item as SoundItem).info)
        else SoundsModule.dispatch(RemoveSoundAction((item as LayerItem).info.id))
}

/** A layer's volume slider. */
class LayerItemCallback(arity: Int) : (LayerItem, Int) -> Unit {
    /**
     * The volume arrives already truncated to Int by the layer adapter.
     */
    override fun invoke(layer: LayerItem, volume: Int) = SoundsModule.dispatch(SetVolumeAction(layer.info.id, volume))
}

/** Play / pause. */
class SimpleClickListener(kind: Int) : View.OnClickListener {
    /**
     * The toggle uses the module's current playing state, not the button's label.
     */
    override fun onClick(view: View) = SoundsModule.dispatch(SetPlayingAction(!SoundsModule.state.value.isPlaying))
}

/** 0: Up; 1: next timer (15, 30, 60 min, off); 2: save the mix; 3: unlock (upgrade sheet). */
class SoundsScreenClickListener(private val activity: SleepSoundsActivity, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> activity.finish()
            1 -> {
                val minutes = listOf(0, 15, 30, 60)
                // Integer division truncates the stored total. For example, 900 s gives 15, whose
                // index is 1, so the next value is 30 (1800 s). From 60 the index wraps to 0,
                // which turns the timer off. A total not in the list, such as 45 minutes, gives
                // index -1 and so also turns the timer off.
                val now = SoundsModule.state.value.timerTotalSeconds / 60
                SoundsModule.dispatch(SetTimerAction(minutes[(minutes.indexOf(now) + 1) % minutes.size] * 60))
            }
            // The snackbar shows only on a successful save. A user without premium gets the banner
            // through uiState instead.
            2 -> if ((activity.viewModel.value as SleepSoundsViewModel).saveMix()) {
                activity.showSnackbar(Snackbar.LENGTH_SHORT, activity.getString(R.string.sounds_mix_saved)).show()
            }
            else -> activity.showUpgradeSheet("preview")
        }
    }
}

/** A category chip: checked, it filters the grid to its category (null: all). */
class CategoryChipListener(
    private val activity: SleepSoundsActivity, private val category: SoundCategory?, arity: Int,
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, checked: Boolean) {
        // Unchecks are ignored, so the category set by the newly checked chip stands whatever
        // order the callbacks run in.
        if (checked) (activity.viewModel.value as SleepSoundsViewModel).category.value = category
    }
}

/** The panel keeps its own bottom padding plus the navigation bar's. */
class InsetsListener(private val bottomPadding: Int, arity: Int, private val activity: SleepSoundsActivity) :
    OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val bars = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
        // Adding to the captured original padding, rather than to the current padding, keeps
        // repeated inset passes from stacking up.
        activity.binding.panelContent.updatePadding(bottom = bottomPadding + bars.bottom)
        // The insets are returned unconsumed, so other views still receive them.
        return insets
    }
}

/** A list shown with one layout per item; the subclasses bind an item to its view. */
abstract class ItemListAdapter<T>(private val layout: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    protected var items = emptyList<T>()
        private set

    fun submit(list: List<T>) {
        items = list
        // Every row is rebound on each submit.
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    /**
     * The view type is ignored, so every row uses the one layout. attachToRoot is false because
     * RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, type: Int) = object : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(layout, parent, false)) {}
}

class SoundGridAdapter(private val onClick: (Any) -> Unit) : ItemListAdapter<SoundItem>(R.layout.item_sound) {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        (holder.itemView as MaterialButton).apply {
            setIconResource(item.info.iconRes)
            // A locked tile shows a second line with the premium label.
            text = context.getString(item.info.titleRes) +
                if (item.locked) "\n" + context.getString(R.string.sounds_premium) else ""
            isChecked = item.selected
            setOnClickListener { onClick(item) }
        }
    }
}

class LayerListAdapter(private val onVolume: (LayerItem, Int) -> Unit, private val onRemove: (Any) -> Unit) :
    ItemListAdapter<LayerItem>(R.layout.item_layer) {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        val view = holder.itemView
        // The !! throws if item_layer lacks this id.
        view.findViewById<TextView>(R.id.layerTitle)!!.setText(item.info.titleRes)
        view.findViewById<Slider>(R.id.layerVolume)!!.apply {
            // Clearing first stops a recycled slider from keeping listeners for layers it showed
            // earlier.
            clearOnChangeListeners()
            value = item.volume.toFloat()
            // The fromUser check keeps the programmatic value set above from dispatching a volume
            // change.
            addOnChangeListener { _, value, fromUser -> if (fromUser) onVolume(item, value.toInt()) }
        }
        view.findViewById<View>(R.id.layerRemove)!!.setOnClickListener { onRemove(item) }
    }
}
