package unnamed;

import com.prilanix.screendimmer.R;

/** The permissions the tutorial screen explains, each with its toolbar title. */
public enum TutorialType {
    OVERLAY(R.string.overlay_tutorial_title),
    /** Pop-up windows from the background (Xiaomi, OPPO, Vivo), allowed in the app's own settings. */
    BACKGROUND_POPUP(R.string.background_popup_tutorial_title);

    public final int titleRes;

    TutorialType(int titleRes) {
        this.titleRes = titleRes;
    }
}
