package unnamed;

import android.view.Window;

import androidx.core.view.WindowCompat;

/** WindowCompat.setDecorFitsSystemWindows. */
public final class WindowSetup {
    public static void setDecorFits(Window window, boolean decorFitsSystemWindows) {
        WindowCompat.setDecorFitsSystemWindows(window, decorFitsSystemWindows);
    }
}
