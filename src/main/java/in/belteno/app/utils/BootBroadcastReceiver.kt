/*
 * After the device boots, re-creates the daily reminder alarm from the trigger time saved in
 * SettingsStore, since the system does not keep registered alarms across a reboot. The alarm
 * broadcasts to ScheduleNotificationPublisher with the action that makes it fetch the reminder
 * template.
 */
package `in`.belteno.app.utils

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.ads.SettingsStore

class BootBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent) {
        if (intent.action == "android.intent.action.BOOT_COMPLETED") {
            context?.let {
                val settingsStore = SettingsStore.getInstance(it)
                // -1 means no reminder was ever saved, in which case nothing is scheduled.
                val reminderTimerNotification =
                    settingsStore.getLong("reminder_timer_notification", -1L)
                if (reminderTimerNotification != -1L) {
                    val notificationIntent =
                        Intent(it, ScheduleNotificationPublisher::class.java).apply {
                            action = "reminder_action"
                        }
                    // Request code 1218 together with FLAG_CANCEL_CURRENT replaces any pending
                    // intent that matches this one before the alarm uses it.
                    val pendingNotification = PendingIntent.getBroadcast(
                        it,
                        1218, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT
                    )
                    val alarmManager = it.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                    // Repeats once a day from the saved time. If that time is already past, the
                    // first alarm fires right away.
                    alarmManager.setRepeating(
                        AlarmManager.RTC_WAKEUP,
                        reminderTimerNotification,
                        AlarmManager.INTERVAL_DAY,
                        pendingNotification
                    )
                }
            }
        }
    }
}
