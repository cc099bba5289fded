package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import com.prilanix.screendimmer.activities.PermissionTutorialActivity;

/**
 * The tutorial's button (action 1, its only one): opens this app's overlay permission settings, or
 * for the background pop-up tutorial this app's settings page.
 */
public final class PermissionTutorialClickListener implements View.OnClickListener {
    private final PermissionTutorialActivity activity;

    public PermissionTutorialClickListener(PermissionTutorialActivity activity, int action) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.startActivity(new Intent(activity.tutorialType == TutorialType.BACKGROUND_POPUP
                ? Settings.ACTION_APPLICATION_DETAILS_SETTINGS : Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName())));
    }
}
