/*
 * Shows a live list of moods from the Firestore "musiclist" collection, filtered by a horizontal
 * category bar, and hands the chosen mood to MusicPlayerService before opening the player screen.
 * allMoods holds the whole snapshot, filteredMoods the subset the mood adapter draws, and
 * ZenTrees.categories a copy for the player side. The service is bound in onResume and unbound in
 * onPause or onDestroy. While bound, the service's current mood is highlighted in the list. Locked
 * moods need a rewarded ad or the unlock screen unless the user is pro.
 */
package `in`.belteno.app.ui.mood

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.widget.ProgressBar
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.utils.ViewUtils
import `in`.belteno.app.R
import app.data.ZenTrees
import app.library.loader.CategoryAdapter
import app.library.loader.MoodAdapter as AdapterMoodList
import app.library.loader.RewardAdCallback
import app.library.loader.SnapshotLoader
import app.data.remote.SyncViewModelFactory
import app.data.remote.UserViewModel
import app.model.ModelMood as MoodItem
import `in`.belteno.app.service.MusicPlayerService
import `in`.belteno.app.ui.authentication.LoginActivity
import app.base.BaseActivity
import `in`.belteno.app.ui.player.Player2Activity
import app.ui.soundboard.MenuAdapter as AdapterMenu
import app.ui.soundboard.MenuItemFilter
import `in`.belteno.app.ui.unlock.UnlockActivity
import app.ads.AdManager
import app.ads.checkTag
import app.ads.ProgressObservable
import com.google.firebase.firestore.ListenerRegistration
import java.util.concurrent.TimeUnit

class MoodListActivity : BaseActivity() {

    lateinit var fvm: UserViewModel
    /**
     * Full result of the latest snapshot. Every category change refilters from this list, so it
     * must always hold the whole collection, not a filtered view.
     */
    private val allMoods = ArrayList<MoodItem>()
    /**
     * This same instance is given to the mood adapter, so it is only changed in place with clear
     * and addAll. Assigning a new list would leave the adapter drawing the old one. highlightMood
     * in the companion reads it.
     */
    val filteredMoods = ArrayList<MoodItem>()
    private var service: MusicPlayerService? = null
    /**
     * Set from bindService's result in onResume and again on connect. It keeps unbindService to
     * one call per binding and gates every highlightMood call made from a snapshot or category
     * change.
     */
    private var isBound: Boolean = false
    /**
     * Listener handle kept so onDestroy can stop snapshot callbacks once the activity is gone.
     */
    private var moodsRegistration: ListenerRegistration? = null

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(componentName: ComponentName?, iBinder: IBinder) {
            // Highlighting here covers a snapshot that arrived before the binding finished, when
            // no current mood was reachable yet.
            with(iBinder as MusicPlayerService.LocalBinder) {
                isBound = true
                checkTag("MOOD_LIST_ACT ")
                service = this.getService()
                service!!.currentMood?.let {
                    highlightMood(this@MoodListActivity, it)
                }
            }
        }

        override fun onServiceDisconnected(componentName: ComponentName?) {
            checkTag("MOOD_LIST_ACT ")
            isBound = false
        }
    }

    override fun getLayoutId() = R.layout.activity_mood_list

    override fun handleIntent(savedInstanceState: Bundle?, intent: Intent?) {

        fvm = ViewModelProviders.of(
            this, SyncViewModelFactory(db)
        )[UserViewModel::class.java]

        if (!isPro) {
            AdManager.shared.initAd(this)
        }

        // A category's position in this list is the value later turned into a Long and passed to
        // ViewUtils.filterByCategory. Position 0 is also the one the back button treats as home,
        // so reordering changes both filtering and back behaviour.
        val categories = ArrayList<Pair<String, Int>>()
        categories.add(Pair(getString(R.string.all), R.drawable.ic_all_category))
        categories.add(Pair(getString(R.string.m_zen), R.drawable.ic_zen_category))
        categories.add(Pair(getString(R.string.mood), R.drawable.ic_moods_category))
        categories.add(Pair(getString(R.string.ambient), R.drawable.ic_ambient_category))
        categories.add(Pair(getString(R.string.relax), R.drawable.ic_relax_category))
        val categoryAdapter = CategoryAdapter(categories)
        val categoryList = findViewById<RecyclerView>(R.id.listCategories)
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = RecyclerView.HORIZONTAL
        categoryList.layoutManager = layoutManager
        categoryList.adapter = categoryAdapter
        // On a category change the list is refiltered and the old highlight cleared. It is then
        // redrawn, and the playing mood is found again by path, because its index differs per
        // subset. For example, a mood at index 3 under "all" may sit at index 0 under another
        // category.
        categoryAdapter.onCategorySelected = {
            filteredMoods.clear()
            filteredMoods.addAll(ViewUtils.filterByCategory(allMoods, it.toLong()))
            findViewById<RecyclerView>(R.id.listMood).apply {
                val oldSelected = (adapter as AdapterMoodList).selectedIndex
                if (oldSelected >= 0) {
                    (adapter as AdapterMoodList).notifyItemChanged(oldSelected)
                }

                (adapter as AdapterMoodList).selectedIndex = -1
                (adapter as AdapterMoodList).notifyItemChanged(-1)

                (adapter as AdapterMoodList).notifyDataSetChanged()
                if (isBound)
                    service?.currentMood?.let {
                        highlightMood(this@MoodListActivity, it)
                    }

            }
        }
        val mMoodAdapter = AdapterMoodList(filteredMoods)

        // A locked mood can play only for pro users or when its id is in ZenTrees.names. Otherwise
        // a loaded rewarded ad is shown, or the unlock screen opens with argument 1, and playback
        // does not start.
        fun onMoodSelected(mood: MoodItem) {
            // Locked moods that are not unlocked need a rewarded ad or the unlock screen
            if (mood.locked && !isPro) {
                if (!ZenTrees.names.contains(mood.id)) {
                    if (AdManager.shared.isLoaded()) {
                        AdManager.shared.showAd(
                            this,
                            RewardAdCallback(this, mood)
                        )
                    } else {
                        startActivity(UnlockActivity.newIntent(this, 1))
                    }
                    return
                }
            }

            // The player side gets exactly the subset the user picked from, not the full
            // collection.
            ZenTrees.categories.clear()
            ZenTrees.categories.addAll(filteredMoods)
            fvm.incrementAnalyticCount(mood.id)
            incrementMoodChangeCount(this)
            startMoodService(this, mood)
            startActivity(Player2Activity.newIntent(this))

        }
        mMoodAdapter.onMoodSelected = ::onMoodSelected
        val listMood = findViewById<RecyclerView>(R.id.listMood)
        listMood.layoutManager = LinearLayoutManager(this)
        listMood.adapter = mMoodAdapter
        // The spinner stays until the first snapshot callback, which hides it whether or not an
        // error came back.
        ViewUtils.setVisible(findViewById(R.id.iv_progress), true)
        moodsRegistration = db.collection("musiclist").addSnapshotListener(SnapshotLoader { snapshot, error ->
            findViewById<ProgressBar>(R.id.iv_progress).apply {
                ViewUtils.setVisibleFlag(this, false)
            }
            if (error != null) {
                ViewUtils.showToast(this, resources.getString(R.string.something_went_wrong))
            } else {
                // The size is taken before clearing so the new filtered count can be compared with
                // it. Going from 10 to 8 sends progress 0, from 8 to 10 sends 1, and an equal
                // count sends nothing.
                val oldSize = ZenTrees.categories.size
                filteredMoods.clear()
                allMoods.clear()
                ZenTrees.categories.clear()
                // A null snapshot with no error leaves all three lists empty, and the adapter is
                // not notified.
                if (snapshot != null) {
                    allMoods.addAll(snapshot)
                    filteredMoods.addAll(ViewUtils.filterByCategory(allMoods, categoryAdapter.selectedIndex.toLong()))
                    ZenTrees.categories.addAll(ViewUtils.filterByCategory(allMoods, categoryAdapter.selectedIndex.toLong()))

                    if (oldSize > ZenTrees.categories.size) {
                        ProgressObservable.instance.notifyProgress(0)
                    } else if (oldSize < ZenTrees.categories.size) {
                        ProgressObservable.instance.notifyProgress(1)
                    }
                    mMoodAdapter.notifyDataSetChanged()
                    if (isBound)
                        service?.currentMood?.let {
                            highlightMood(this, it)
                        }
                }
            }
        })

        // A pending pro purchase is finished here. A signed-out or anonymous user is sent to log
        // in first. A signed-in user gets isPro set, the pending flags cleared, the status synced
        // and the list redrawn so lock markers update.
        pref.run {
            if (getFlag("pro_intent_found") && !isPro) {
                val currentUser = auth.currentUser
                if (currentUser != null) {
                    if (currentUser.isAnonymous == true) {
                        startActivity(LoginActivity.createIntent(this@MoodListActivity, false))
                    } else {
                        setBoolean("isPro", true)
                        setBoolean("pro_intent_found", false)
                        setBoolean("pro_intent_inapp", false)
                        syncProStatus()
                        findViewById<RecyclerView>(R.id.listMood).apply {
                            (adapter as AdapterMoodList).notifyDataSetChanged()
                        }
                    }
                } else {
                    startActivity(LoginActivity.createIntent(this@MoodListActivity, false))
                }

            }
        }
        pref.run {
            if (getFlag("show_unlock_screen")) {
                // An install_time of 0 is treated as unknown and skips the check.
                val unlockScreenTime = getLong("install_time", 0L)
                if (unlockScreenTime != 0L) {
                    val mills = System.currentTimeMillis() - unlockScreenTime
                    // Days are truncated, so 6 days and 23 hours gives 6 and the screen waits for
                    // a full 7 days.
                    val days = TimeUnit.DAYS.convert(mills, TimeUnit.MILLISECONDS)
                    if (days >= 7) {
                        // The flag is cleared first so the unlock screen appears only once, and
                        // this activity finishes behind it.
                        setBoolean("show_unlock_screen", false)
                        startActivity(UnlockActivity.newIntent(this@MoodListActivity, 0))
                        finish()
                    }
                }
            }
        }

        if (intent != null) {
            // -1 means the caller chose no category, and the bar keeps its own selection.
            val category = intent.getIntExtra("selected_category", -1)
            if (category != -1) {
                categoryAdapter.selectCategory(category)
            }
        }

        // Back first returns to category 0 and leaves the screen only when that category is
        // already selected.
        ViewUtils.setOnClick(findViewById(R.id.ivBack)) {
            if (categoryAdapter.selectedIndex != 0) {
                categoryAdapter.selectCategory(0)
            } else {
                onBackPressed()
            }
        }


    }


    override fun onDestroy() {
        // The Firestore listener is removed before unbinding, so no snapshot callback runs against
        // a finishing activity.
        moodsRegistration?.remove()
        if (isBound) {
            checkTag("MOOD_LIST_ACT ")
            unbindService(connection)
            isBound = false
        }
        super.onDestroy()
    }

    override fun onPause() {
        if (isBound) {
            checkTag("MOOD_LIST_ACT ")
            unbindService(connection)
            isBound = false
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Pro status is synced on every resume, so a purchase made elsewhere takes effect when
        // returning. For pro users the menu items are then passed through MenuItemFilter.
        syncProStatus()
        if (isPro) {
            val menuAdapter = findViewById<RecyclerView>(R.id.listMenu)?.adapter as AdapterMenu
            ViewUtils.filterItems(menuAdapter.items, MenuItemFilter)
            menuAdapter.notifyDataSetChanged()
        }
        // Binding happens on each resume to pair with the unbind in onPause. BIND_AUTO_CREATE
        // creates the service if it is not running.
        isBound = bindService(
            MusicPlayerService.createIntent(this), connection,
            Context.BIND_AUTO_CREATE
        )

    }

    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, MoodListActivity::class.java)
        }

        /**
         * Only non-pro users are counted. The stored count starts at 0 when absent and grows by
         * one per mood started from this screen.
         */
        fun incrementMoodChangeCount(activity: MoodListActivity) {
            if (!activity.isPro) {
                var moodCount = activity.pref.getInt("moodChangeCount", 0)
                moodCount += 1
                checkTag("MOOD_LIST_ACT ")
                activity.pref.setInt("moodChangeCount", moodCount)
            }
        }

        /**
         * The mood travels as the "Mood" extra with action "newMood". From API 26 (O) the service
         * must be started with startForegroundService. Any exception while starting is caught, so
         * onMoodSelected still opens the player.
         */
        fun startMoodService(activity: MoodListActivity, mood: MoodItem) {
            try {
                MusicPlayerService.createIntent(activity).apply {
                    putExtra("Mood", mood)
                    action = "newMood"
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        activity.startForegroundService(this)
                    } else {
                        activity.startService(this)
                    }
                    checkTag("MOOD_LIST_ACT ")
                }
            } catch (e: Exception) {
            }
        }


        /**
         * The mood is matched by path rather than by object, because each snapshot builds new
         * objects. If it is not in the current subset, nothing changes.
         */
        fun highlightMood(activity: MoodListActivity, mood: MoodItem) {
            var moodIndex = activity.filteredMoods.indexOfFirst { mood.path == it.path }
            if (moodIndex == -1) {

            } else {
                activity.findViewById<RecyclerView>(R.id.listMood).apply {
                    // The old row is redrawn before selectedIndex moves so its highlight clears.
                    // For example, going from 2 to 5 redraws both rows and scrolls to 5.
                    val oldSelected = (adapter as AdapterMoodList).selectedIndex
                    if (oldSelected >= 0) {
                        (adapter as AdapterMoodList).notifyItemChanged(oldSelected)
                    }
                    (adapter as AdapterMoodList).selectedIndex = moodIndex
                    (adapter as AdapterMoodList).notifyItemChanged(moodIndex)

                    scrollToPosition(moodIndex)

                }
            }

        }
    }
}
