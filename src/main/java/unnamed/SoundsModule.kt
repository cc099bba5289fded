package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import com.prilanix.screendimmer.sounds.service.SleepSoundService
import com.prilanix.screendimmer.utils.ApiKeyProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.getAndUpdate
import kotlinx.coroutines.launch

/** A playing layer: catalog id and its slider volume, 0 to 100. */
data class ActiveSound(@JvmField val id: String, @JvmField val volume: Int)

/** A master level; below 5 it fades every sound out linearly. */
data class MixerLevel(@JvmField val value: Float)

data class SoundsState(
    @JvmField val sounds: List<ActiveSound> = emptyList(),
    @JvmField val isPlaying: Boolean = false,
    @JvmField val timerTotalSeconds: Int = 0,
    @JvmField val timerRemainingSeconds: Int = 0,
    @JvmField val mixer: MixerLevel? = null,
)

/** A change to the sounds state; dispatch it through SoundsModule. */
abstract class SoundsAction {
    abstract fun reduce(state: SoundsState): SoundsState
}

/** Play or pause; nothing plays without sounds. */
class SetPlayingAction(private val playing: Boolean) : SoundsAction() {
    override fun reduce(state: SoundsState) = state.copy(isPlaying = playing && state.sounds.isNotEmpty())
}

/** Adds a layer (once) and plays. */
class AddSoundAction(private val id: String, private val volume: Int = 70) : SoundsAction() {
    override fun reduce(state: SoundsState) =
        if (state.sounds.any { it.id == id }) state
        else state.copy(sounds = state.sounds + ActiveSound(id, volume), isPlaying = true)
}

/** Removes a layer; removing the last one clears everything, which stops the service. */
class RemoveSoundAction(private val id: String) : SoundsAction() {
    override fun reduce(state: SoundsState): SoundsState {
        val rest = state.sounds.filter { it.id != id }
        return if (rest.isEmpty()) SoundsState() else state.copy(sounds = rest)
    }
}

class SetVolumeAction(private val id: String, private val volume: Int) : SoundsAction() {
    override fun reduce(state: SoundsState) =
        state.copy(sounds = state.sounds.map { if (it.id == id) it.copy(volume = volume) else it })
}

/** Sets the sleep timer; 0 turns it off. */
class SetTimerAction(private val seconds: Int) : SoundsAction() {
    override fun reduce(state: SoundsState) = state.copy(timerTotalSeconds = seconds, timerRemainingSeconds = seconds)
}

/** Counts a running timer down; at 0 playback stops and the timer is off. */
class TimerTickAction(private val seconds: Int) : SoundsAction() {
    override fun reduce(state: SoundsState): SoundsState {
        if (state.timerTotalSeconds <= 0) return state
        val left = state.timerRemainingSeconds - seconds
        return if (left > 0) state.copy(timerRemainingSeconds = left)
        else state.copy(isPlaying = false, timerTotalSeconds = 0, timerRemainingSeconds = 0)
    }
}

/** Replaces the layers with a saved mix and plays it. */
class SetMixAction(private val sounds: List<ActiveSound>) : SoundsAction() {
    override fun reduce(state: SoundsState) = state.copy(sounds = sounds, isPlaying = sounds.isNotEmpty())
}

/** Stops everything (no sounds): the service stops itself. */
object StopAction : SoundsAction() {
    override fun reduce(state: SoundsState) = SoundsState()
}

/**
 * The app-wide sleep-sounds store: one state that the screen, the mini player and
 * SleepSoundService read and change; it starts the service when sounds start to play.
 */
@SuppressLint("StaticFieldLeak")
object SoundsModule {
    private const val PREVIEW_MS = 30_000L
    private val mutableState = MutableStateFlow(SoundsState())
    private lateinit var context: Context
    lateinit var repository: SoundRepository
    lateinit var headphones: HeadphonesMonitor

    @JvmStatic
    val state: StateFlow<SoundsState> = mutableState

    @JvmField
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    @JvmStatic
    fun init(context: Context) {
        if (this::context.isInitialized && this.context === context.applicationContext) return
        this.context = context.applicationContext
        repository = SoundRepository(this.context)
        headphones = HeadphonesMonitor(this.context)
    }

    /** Remote sounds are on when a sounds server is set. */
    @JvmStatic
    fun isEnabled() = ApiKeyProvider.serverUrl != null

    @JvmStatic
    fun dispatch(action: SoundsAction) {
        val old = reduce(action)
        if (state.value.isPlaying && !old.isPlaying && this::context.isInitialized) {
            context.startService(Intent(context, SleepSoundService::class.java))
        }
    }

    /** Changes the state without starting the service: for the service's own player, which runs already. */
    fun reduce(action: SoundsAction): SoundsState = mutableState.getAndUpdate(action::reduce)

    /** Adds the sound, or removes it when already in the mix. */
    @JvmStatic
    fun toggle(sound: SoundInfo) {
        if (state.value.sounds.any { it.id == sound.id }) return dispatch(RemoveSoundAction(sound.id))
        dispatch(AddSoundAction(sound.id))
        limitPreview(listOf(sound.id))
    }

    @JvmStatic
    fun restore(mix: List<ActiveSound>) {
        dispatch(SetMixAction(mix))
        limitPreview(mix.map { it.id })
    }

    /** Without premium, premium sounds leave the mix after a 30 s preview. */
    private fun limitPreview(ids: List<String>) {
        val previews = ids.filter { SoundCatalog.find(it)?.premium == true }
        if (previews.isEmpty() || PrefManager.isPremium()) return
        scope.launch {
            delay(PREVIEW_MS)
            if (!PrefManager.isPremium()) previews.forEach { dispatch(RemoveSoundAction(it)) }
        }
    }
}

/** The store under the name the sounds screen uses. */
object SleepSoundsManager {
    @JvmField
    val scope = SoundsModule.scope

    @JvmStatic
    fun init(context: Context) = SoundsModule.init(context)

    @JvmStatic
    fun isEnabled() = SoundsModule.isEnabled()
}
