package unnamed;

import android.net.Uri;
import android.view.View;

import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;

import com.prilanix.screendimmer.activities.PermissionTutorialActivity;

/** Hides the tutorial video's progress once it plays; if the video fails, plays the bundled one. */
public final class TutorialPlayerListener implements Player.Listener {
    private final PermissionTutorialActivity activity;
    private Uri uri;

    public TutorialPlayerListener(PermissionTutorialActivity activity, Uri uri) {
        this.activity = activity;
        this.uri = uri;
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        if (state == Player.STATE_READY) activity.binding.progressVideo.setVisibility(View.GONE);
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        Uri backup = Uri.parse(TutorialUtils.getBackupVideoUrl(activity.tutorialType));
        // The bundled video is tried once; if that fails too, the player stays stopped.
        if (backup.equals(uri)) return;
        uri = backup;
        activity.player.setMediaItem(MediaItem.fromUri(backup));
        activity.player.prepare();
    }
}
