package unnamed;

/** Kotlin's String plus. */
public final class StringJoin {
    public static String concat(String left, String right) {
        return left + right;
    }
}
