package unnamed;

/** Throws the binding's "missing required view" NullPointerException. */
public final class xk1 {
    public static void g(String message) {
        throw new NullPointerException(message);
    }
}
