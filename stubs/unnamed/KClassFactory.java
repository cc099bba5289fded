package unnamed;

import kotlin.reflect.KClass;

/** The Kotlin class of a Java class, as KotlinClasses.of. */
public final class KClassFactory {
    public static KClass<?> create(Class<?> type) {
        return KotlinClasses.of(type);
    }
}
