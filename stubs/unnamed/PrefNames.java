package unnamed;

import android.content.Context;

/** The default preferences file name (the file PrefManager holds). */
public final class PrefNames {
    @SuppressWarnings("deprecation")
    public static String getDefaultName(Context context) {
        return android.preference.PreferenceManager.getDefaultSharedPreferencesName(context);
    }
}
