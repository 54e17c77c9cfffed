/*
 * Turns the user document and the millisecond sum from HistoryLoader into a result item and posts
 * it to userLive. The item holds minutes played, the average over periodDays, the days since
 * creation_date, and progress as a percentage of the daily target over those days. A document
 * without a setting map posts nothing.
 */
package app.data.remote

import app.model.ModelResult as ResultItem
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.DocumentSnapshot
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref

class UserSettingsListener(private val history: HistoryLoader, private val total: Ref.LongRef) :
    OnSuccessListener<DocumentSnapshot> {
    override fun onSuccess(snapshot: DocumentSnapshot?) {
        if (snapshot != null) {
            val setting = snapshot["setting"] as? HashMap<*, *>
            if (setting != null) {
                var name: String = snapshot["name"] as? String ?: ""
                // The day count uses the top-level creation_date, while setting.createdOn only
                // fills the item's createdOn.
                val createdOn = snapshot["creation_date"] as? Long ?: System.currentTimeMillis()
                var interval = setting["dailyTargetMins"] as? Long ?: 5
                val sessionCount = setting["session"] as? Long ?: 0
                val playedOn = setting["createdOn"] as? Long ?: System.currentTimeMillis()
                ResultItem().apply {
                    userName = name
                    minPlayed =  TimeUnit.MILLISECONDS.toMinutes(total.element)
                    this.interval  = interval.toInt()
                    this.createdOn =  playedOn
                    this.sessionCount = sessionCount
                    daySelected = history.periodDays
                    averageMinPerDay = minPlayed / daySelected

                    // Days elapsed since midnight of the creation day.
                    val cal = Calendar.getInstance()
                    cal.timeInMillis = createdOn
                    cal.set(Calendar.HOUR_OF_DAY, 0)
                    cal.set(Calendar.MINUTE, 0)
                    cal.set(Calendar.SECOND, 0)
                    cal.set(Calendar.MILLISECOND, 0)
                    val endTime = Date().time
                    val timeDiff = endTime - cal.timeInMillis

                    // toDays truncates. For example, if the account was created yesterday at 15:00
                    // and it is now 10:00, 34 hours have passed since midnight yesterday, which
                    // gives 1 day. An account created today gives 0 days.
                    var daysDiff = TimeUnit.MILLISECONDS.toDays(timeDiff)
                    totalDays = daysDiff.toInt()
                    // totalDays keeps the real 0, but progress divides by at least one day.
                    if (daysDiff == 0L) daysDiff = 1L
                    val totalInterval = this.interval * daysDiff
                    // For example, a target of 10 minutes over 3 days gives 30 minutes, and 45
                    // minutes played gives a progress of 150, so progress can go above 100.
                    progress = (minPlayed.toFloat() * 100 / totalInterval.toFloat()).toInt()
                    totalMinPlayed = TimeUnit.MILLISECONDS.toMinutes(total.element)

                }?.also {
                    history.viewModel.userLive.postValue(it)
                }

            }

        }
    }
}
