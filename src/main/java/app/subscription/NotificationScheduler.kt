/*
 * Schedules a one-off broadcast to ScheduleNotificationPublisher that carries the given title and
 * body. AlarmManager fires it 40 seconds after the call.
 */
package app.subscription

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import `in`.belteno.app.ui.splash.SplashActivity
import `in`.belteno.app.utils.ScheduleNotificationPublisher

class NotificationScheduler(private val activity: SplashActivity) :
    ((String, String) -> Unit) {
    override fun invoke(title: String, body: String) {
        val notifyIntent = Intent(activity, ScheduleNotificationPublisher::class.java)
        notifyIntent.putExtra("notification_title", title)
        notifyIntent.putExtra("notification_body", body)
        // The fixed request code with FLAG_CANCEL_CURRENT cancels any earlier PendingIntent for
        // this same intent, then creates one with the fresh extras.
        val notifyPendingIntent = PendingIntent.getBroadcast(
            activity, 1212, notifyIntent,
            PendingIntent.FLAG_CANCEL_CURRENT
        )
        // Deliver the notification 40 seconds from now
        val futureInMillis = System.currentTimeMillis() + 40000
        val alarmManager = activity.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // RTC_WAKEUP counts in wall-clock time and wakes the device when it fires.
        alarmManager[AlarmManager.RTC_WAKEUP, futureInMillis] = notifyPendingIntent
    }
}
