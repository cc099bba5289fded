package unnamed;

import kotlin.NoWhenBranchMatchedException;

/** Throws Kotlin's NoWhenBranchMatchedException (a switch met a value it does not list). */
public final class tt0 {
    public static void a() {
        throw new NoWhenBranchMatchedException();
    }
}
