package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineScope;

/** A coroutine scope over one context (kotlinx CoroutineScope(context)). */
public final class ServiceScope implements CoroutineScope {
    private final CoroutineContext context;

    ServiceScope(CoroutineContext context) {
        // No Job is added, unlike kotlinx CoroutineScope(context).
        this.context = context;
    }

    @Override
    public CoroutineContext getCoroutineContext() {
        return context;
    }
}
