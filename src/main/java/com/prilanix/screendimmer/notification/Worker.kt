/*
 * A WorkManager job that runs the same sequence as ReminderNotificationService. It checks whether
 * the app is in the foreground and, if not, builds the tap intent and the notification, registers
 * the channel on Android 8.0 and later, and posts only with notification permission. WorkManager
 * calls doWork on a background thread. The job reports success whatever the outcome.
 */
package com.prilanix.screendimmer.notification

import android.app.ActivityManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.work.WorkerParameters
import com.prilanix.screendimmer.activities.MainActivity
import com.prilanix.screendimmer.R
import notifications.NotificationBuilder
import notifications.NotificationHelper
import permission.NotificationPermission

/**
 * The superclass is written fully qualified because this class's own name, Worker, would otherwise
 * refer to itself.
 */
class Worker (val context: Context, workerParams: WorkerParameters
    ) : androidx.work.Worker(context, workerParams){
    override fun doWork(): Result {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // true while one of the app's processes runs in the foreground
        val applicationIs =
                (context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager)?.runningAppProcesses?.any {
                    it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                            it.processName == context.packageName
        } == true
        if (!applicationIs){
            val dimIntent = Intent(applicationContext, MainActivity::class.java).apply {
                // These flags let the activity start from outside an activity and replace any
                // existing MainActivity task.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            }
            // Reusing request code 0 with UPDATE_CURRENT keeps one PendingIntent for every
            // reminder. IMMUTABLE satisfies Android 12's mutability requirement.
            val pIntent = PendingIntent.getActivity(
                    applicationContext,
                    0,
                    dimIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            val builder = NotificationBuilder(applicationContext, "channel_id").apply {
                notification.icon = R.drawable.ic_baseline_nightlight_24
                setupBase()
                setContentText("Tap to protect your eyes")
                // maximum priority
                priority = 2
                setAutoCancel()
                contentIntent = pIntent
            }

            // NotificationChannel exists only from Android 8.0. Its id must equal the builder's
            // "channel_id". Re-creating an existing channel leaves the user's changes intact.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val importance = NotificationManager.IMPORTANCE_HIGH
                val channel = NotificationChannel("channel_id", "Reminder", importance).apply {
                    description = "Channel Description"
                }
                val notificationManager =
                    applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.createNotificationChannel(channel)
            }
            val helper = NotificationHelper(applicationContext)
            // Without granted permission the built notification is dropped.
            if (NotificationPermission.check(context) == PackageManager.PERMISSION_GRANTED)
                helper.notify(builder.build())

        }

        // Success is returned even when nothing was posted, so WorkManager never retries this run.
        return Result.success()
    }
}
