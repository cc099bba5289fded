package unnamed;

/** Kotlin's require() failure: IllegalArgumentException with the message. */
public final class ArgumentFailures {
    public static void raise(String message) {
        throw new IllegalArgumentException(message);
    }
}
