package unnamed;

/** Throws the IllegalArgumentException of a failed requirement. */
public final class Requirements {
    public static void fail(String message) {
        throw new IllegalArgumentException(message);
    }
}
