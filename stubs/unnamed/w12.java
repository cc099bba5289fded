package unnamed;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.ProcessLifecycleOwner;

/** Hands on to ProcessLifecycleOwner: F is the process owner, C its lifecycle, a adds an observer. */
public final class w12 {
    public static final w12 F = new w12();
    public final Registry C = new Registry();

    public static final class Registry {
        public void a(LifecycleObserver observer) {
            ProcessLifecycleOwner.get().getLifecycle().addObserver(observer);
        }
    }
}
