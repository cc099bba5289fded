package unnamed;

import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;

/** The Kotlin class of a Java class. */
public final class KClassFactory {
    public static KClass<?> create(Class<?> type) {
        return Reflection.getOrCreateKotlinClass(type);
    }
}
