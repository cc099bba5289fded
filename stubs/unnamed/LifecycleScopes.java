package unnamed;

import androidx.lifecycle.LifecycleOwner;

import kotlinx.coroutines.CoroutineScope;

/** The lifecycleScope of a LifecycleOwner, as Lifecycles.scopeOf. */
public final class LifecycleScopes {
    public static CoroutineScope scopeOf(LifecycleOwner owner) {
        return Lifecycles.scopeOf(owner);
    }
}
