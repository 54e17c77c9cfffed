/*
 * Shows played-time statistics for a chosen period of one day, seven days or thirty days, along
 * with a level derived from the total time played. handleIntent gets the view model and works out
 * how many days have passed since install. It then attaches two observers: one fills the target,
 * progress, average and session views, and one computes the total-time text and the level. The
 * day, week and month tabs store the period and call loadStats with the start time from
 * getDayStartMillis. The service is bound in handleIntent and unbound in onDestroy only if the
 * bind call succeeded.
 */
package `in`.belteno.app.ui.stats

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Color
import android.os.Bundle
import android.os.IBinder
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import app.ads.SettingsStore
import app.ads.checkTag
import app.base.BaseActivity
import app.share.NullSafeLiveObserver
import app.share.ShareLinkClickHandler
import app.share.StatsShareClickHandler
import app.utils.inflateLayout
import app.utils.loadImage
import app.utils.onClick
import app.viewmodel.PlayedTimeViewModel
import app.viewmodel.PlayedTimeViewModelFactory
import com.google.android.gms.ads.InterstitialAd
import com.google.firebase.analytics.FirebaseAnalytics
import `in`.belteno.app.MyApp
import `in`.belteno.app.R
import `in`.belteno.app.data.AppDatabase
import `in`.belteno.app.service.MusicPlayerService
import `in`.belteno.app.ui.level.LevelActivity
import `in`.belteno.app.ui.target.DailyTargetActivity
import kotlinx.android.synthetic.main.activity_view_stats.*
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

class ViewStatsActivity : BaseActivity() {
    @SuppressLint("SetTextI18n")
    private lateinit var vm: PlayedTimeViewModel
    /**
     * Overwritten by the observers below with the last values they reported.
     */
    var totalSessions = 0L
    var totalMillis = 0L
    private var serviceBound = false

    private val interstitialAd: InterstitialAd by lazy {
        InterstitialAd(this)
    }

    //1 - day, 7 - week, 30 - month
    private var period = 1

    /**
     * Keeps -1 and empty strings until a total-time update matches a level.
     */
    var levelIcon = -1
    var levelTitle = ""
    var timeText = ""
    /**
     * Stays -1 when no install date is stored, so week and month are then never treated as
     * reached.
     */
    private var daysSinceInit = -1


    override fun getLayoutId(): Int {
        return R.layout.activity_view_stats
    }

    override fun handleIntent(
        savedInstanceState: Bundle?,
        intent: Intent?
    ) {

        MyApp.getAnalytics().logEvent(FirebaseAnalytics.Param.SCREEN_NAME, Bundle().apply { putString(FirebaseAnalytics.Param.SCREEN_NAME, "show stats") })

        val db = AppDatabase.getInstance(this)
        vm = ViewModelProviders.of(this, PlayedTimeViewModelFactory(db)).get(PlayedTimeViewModel::class.java)

        // setup days since installed
        val initDate = SettingsStore.getInstance(this).getLong("initDate", -1)
        if (initDate > -1) {
            val todayDate = Date()
            val daysDiff = todayDate.time - initDate
            // TimeUnit conversion truncates, so 10 days and 5 hours since install gives 10.
            daysSinceInit = TimeUnit.DAYS.convert(daysDiff, TimeUnit.MILLISECONDS).toInt()
        }


        vm.result.observe(this, NullSafeLiveObserver { item ->
            tvTargetMin.text = getString(R.string.daily_target).format(item.interval)
            // week and month only count once the app has been installed that long
            val periodReached = (item.daySelected != 7 && item.daySelected != 30) || daysSinceInit >= item.daySelected
            // For week or month: 3 days since install shows "--", and progress 130 shows "100%".
            // For a day, progress 0 shows "--".
            tvPercentCompleted.text = if (item.daySelected == 7 || item.daySelected == 30) {
                if (daysSinceInit < item.daySelected) "--" else if (item.progress <= 100) "${item.progress}%" else "100%"
            } else {
                if (item.progress > 100) "100%" else if (item.progress == 0) "--" else "${item.progress}%"
            }
            // The arc is forced to 0 until the period is reached, matching the "--" text.
            seekArcTarget.progress = if (periodReached) item.progress else 0
            tvAverageDay.text = getString(R.string.va_duration_per).format(
                when (item.daySelected) {
                    1 -> getString(R.string.day)
                    7 -> getString(R.string.week)
                    else -> getString(R.string.month)
                }

            )
            // Reports "0" rather than a partial average while the period is not yet covered.
            val avgMin = if (!periodReached) {
                "0"
            } else {
                if (item.averageMinPerDay != 0L) "${item.averageMinPerDay}" else "0"
            }
            tvAverageMinutes.text = "$avgMin ${getString(R.string.minutes)} / Day"

            totalSessions = item.sessionCount
            tvTotalSessions.text = "$totalSessions"

        })

        val viewTabs = arrayOf(tvToday, tvWeek, tvMonth)
        // Each click sets isSelected and text colour on all three tabs, so exactly one tab is
        // highlighted.
        viewTabs.forEach { tab ->

            tab.onClick { btn ->

                viewTabs.map { view ->
                    view.isSelected = view.id == btn.id

                    if (view.isSelected) {
                        view.setTextColor(ContextCompat.getColor(this, R.color.white))
                    } else {
                        view.setTextColor(ContextCompat.getColor(this, R.color.c_stats_btn_text))
                    }

                }

                // The clicked tab's id picks the period, which loadStats also uses as the window
                // length.
                when (tab.id) {
                    R.id.tvToday -> period = 1
                    R.id.tvWeek -> period = 7
                    R.id.tvMonth -> period = 30
                }

                vm.loadStats(getDayStartMillis(period), period)

            }
        }

        //today is the initial state
        vm.loadStats(getDayStartMillis(period), period)
        // Marks the day tab by hand because no click has happened yet for the initial period of 1.
        tvToday.isSelected = true
        tvToday.setTextColor(Color.WHITE)

        vm.getTotalMinPlayed().observe(this, NullSafeLiveObserver {

            val mins = TimeUnit.MILLISECONDS.toMinutes(it)
            val secs = TimeUnit.MILLISECONDS.toSeconds(it)

            // Shows total hours and minutes, so 125 minutes becomes "02:05".
            tvTotalMin.text = "%02d:%02d".format(mins / 60, mins % 60)

            val seconds = secs % 60
            val minutes = secs / 60 % 60
            val hours = secs / 3600 % 24

            timeText = "%d:%02d:%02d".format(hours, minutes, seconds)
            totalMillis = it

            // Picks the first level whose range, given in hours and converted to seconds here,
            // holds the total. A to of 0 means no upper bound, so from 2 to 5 covers 7200 to 18000
            // seconds.
            val currentLevel = buildLevelList().toList().firstOrNull { candidate ->
                (candidate.from * 60 * 60 <= secs) && (candidate.to * 60 * 60 >= secs || candidate.to == 0)
            }
            currentLevel?.let { level ->

                checkTag(" FOUND LEVEL")

                tvLevelTitle.text = (level.levelTitle)
                ivLevelIcon.loadImage(level.img)

                levelIcon = level.img
                levelTitle = level.levelTitle
            }
            // Reloads the period stats whenever the total changes, so both sets of views stay in
            // step.
            vm.loadStats(getDayStartMillis(period), period)

        })


        tvBtnLevels.onClick(ActionClickHandler(3, this))

        tvBtnSetTarget.onClick(ActionClickHandler(1, this))


        val serviceIntent = MusicPlayerService.getServiceIntent(this)
        // bindService returns true when the request was accepted, even before onServiceConnected
        // runs.
        serviceBound = bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE)

        ivBtnShare.onClick(ActionClickHandler(2, this))

        ivLevelIcon.onClick(ActionClickHandler(3, this))

    }


    /**
     * Maps a fixed code to a click action: 0 goes back, 1 opens the daily target, 2 opens the
     * share dialog and 3 opens the levels. Any other code does nothing.
     */
    private class ActionClickHandler(private val action: Int, private val activity: ViewStatsActivity) : (View) -> Unit {
        override fun invoke(view: View) {
            when (action) {

                0 -> activity.onBackPressed()
                1 -> activity.startActivity(DailyTargetActivity.createIntent(activity))
                2 -> showShareDialog(activity)
                3 -> activity.startActivity(LevelActivity.createIntent(activity))

            }

        }
    }

    private val serviceConnection = object : ServiceConnection {

        override fun onServiceConnected(
            name: ComponentName?, service: IBinder
        ) {

            val binder = service as MusicPlayerService.LocalBinder

        }

        // The binding outlives a disconnect, so onDestroy still unbinds it.
        override fun onServiceDisconnected(name: ComponentName?) {
        }
    }


    /**
     * Zeroes the hour, minute and second of now. For dayType 7 the result is midnight seven days
     * ago, and any dayType of 1 or less gives today's midnight.
     */
    fun getDayStartMillis(dayType: Int): Long {
        val currentCalendar = Calendar.getInstance()
        currentCalendar[Calendar.HOUR_OF_DAY] = 0
        currentCalendar[Calendar.MINUTE] = 0
        currentCalendar[Calendar.SECOND] = 0
        when {
            dayType > 1 -> currentCalendar.add(
                Calendar.DAY_OF_YEAR, -dayType
            )
        }

        checkTag("CALENDRA ")

        return currentCalendar.timeInMillis
    }


    override fun onDestroy() {

        // serviceBound is set when bindService succeeds, connected or not.
        if (serviceBound) {

            checkTag("STATS_ACTIVITy")
            // Unbinding without a successful bind would throw IllegalArgumentException, hence the
            // flag check.
            unbindService(serviceConnection)
        }

        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {

        super.onResume()

        // This guard avoids an UninitializedPropertyAccessException if onResume runs before
        // handleIntent has assigned vm. Otherwise the current period is refreshed on every return
        // to the screen.
        if (this::vm.isInitialized) {
            vm.loadStats(getDayStartMillis(period), period)
        }

    }


    companion object {
        /**
         * A null activity throws a NullPointerException at the inflate call. Both buttons get a
         * handler that is given the created dialog, and the dialog is created before it is shown.
         */
        fun showShareDialog(activity: ViewStatsActivity?) {

            val dialogView = activity!!.inflateLayout(R.layout.alert_share_option)

            val dialog = AlertDialog.Builder(activity).apply {
                setView(dialogView)
            }.create()

            dialogView.findViewById<TextView>(R.id.btnLink).onClick(ShareLinkClickHandler(activity, dialog))
            dialogView.findViewById<TextView>(R.id.btnStats).onClick(StatsShareClickHandler(activity, dialogView, dialog))

            dialog.run { show() }

        }

    }


}
