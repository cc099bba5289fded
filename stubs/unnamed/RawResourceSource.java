package unnamed;

import android.net.Uri;

import androidx.media3.datasource.RawResourceDataSource;

/** Media3 RawResourceDataSource.buildRawResourceUri. */
public final class RawResourceSource {
    public static Uri buildRawResourceUri(int rawResId) {
        return RawResourceDataSource.buildRawResourceUri(rawResId);
    }
}
