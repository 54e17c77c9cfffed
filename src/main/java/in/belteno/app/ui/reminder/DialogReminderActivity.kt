package `in`.belteno.app.ui.reminder

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.base.BaseActivity
import app.utils.onClick
import app.utils.visibleIf
import `in`.belteno.app.R
import `in`.belteno.app.ui.mood.MoodListActivity
import `in`.belteno.app.ui.target.DailyTargetActivity
import `in`.belteno.app.utils.ScheduleNotificationPublisher
import java.util.Calendar
import kotlinx.android.synthetic.main.activity_dialog_reminder.*

/**
 * An activity providing a dialog for user to set reminder notification
 */
class DialogReminderActivity : BaseActivity() {

    /**
     * Whether closing the dialog only finishes this activity
     */
    private var finishOnClose = true

    companion object {

        /**
         * Creates an intent of this activity ([DialogReminderActivity])
         */
        fun createIntent(context: Context, finish: Boolean): Intent =
                Intent(context, DialogReminderActivity::class.java).apply {
                    putExtra("finish", finish)
                }
    }

    override fun getLayoutId(): Int = R.layout.activity_dialog_reminder

    override fun handleIntent(savedInstanceState: Bundle?, intent: Intent?) {

        intent?.let {
            // A missing extra keeps the default true, so a plain launch just closes on dismiss.
            finishOnClose = it.getBooleanExtra("finish", true)
        }

        // show the background behind the dialog only when not finishing on close
        v_background.visibleIf(!finishOnClose)

        // handle root view action to close dialog activity
        vRoot.onClick {
            // When not finishing, the first run goes to the daily target screen until
            // FirstTimeTarget is cleared, after that to the mood list.
            if (finishOnClose) {
                finish()
            } else if (pref.getBoolean("FirstTimeTarget", true)) {
                startActivity(DailyTargetActivity.createIntent(this, true))
            } else {
                startActivity(MoodListActivity.createIntent(this))
            }
        }

        // handle setting of daily reminder
        btnSetTimer.onClick {

            val notifyActionIntent = Intent(this, ScheduleNotificationPublisher::class.java).apply {
                action = "reminder_action"
            }

            // Set and cancel must build a matching intent (same component and action) and the same
            // request code 1218, otherwise cancel() would not find the scheduled alarm.
            val alarmPendingIntent = PendingIntent.getBroadcast(this, 1218,
                    notifyActionIntent, PendingIntent.FLAG_CANCEL_CURRENT)

            // Only hour and minute are replaced, so seconds and milliseconds stay from now; a time
            // at or before now goes to the same time tomorrow.
            val timerCalendar = Calendar.getInstance()
            timerCalendar.set(Calendar.MINUTE, v_timer.currentMinute)
            timerCalendar.set(Calendar.HOUR_OF_DAY, v_timer.currentHour)
            if (timerCalendar.timeInMillis <= System.currentTimeMillis()) timerCalendar.add(Calendar.DAY_OF_YEAR, 1)
            // The stored value is the first trigger time plus 400 ms, not the bare picked time.
            val timerNotification = timerCalendar.timeInMillis + 400

            // set a repeating alarm using AlarmManager service
            val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // setRepeating replaces any alarm with a matching PendingIntent, so setting again
            // moves the one daily reminder rather than adding a second.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, timerNotification,
                    AlarmManager.INTERVAL_DAY, alarmPendingIntent)

            // save the selected reminder time
            pref.setLong("reminder_timer_notification", timerNotification)
            // update an indication whether timer is set or not
            pref.setBoolean("is_timer_set", true)

            if (finishOnClose) {
                finish()
            } else if (pref.getBoolean("FirstTimeTarget", true)) {
                startActivity(DailyTargetActivity.createIntent(this, true))
            } else {
                startActivity(MoodListActivity.createIntent(this))
            }
        }

        // handle cancellation of pending reminder, if any
        btnCancelTimer.onClick {
            val notifyActionIntent = Intent(this, ScheduleNotificationPublisher::class.java).apply {
                action = "reminder_action"
            }

            val alarmPendingIntent = PendingIntent.getBroadcast(this, 1218,
                    notifyActionIntent, PendingIntent.FLAG_CANCEL_CURRENT)

            // cancel reminder alarm
            val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
            alarmManager.cancel(alarmPendingIntent)

            // clear the saved reminder state
            pref.setBoolean("is_timer_set", false)
            // -1 marks no saved reminder time; readers should check is_timer_set or this value
            // before using it.
            pref.setLong("reminder_timer_notification", -1L)

            if (finishOnClose) {
                finish()
            } else if (pref.getBoolean("FirstTimeTarget", true)) {
                startActivity(DailyTargetActivity.createIntent(this, true))
            } else {
                startActivity(MoodListActivity.createIntent(this))
            }
        }
    }
}
