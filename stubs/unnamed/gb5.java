package unnamed;

import android.content.Context;

/** Stand-in for the mobile-ads SDK start-up (ads are not served here): does nothing. */
public final class gb5 {
    private static final gb5 INSTANCE = new gb5();

    public static gb5 d() {
        return INSTANCE;
    }

    public void e(Context context, Object listener) {
    }
}
