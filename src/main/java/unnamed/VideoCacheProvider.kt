package unnamed

import android.content.Context
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import java.io.File

/** The process's one cache of tutorial videos (a folder may back only one SimpleCache). */
object VideoCacheProvider {
    private var cache: SimpleCache? = null

    @Synchronized
    fun getCache(context: Context): SimpleCache = cache ?: SimpleCache(
        File(context.cacheDir, "tutorial_videos"),
        LeastRecentlyUsedCacheEvictor(50L * 1024 * 1024),
        StandaloneDatabaseProvider(context.applicationContext),
    ).also { cache = it }
}
