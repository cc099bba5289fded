package unnamed;

import kotlin.NoWhenBranchMatchedException;

/** Kotlin's failure for a `when` with no matching branch. */
public final class UnreachableBranch {
    public static void fail() {
        throw new NoWhenBranchMatchedException();
    }
}
