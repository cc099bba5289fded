package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Job;

/** Hands on to kotlinx.coroutines: a scope over a context, Job.cancel, scope cancel. */
public final class ScopeUtils {
    public static ServiceScope newScope(CoroutineContext context) {
        return new ServiceScope(context);
    }

    public static void cancelJob(Job job) {
        job.cancel(null);
    }

    public static void cancelScope(ServiceScope scope) {
        CoroutineScopeKt.cancel(scope, null);
    }
}
