package unnamed;

import java.util.Collection;
import java.util.List;

import kotlin.collections.CollectionsKt;

/** Kotlin's List plus Collection. */
public final class ListOps {
    public static List<Object> plus(List<?> list, Collection<?> elements) {
        return CollectionsKt.plus((Collection<Object>) list, (Iterable<Object>) elements);
    }
}
