package unnamed;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Stand-in for Firebase Remote Config (no config server here): keeps its settings and the
 * values set on it; fetch finds nothing new, so every flag keeps its default (off).
 */
public class aq0 {
    public final Executor c = Executors.newSingleThreadExecutor();
    final Map<String, Object> values = new HashMap<>();
    volatile long minimumFetchIntervalSeconds = 43200L;

    /** Fetch: there is no server to fetch from. */
    public void d() {
    }

    /** Activate: nothing was fetched. */
    public void a() {
    }

    public boolean getBoolean(String key) {
        return Boolean.TRUE.equals(values.get(key));
    }

    /** The in-app review flag MainActivity reads (off unless set). */
    public boolean isInAppReviewEnabled() {
        return getBoolean("in_app_review_enabled");
    }
}
