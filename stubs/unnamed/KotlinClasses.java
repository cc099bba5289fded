package unnamed;

import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;

/** Reflection.getOrCreateKotlinClass, under both names its callers use. */
public final class KotlinClasses {
    public static KClass<?> of(Class<?> type) {
        return Reflection.getOrCreateKotlinClass(type);
    }

    public static KClass<?> get(Class<?> type) {
        return Reflection.getOrCreateKotlinClass(type);
    }
}
