/*
 * Sets a one-shot alarm that broadcasts a title and body to ScheduleNotificationPublisher from a
 * SplashActivity. Both kinds run the same steps and differ only in request code, 1216 or 1217, so
 * each kind keeps its own pending alarm.
 */
package unnamed

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import `in`.belteno.app.ui.splash.SplashActivity
import `in`.belteno.app.utils.ScheduleNotificationPublisher
import kotlin.jvm.internal.Lambda

// Schedules a notification with the given title and body 400 ms from now; kind selects the request code.
class ReminderScheduler(private val kind: Int, private val activity: Any) : Lambda<Unit>(2), Function2<String, String, Unit> {
    override operator fun invoke(title: String, body: String) {
        // A kind other than 0 or 1 throws NullPointerException before any intent is built.
        when (kind) {
            0 -> {
                // The activity must be a SplashActivity; any other type throws ClassCastException
                // here.
                val intent = Intent(activity as SplashActivity, ScheduleNotificationPublisher::class.java)
                intent.putExtra("notification_title", title)
                intent.putExtra("notification_body", body)
                // FLAG_CANCEL_CURRENT cancels an earlier pending broadcast with code 1216, so a
                // repeat call carries only the newest title and body.
                val pendingIntent = PendingIntent.getBroadcast(activity, 1216, intent, PendingIntent.FLAG_CANCEL_CURRENT)
                val time = System.currentTimeMillis() + 400
                val manager = activity.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                // RTC_WAKEUP counts wall-clock time and wakes the device; set may deliver later
                // than 400 ms.
                manager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent)
            }
            1 -> {
                val intent = Intent(activity as SplashActivity, ScheduleNotificationPublisher::class.java)
                intent.putExtra("notification_title", title)
                intent.putExtra("notification_body", body)
                // Code 1217 keeps this alarm apart from kind 0's, so both can be pending together.
                val pendingIntent = PendingIntent.getBroadcast(activity, 1217, intent, PendingIntent.FLAG_CANCEL_CURRENT)
                val time = System.currentTimeMillis() + 400
                val manager = activity.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                manager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent)
            }
            else -> throw NullPointerException()
        }
    }
}
