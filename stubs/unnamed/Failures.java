package unnamed;

/** Throws the binding's "missing required view" NullPointerException. */
public final class Failures {
    public static void raise(String message) {
        throw new NullPointerException(message);
    }
}
