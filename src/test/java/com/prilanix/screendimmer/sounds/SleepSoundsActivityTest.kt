/*
 * Robolectric tests for the sleep-sounds screen, which reads from and dispatches to the shared
 * SoundsModule store. Category chips filter the sound tiles, and tapping tiles builds a layered
 * mix with per-layer volume and remove controls; play, timer and back buttons act on it. Premium
 * users can save mixes and restore them from a chip. Others can preview premium sounds, which are
 * gone from the mix after 30 s, and are offered one upgrade sheet. Time is advanced on the main
 * looper clock, and the store is reset before and after each test.
 */
package com.prilanix.screendimmer.sounds

import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.ImageButton
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.slider.Slider
import com.prilanix.screendimmer.R
import com.prilanix.screendimmer.sounds.service.SleepSoundService
import com.prilanix.screendimmer.sounds.ui.SleepSoundsActivity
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
import org.robolectric.android.controller.ActivityController
import unnamed.PrefManager
import unnamed.SleepSoundsUpgradeSheet
import unnamed.SoundsModule
import unnamed.StopAction
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SleepSoundsActivityTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val ids get() = SoundsModule.state.value.sounds.map { it.id }
    /**
     * Set by open() and kept so a test can pause and resume the same activity.
     */
    private lateinit var controller: ActivityController<SleepSoundsActivity>

    @Before
    fun reset() {
        SoundsModule.init(app)
        SoundsModule.dispatch(StopAction)
    }

    @After
    fun clear() = SoundsModule.dispatch(StopAction)

    private fun open(): SleepSoundsActivity {
        controller = Robolectric.buildActivity(SleepSoundsActivity::class.java, Intent(app, SleepSoundsActivity::class.java)).setup()
        idle()
        return controller.get()
    }

    /**
     * Advances the main looper clock by the given seconds, running tasks as they come due; with 0
     * it runs only what is already due.
     */
    private fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
    private fun ChipGroup.chips() = (0 until childCount).map { getChildAt(it) as Chip }
    private fun SleepSoundsActivity.tiles() = binding.soundGrid.let { g -> (0 until g.childCount).map { g.getChildAt(it) as MaterialButton } }
    /**
     * Matches by prefix because locked tiles carry a second line such as 'Premium'; single fails
     * if the prefix fits no tile or several.
     */
    private fun SleepSoundsActivity.tap(title: String) = tiles().single { it.text.startsWith(title) }.performClick().also { idle() }
    private fun SleepSoundsActivity.layer(i: Int) = binding.layerList.getChildAt(i)
    /**
     * Writes the boolean that the tests calling this treat as premium, committed at once so the
     * next read sees it.
     */
    private fun premium() = PrefManager.mPref.edit().putBoolean("hlksghlk34h52k4l5h", true).commit()

    @Test
    fun filtersMixesPlaysAndTimesSounds() {
        val screen = open()
        val chips = screen.binding.categoryChips.chips()
        assertEquals(listOf("All", "Nature", "Noise", "Ambient"), chips.map { it.text.toString() })
        assertEquals(6, screen.tiles().size)
        chips[2].performClick()
        idle()
        // The Noise chip, index 2, leaves three tiles, the last marked premium on a second line.
        assertEquals(listOf("White noise", "Pink noise", "Brown noise\nPremium"), screen.tiles().map { it.text.toString() })
        chips[0].performClick()
        idle()

        screen.tap("Rain")
        screen.tap("White noise")
        assertEquals(listOf("rain", "white_noise"), ids)
        assertTrue(SoundsModule.state.value.isPlaying && screen.tiles()[0].isChecked)
        assertEquals(SleepSoundService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        assertEquals(2, screen.binding.layerList.childCount)
        assertFalse(screen.binding.emptyText.isShown)
        assertEquals("Pause", screen.binding.playButton.text.toString())

        val slider = screen.layer(0).findViewById<Slider>(R.id.layerVolume)!!
        // The value is set through the slider's accessibility action so its change listeners run
        // as they would for a user; 30 reaches the store as the first layer's volume.
        slider.accessibilityNodeProvider.performAction(0, android.R.id.accessibilityActionSetProgress,
            Bundle().apply { putFloat(AccessibilityNodeInfo.ACTION_ARGUMENT_PROGRESS_VALUE, 30f) })
        assertEquals(30, SoundsModule.state.value.sounds[0].volume)
        // Layer 1 is white noise, the second sound added, so only rain remains.
        screen.layer(1).findViewById<View>(R.id.layerRemove)!!.performClick()
        idle()
        assertEquals(listOf("rain"), ids)

        screen.binding.playButton.performClick()
        idle()
        assertEquals("Play", screen.binding.playButton.text.toString())
        assertFalse(SoundsModule.state.value.isPlaying)
        screen.binding.playButton.performClick()
        screen.binding.timerButton.performClick()
        idle()
        assertEquals("Timer 15:00", screen.binding.timerButton.text.toString())
        // A running service is built so the timer counts down; 3.5 s later the label has lost
        // three whole seconds, going from 15:00 to 14:57.
        val service = Robolectric.buildService(SleepSoundService::class.java).create()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500))
        assertEquals("Timer 14:57", screen.binding.timerButton.text.toString())
        service.destroy()

        // The toolbar's only ImageButton is taken to be its navigation button, and clicking it
        // finishes the screen.
        screen.binding.toolbar.let { t -> (0 until t.childCount).map { t.getChildAt(it) } }
            .filterIsInstance<ImageButton>().single().performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun savedMixChipRestoresTheMix() {
        premium()
        val screen = open()
        screen.tap("Rain")
        screen.tap("Ocean")
        screen.binding.saveButton.performClick()
        idle()
        assertTrue(screen.binding.mixesLabel.isShown && !screen.binding.previewBanner.isShown)
        assertEquals("Mix saved", screen.binding.root.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)!!.text.toString())
        SoundsModule.dispatch(StopAction)
        // The mix is stopped and 31 s pass before the chip is tapped, so the chip rebuilds rain
        // and ocean in their saved order.
        idle(31)
        screen.binding.mixChips.chips().single().performClick()
        assertEquals(listOf("rain", "ocean"), ids)
    }

    @Test
    fun previewsPremiumSoundsAndOffersTheUpgradeOnce() {
        val screen = open()
        screen.binding.saveButton.performClick()
        idle()
        // Without premium, saving shows the preview banner instead of the saved-mixes label.
        assertTrue(screen.binding.previewBanner.isShown && !screen.binding.mixesLabel.isShown)
        screen.tap("Ocean")
        assertEquals(listOf("ocean"), ids)
        screen.binding.previewUnlock.performClick()
        idle()
        screen.binding.previewUnlock.performClick()
        idle()
        // Two taps on unlock still leave one upgrade sheet.
        assertEquals(1, screen.supportFragmentManager.fragments.count { it is SleepSoundsUpgradeSheet })
        // After 30 s the ocean preview ends and the mix is empty.
        idle(30)
        assertEquals(emptyList<String>(), ids)

        screen.tap("Fireplace")
        premium()
        controller.pause().resume()
        idle()
        // Becoming premium while a preview runs hides the banner after resume, and fireplace is
        // still in the mix 31 s later.
        assertFalse(screen.binding.previewBanner.isShown)
        idle(31)
        assertEquals(listOf("fireplace"), ids)
    }
}
