package unnamed;

/** Throws the fragment's IllegalStateException for a view lifecycle asked for without a view. */
public final class LifecycleErrors {
    public static void fail(String message) {
        throw new IllegalStateException(message);
    }
}
