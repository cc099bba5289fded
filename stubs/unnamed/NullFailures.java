package unnamed;

/** A missing-view failure as view binding throws it: NullPointerException with the message. */
public final class NullFailures {
    public static void raise(String message) {
        throw new NullPointerException(message);
    }
}
