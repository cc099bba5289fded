/*
 * Posts a reminder notification that opens MainActivity, but only while none of the app's
 * processes is in the foreground. On device boot it first re-arms the reminder schedule. Each
 * broadcast runs in the same order: check the foreground state, build the tap intent and the
 * notification, register the channel on Android 8.0 and later, then post if notification
 * permission is granted. Nothing is kept between broadcasts.
 */
package com.prilanix.screendimmer.notification

import android.app.ActivityManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import com.prilanix.screendimmer.activities.MainActivity
import com.prilanix.screendimmer.R
import notifications.NotificationBuilder
import notifications.NotificationHelper
import permission.NotificationPermission

class ReminderNotificationService : BroadcastReceiver() {
    /**
     * Both arguments may be null. A null context skips everything. A null intent skips only the
     * boot branch, so any other broadcast still reaches the foreground check.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        // On boot the reminder is scheduled again (MainActivity.scheduleReminder), and execution
        // then continues into the same notification check below.
        if(intent?.action == "android.intent.action.BOOT_COMPLETED"){
            context?.let { MainActivity.scheduleReminder(it) }
        }
        context?.let {
            // true while one of the app's processes runs in the foreground
            val applicationIs =
                (context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager)?.runningAppProcesses?.any {
                it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                        it.processName == context.packageName
            } == true
            if (!applicationIs){
                val dimIntent = Intent(context, MainActivity::class.java).apply {
                    // NEW_TASK is needed because a receiver's context is not an activity.
                    // CLEAR_TASK clears an existing MainActivity task, so a tap opens a fresh one.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                }
                // Request code 0 with FLAG_UPDATE_CURRENT makes each reminder reuse one
                // PendingIntent. Android 12 and later require an explicit mutability flag, which
                // IMMUTABLE provides.
                val pIntent = PendingIntent.getActivity(
                    context,
                    0,
                    dimIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
                val builder = NotificationBuilder(context, "channel_id").apply {
                    notification.icon = R.drawable.ic_baseline_nightlight_24
                    setupBase()
                    setContentText("Tap to protect your eyes")
                    // maximum priority
                    priority = 2
                    setAutoCancel()
                    contentIntent = pIntent
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val importance = NotificationManager.IMPORTANCE_HIGH
                    // The id must match the one given to NotificationBuilder. Creating a channel
                    // that already exists does not reset the user's settings for it.
                    val channel = NotificationChannel("channel_id", "Reminder", importance).apply {
                        description = "Channel Description"
                    }
                    val notificationManager =
                        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    notificationManager.createNotificationChannel(channel)
                }
                val helper = NotificationHelper(context)
                // Without permission the notification is built but never posted.
                if (NotificationPermission.check(context) == PackageManager.PERMISSION_GRANTED)
                    helper.notify(builder.build())

            }
        }
    }
}
