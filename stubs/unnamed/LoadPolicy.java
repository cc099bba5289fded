package unnamed;

import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy;

/** Media3's DefaultLoadErrorHandlingPolicy with the given minimum retry count. */
public final class LoadPolicy extends DefaultLoadErrorHandlingPolicy {
    public LoadPolicy(int minimumLoadableRetryCount) {
        super(minimumLoadableRetryCount);
    }
}
