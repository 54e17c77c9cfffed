/*
 * Shows a user's listening statistics and current level, reading from Firestore when
 * auth.currentUser is signed in and from the local AppDatabase otherwise. handleIntent picks one
 * view model by sign-in state, attaches observers (plus, when signed in, two snapshot listeners on
 * the user's music_logs collection) and wires the buttons. Either source feeds the companion's
 * updateSummary, which fills the summary views, and updateLevelFromTime, which picks a level from
 * played time. updateSummary stores the session count in totalSessions, and the tvSetTarget click
 * handler reads it. The listener registrations are kept so onDestroy can detach them.
 */
package `in`.belteno.app.ui.stats

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import `in`.belteno.app.R
import app.base.BaseActivity
import `in`.belteno.app.data.AppDatabase
import app.model.ModelLevel as LevelItem
import app.model.ModelResult as ResultItem
import app.viewmodel.PlayedTimeViewModel
import app.viewmodel.PlayedTimeViewModelFactory
import `in`.belteno.app.ui.level.LevelActivity
import `in`.belteno.app.ui.reminder.DialogReminderActivity as TimerActivity
import app.data.remote.HistoryLoader
import app.share.StatisticClickHandler
import app.data.remote.SumListener
import app.data.remote.SyncViewModelFactory
import app.data.remote.UserViewModel
import app.ads.checkTag
import app.ads.SettingsStore
import kotlinx.android.synthetic.main.activity_statistic.*
import app.utils.ViewUtils
import com.google.firebase.firestore.ListenerRegistration
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

class StatisticActivity : BaseActivity(){

    /**
     * Session count from the last summary rendered, defaulting to 0. It is set only when
     * updateSummary reaches its detailed branch, and the tvSetTarget handler opens the timer
     * screen only when it is above zero.
     */
    var totalSessions = 0L

    /**
     * Only one of these two lateinit fields is initialised, chosen by sign-in state in
     * handleIntent. Reading the other throws UninitializedPropertyAccessException.
     */
    lateinit var userStatsViewModel: UserViewModel
    lateinit var guestStatsViewModel: PlayedTimeViewModel


    /**
     * Whole days since the stored "initDate" setting, or -1 when none is saved. TimeUnit.convert
     * truncates, so 2.9 elapsed days gives 2.
     */
    var daysSinceStart = -1

    /**
     * Number of days the stats cover, passed to HistoryLoader and loadStats. With 1, the guest
     * range starts at midnight today.
     */
    var targetPeriod = 1

    /**
     * Holds every Firestore listener added in handleIntent so that onDestroy can remove them and
     * snapshots stop arriving after the activity is gone.
     */
    private val logsRegistrations = ArrayList<ListenerRegistration>()

    override fun getLayoutId(): Int { return R.layout.activity_statistic }


    override fun handleIntent(savedInstanceState: Bundle?, intent: Intent?) {

        if (auth.currentUser != null) {
            userStatsViewModel = ViewModelProviders.of(this, SyncViewModelFactory(db))[UserViewModel::class.java]
        }else{
            val database = AppDatabase.getInstance(this@StatisticActivity)
            guestStatsViewModel = ViewModelProviders.of(this, PlayedTimeViewModelFactory(database))[PlayedTimeViewModel::class.java]
        }

        val settingsStore = SettingsStore.getInstance(this)

        // A default of -1 means the date was never recorded, and daysSinceStart then stays at -1.
        val initDate = settingsStore.getLong("initDate", -1L)

        if(initDate > -1) {
            daysSinceStart = TimeUnit.DAYS.convert(Date().time - initDate, TimeUnit.MILLISECONDS).toInt()
        }

        if (auth.currentUser != null) {

            // The observe wrapper already filters out null values, so each real emission
            // re-renders the summary.
            observe(this, userStatsViewModel.userLive) { userLive ->
                if (userLive != null) {
                    updateSummary(this, userLive)
                }
            }
            // Total played time, in milliseconds, from treesCountLive drives the level display.
            observe(this, userStatsViewModel.treesCountLive) { treesCount ->
                updateLevelFromTime(this, treesCount)
            }

            val logsUid = auth.currentUser!!.uid
            // Both listeners watch the same music_logs collection: HistoryLoader receives
            // targetPeriod and SumListener does not. Both registrations are stored for removal.
            logsRegistrations += userStatsViewModel.firestore.collection("users").document(logsUid).collection("music_logs")
                .addSnapshotListener(HistoryLoader(userStatsViewModel, logsUid, targetPeriod))

            val totalUid = auth.currentUser!!.uid
            logsRegistrations += userStatsViewModel.firestore.collection("users").document(totalUid).collection("music_logs")
                .addSnapshotListener(SumListener(userStatsViewModel))

        }else{

            // The guest path mirrors the signed-in one. It renders from the local view model's
            // result and its total played time.
            observe(this, guestStatsViewModel.result) {
                checkTag("HERE")

                if (it != null) {
                    updateSummary(this, it)
                }
            }

            observe(this, guestStatsViewModel.getTotalMinPlayed()) {
                updateLevelFromTime(this, it)
            }

            // Start of today, moved back by the selected number of days
            val period = targetPeriod
            val calendar = Calendar.getInstance()
            calendar.set(Calendar.HOUR_OF_DAY, 0)
            calendar.set(Calendar.MINUTE, 0)
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)
            // A period of 1 keeps the start at today's midnight. With a period of 7 at midnight on
            // the 10th, the start moves back to midnight on the 3rd.
            if (period > 1) {
                calendar.add(Calendar.DAY_OF_YEAR, -period)
            }

            // Both observers are registered above before loading starts, so they receive the
            // results that loadStats produces.
            guestStatsViewModel.loadStats(calendar.timeInMillis, targetPeriod)

        }

        ViewUtils.setOnClick(tvSetTarget) {

            // An existing timer blocks this button. Otherwise the timer screen opens only when
            // updateSummary has recorded at least one session.
            val isTimerSet = pref.getFlag("is_timer_set")

            if (isTimerSet) {
                CustomToast(this).showToast(activity = this@StatisticActivity, context = this@StatisticActivity, text = getString(R.string.you_have_timer_already))
            } else {
                if (totalSessions > 0) {
                    startActivity(Intent(this, TimerActivity::class.java))
                } else {
                    CustomToast(this).showToast(activity = this@StatisticActivity, context = this@StatisticActivity, text = getString(R.string.error_zero_sessions))
                }
            }

        }
        ViewUtils.setOnClick(tvLevel) {
            startActivity(Intent(this, LevelActivity::class.java))
        }
        // Unlike tvSetTarget, this opens the timer screen without checks. Its visibility is
        // managed in updateSummary.
        ViewUtils.setOnClick(tvSetTimer) {
            startActivity(Intent(this, TimerActivity::class.java))
        }
        ViewUtils.setOnClick(tvShare) {
            StatisticClickHandler(this).invoke(it)
        }
    }

    /**
     * Listeners are detached before the superclass teardown.
     */
    override fun onDestroy() {
        logsRegistrations.forEach { it.remove() }
        super.onDestroy()
    }


    companion object{

        /**
         * Renders one ResultItem. When daySelected is 7 or 30, only the current-target line
         * changes. Otherwise, fewer than 2 total days shows placeholders, and 2 or more days shows
         * a message chosen by progress and interval plus the session, time and target figures.
         */
        fun updateSummary(currentActivity: StatisticActivity, item: ResultItem) {

            checkTag("HERE")

            var userName = item.userName

            val nameEnd = userName.indexOf("")

            if(nameEnd != -1) {
                userName = userName.substring(0, nameEnd)
            }
            currentActivity.tvUsername.text = String.format("", currentActivity.getString(R.string.hi), userName.trim())

            if (item.daySelected != 7 && item.daySelected != 30) {

                if (item.totalDays < 2) {

                    currentActivity.tvPercentStatus.text = currentActivity.getString(R.string.come_back_suggestion)
                    currentActivity.tvTotalSessions.text = "---"
                    currentActivity.tvTotalTime.text = "---"
                    currentActivity.tvTargetResult.text = "---"

                }else{


                    // The first matching branch wins. Progress 80 gives "almost there" whatever
                    // the interval, and progress 60 with interval 25 gives the easier-target
                    // variant. Progress under 20 with an interval below 5 matches no branch, so
                    // the previous message stays.
                    when {
                        (item.progress > 90) -> {
                            currentActivity.tvPercentStatus.text = currentActivity.getString(R.string.you_are_doing_great)
                        }
                        (item.progress > 75) -> {
                            currentActivity.tvPercentStatus.text = currentActivity.getString(R.string.you_are_almost_there)
                        }
                        (50 <= item.progress && 75 >= item.progress && 20 >= item.interval)  -> {
                            currentActivity.tvPercentStatus.text = currentActivity.getString(R.string.We_believe_you_can_do_better)
                        }
                        (50 <= item.progress && 75 >= item.progress && 20 < item.interval)  -> {
                            currentActivity.tvPercentStatus.text = currentActivity.getString(R.string.We_believe_you_can_do_better_we_suggest_you_set_an_easier_target)
                        }
                        (21 <= item.progress && 49 >= item.progress && 20 >= item.interval)  -> {
                            currentActivity.tvPercentStatus.text = currentActivity.getString(R.string.We_miss_you_at_times)
                        }
                        (21 <= item.progress && 49 >= item.progress && 20 < item.interval)  -> {
                            currentActivity.tvPercentStatus.text = currentActivity.getString(R.string.we_miss_you_at_times_we_suggest_you_set_an_easier_target)
                        }
                        (20 > item.progress && 5 == item.interval)  -> {
                            currentActivity.tvPercentStatus.text = currentActivity.getString(R.string.daily_meditation_has_multiple_benefits_for_the_mind_and_the_body)
                        }
                        (20 > item.progress && 5 < item.interval)  -> {
                            currentActivity.tvPercentStatus.text = currentActivity.getString(R.string.daily_meditation_has_multiple_benefits_for_the_mind_and_the_body_we_suggest_you_set_an_easier_target)
                        }
                    }

                    val isTimerSet = currentActivity.pref.getFlag("is_timer_set")

                    // The timer button appears only when progress is below 75 and no timer is set.
                    // Its tag keeps the progress value.
                    if (item.progress < 75 && !isTimerSet) {
                        ViewUtils.setVisible(currentActivity.tvSetTimer, true)
                        currentActivity.tvSetTimer.tag = item.progress
                    }else {
                        ViewUtils.setVisible(currentActivity.tvSetTimer, false)
                    }

                    // Stored on the activity so the tvSetTarget click handler can require a
                    // nonzero count.
                    currentActivity.totalSessions = item.sessionCount

                    when(currentActivity.totalSessions) {
                        0L -> {
                            currentActivity.tvTotalSessions.text = "---"
                        }else -> {
                            currentActivity.tvTotalSessions.text = "" + currentActivity.totalSessions
                        }
                    }

                    // The zero check uses the value truncated to Int. The format receives hours
                    // and remaining minutes, so 135 minutes passes 2 and 15.
                    when(item.totalMinPlayed.toInt()) {
                        0 -> {
                            currentActivity.tvTotalTime.text = "---"
                        }else -> {
                            currentActivity.tvTotalTime.text = String.format("", item.totalMinPlayed / 60, item.totalMinPlayed % 60)
                        }
                    }

                    when(item.progress) {
                        0 -> {
                            currentActivity.tvTargetResult.text = "---"
                        }else -> {
                            // Values above 100 are capped, so 130 is shown as 100. Negative values
                            // pass through unchanged.
                            val cappedProgress = if (item.progress > 100) 100 else item.progress
                            currentActivity.tvTargetResult.text = String.format("", cappedProgress)
                        }
                    }

                }
            }

            // Runs for every item regardless of the branches above, so the current target is
            // refreshed even when the day filter is 7 or 30.
            currentActivity.tvCurrentTarget.text = String.format("", String.format(currentActivity.getString(R.string.your_current_target), item.interval), currentActivity.getString(R.string.mins))
        }

        /**
         * Takes played time in milliseconds, converts it to seconds, finds the first level whose
         * hour range contains it, and shows that level's title, icon and successor.
         */
        fun updateLevelFromTime(currentActivity: StatisticActivity, playedMillis: Long) {

            checkTag("HERE")

            val sec = TimeUnit.MILLISECONDS.toSeconds(playedMillis)

            String.format("",
                sec / (3600) % 24,
                sec / 60 % 60,
                sec % 60
            )

            checkTag(" TOTAL MIN USED ")

            val levels = currentActivity.buildLevelList()
            var currentLevel: LevelItem? = null


            // A level matches when the played seconds reach its lower bound and stay within its upper bound, or it has none
            for(item in ViewUtils.toSearchList(levels)){


                // The from and to bounds are in hours, scaled by 3600 to compare with seconds. For
                // example, from 2 and to 5 matches 7200 to 18000 seconds, and to == 0 leaves the
                // range open above.
                if(
                    !((item.from * (60*60)) <= sec &&
                            ((item.to * (60*60)) >= sec ||
                            item.to == 0))
                ){
                    continue
                }

                currentLevel = item
                break
            }

            // When no level matches, the level views keep whatever they showed before.
            currentLevel?.let {

                checkTag(" FOUND LEVEL")

                // The next-level text is hidden first and shown again only if another level
                // follows.
                ViewUtils.setVisible(currentActivity.tvNextLevel, false)
                currentActivity.tvCurrentLevel.text = String.format(currentActivity.getString(R.string.your_current_level) + "", it.levelTitle)
                ViewUtils.setImage(currentActivity.ivLevelIcon,"file:///android_asset/img/level/round/" + (it.fileName) + ".png")

                // The index is looked up in levels by levelNo, not in search-list order. The entry
                // after it is the next level, and the last level leaves the text hidden.
                val currentIndex = levels.indexOfFirst { level -> level.levelNo == it.levelNo }
                if((currentIndex + 1) < levels.size) {

                    val nextLevel = levels[(currentIndex + 1)]
                    ViewUtils.setVisible(currentActivity.tvNextLevel, true)
                    currentActivity.tvNextLevel.text = String.format(currentActivity.getString(R.string.your_next_level), nextLevel.levelTitle)
                }
            }

        }
    }


    /**
     * An Observer that forwards only non-null values, which lets callbacks take a non-null T.
     */
    class ValueObserver<T> constructor(private val callback: (T) -> Unit) :
        Observer<T> {

        override fun onChanged(value: T?) {
            if (null != value) {
                callback(value)
            }
        }
    }

    /**
     * Ties the observer to the owner's lifecycle, so LiveData stops delivering once the owner is
     * destroyed.
     */
    fun <T> observe(owner: FragmentActivity, data: LiveData<T>, callback: (T) -> Unit) {
        data.observe(owner, ValueObserver(callback))
    }

}
