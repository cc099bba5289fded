package unnamed;

import android.util.Log;

/** Stand-in for crash reporting (no reporting service here): logs what it is given. */
public final class pp0 {
    private static final pp0 INSTANCE = new pp0();

    public static pp0 a() {
        return INSTANCE;
    }

    public void b(Throwable error) {
        Log.w("CrashReport", "recorded", error);
    }
}
