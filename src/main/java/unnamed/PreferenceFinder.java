/*
 * Maps an int selector to one preference key and looks that key up on SettingsFragment. It is
 * exposed as a Function0 so Kotlin code can call it as a plain function returning the Preference.
 */
package unnamed;

import androidx.preference.Preference;

import com.prilanix.screendimmer.fragments.SettingsFragment;

import kotlin.jvm.functions.Function0;

/** Finds one of SettingsFragment's preferences (R.xml.preferences) by selector. */
public final class PreferenceFinder implements Function0<Preference> {
    private final SettingsFragment fragment;
    private final int selector;

    public PreferenceFinder(SettingsFragment fragment, int selector) {
        this.fragment = fragment;
        this.selector = selector;
    }

    @Override
    public Preference invoke() {
        // These selector numbers differ from PreferenceListener's. For example, 10 here finds the
        // schedule switch, while 10 there opens the dim-start time picker.
        switch (selector) {
            case 0: return fragment.findPreference("sch_max_intensity");
            case 1: return fragment.findPreference("sch_mode");
            case 2: return fragment.findPreference("action_overlay_permission");
            case 3: return fragment.findPreference("action_permission_help");
            case 4: return fragment.findPreference("dim_start_time");
            case 6: return fragment.findPreference("action_premium");
            case 7: return fragment.findPreference("action_version");
            case 8: return fragment.findPreference("action_about");
            case 9: return fragment.findPreference("reminder_enabled");
            case 10: return fragment.findPreference("sch_enabled_key");
            case 11: return fragment.findPreference("sch_sunset");
            case 12: return fragment.findPreference("sch_morning");
            case 13: return fragment.findPreference("sch_transition_hrs");
            // Any selector without a case yields null, as findPreference does when the key is not
            // on the screen.
            default: return null;
        }
    }
}
