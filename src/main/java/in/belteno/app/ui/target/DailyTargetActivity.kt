/*
 * Lets the user choose a daily target from five preset minute values and saves it. The save goes
 * to the user's Firestore document when someone is signed in, or runs through TotalPlayedCallable
 * on an Rx Single otherwise. handleIntent picks the backend from auth.currentUser, and the click
 * and observe branches repeat the same check, so each uses the property that was set up. Stored
 * settings come back through LiveData into applySetting, which moves the list selection to the
 * matching option. The first confirmed target records a start date and opens the mood list, while
 * later ones go back, and the Firestore snapshot listener is removed in onDestroy.
 */
package `in`.belteno.app.ui.target

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.Single
import `in`.belteno.app.R
import app.ids.ViewIds
import app.ads.checkTag
import `in`.belteno.app.data.AppDatabase
import app.data.entity.UserSetting
import app.viewmodel.IntervalErrorHandler
import app.viewmodel.IntervalLogger
import app.viewmodel.PlayedTimeViewModel
import app.viewmodel.PlayedTimeViewModelFactory
import app.viewmodel.TotalPlayedCallable
import app.data.remote.SettingsReader
import app.data.remote.SettingsWriter
import app.data.remote.SyncViewModelFactory
import app.data.remote.UserViewModel
import app.utils.applySchedulers
import app.utils.inflate
import app.utils.setOnClickListener
import app.base.BaseActivity
import com.google.firebase.firestore.ListenerRegistration
import ui.target.list.DailyTargetAdapter
import ui.target.list.DismissDialogListener
import ui.target.list.NoOpAnimatorUpdateListener
import ui.target.list.SaveDailyTargetListener
import `in`.belteno.app.ui.mood.MoodListActivity
import java.util.Date

class DailyTargetActivity : BaseActivity() {

    private val appDatabase : AppDatabase by lazy {
        AppDatabase.getInstance(this)
    }

    /**
     * Only one of fvm and vm is assigned, depending on sign-in state in handleIntent. Reading the
     * other throws UninitializedPropertyAccessException.
     */
    lateinit var fvm: UserViewModel
    lateinit var vm: PlayedTimeViewModel

    /**
     * This is cleared by the first applySetting call and by the set button, so later setting
     * updates skip the animator block.
     */
    var shouldAnimate = true
    /**
     * This is only set for signed-in users. Otherwise it stays null, which the safe call in
     * onDestroy allows.
     */
    private var settingsRegistration: ListenerRegistration? = null

    companion object {

        /**
         * List order defines adapter positions: index 0 is 5 minutes and index 4 is 60. Labels are
         * read from resources on every call.
         */
        private fun DailyTargetActivity.buildTimerOptions(): List<Pair<String, Int>> {
            return mutableListOf(
                Pair(getString(R.string.quick), 5),
                Pair(getString(R.string.easy), 10),
                Pair(getString(R.string.regular), 20),
                Pair(getString(R.string.serious), 30),
                Pair(getString(R.string.intense), 60)
            )
        }

        fun createIntent(context: Context, showBackground: Boolean = false): Intent {
            val intent = Intent(context, DailyTargetActivity::class.java)
            intent.putExtra("SHOW_BACKGROUND", showBackground)
            return intent
        }

        /**
         * A fresh dialog view is inflated on each call. Yes hands the activity and dialog to
         * SaveDailyTargetListener, and No only dismisses.
         */
        private fun DailyTargetActivity.showResetDialog() {
            val dialogView = this@showResetDialog.inflate(R.layout.alert_reset_confirm)
            val dialog = AlertDialog.Builder(this@showResetDialog).apply {
                setView(dialogView)
            }.create()
            setOnClickListener(
                dialogView.findViewById<TextView>(ViewIds.tvYes),
                SaveDailyTargetListener(this, dialog)
            )
            setOnClickListener(
                dialogView.findViewById<TextView>(ViewIds.tvNo),
                DismissDialogListener(dialog)
            )
            dialog.show()
        }

        private fun DailyTargetActivity.applySetting(setting: UserSetting) {
            checkTag("DAILY_TARGET_ACTIVITY")
            val timerOptions = buildTimerOptions()
            val targetMins = setting.dailyTargetMins
            // Matching compares whole minutes. For example, 20 gives index 2, while a stored 15
            // matches nothing and leaves the current selection unchanged.
            val index = timerOptions.indexOfFirst { it.second == targetMins.toInt() }
            if (index != -1) {
                // The selection is changed on the adapter itself, and then every row is rebound so
                // the highlight follows it.
                val adapter = findViewById<RecyclerView>(ViewIds.timerRecycler).adapter as DailyTargetAdapter
                adapter.selectedPosition = index
                adapter.notifyDataSetChanged()
            }
            if (shouldAnimate) {
                val valAnimator = ValueAnimator.ofInt(0, setting.dailyTargetMins.toInt()).apply {
                    duration = 400
                    interpolator = AccelerateDecelerateInterpolator()
                    addUpdateListener(NoOpAnimatorUpdateListener)
                }
                // Only the first setting to arrive while the flag is true reaches this block.
                shouldAnimate = false
            }
        }
    }

    /**
     * Observes with this activity as the lifecycle owner and drops null emissions, so callbacks
     * only see non-null values.
     */
    fun <T> AppCompatActivity.observe(liveData: LiveData<T>, callback: (T) -> Unit) =
        liveData.observe(
            this,
            androidx.lifecycle.Observer {
                if (it != null)
                    callback(it)
            }
        )

    @SuppressLint("SetTextI18n")
    override fun handleIntent(savedInstanceState: Bundle?, intent: Intent?) {
        if (auth.currentUser != null) {
            fvm = ViewModelProviders.of(this, SyncViewModelFactory(db))
                .get(UserViewModel::class.java)
        } else {
            val database = AppDatabase.getInstance(this)
            vm = ViewModelProviders.of(this, PlayedTimeViewModelFactory(database))
                .get(PlayedTimeViewModel::class.java)
        }
        // A null intent yields null, which the == true test treats the same as false.
        val showBackground = intent?.getBooleanExtra("SHOW_BACKGROUND", false)
        if (showBackground == true) {
            findViewById<ConstraintLayout>(ViewIds.root)
                .setBackgroundColor(
                    ContextCompat.getColor(this, R.color.new_theme_color)
                )
        }

        val timerAdapter = DailyTargetAdapter(buildTimerOptions())

        findViewById<RecyclerView>(ViewIds.timerRecycler).apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            adapter = timerAdapter
        }

        // The set-button lambda captures this variable and overwrites it from the selection before
        // each save.
        var interval = 1;
        setOnClickListener(findViewById<ImageView>(ViewIds.ivDismiss)) {
            onBackPressed()
        }

        setOnClickListener(findViewById<ImageView>(ViewIds.ivSetInterval)) {
            // selectedPosition indexes the same list the adapter was built from, so position 3
            // gives 30 minutes. It must lie within 0 to 4.
            interval = buildTimerOptions()[timerAdapter.selectedPosition].second
            // The setting update that follows this save therefore skips the animator block in
            // applySetting.
            shouldAnimate = false
            if (auth.currentUser != null) {
                val uid = auth.currentUser!!.uid
                val userDoc = fvm.firestore.collection("users").document(uid)
                val settingsWriter = SettingsWriter(fvm, interval, uid)
                // SettingsWriter performs the write only after the user document has been fetched.
                // A failed get() has no listener here.
                userDoc.get().addOnSuccessListener(settingsWriter)
            } else {
                // applySchedulers sets where the callable runs and where results arrive.
                // IntervalLogger gets the success value and IntervalErrorHandler gets errors.
                val single = Single.fromCallable(TotalPlayedCallable(vm, interval))
                val disposable = single.applySchedulers().subscribe(
                    IntervalLogger,
                    IntervalErrorHandler
                )
                // Dispose a still running save before replacing it
                val previous = vm.disposables["saveSetting"]
                if (previous != null && !previous.isDisposed) {
                    previous.dispose()
                }
                vm.disposables["saveSetting"] = disposable
            }
            // FirstTimeTarget defaults to true, so the first confirmation stores initDate as epoch
            // milliseconds and opens the mood list. Navigation does not wait for the save to
            // finish.
            if (pref.getBoolean("FirstTimeTarget", true)) {
                pref.setBoolean("FirstTimeTarget", false)
                pref.setLong("initDate", Date().time)
                startActivity(MoodListActivity.createIntent(this))
                finish()
            } else {
                onBackPressed()
            }
        }

        setOnClickListener(findViewById<TextView>(ViewIds.tvReset)) {
            showResetDialog()
        }

        if (auth.currentUser != null) {
            // For signed-in users, SettingsReader receives each snapshot of the user document, and
            // settingLive delivers the resulting settings to applySetting.
            observe(fvm.settingLive) {
                if (it != null)
                    applySetting(it)
            }
            val userDoc = fvm.firestore.collection("users").document(auth.currentUser!!.uid)
            // The registration is kept so that onDestroy can stop snapshots from arriving after
            // the activity is gone.
            settingsRegistration = userDoc.addSnapshotListener(SettingsReader(fvm))
        } else {
            // Without a signed-in user, settings come from the local DAO's LiveData instead.
            observe(vm.dao.getUserSettingLive()) { setting ->
                applySetting(setting)
            }
        }
    }

    override fun onDestroy() {
        // The listener is removed before super.onDestroy so no snapshot callback reaches a
        // destroyed activity.
        settingsRegistration?.remove()
        super.onDestroy()
    }

    override fun getLayoutId() = R.layout.activity_daily_target

}
