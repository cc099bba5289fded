package unnamed;

import kotlin.UninitializedPropertyAccessException;

/** Throws Kotlin's lateinit error for the named property. */
public final class LateinitChecks {
    public static void throwUninitialized(String property) {
        throw new UninitializedPropertyAccessException("lateinit property " + property + " has not been initialized");
    }
}
