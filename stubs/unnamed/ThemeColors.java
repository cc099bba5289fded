package unnamed;

import android.content.Context;

import com.google.android.material.color.MaterialColors;

/** MaterialColors.getColorOrNull: a theme colour attribute, or null when the theme lacks it. */
public final class ThemeColors {
    public static Integer resolveColor(Context context, int attr) {
        return MaterialColors.getColorOrNull(context, attr);
    }
}
