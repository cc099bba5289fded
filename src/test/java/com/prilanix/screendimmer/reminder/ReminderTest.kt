/*
 * Robolectric tests for the daily reminder. scheduleReminder sets one repeating alarm at the
 * stored hour and minute, aimed at ReminderNotificationService. Its onReceive posts the reminder
 * notification or, for the boot action, sets the alarm again. The settings screen's time picker
 * reschedules the alarm and its switch cancels it for good. Each test starts with the app process
 * reported as cached and the notification permission granted, the two conditions the receiver
 * needs before it posts anything.
 */
package com.prilanix.screendimmer.reminder

import android.Manifest
import android.app.ActivityManager
import android.app.AlarmManager
import android.app.Application
import android.app.NotificationManager
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import androidx.core.content.edit
import androidx.test.core.app.ApplicationProvider
import androidx.preference.Preference
import com.prilanix.screendimmer.R
import com.prilanix.screendimmer.activities.MainActivity
import com.prilanix.screendimmer.activities.SettingsActivity
import com.prilanix.screendimmer.dimmer.ScreenDimmerServiceTest
import com.prilanix.screendimmer.fragments.SettingsFragment
import com.prilanix.screendimmer.notification.ReminderNotificationService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import unnamed.PrefManager
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class ReminderTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Both are getters, so every access reads the current shadow state rather than a snapshot
     * taken at construction.
     */
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java))
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    @Before
    fun appInBackground() {
        val process = ActivityManager.RunningAppProcessInfo(app.packageName, 1, null)
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
        shadowOf(app.getSystemService(ActivityManager::class.java)).setProcesses(listOf(process))
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    /**
     * Calls the receiver directly instead of through the alarm. A null action stands for the alarm
     * firing, while ACTION_BOOT_COMPLETED takes the rescheduling path.
     */
    private fun fire(action: String? = null) = ReminderNotificationService().onReceive(app, Intent(action))

    @Test
    fun dailyReminderAtTheSetTime() {
        // The two stored values, 22 and 30, are expected back as the alarm's hour and minute.
        PrefManager.mPref.edit { putInt("lk34j5lk34j5lk345", 22); putInt("hg45hg45hg45hg45", 30) }
        MainActivity.scheduleReminder(app)
        // single() fails on zero or several alarms, so scheduling must leave exactly one.
        val alarm = alarms.scheduledAlarms.single()
        val at = Calendar.getInstance().apply { timeInMillis = alarm.triggerAtTime }
        assertEquals(22, at.get(Calendar.HOUR_OF_DAY))
        assertEquals(30, at.get(Calendar.MINUTE))
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval)
        assertEquals(ReminderNotificationService::class.java.name,
            shadowOf(alarm.operation).savedIntent.component!!.className)

        // When it fires, the notification is posted beside the running dimmer's and opens the main screen.
        val dimmer = ScreenDimmerServiceTest.start(app, "start_service")
        fire()
        // The set of texts holds both the dimmer's notification and the reminder, showing that the
        // reminder does not replace the running service's notification.
        val texts = notifications.map { it.extras.getCharSequence("android.text").toString() }
        assertEquals(setOf(app.getString(R.string.dimmer_notification_text), "Tap to protect your eyes"), texts.toSet())
        dimmer.destroy()
        // The reminder is picked by its channel, channel_id, rather than by position.
        val posted = notifications.first { it.channelId == "channel_id" }
        assertEquals("Tap to protect your eyes", posted.extras.getCharSequence("android.text").toString())
        assertEquals(MainActivity::class.java.name, shadowOf(posted.contentIntent).savedIntent.component!!.className)
    }

    @Test
    fun nothingWithoutPermissionOrInForeground() {
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS)
        fire()
        assertTrue(notifications.isEmpty())

        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // The permission is back but the process is now in the foreground, so the receiver still
        // posts nothing.
        val process = ActivityManager.RunningAppProcessInfo(app.packageName, 1, null)
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
        shadowOf(app.getSystemService(ActivityManager::class.java)).setProcesses(listOf(process))
        fire()
        assertTrue(notifications.isEmpty())
    }

    @Test
    fun settingsTimeReschedulesAndSwitchCancels() {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        val settings = activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as SettingsFragment
        settings.findPreference<Preference>("dim_start_time")!!.performClick()
        val dialog = ShadowDialog.getLatestDialog() as TimePickerDialog
        dialog.updateTime(6, 15)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val at = Calendar.getInstance().apply { timeInMillis = alarms.scheduledAlarms.single().triggerAtTime }
        assertEquals(6, at.get(Calendar.HOUR_OF_DAY))
        assertEquals(15, at.get(Calendar.MINUTE))

        // Clicking the switch turns the reminder off and removes the alarm; the later
        // scheduleReminder call reads that stored choice and sets nothing.
        settings.findPreference<Preference>("reminder_enabled")!!.performClick()
        assertTrue(alarms.scheduledAlarms.isEmpty())
        // Off stays off at the next app start.
        MainActivity.scheduleReminder(app)
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }

    @Test
    fun bootSetsTheAlarmAgain() {
        // cancelAll empties the schedule, so the single alarm counted after the boot intent can
        // only come from the receiver.
        app.getSystemService(AlarmManager::class.java)!!.cancelAll()
        assertNull(alarms.nextScheduledAlarm)
        fire(Intent.ACTION_BOOT_COMPLETED)
        assertEquals(1, alarms.scheduledAlarms.size)
    }
}
