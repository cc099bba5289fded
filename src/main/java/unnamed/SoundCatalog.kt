/*
 * Lists the sounds the app offers and where each one's audio comes from: a bundled raw resource,
 * noise generated on the device, or a file from the sounds server. SoundRepository owns the files.
 * It writes generated noise as 16-bit mono WAV, keeps a saved copy of the server's JSON catalog,
 * and downloads catalogued remote sounds named by fileNameFor. Downloads and generated files are
 * written to a .part file that is renamed only once complete.
 */
package unnamed

import android.content.Context
import com.prilanix.screendimmer.R
import com.prilanix.screendimmer.utils.ApiKeyProvider
import org.json.JSONObject
import java.io.File
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Random

enum class SoundCategory(@JvmField val labelRes: Int) {
    NATURE(R.string.sounds_category_nature),
    NOISE(R.string.sounds_category_noise),
    AMBIENT(R.string.sounds_category_ambient);

    companion object {
        @JvmField
        val ENTRIES: List<SoundCategory> = entries
    }
}

/** Noise synthesised by the app into `<key>_v1.wav`. */
enum class GeneratedSound(@JvmField val key: String) {
    /**
     * Each key equals the id of its SoundInfo in SoundCatalog.
     */
    WHITE("white_noise"), PINK("pink_noise"), BROWN("brown_noise")
}

/**
 * A remote source carries no location, because its file name comes from the server catalog's
 * version.
 */
sealed class SoundSource
class BundledSource(@JvmField val rawResId: Int) : SoundSource()
class GeneratedSource(@JvmField val sound: GeneratedSound) : SoundSource()
object RemoteSource : SoundSource()

class SoundInfo(
    @JvmField val id: String,
    @JvmField val titleRes: Int,
    @JvmField val iconRes: Int,
    @JvmField val source: SoundSource,
    @JvmField val category: SoundCategory,
    /** Premium sounds play for a non-premium user only as a preview. */
    @JvmField val premium: Boolean = false,
)

object SoundCatalog {
    @JvmField
    val ALL = listOf(
        SoundInfo("rain", R.string.sound_rain, R.drawable.ic_sound_nature, BundledSource(R.raw.rain), SoundCategory.NATURE),
        SoundInfo("ocean", R.string.sound_ocean, R.drawable.ic_sound_nature, RemoteSource, SoundCategory.NATURE, true),
        SoundInfo("white_noise", R.string.sound_white_noise, R.drawable.ic_sound_noise, GeneratedSource(GeneratedSound.WHITE), SoundCategory.NOISE),
        SoundInfo("pink_noise", R.string.sound_pink_noise, R.drawable.ic_sound_noise, GeneratedSource(GeneratedSound.PINK), SoundCategory.NOISE),
        SoundInfo("brown_noise", R.string.sound_brown_noise, R.drawable.ic_sound_noise, GeneratedSource(GeneratedSound.BROWN), SoundCategory.NOISE, true),
        SoundInfo("fireplace", R.string.sound_fireplace, R.drawable.ic_sound_ambient, RemoteSource, SoundCategory.AMBIENT, true),
    )

    @JvmStatic
    fun find(id: String): SoundInfo? = ALL.firstOrNull { it.id == id }
}

class RawLocation(@JvmField val resId: Int)
class FileLocation(@JvmField val file: File)
class UrlLocation(@JvmField val url: String)

/**
 * The version is part of the file name, so a new version is a new file.
 */
class RemoteEntry(@JvmField val version: Int)
class RemoteCatalog(@JvmField val entries: Map<String, RemoteEntry>)

/**
 * The sound files: noise generated here, remote sounds downloaded from the sounds server, and the
 * server's catalog (fetched once per process when a server is set, else the last saved copy).
 */
class SoundRepository(context: Context) {
    /**
     * The directories are created up front so that later writes can rely on them.
     */
    @JvmField val generatedDir = File(context.filesDir, "sounds/generated").apply { mkdirs() }
    @JvmField val remoteDir = File(context.filesDir, "sounds/remote").apply { mkdirs() }
    private val catalogFile = File(remoteDir, "catalog.json")

    @JvmField
    val remoteCatalog = LazyValue {
        val url = ApiKeyProvider.serverUrl
        // readBytes finishes before writeBytes runs, so a failed request leaves the previous
        // catalog copy untouched.
        if (url != null) runCatching { catalogFile.writeBytes(get(url).use { it.readBytes() }) }
        // A missing file or bad JSON gives null here, which yields an empty catalog.
        val sounds = runCatching { JSONObject(catalogFile.readText()).getJSONArray("sounds") }.getOrNull()
        RemoteCatalog((0 until (sounds?.length() ?: 0)).associate {
            // An entry without an id or version throws JSONException, which is not caught here.
            sounds!!.getJSONObject(it).let { s -> s.getString("id") to RemoteEntry(s.getInt("version")) }
        })
    }

    /** Downloads every catalogued remote sound that has no file yet. */
    fun downloadMissing() {
        // Without a server URL, nothing is downloaded.
        val url = ApiKeyProvider.serverUrl ?: return
        for ((id, entry) in remoteCatalog.get().entries) {
            val file = File(remoteDir, fileNameFor(entry.version, id))
            // Files that already exist are skipped, as are ids that are not remote sounds in the
            // local catalogue.
            if (file.exists() || SoundCatalog.find(id)?.source != RemoteSource) continue
            val part = File(remoteDir, file.name + ".part")
            // an unreachable server leaves the sound to stream (or to the next try)
            runCatching { get(url + file.name).use { input -> part.outputStream().use { input.copyTo(it) } } }
                .onSuccess { part.renameTo(file) }
        }
    }

    private fun get(url: String): InputStream {
        val connection = URL(url).openConnection() as HttpURLConnection
        // The key header is sent on every request, the catalog fetch included.
        connection.setRequestProperty("X-API-Key", ApiKeyProvider.apiKey)
        // For an HTTP error status, getInputStream throws IOException, which the callers'
        // runCatching absorbs.
        return connection.inputStream
    }

    /** Writes 10 s of 16-bit mono noise of the sound's colour (the player loops it). */
    fun generate(sound: GeneratedSound): File {
        val rate = 22050
        val samples = rate * 10
        // At 22050 Hz for 10 s there are 220500 samples, or 441000 data bytes, after the 44-byte
        // header.
        val wav = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN)
        // The header holds the RIFF size (36 plus data), a 16-byte fmt chunk (PCM 1, channels 1,
        // rate, byte rate rate×2, block align 2, 16 bits) and the data size.
        wav.put("RIFF".toByteArray()).putInt(36 + samples * 2).put("WAVEfmt ".toByteArray())
            .putInt(16).putShort(1).putShort(1).putInt(rate).putInt(rate * 2).putShort(2).putShort(16)
            .put("data".toByteArray()).putInt(samples * 2)
        // Seeding with the ordinal makes each colour's noise identical every time it is generated.
        val random = Random(sound.ordinal.toLong())
        var b0 = 0.0
        var b1 = 0.0
        var b2 = 0.0
        repeat(samples) {
            val white = random.nextDouble() * 2 - 1
            val value = when (sound) {
                GeneratedSound.WHITE -> white * 0.5
                GeneratedSound.PINK -> {
                    // Pink noise sums three leaky integrators of the white sample, each with its
                    // own decay, plus some direct white, then scales the total by 0.12.
                    b0 = 0.99765 * b0 + white * 0.0990460
                    b1 = 0.96300 * b1 + white * 0.2965164
                    b2 = 0.57000 * b2 + white * 1.0526913
                    (b0 + b1 + b2 + white * 0.1848) * 0.12
                }
                GeneratedSound.BROWN -> {
                    // Brown noise is one leaky running sum of white noise, amplified by 3.5.
                    b0 = (b0 + 0.02 * white) / 1.02
                    b0 * 3.5
                }
            }
            // The value is clamped to -1..1 and scaled to 16 bits. For example, 0.5 becomes 16383.
            wav.putShort((value.coerceIn(-1.0, 1.0) * 32767).toInt().toShort())
        }
        // The name is fixed at v1, so generating again overwrites the same file through the .part
        // rename.
        val file = File(generatedDir, sound.key + "_v1.wav")
        val part = File(generatedDir, file.name + ".part")
        part.writeBytes(wav.array())
        part.renameTo(file)
        return file
    }

    companion object {
        @JvmStatic
        fun fileNameFor(version: Int, id: String) = "${id}_v$version.wav"
    }
}
