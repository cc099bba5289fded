package unnamed;

/** Throws PreferenceFragmentCompat's error for preferences set before super.onCreate. */
public final class SetupErrors {
    public static void fail(String message) {
        throw new RuntimeException(message);
    }
}
