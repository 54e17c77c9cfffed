/*
 * Schedules a local notification about five seconds from now, using the given title and body. The
 * text travels as intent extras to ScheduleNotificationPublisher, wrapped in a broadcast
 * PendingIntent that AlarmManager fires with RTC_WAKEUP.
 */
package ui.subscription.billing

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import `in`.belteno.app.ui.subscription.SubscriptionActivity
import `in`.belteno.app.utils.ScheduleNotificationPublisher

class ReminderScheduler(private val activity: SubscriptionActivity) : (String, String) -> Unit {

    override operator fun invoke(title: String, body: String) {

        val notificationIntent = Intent(activity, ScheduleNotificationPublisher::class.java)
        notificationIntent.putExtra("notification_title", title)
        notificationIntent.putExtra("notification_body", body)

        // The fixed request code together with FLAG_CANCEL_CURRENT cancels any earlier matching
        // PendingIntent, so a second call replaces the pending reminder rather than adding
        // another.
        val pendingIntent = PendingIntent.getBroadcast(
            activity,
            1213,
            notificationIntent,
            PendingIntent.FLAG_CANCEL_CURRENT
        )
        // Wall-clock milliseconds to match RTC_WAKEUP, for example 1000000 + 5000 = 1005000, which
        // is five seconds later.
        val futureInMillis = System.currentTimeMillis() + 5000

        val alarm = activity.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarm.set(AlarmManager.RTC_WAKEUP, futureInMillis, pendingIntent)
    }

}
