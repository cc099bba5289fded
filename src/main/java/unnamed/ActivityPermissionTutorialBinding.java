/*
 * Holds the views of the permission-tutorial layout as final fields, so a screen can use them
 * without looking each one up again. Nothing here inflates or finds a view: the caller passes
 * every one of them to the constructor, which is the only place they are set.
 */
package unnamed;

import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.media3.ui.PlayerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

/** The views of activity_permission_tutorial. */
public final class ActivityPermissionTutorialBinding {
    /**
     * Every field is final and never null-checked, so a null passed in stays null for the
     * binding's whole life.
     */
    public final CoordinatorLayout root;
    public final MaterialButton btnOpenSettings;
    public final MaterialCardView cardTutorialVideo;
    public final PlayerView playerViewTutorial;
    public final ProgressBar progressVideo;
    public final MaterialToolbar toolbar;
    /**
     * Each of the four steps has a title and a description; only step 2 also has a hint.
     */
    public final TextView tvStep1Desc;
    public final TextView tvStep1Title;
    public final TextView tvStep2Desc;
    public final TextView tvStep2Hint;
    public final TextView tvStep2Title;
    public final TextView tvStep3Desc;
    public final TextView tvStep3Title;
    public final TextView tvStep4Desc;
    public final TextView tvStep4Title;

    /**
     * Nine of these parameters are TextViews, and each step's description comes before its title.
     * Two swapped arguments therefore still compile and only show up as the wrong text on screen,
     * so keep the caller's order matching this list.
     */
    public ActivityPermissionTutorialBinding(CoordinatorLayout root, MaterialButton btnOpenSettings,
            MaterialCardView cardTutorialVideo, PlayerView playerViewTutorial, ProgressBar progressVideo,
            MaterialToolbar toolbar, TextView tvStep1Desc, TextView tvStep1Title, TextView tvStep2Desc,
            TextView tvStep2Hint, TextView tvStep2Title, TextView tvStep3Desc, TextView tvStep3Title,
            TextView tvStep4Desc, TextView tvStep4Title) {
        this.root = root;
        this.btnOpenSettings = btnOpenSettings;
        this.cardTutorialVideo = cardTutorialVideo;
        this.playerViewTutorial = playerViewTutorial;
        this.progressVideo = progressVideo;
        this.toolbar = toolbar;
        this.tvStep1Desc = tvStep1Desc;
        this.tvStep1Title = tvStep1Title;
        this.tvStep2Desc = tvStep2Desc;
        this.tvStep2Hint = tvStep2Hint;
        this.tvStep2Title = tvStep2Title;
        this.tvStep3Desc = tvStep3Desc;
        this.tvStep3Title = tvStep3Title;
        this.tvStep4Desc = tvStep4Desc;
        this.tvStep4Title = tvStep4Title;
    }
}
