package unnamed;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Kotlin's mapCapacity and toMap over a list of pairs (insertion order kept). */
public final class MapUtils {
    public static int mapCapacity(int expectedSize) {
        return expectedSize < 3 ? expectedSize + 1 : (int) (expectedSize / 0.75F + 1.0F);
    }

    public static <K, V> Map<K, V> toMap(List<ValuePair<K, V>> pairs) {
        Map<K, V> map = new LinkedHashMap<>(mapCapacity(pairs.size()));
        for (ValuePair<K, V> pair : pairs) {
            map.put(pair.first, pair.second);
        }
        return map;
    }
}
