package unnamed;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

/** Kotlin's lazy value, read as getValue() or get(). */
public final class LazyValue<T> {
    private final Lazy<T> lazy;

    public LazyValue(Function0<? extends T> initializer) {
        lazy = LazyKt.lazy(initializer);
    }

    public T getValue() {
        return lazy.getValue();
    }

    public T get() {
        return lazy.getValue();
    }
}
