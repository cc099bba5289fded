package unnamed;

/** Throws the binding's "missing required view" NullPointerException. */
public final class BindingErrors {
    public static void fail(String message) {
        throw new NullPointerException(message);
    }
}
