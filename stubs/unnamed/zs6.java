package unnamed;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

/** Hands on to Tasks.call(Executor, Callable), arguments in the order the callers give them. */
public final class zs6 {
    public static <T> Task<T> j(Callable<T> callable, Executor executor) {
        return Tasks.call(executor, callable);
    }
}
