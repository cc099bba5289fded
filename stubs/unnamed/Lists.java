package unnamed;

import java.util.Arrays;
import java.util.List;

/** listOf(vararg elements). */
public final class Lists {
    @SafeVarargs
    public static <T> List<T> asList(T... elements) {
        // Unlike Kotlin's listOf, empty input gives Arrays.asList, not EmptyList.
        return Arrays.asList(elements);
    }
}
