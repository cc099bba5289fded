package unnamed;

import kotlin.collections.ArraysKt;

/** Hands on to Kotlin's Array.getOrNull. */
public final class ArrayUtils {
    public static <T> T getOrNull(T[] array, int index) {
        return ArraysKt.getOrNull(array, index);
    }
}
