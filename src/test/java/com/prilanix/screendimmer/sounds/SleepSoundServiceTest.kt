/*
 * Robolectric tests for the sleep-sound playback service, driven by the shared SoundsModule store.
 * Dispatched actions add, mix, pause, time and remove sounds, and the service follows the store
 * with one player per sound, a playback notification and audio focus. Volumes are the product of
 * slider, fade-in, timer, mixer and ducking factors, checked directly through applyVolumes.
 * Because SoundsModule is global, each test resets it with StopAction and destroys every service
 * it built; slow work such as generating sound files is awaited with idleUntil.
 */
package com.prilanix.screendimmer.sounds

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.media.AudioManager
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import androidx.media3.common.Player
import androidx.test.core.app.ApplicationProvider
import com.prilanix.screendimmer.sounds.service.SleepSoundService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import unnamed.ActiveSound
import unnamed.AddSoundAction
import unnamed.GeneratedSound
import unnamed.RemoveSoundAction
import unnamed.SetPlayingAction
import unnamed.SetTimerAction
import unnamed.SoundsModule
import unnamed.SoundsServer
import unnamed.SoundsState
import unnamed.MixerLevel
import unnamed.StopAction
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SleepSoundServiceTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val state get() = SoundsModule.state.value
    private val services = mutableListOf<ServiceController<SleepSoundService>>()

    @Before
    fun reset() {
        SoundsModule.init(app)
        SoundsModule.dispatch(StopAction)
    }

    @After
    fun clear() {
        // Removes the server URL that the remote-sound test sets as a system property, so it does
        // not carry over into other tests in the same JVM.
        System.clearProperty("sounds.server.url")
        SoundsModule.dispatch(StopAction)
        services.forEach { it.destroy() }
    }

    /**
     * Runs the main looper, checks the condition, then sleeps 10 ms, for up to 500 rounds (about
     * five seconds) before failing with 'timed out'. The sleeps give background work time to
     * finish between rounds.
     */
    private fun idleUntil(done: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    /**
     * Checks that the store asked for the service to start, then builds it, since Robolectric
     * records the start request without running the service.
     */
    private fun startService(): SleepSoundService {
        assertEquals(SleepSoundService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        return createService()
    }

    private fun createService(): SleepSoundService {
        services += Robolectric.buildService(SleepSoundService::class.java).create()
        return services.last().get()
    }

    /**
     * Formats the playback notification as 'title: text'; single fails if the channel
     * sleep_sounds_playback has no notification or several.
     */
    private fun notification() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        .single { it.channelId == "sleep_sounds_playback" }.extras
        .let { "${it.getCharSequence(Notification.EXTRA_TITLE)}: ${it.getCharSequence(Notification.EXTRA_TEXT)}" }

    private fun SleepSoundService.uri(id: String) = player.players[id]?.currentMediaItem?.localConfiguration?.uri

    @Test
    fun playsMixesPausesTimesOutAndStopsThroughTheStore() {
        SoundsModule.dispatch(AddSoundAction("white_noise"))
        val service = startService()
        val wav = File(SoundsModule.repository.generatedDir, "white_noise_v1.wav")
        idleUntil { service.player.players.containsKey("white_noise") }
        assertEquals(Uri.fromFile(wav), service.uri("white_noise"))
        assertTrue(wav.length() > 400_000 && service.player.players["white_noise"]!!.playWhenReady)

        SoundsModule.dispatch(AddSoundAction("rain"))
        idleUntil { service.player.players.size == 2 }
        // The bundled sound (res/raw) loads to its end and is ready (the player's thread runs on the clock).
        val rain = service.player.players["rain"]!!
        // Each round moves the main looper clock 50 ms so the player, whose thread runs on that
        // clock, can buffer. The loop stops on an error or once rain is ready with everything
        // buffered.
        idleUntil {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            rain.playerError != null || rain.playbackState == Player.STATE_READY && rain.bufferedPosition >= rain.duration
        }
        assertEquals(null, rain.playerError)
        assertTrue(service.player.players.values.all { it.playWhenReady })
        // Four seconds lets the fade-in finish, after which rain plays at 0.7 of full volume.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertEquals(0.7f, service.player.players["rain"]!!.volume, 0.01f)
        assertEquals("White noise + Rain: No timer", notification())

        SoundsModule.dispatch(SetPlayingAction(false))
        assertFalse(service.player.players.values.any { it.playWhenReady } || service.player.playWhenReady)
        // Calling play on the service's player, as the notification button does, writes back to
        // the store and restarts every sound.
        service.player.play() // the notification's play button
        assertTrue(state.isPlaying && service.player.players.values.all { it.playWhenReady })

        app.sendBroadcast(Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(state.isPlaying)

        // A 150 s timer, two and a half minutes, shows as 3 min left. After 90 s, 60 s remain: the
        // text shows 1 min and rain is scaled by 0.25, the factor applyVolumes is expected to give
        // for 60 s left. The further 61 s passes the end, which stops playback and resets the
        // timer to 0.
        SoundsModule.dispatch(SetTimerAction(150))
        SoundsModule.dispatch(SetPlayingAction(true))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("White noise + Rain: 3 min left", notification())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90))
        assertEquals("White noise + Rain: 1 min left", notification())
        assertEquals(0.7f * 0.25f, service.player.players["rain"]!!.volume, 0.01f)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertFalse(state.isPlaying || service.player.playWhenReady)
        assertEquals(0, state.timerTotalSeconds)

        // Removing one of two sounds keeps the service alive; removing the last makes it stop
        // itself and empty its players.
        SoundsModule.dispatch(RemoveSoundAction("rain"))
        assertFalse(shadowOf(service).isStoppedBySelf)
        SoundsModule.dispatch(RemoveSoundAction("white_noise"))
        assertTrue(shadowOf(service).isStoppedBySelf && service.player.players.isEmpty())
    }

    @Test
    fun playsARemoteSoundFromTheServerFolder() {
        val folder = File(app.cacheDir, "server").apply { mkdirs() }
        SoundsModule.repository.generate(GeneratedSound.BROWN).copyTo(File(folder, "ocean_v2.wav"), true)
        // A local SoundsServer serves brown noise saved under the remote name ocean_v2.wav.
        // downloadMissing fetches it into remoteDir while the server is open, and playback then
        // reads the downloaded copy.
        SoundsServer(folder, "test-key").use { server ->
            System.setProperty("sounds.server.url", server.baseUrl())
            System.setProperty("sounds.api.key", "test-key")
            SoundsModule.repository.downloadMissing()
        }
        val file = File(SoundsModule.repository.remoteDir, "ocean_v2.wav")
        assertTrue(file.exists())
        SoundsModule.dispatch(AddSoundAction("ocean"))
        val service = startService()
        idleUntil { service.player.players.containsKey("ocean") }
        assertEquals(Uri.fromFile(file), service.uri("ocean"))
    }

    @Test
    fun applyVolumesMultipliesFadeInSliderTimerMixerAndDuck() {
        val service = createService()
        // Three players exist but the state lists only a and b, so gone is expected at volume 0.
        service.player.updateSounds(listOf("a", "b", "gone").associateWith { Uri.parse("file:///$it") }, false, null)
        val now = SystemClock.elapsedRealtime()
        service.focusRequestTime = now - 10_000
        service.startTimes["a"] = now - 1500
        service.startTimes["b"] = now - 9000
        service.ducked = true
        // 60 s of a 600 s timer left: 0.25; mixer 2.5: 0.5; ducked: 0.3
        service.applyVolumes(SoundsState(listOf(ActiveSound("a", 80), ActiveSound("b", 50)), true, 600, 60, MixerLevel(2.5f)))
        // The shared factors multiply to 0.25 × 0.5 × 0.3 = 0.0375, and each sound is then scaled
        // by its slider (0.8 and 0.5). Sound a, started 1.5 s ago, carries a further 0.5 of
        // fade-in, while b, started 9 s ago, is fully in: a = 0.015, b = 0.01875.
        val volumes = service.player.players.mapValues { it.value.volume }
        assertEquals(mapOf("a" to 0.8f * 0.5f * 0.0375f, "b" to 0.5f * 0.0375f, "gone" to 0f), volumes)
    }

    @Test
    fun focusDenialLossAndDuck() {
        val service = createService()
        val audio = shadowOf(service.audioFocus.audioManager)
        audio.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED)
        SoundsModule.dispatch(AddSoundAction("rain"))
        assertFalse(state.isPlaying || service.player.players["rain"]!!.playWhenReady)

        audio.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
        SoundsModule.dispatch(SetPlayingAction(true))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        // Ducking scales the settled 0.7 by 0.3 and regaining focus restores it. A permanent loss
        // pauses the store, gives up focus and stops the player.
        service.focusListener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK)
        assertEquals(0.7f * 0.3f, service.player.players["rain"]!!.volume, 0.001f)
        service.focusListener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN)
        assertEquals(0.7f, service.player.players["rain"]!!.volume, 0.001f)
        service.focusListener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS)
        assertFalse(state.isPlaying || service.audioFocus.hasFocus || service.player.players["rain"]!!.playWhenReady)
    }
}
