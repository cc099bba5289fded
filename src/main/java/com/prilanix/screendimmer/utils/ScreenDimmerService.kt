package com.prilanix.screendimmer.utils

import android.app.Service
import android.content.Intent
import android.graphics.Color
import android.graphics.PixelFormat
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.WindowManager
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.edit
import com.prilanix.screendimmer.R
import unnamed.AppExtensions
import unnamed.FilterMode
import unnamed.PrefManager
import unnamed.ScheduleUtils

/**
 * Foreground service that draws the dimming / colour-filter overlay over every app. Its look comes
 * from the preferences the main screen writes; while the schedule is on, the schedule switches it
 * and sets its intensity. Actions: "start_service" (re-evaluates) and "stop".
 */
class ScreenDimmerService : Service() {
    @JvmField
    var dimmingActive = false

    /** The screens bound to this service (the main screen adds itself through its connection). */
    val listeners: MutableSet<Any> = mutableSetOf()

    /** Scheduled intensity in percent, used while the schedule is on. */
    private var scheduledLevel = 0
    private var overlay: View? = null
    private val handler = Handler(Looper.getMainLooper())
    private val recheck = Runnable { refresh() }

    inner class LocalBinder : Binder() {
        val service: ScreenDimmerService get() = this@ScreenDimmerService
    }

    override fun onBind(intent: Intent?): IBinder = LocalBinder()

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Started through startForegroundService, so every action, "stop" too, goes foreground first.
        NotificationManagerCompat.from(this).createNotificationChannel(
            NotificationChannelCompat.Builder(CHANNEL, NotificationManagerCompat.IMPORTANCE_LOW)
                .setName(getString(R.string.dimmer_channel_name)).build())
        startForeground(NOTIFICATION_ID, NotificationCompat.Builder(this, CHANNEL)
            .setSmallIcon(R.drawable.ic_dimmer_notification)
            .setContentTitle(getString(R.string.app_name))
            .setContentText(getString(R.string.dimmer_notification_text))
            .setOngoing(true)
            .build())
        if (intent?.action == "stop") {
            running = false
            deactivateDimming()
            stopForeground(STOP_FOREGROUND_REMOVE)
            stopSelf()
            return START_NOT_STICKY
        }
        running = true
        refresh()
        return START_STICKY
    }

    override fun onDestroy() {
        running = false
        deactivateDimming()
        super.onDestroy()
    }

    /** Schedule on: dims inside its window unless paused, re-checked every minute. Off: follows the overlay switch. */
    private fun refresh() {
        val prefs = PrefManager.mPref
        if (prefs.getBoolean("sch_enabled_key", false)) {
            // "Pause until tomorrow" lasts until the window ends.
            if (!ScheduleUtils.isInDimWindow(this) && prefs.getBoolean("sch_paused_tomorrow", false)) {
                prefs.edit { putBoolean("sch_paused_tomorrow", false) }
            }
            if (AppExtensions.isInScheduleWindow(this)) activateDimming() else deactivateDimming()
        } else if (prefs.getBoolean("67kj65kj6kj465", false)) {
            activateDimming()
        } else {
            deactivateDimming()
        }
    }

    fun activateDimming() {
        dimmingActive = true
        scheduledLevel = AppExtensions.scheduledIntensity(this)
        updateOverlay()
    }

    fun deactivateDimming() {
        dimmingActive = false
        updateOverlay()
    }

    /** Sets the scheduled intensity, in percent. */
    fun applyDimLevel(level: Int) {
        scheduledLevel = level
        updateOverlay()
    }

    /** Re-reads the look from the preferences and shows, redraws or removes the overlay window. */
    fun updateOverlay() {
        // While the service runs with the schedule on, a minute after any change (a start command or
        // a bound screen's call) the schedule is checked again; once it stops, no more.
        handler.removeCallbacks(recheck)
        if (running && PrefManager.mPref.getBoolean("sch_enabled_key", false)) handler.postDelayed(recheck, 60_000L)
        val windowManager = getSystemService(WINDOW_SERVICE) as WindowManager
        val view = overlay
        if (!dimmingActive || !Settings.canDrawOverlays(this)) {
            if (view != null) windowManager.removeView(view)
            overlay = null
            return
        }
        val prefs = PrefManager.mPref
        val scheduled = prefs.getBoolean("sch_enabled_key", false)
        val level = if (scheduled) scheduledLevel / 100f else prefs.getFloat("j3lk45j3llkj", 1f)
        // The schedule's mode (ScheduleMode, stored as text) has the same ordinals as FilterMode.
        val mode = if (scheduled) prefs.getString("sch_mode", "1")?.toIntOrNull() ?: 1 else prefs.getInt("j43k4424lk23l234j3", 0)
        val color = when (FilterMode.values().getOrNull(mode) ?: FilterMode.DIM) {
            FilterMode.DIM -> Color.BLACK
            FilterMode.BLUE_FILTER -> AMBER
            FilterMode.ADVANCED -> Color.rgb(channel(prefs.getFloat("hj3k4h534kjh", 0f)),
                channel(prefs.getFloat("kjl43k5j34lk5", 0f)), channel(prefs.getFloat("jg8fjh9kg42k3h4", 0f)))
        }
        val params = view?.layoutParams as? WindowManager.LayoutParams ?: WindowManager.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            else @Suppress("DEPRECATION") WindowManager.LayoutParams.TYPE_PHONE,
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
            PixelFormat.TRANSLUCENT)
        // From Android 12 touches pass through another app's overlay only up to 0.8 opacity.
        params.alpha = level.coerceIn(0f, 1f) * MAX_ALPHA
        if (view == null) {
            overlay = View(this).also {
                it.setBackgroundColor(color)
                windowManager.addView(it, params)
            }
        } else {
            view.setBackgroundColor(color)
            windowManager.updateViewLayout(view, params)
        }
    }

    private fun channel(value: Float) = (value.coerceIn(0f, 1f) * 255).toInt()

    companion object {
        private const val CHANNEL = "screen_dimmer"
        // The reminders post under id 1 (NotificationHelper).
        private const val NOTIFICATION_ID = 2
        const val MAX_ALPHA = 0.8f
        /** Warm amber that filters blue light. */
        val AMBER = Color.rgb(255, 143, 0)

        /** True between a "start_service" start and "stop" (or the service's end). */
        @JvmStatic
        var running = false
            private set
    }
}
