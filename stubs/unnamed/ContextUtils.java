package unnamed;

import kotlin.coroutines.CoroutineContext;

/** CoroutineContext.plus. */
public final class ContextUtils {
    public static CoroutineContext plus(CoroutineContext left, CoroutineContext right) {
        return left.plus(right);
    }
}
