package unnamed;

import kotlin.jvm.internal.Intrinsics;

/** Throws Kotlin's lateinit error for the named property. */
public final class PropertyErrors {
    public static void uninitialized(String property) {
        Intrinsics.throwUninitializedPropertyAccessException(property);
    }
}
