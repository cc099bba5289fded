package com.prilanix.screendimmer.utils

/**
 * The key the sounds server wants in the X-API-Key header, and where that server is. Both are
 * settings of the host (system properties sounds.api.key and sounds.server.url); with no server
 * set, remote sounds stay off.
 */
object ApiKeyProvider {
    val apiKey: String
        get() = System.getProperty("sounds.api.key", "")

    @JvmStatic
    val serverUrl: String?
        get() = System.getProperty("sounds.server.url")
}
