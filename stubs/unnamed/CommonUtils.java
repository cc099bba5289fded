package unnamed;

import kotlinx.coroutines.Job;
import kotlinx.coroutines.SupervisorKt;

/** kotlinx SupervisorJob() and Kotlin's coerceIn(0.0, 1.0). */
public final class CommonUtils {
    public static Job supervisorJob() {
        return SupervisorKt.SupervisorJob(null);
    }

    public static double clamp01(double value) {
        return Math.max(0.0, Math.min(1.0, value));
    }
}
