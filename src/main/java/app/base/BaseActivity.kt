/*
 * Provides the shared base for the app's screens: it inflates each subclass's layout, turns off
 * transition animations, and wires the common toolbar buttons and the side drawer menu. On
 * creation it reads the stored pro flag and copies it, along with session fields, into the
 * signed-in user's Firestore document. It also fetches that document and its music_logs and passes
 * the results to ProExpiryChecker and LevelCalculator. Drawer entries open other screens, and
 * users who are not signed in or are anonymous are routed to login first. Subscriptions registered
 * through addDisposable are disposed in onDestroy.
 */
package app.base

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.ids.ViewIds
import app.model.ModelLevel as LevelItem
import app.model.ModelMenu as MenuItem
import app.ui.soundboard.MenuAdapter

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore

import app.utils.ViewUtils

import `in`.belteno.app.R
import `in`.belteno.app.ui.authentication.LoginActivity
import `in`.belteno.app.ui.faqs.FaqsActivity
import `in`.belteno.app.ui.info.HowToActivity
import `in`.belteno.app.ui.level.LevelActivity
import `in`.belteno.app.ui.mood.MoodListActivity
import `in`.belteno.app.ui.player.Player2Activity
import `in`.belteno.app.ui.profile.ProfileActivity
import `in`.belteno.app.ui.reminder.DialogReminderActivity
import `in`.belteno.app.ui.stats.StatisticActivity
import `in`.belteno.app.ui.stats.StatusActivity
import `in`.belteno.app.ui.subscription.SubscriptionActivity
import `in`.belteno.app.ui.tree_purchase.TreePurchaseActivity
import app.ads.SettingsStore as AppPreference
import `in`.belteno.app.utils.ScheduleNotificationPublisher

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import java.util.Locale

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.tasks.TaskExecutors
import com.google.firebase.firestore.SetOptions
import com.google.firebase.firestore.FirebaseFirestoreSettings

abstract class BaseActivity : AppCompatActivity() {
    /**
     * Set in onCreate from R.id.drawerLayout, so it stays null for layouts without a drawer; every
     * use goes through a null-safe call.
     */
    var drawerLayout: DrawerLayout? = null
    private lateinit var adapterMenu: MenuAdapter
    /**
     * Mirrors the stored "isPro" flag. It is read in syncProStatus before the drawer menu is
     * built, so the premium entry reflects the flag as it was at creation.
     */
    var isPro = false

    /**
     * A var rather than a val, because addDisposable replaces it with a fresh container once it
     * has been disposed.
     */
    private var disposables = CompositeDisposable()
    /**
     * Keyed subscriptions. A newer one under the same key takes the place of the older one, and
     * all of them are disposed in onDestroy.
     */
    protected val disposableMap = mutableMapOf<String, Disposable>()
    val pref: AppPreference by lazy {
        AppPreference.getInstance(this)
    }
    /**
     * Lazy, so the Firestore settings in createFirestore are applied on this activity's first use
     * of db, not at construction.
     */
    val db: FirebaseFirestore by lazy {
        createFirestore()
    }
    val auth: FirebaseAuth by lazy {
        FirebaseAuth.getInstance()
    }

    /**
     * Called from onCreate after setContentView, so implementations can already look up views. It
     * receives the saved state, which is null on a first launch, together with the launching
     * intent.
     */
    abstract fun handleIntent(bundle: Bundle?, intent: Intent?)

    override fun finish() {
        super.finish()
        // Passing 0 for both animations suppresses the exit transition; onCreate does the same for
        // entry.
        overridePendingTransition(0, 0)
    }

    /**
     * Skips the write for signed-out and anonymous users. The merge option updates only is_pro and
     * keeps the document's other fields.
     */
    fun syncProStatus() {
        isPro = pref.getFlag("isPro")
        val userP = auth.currentUser
        if (userP != null && !userP.isAnonymous) {
            val data = hashMapOf("is_pro" to isPro)
            db.collection("users")
                .document(userP.uid)
                .set(data, SetOptions.merge())
        }
    }

    override fun onBackPressed() {
        // Looked up again here instead of using the drawerLayout field, so screens without a
        // drawer simply fall through to the default back behaviour.
        val layout = findViewById<DrawerLayout>(R.id.drawerLayout)
        if (layout != null && layout.isDrawerOpen(GravityCompat.START)) {
            layout.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    @Suppress("LeakingThis")
    @LayoutRes
    abstract fun getLayoutId(): Int

    /**
     * Shared click action for the toolbar icons: index 0 opens the drawer, index 1 behaves like
     * the back key, and any other index does nothing.
     */
    private class ViewClickHandler(
        private val index: Int,
        private val activity: BaseActivity
    ) : (View) -> Unit {
        override fun invoke(v: View) {
            when (index) {
                0 -> {
                    activity.drawerLayout?.openDrawer(GravityCompat.START)
                }
                1 -> {
                    activity.onBackPressed()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The light status bar flag exists only from API 23. It asks for dark status bar icons;
        // older devices keep the default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        // Must run before any findViewById below; otherwise every lookup returns null and none of
        // the buttons or the menu get wired.
        setContentView(getLayoutId())
        overridePendingTransition(0, 0)
        syncProStatus()
        handleIntent(savedInstanceState, intent)

        // Both reads run only for a signed-in user. Their success callbacks are posted to the main
        // thread, so the handlers may touch views.
        auth.currentUser?.let { user ->
            db.collection("users").document(user.uid).get().addOnSuccessListener(TaskExecutors.MAIN_THREAD,
                ProExpiryChecker(
                    this
                )
            )
            db.collection("users").document(user.uid).collection("music_logs").get()
                .addOnSuccessListener(TaskExecutors.MAIN_THREAD,
                    LevelCalculator(
                        this
                    ))
        }
        //on user logged in
        auth.currentUser?.let { user ->
            db.collection("users").document(user.uid).update(
                "last_seen",
                System.currentTimeMillis()
            )
            // The "Fcm" value is whatever the preferences store holds under that key; it is
            // written as is, even if it was never saved.
            val token = pref.getString("Fcm")
            db.collection("users").document(user.uid).update(
                "token",
                token
            )
            db.collection("users").document(user.uid).update(
                "locale",
                Locale.getDefault().language
            )
        }
        findViewById<ImageView>(R.id.ivMenu)?.apply {
            ViewUtils.onClick(this, ViewClickHandler(0, this@BaseActivity))
        }
        findViewById<View>(R.id.ivBack)?.let {
            // These two screens get no default back handler here, so the icon is left to them.
            if (this !is Player2Activity && this !is MoodListActivity)
                ViewUtils.onClick(it, ViewClickHandler(1, this@BaseActivity))
        }
        drawerLayout = findViewById(R.id.drawerLayout)
        if (drawerLayout != null) {
            // Reads the same flag again now that the drawer is known to exist, just before the
            // menu items are built.
            isPro = pref.getFlag("isPro")
        }

        // The hamburger button toggles the drawer: it opens it when closed and closes it when
        // open. Without a drawer the click does nothing.
        findViewById<ImageView>(ViewIds.btnHam)?.let { imageViewHam ->
            ViewUtils.onClick(imageViewHam) {
                drawerLayout?.let { drawer ->
                    if (!drawer.isDrawerOpen(GravityCompat.START)) {
                        drawer.openDrawer(GravityCompat.START)

                    } else {
                        drawer.closeDrawer(GravityCompat.START)
                    }
                }
            }
        }
        findViewById<RecyclerView>(ViewIds.listMenu)?.let { recyclerViewMenu ->
            val drawerLayout: DrawerLayout? = findViewById(R.id.drawerLayout)
            adapterMenu = MenuAdapter { item ->
                if (drawerLayout?.isDrawerOpen(GravityCompat.START) == true) {
                    drawerLayout.closeDrawer(GravityCompat.START)
                }
                // Dispatch is by the item's index, not its position in the list. For example,
                // "Rate us" is sixth in the list but is handled by case 4.
                when (item.index) {
                    1 -> {
                        startActivity(Intent(this, HowToActivity::class.java))
                    }
                    2 -> {
                        openStatistics()
                    }
                    3 -> {
                        // SENDTO with a "mailto:" URI limits the chooser to apps that handle
                        // email.
                        val intent = Intent(Intent.ACTION_SENDTO).apply {
                            type = "text/plain"
                            data = Uri.parse("mailto:")
                            putExtra(Intent.EXTRA_EMAIL, arrayOf("feedback@mail.example"))
                            putExtra(Intent.EXTRA_SUBJECT, "Zen feed back")
                            putExtra(Intent.EXTRA_TEXT, "message goes here...")
                        }
                        try {
                            startActivity(
                                Intent.createChooser(
                                    intent,
                                    "Send mail..."
                                )
                            )
                        } catch (ex: ActivityNotFoundException) {
                            ViewUtils.toast(
                                this,
                                "There are no email clients installed."
                            )
                        }
                    }
                    4 -> {
                        ViewUtils.rateApp(this)
                    }
                    5 -> {
                        openSubscription()
                    }
                    7 -> {
                        this.let {
                            Intent(it, FaqsActivity::class.java)
                        }.also {
                            startActivity(it)
                        }
                    }
                    8 -> {
                        startActivity(Intent(this, StatusActivity::class.java))
                    }
                    9 -> {
                        startActivity(TreePurchaseActivity.createIntent(this))
                    }
                    10 -> {
                        openProfileOrLogin()
                    }
                    12 -> {
                        val url =
                            "https://play.google.com/store/apps/dev?id=DEVELOPER_ID"
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data = Uri.parse(url)
                        startActivity(intent)
                    }
                    22 -> {
                        startActivity(LevelActivity.createIntent(this))
                    }
                    23 -> {
                        startActivity(DialogReminderActivity.Companion.createIntent(this, true))
                    }

                }

            }
            // The display order is fixed by this list, while the numbers tie each entry to a
            // branch of the callback above.
            adapterMenu.items = mutableListOf<MenuItem>().apply {
                add(
                    MenuItem(
                        getString(R.string.how_to_use),
                        1
                    )
                )
                add(
                    MenuItem(
                        getString(R.string.m_statics),
                        2
                    )
                )
                add(
                    MenuItem(
                        resources.getString(R.string.profile),
                        10
                    )
                )
                add(
                    MenuItem(
                        getString(R.string.m_levels),
                        22
                    )
                )
                add(
                    MenuItem(
                        getString(R.string.set_timer),
                        23
                    )
                )
                add(
                    MenuItem(
                        getString(R.string.m_rate_us),
                        4
                    )
                )
                add(
                    MenuItem(
                        getString(R.string.feedback),
                        3
                    )
                )
                add(
                    MenuItem(
                        getString(R.string.faq),
                        7
                    )
                )
                add(
                    MenuItem(
                        getString(R.string.status_now),
                        8
                    )
                )
                add(
                    MenuItem(
                        getString(R.string.sponsor_a_tree),
                        9
                    )
                )
                // The premium entry, built with the extra true argument, is added only while isPro
                // is false, so case 5 is only reachable for non-pro users.
                if (!isPro)
                    add(
                        MenuItem(
                            getString(R.string.go_premium),
                            5,
                            true
                        )
                    )
            }
            // Set on every creation, since each activity gets its own adapter and list.
            recyclerViewMenu.layoutManager =
                LinearLayoutManager(recyclerViewMenu.context)
            recyclerViewMenu.adapter = adapterMenu
        }
    }

    override fun onDestroy() {
        // Disposes the shared container and every keyed subscription, then clears the map so no
        // references outlive the activity.
        if (!disposables.isDisposed) disposables.dispose()
        disposableMap.forEach { (_, disposable) ->
            if (!disposable.isDisposed) disposable.dispose()
        }
        disposableMap.clear()
        super.onDestroy()
    }

    /**
     * Builds a fresh list on each call, with labels resolved from the current resources. Each
     * entry's third number equals the next entry's second (0→100, 100→300, up to 3000), while the
     * last entry carries 0 there.
     */
    fun buildLevelList(): MutableList<LevelItem> {

        return mutableListOf<LevelItem>().apply {
            add(
                LevelItem(
                    getString(R.string.lil_buddha),
                    0,
                    100,
                    R.drawable.ic_little_buddha,
                    getString(R.string.m_level) + " 1",
                    "ic_little_buddha",
                    1
                )
            )
            add(
                LevelItem(
                    getString(R.string.buddha_jun),
                    100,
                    300,
                    R.drawable.ic_j_buddha,
                    getString(R.string.m_level) + " 2",
                    "ic_j_buddha",
                    2
                )
            )
            add(
                LevelItem(
                    getString(R.string.m_sumarai),
                    300,
                    600,
                    R.drawable.ic_samurai,
                    getString(R.string.m_level) + " 3",
                    "ic_samurai",
                    3
                )
            )
            add(
                LevelItem(
                    getString(R.string.m_damiyo),
                    600,
                    1000,
                    R.drawable.ic_daimyo,
                    getString(R.string.m_level) + " 4",
                    "ic_daimyo",
                    4
                )
            )
            add(
                LevelItem(
                    getString(R.string.m_shogun),
                    1000,
                    3000,
                    R.drawable.ic_shogun,
                    getString(R.string.m_level) + " 5",
                    "ic_shogun",
                    5
                )
            )
            add(
                LevelItem(
                    getString(R.string.m_zen_master),
                    3000,
                    0,
                    R.drawable.ic_zen_master,
                    getString(R.string.m_level) + " 6",
                    "ic_zen_master",
                    6
                )
            )
        }
    }

    fun openSubscription() {
        // The same signed-in-and-not-anonymous check guards all three navigation helpers.
        if (auth.currentUser != null && !auth.currentUser!!.isAnonymous) {
            // NEW_TASK together with CLEAR_TOP brings an existing subscription screen forward and
            // drops any activities above it instead of stacking a second copy.
            startActivity(SubscriptionActivity.newIntent(this).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP))
        } else {
            startActivity(LoginActivity.createIntent(this, false))
        }

    }

    fun openStatistics() {
        if (auth.currentUser != null && !auth.currentUser!!.isAnonymous) {
            startActivity(Intent(this, StatisticActivity::class.java))
        } else {
            // Users who are not signed in or are anonymous get a prompt instead of the statistics
            // screen.
            val builder = AlertDialog.Builder(this)
            val layout = ViewUtils.inflate(
                this@BaseActivity,
                R.layout.layout_do_login_stat
            )
            builder.setView(layout)
            val dialog = builder.create()
            // The dialog window's own background is made transparent, so only the inflated
            // layout's styling shows.
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.show()
            // The listeners are attached after show(); both buttons dismiss the dialog, and only
            // the OK button continues to login.
            ViewUtils.onClick(layout.findViewById<TextView>(ViewIds.loginLaterBtn)) {
                dialog.dismiss()
            }
            ViewUtils.onClick(layout.findViewById<TextView>(ViewIds.loginOkBtn)) {
                dialog.dismiss()
                startActivity(LoginActivity.createIntent(this@BaseActivity, true))
            }
        }

    }

    fun openProfileOrLogin() {
        if (auth.currentUser != null && !auth.currentUser!!.isAnonymous) {
            startActivity(Intent(this, ProfileActivity::class.java))
        } else {
            startActivity(LoginActivity.createIntent(this, true))
        }

    }

    /**
     * The instance from getInstance is shared, so these settings apply to that shared client.
     * Persistence keeps a local cache for offline reads and queued writes.
     */
    private fun createFirestore(): FirebaseFirestore {
        val firestore = FirebaseFirestore.getInstance()
        val builder = FirebaseFirestoreSettings.Builder()
        builder.setPersistenceEnabled(true)
        firestore.setFirestoreSettings(builder.build())
        return firestore
    }

    /**
     * Schedules a broadcast to ScheduleNotificationPublisher that carries the title and body as
     * extras.
     */
    fun scheduleNotification(title: String, msg: String) {
        val notificationIntent =
            Intent(this, ScheduleNotificationPublisher::class.java).apply {
                putExtra(
                    "notification_title",
                    title
                )
                putExtra(
                    "notification_body",
                    msg
                )
            }
        // FLAG_CANCEL_CURRENT cancels any pending intent with the same request code and intent
        // before creating this one, so a second call before the first fires replaces it.
        val pendingIntent = PendingIntent.getBroadcast(
            this,
            1214,
            notificationIntent,
            PendingIntent.FLAG_CANCEL_CURRENT
        )
        // Wall-clock time plus 5000 ms; for example, a call at 1,000,000 fires at 1,005,000.
        val futureInMillis =
            5000.plus(System.currentTimeMillis())
        val alarmManager =
            getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // RTC_WAKEUP uses wall-clock time and wakes the device when the alarm fires.
        alarmManager.set(AlarmManager.RTC_WAKEUP, futureInMillis, pendingIntent)
    }

    /**
     * Adding to a disposed CompositeDisposable disposes the item at once, so a new container is
     * created first. This lets the method keep working even after onDestroy has run.
     */
    fun addDisposable(disposable: Disposable) {
        if (disposables.isDisposed) {
            disposables = CompositeDisposable()
        }
        disposables.add(disposable)
    }

    // Replaces and disposes any earlier disposable kept under the same identifier
    fun addDisposable(disposable: Disposable, identifier: String) {
        // Only an earlier entry that is still live is disposed. The new disposable then overwrites
        // the key, so at most one is kept per identifier.
        if (disposableMap[identifier] != null && disposableMap.containsKey(identifier)
            && disposableMap[identifier]?.isDisposed == false
        ) {
            disposableMap[identifier]?.dispose()
        }
        disposableMap[identifier] = disposable
    }
}
