package unnamed;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

/** Kotlin's first() and joinToString(); a null argument takes Kotlin's default. */
public final class ListUtils {
    public static Object first(List<?> list) {
        return CollectionsKt.first(list);
    }

    public static String joinToString(Iterable<?> items, CharSequence separator, CharSequence prefix,
            CharSequence postfix, Function1<Object, CharSequence> transform, int defaults) {
        // Unlike Kotlin's joinToString$default, the defaults mask goes unread.
        return CollectionsKt.joinToString(items, separator != null ? separator : ", ", prefix != null ? prefix : "",
                postfix != null ? postfix : "", -1, "...", transform);
    }
}
