/*
 * Presents a mix of sounds to a media session as one player with a single playlist entry, while
 * each sound plays on its own child ExoPlayer. All children share one media-source factory, which
 * sends the given headers with every HTTP request and applies the given load-error policy. Session
 * commands never touch the children: play, pause and stop are reduced into SoundsModule. The
 * children change only through updateSounds and handleRelease, and updateSounds ends with
 * invalidateState so the session reads getState again.
 */
package unnamed

import android.content.Context
import android.net.Uri
import android.os.Looper
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import androidx.media3.common.SimpleBasePlayer
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture

/**
 * The player the media session sees: one looping child ExoPlayer per sound id, all started and
 * paused together. Play/pause/stop from the session go to the store; the service drives the
 * children through updateSounds.
 */
class MultiSoundPlayer(
    private val context: Context,
    looper: Looper,
    headers: Map<String, String>,
    loadPolicy: LoadErrorHandlingPolicy,
) : SimpleBasePlayer(looper) {
    /**
     * Insertion-ordered map from sound id to its child; because ids are keys, each id has at most
     * one player.
     */
    @JvmField val players = LinkedHashMap<String, ExoPlayer>()
    private val mediaSources = DefaultMediaSourceFactory(
        DefaultDataSource.Factory(context, DefaultHttpDataSource.Factory().setDefaultRequestProperties(headers))
    ).setLoadErrorHandlingPolicy(loadPolicy)
    private var playWhenReady = false
    private var metadata = MediaMetadata.EMPTY

    /** Keeps one child per entry (new ones start silent), each on its uri, playing or paused. */
    fun updateSounds(sounds: Map<String, Uri>, playWhenReady: Boolean, metadata: TrackMetadata?) {
        // Children whose id is no longer in sounds are released first. filter copies the keys, so
        // removing entries inside forEach does not disturb the iteration.
        players.keys.filter { it !in sounds }.forEach { players.remove(it)!!.release() }
        for ((id, uri) in sounds) {
            // New children run on this player's application looper, so they are driven on the same
            // thread as this player. Each starts at volume 0 and repeats its one item.
            val child = players.getOrPut(id) {
                ExoPlayer.Builder(context).setLooper(applicationLooper).setMediaSourceFactory(mediaSources).build()
                    .apply { volume = 0f; repeatMode = Player.REPEAT_MODE_ONE }
            }
            // Only a changed uri reloads a child; an unchanged uri keeps its position and buffer.
            if (child.currentMediaItem?.localConfiguration?.uri != uri) {
                child.setMediaItem(MediaItem.fromUri(uri))
                child.prepare()
            }
            child.playWhenReady = playWhenReady
        }
        this.playWhenReady = playWhenReady
        // A null metadata keeps the last one shown.
        if (metadata != null) this.metadata = metadata.metadata
        invalidateState()
    }

    override fun getState(): State {
        val state = State.Builder()
            .setAvailableCommands(Player.Commands.Builder().addAll(Player.COMMAND_PLAY_PAUSE, Player.COMMAND_STOP,
                Player.COMMAND_RELEASE, Player.COMMAND_GET_CURRENT_MEDIA_ITEM, Player.COMMAND_GET_TIMELINE,
                Player.COMMAND_GET_METADATA).build())
            .setPlayWhenReady(playWhenReady, Player.PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST)
        // With no children the session sees an idle, empty player. Otherwise it sees one ready
        // item, "sleep_sounds", carrying the latest metadata, whatever the children's own
        // buffering state.
        if (players.isEmpty()) return state.build()
        return state.setPlaybackState(Player.STATE_READY)
            .setPlaylist(listOf(MediaItemData.Builder("sleep_sounds").setMediaMetadata(metadata).build())).build()
    }

    override fun handleSetPlayWhenReady(playWhenReady: Boolean): ListenableFuture<*> {
        // The request goes to the store and is reported done at once; nothing here changes until
        // updateSounds is called.
        SoundsModule.reduce(SetPlayingAction(playWhenReady))
        return Futures.immediateVoidFuture()
    }

    override fun handleStop(): ListenableFuture<*> {
        SoundsModule.reduce(StopAction)
        return Futures.immediateVoidFuture()
    }

    override fun handleRelease(): ListenableFuture<*> {
        // Release frees every child but leaves playWhenReady and metadata as they were.
        players.values.forEach { it.release() }
        players.clear()
        return Futures.immediateVoidFuture()
    }
}
