package unnamed;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

/** PreferenceFragmentCompat with the call forms SettingsFragment uses. */
public abstract class BasePreferenceFragment extends PreferenceFragmentCompat {
    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        onCreatePreferences(rootKey);
    }

    public abstract void onCreatePreferences(String rootKey);

    /** Fragment.getString(resId, args), arguments first. */
    public final String getFormattedString(Object[] args, int resId) {
        return getString(resId, args);
    }
}
