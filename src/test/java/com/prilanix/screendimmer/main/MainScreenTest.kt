/*
 * Drives MainActivity under Robolectric as a returning user who has overlay permission. Each test
 * starts from the preferences written before it and reads results from PrefManager.mPref, the
 * activity's binding, the shadow's queues of started activities and services, and the window
 * manager's overlay views. Services are not run automatically, so the switch test builds
 * ScreenDimmerService itself from the intent the screen queued and delivers the stop intent to
 * that same instance. Other tests cover the first-run redirect, the missing permission, schedule
 * status, the rating card and upgrade sheet, purchase revocation and the sound mini player.
 */
package com.prilanix.screendimmer.main

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.WindowManager
import androidx.core.content.edit
import androidx.test.core.app.ApplicationProvider
import com.prilanix.screendimmer.R
import com.prilanix.screendimmer.activities.MainActivity
import com.prilanix.screendimmer.utils.ScreenDimmerService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWindowManagerImpl
import unnamed.AddSoundAction
import unnamed.MainViewModel
import unnamed.PrefManager
import unnamed.SoundCatalog
import unnamed.SoundsModule
import unnamed.StopAction
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()

    /**
     * Runs before each test. The first-run test clears all preferences and is sent to the welcome
     * screen instead, and the rating test raises this int from 1 to 2.
     */
    @Before
    fun returningUser() {
        PrefManager.mPref.edit {
            putBoolean("onboarding_completed_v1", true)
            putInt("j43lk5j43lk5j34l5k43j5lk34", 1)
        }
        // Granted by default; the tutorial test takes it back.
        ShadowSettings.setCanDrawOverlays(true)
    }

    /**
     * Each call builds a new activity through setup, so values read from it show what was stored,
     * not what an earlier instance held.
     */
    private fun open(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * Throws NullPointerException when the layout has no view with that id.
     */
    private fun MainActivity.view(id: Int): View = findViewById<View>(id)!!

    /** The next service start with this action (bindService also shows among the starts). */
    private fun started(action: String): Intent = generateSequence { shadowOf(app).nextStartedService }.first { it.action == action }

    /**
     * Counts only overlay-type windows, not the activity's own.
     */
    private fun overlays() = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(Context.WINDOW_SERVICE)).views
        .count { (it.layoutParams as WindowManager.LayoutParams).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY }

    @Test
    fun mainJob() {
        val activity = open()
        // The switch turns the overlay on: preference, service, overlay window.
        activity.view(R.id.toggleBtn).performClick()
        assertTrue(PrefManager.mPref.getBoolean("67kj65kj6kj465", false))
        // started() drops every queued start before the first one with this action, including bind
        // intents without an action, and throws NoSuchElementException if no start has it. The
        // service is then built from that intent by hand.
        val service = Robolectric.buildService(ScreenDimmerService::class.java, started("start_service")).create().startCommand(0, 1).get()
        assertTrue(ScreenDimmerService.running)
        assertEquals(1, overlays())

        // The dim slider persists its value across a restart.
        val binding = activity.binding!!
        // Drives the slider's change callback as a user change; the new screen from open() reads
        // 0.4 back, so the value was stored.
        activity.onValueChange(binding.alphaSeekBar, 0.4f, true)
        assertEquals(0.4f, open().binding!!.alphaSeekBar.value, 0f)

        // The expand arrow shows the rows; advanced mode adds the colour row.
        activity.view(R.id.btnExpand).performClick()
        assertEquals(View.VISIBLE, binding.llOption1.visibility)
        activity.view(R.id.rdAdvanced).performClick()
        // The advanced radio button stores the int 2 under the same key that
        // ScreenDimmerServiceTest fills with FilterMode ordinals.
        assertEquals(2, PrefManager.mPref.getInt("j43k4424lk23l234j3", 0))
        assertEquals(View.VISIBLE, binding.llOption2.visibility)

        // Off again: the service is told to stop and removes the overlay.
        activity.view(R.id.toggleBtn).performClick()
        assertFalse(PrefManager.mPref.getBoolean("67kj65kj6kj465", true))
        // The stop intent is taken from the queue and handed to the same service instance.
        service.onStartCommand(started("stop"), 0, 2)
        assertFalse(ScreenDimmerService.running)
        assertEquals(0, overlays())

        // Settings, sounds and upgrade open their screens.
        for ((id, screen) in listOf(
            R.id.btnSetting to "activities.SettingsActivity",
            R.id.btnSounds to "sounds.ui.SleepSoundsActivity",
            R.id.btn_upgrade to "upgrade.UpgradeActivity",
        )) {
            activity.view(id).performClick()
            // Each click queues one start and nextStartedActivity removes it, so each button is
            // checked against its own screen; the names are relative to the app package.
            assertEquals("com.prilanix.screendimmer.$screen", shadowOf(activity).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun firstRunGoesToWelcome() {
        PrefManager.mPref.edit().clear().commit()
        // Only create() runs: the redirect is checked right after onCreate, with the screen
        // already finishing.
        val activity = Robolectric.buildActivity(MainActivity::class.java).create().get()
        assertTrue(activity.isFinishing)
        assertEquals("com.prilanix.screendimmer.onboarding.welcome.WelcomeActivity",
            shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun switchWithoutOverlayPermissionLeadsToTutorial() {
        ShadowSettings.setCanDrawOverlays(false)
        val activity = open()
        activity.view(R.id.toggleBtn).performClick()
        val next = shadowOf(activity).nextStartedActivity
        // The switch opens the overlay tutorial instead of turning on, and the stored value stays
        // false.
        assertEquals("OVERLAY", next.getStringExtra("extra_tutorial_type"))
        assertFalse(PrefManager.mPref.getBoolean("67kj65kj6kj465", false))
    }

    /** Sets the schedule window to start [fromMin] minutes from now and end [toMin] minutes from now. */
    private fun schedule(fromMin: Int, toMin: Int) {
        // Calendar.add carries over into hours and days, and only the hour and minute are stored:
        // at 23:30, schedule(-60, 120) stores a window from 22:30 to 01:30 that crosses midnight.
        fun at(min: Int) = Calendar.getInstance().apply { add(Calendar.MINUTE, min) }
        val from = at(fromMin)
        val to = at(toMin)
        PrefManager.mPref.edit {
            putBoolean("sch_enabled_key", true)
            putInt("sch_sunset_hour", from.get(Calendar.HOUR_OF_DAY))
            putInt("sch_sunset_min", from.get(Calendar.MINUTE))
            putInt("sch_morning_hour", to.get(Calendar.HOUR_OF_DAY))
            putInt("sch_morning_min", to.get(Calendar.MINUTE))
        }
    }

    @Test
    fun scheduleStatusAndPause() {
        schedule(-60, 120)
        val activity = open()
        val binding = activity.binding!!
        assertEquals(activity.getString(R.string.schedule_active), binding.tvScheduleStatus.text)
        // While the schedule is active the manual switch is disabled.
        assertFalse(binding.toggleBtn.isEnabled)
        // Pause toggles the flag and the status text, and the second click resumes.
        binding.btnPauseSchedule.performClick()
        assertTrue(PrefManager.mPref.getBoolean("sch_paused_tomorrow", false))
        assertEquals(activity.getString(R.string.schedule_paused), binding.tvScheduleStatus.text)
        binding.btnPauseSchedule.performClick()
        assertFalse(PrefManager.mPref.getBoolean("sch_paused_tomorrow", true))
        assertEquals(activity.getString(R.string.schedule_active), binding.tvScheduleStatus.text)

        // The schedule now starts in an hour, so a newly opened screen reports it as waiting.
        schedule(60, 120)
        assertEquals(activity.getString(R.string.schedule_waiting), open().binding!!.tvScheduleStatus.text)
    }

    @Test
    fun ratingCardThenUpgradeSheetByDays() {
        // Raising this int from the value 1 set before each test to 2 brings up the rating card.
        PrefManager.mPref.edit { putInt("j43lk5j43lk5j34l5k43j5lk34", 2) }
        val activity = open()
        val binding = activity.binding!!
        assertEquals(View.VISIBLE, binding.enjoyingCard.visibility)
        assertFalse(binding.yesBtn.isEnabled)
        // Clicking the rating bar's child at index 3 enables the yes button, which starts
        // disabled.
        binding.ratingBar.getChildAt(3).performClick()
        assertTrue(binding.yesBtn.isEnabled)
        // No hides the card, and it stays hidden on screens opened later.
        binding.noBtn.performClick()
        assertEquals(View.GONE, binding.enjoyingCard.visibility)

        // From then on the upgrade sheet: first at once, then not again the same day.
        val next = open()
        // Idling lets the sheet's fragment transaction run before the sheet is looked up by its
        // tag.
        ShadowLooper.idleMainLooper()
        assertNotNull(next.supportFragmentManager.findFragmentByTag("UpgradeBottomSheetDialog"))
        // The int under this key is 1 after the sheet's first showing.
        assertEquals(1, PrefManager.mPref.getInt("irutwivnfxluvxkgruo", 0))
        val sameDay = open()
        ShadowLooper.idleMainLooper()
        // A second screen on the same day shows no sheet, and the card stays gone.
        assertNull(sameDay.supportFragmentManager.findFragmentByTag("UpgradeBottomSheetDialog"))
        assertEquals(View.GONE, sameDay.binding!!.enjoyingCard.visibility)
    }

    @Test
    fun purchaseIsRevokedOnlyADayAfterItWasLastSeen() {
        val model = MainViewModel()
        // The purchase was last seen a minute ago, so it cannot be revoked yet.
        PrefManager.mPref.edit { putLong("lkjsf78dghld76jhsj6dlgkh", System.currentTimeMillis() - 60_000) }
        assertFalse(model.canRevokePurchase("inapp"))
        // 25 hours is 90,000,000 ms, more than the 86,400,000 ms in a day, so revocation is
        // allowed; the two calls pass different purchase types.
        PrefManager.mPref.edit { putLong("lkjsf78dghld76jhsj6dlgkh", System.currentTimeMillis() - 25 * 3_600_000L) }
        assertTrue(model.canRevokePurchase("subs"))
    }

    @Test
    fun revokedPurchaseRecreatesTheScreenWithTheExpiryToast() {
        // Set before setup, so the screen starts with this flag true.
        PrefManager.mPref.edit { putBoolean("fladjfaljr3l45j3l4", true) }
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val before = controller.get()
        // As checkPurchases does when the store no longer lists the purchase.
        PrefManager.mPref.edit { putBoolean("fladjfaljr3l45j3l4", false) }
        // Clearing the flag while the screen is shown, then idling, leaves the controller holding
        // a different instance; its binding shows the new screen was fully built.
        ShadowLooper.idleMainLooper()
        assertNotSame(before, controller.get())
        assertNotNull(controller.get().binding)
        // The new screen shows the expiry toast.
        assertEquals(app.getString(R.string.purchase_expired_please_purchase_again), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun miniPlayerShowsWhileSoundsPlay() {
        val activity = open()
        val card = activity.binding!!.miniPlayerInclude
        // The card is hidden while nothing plays.
        assertEquals(View.GONE, card.root.visibility)
        val sound = SoundCatalog.ALL.first()
        // Adding a sound through the module shows the card with the sound's title once the main
        // looper has delivered the state change.
        SoundsModule.dispatch(AddSoundAction(sound.id))
        ShadowLooper.idleMainLooper()
        assertEquals(View.VISIBLE, card.root.visibility)
        assertEquals(activity.getString(sound.titleRes), card.miniTitle.text.toString())
        // The play button turns playback off.
        card.miniPlay.performClick()
        assertFalse(SoundsModule.state.value.isPlaying)
        // Tapping the card opens a screen with the source extra "mini_player".
        card.root.performClick()
        assertEquals("mini_player", shadowOf(activity).nextStartedActivity.getStringExtra("source"))
        // Closing hides the card again after idling.
        card.miniClose.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(View.GONE, card.root.visibility)
        // Ends the playback this test started.
        SoundsModule.dispatch(StopAction)
    }
}
