/*
 * Holds the settings screen's root layout and its toolbar. The constructor sets both once; the
 * settings content itself is not among these views.
 */
package unnamed;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.appbar.MaterialToolbar;

/** Views of R.layout.activity_settings (its fragment_container hosts SettingsFragment). */
public final class ActivitySettingsBinding {
    public final ConstraintLayout root;
    public final MaterialToolbar toolbar;

    public ActivitySettingsBinding(ConstraintLayout root, MaterialToolbar toolbar) {
        this.root = root;
        this.toolbar = toolbar;
    }
}
