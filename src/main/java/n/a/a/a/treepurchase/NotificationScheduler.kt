/*
 * Implements a two-string function that packs a title and body into a broadcast Intent for
 * ScheduleNotificationPublisher and has AlarmManager deliver it through a PendingIntent.
 */
package n.a.a.a.treepurchase

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import `in`.belteno.app.ui.tree_purchase.TreePurchaseActivity
import `in`.belteno.app.utils.ScheduleNotificationPublisher

internal class NotificationScheduler(private val activity: TreePurchaseActivity) : (String, String) -> Unit {

    // Schedules the notification to be published five seconds from now.
    override fun invoke(title: String, body: String) {
        val notifyIntent = Intent(activity, ScheduleNotificationPublisher::class.java)
        notifyIntent.putExtra("notification_title", title)
        notifyIntent.putExtra("notification_body", body)
        // The fixed request code and FLAG_CANCEL_CURRENT make each call cancel the previous
        // matching PendingIntent, so an earlier alarm that has not yet fired will not deliver its
        // older extras.
        val notifyPendingIntent = PendingIntent.getBroadcast(
            activity,
            1215,
            notifyIntent,
            PendingIntent.FLAG_CANCEL_CURRENT)

        // RTC_WAKEUP takes a wall-clock deadline, so the trigger time is built from
        // currentTimeMillis, and the device is woken when that time passes.
        val futureInMillis = System.currentTimeMillis() + 5000
        val alarmManager = activity.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.set(
            AlarmManager.RTC_WAKEUP, futureInMillis,
            notifyPendingIntent)
    }

}
