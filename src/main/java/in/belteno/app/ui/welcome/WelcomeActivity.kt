/*
 * Builds the home screen: a time-of-day greeting, a line naming the last played mood, four
 * category shortcuts, and a random mood suggestion drawn from the Firestore "musiclist"
 * collection. User stats and the mood list load asynchronously, so the greeting and the suggestion
 * update after handleIntent has returned, and the suggestion stays hidden until a list arrives.
 * Tapping the suggestion either offers an ad or premium unlock for a locked mood, or starts
 * playback through MusicPlayerService and opens the player. Preference values decide when a rating
 * prompt appears.
 */
package `in`.belteno.app.ui.welcome

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProviders
import app.ads.AdManager
import app.base.BaseActivity
import app.data.ZenTrees
import app.data.remote.SyncViewModelFactory
import app.data.remote.UserViewModel
import app.ids.ViewIds
import app.model.ModelMood as MoodItem
import app.model.ModelUser as Stats
import `in`.belteno.app.R
import `in`.belteno.app.service.MusicPlayerService
import `in`.belteno.app.ui.mood.MoodListActivity
import `in`.belteno.app.ui.player.Player2Activity
import `in`.belteno.app.ui.tree_purchase.TreePurchaseActivity
import n.a.a.a.welcome.AdUnlockClickListener
import n.a.a.a.welcome.CallbackObserver
import n.a.a.a.welcome.ContentSnapshotListener
import n.a.a.a.welcome.UnlockClickListener
import n.a.a.a.welcome.WelcomeConfigListener
import app.utils.inflate
import app.utils.moveToFront
import app.utils.openRatingPage
import app.utils.setOnClick
import app.utils.toDisplayText
import app.utils.visible
import unnamed.KeywordMatcher
import java.util.Calendar
import java.util.Locale

class WelcomeActivity : BaseActivity() {

    /**
     * Assigned at the start of handleIntent; the suggestion click handler relies on it being set.
     */
    lateinit var viewModel: UserViewModel
    /**
     * The currently suggested mood; it stays null until the mood list loads, and while it is null,
     * tapping the suggestion does nothing.
     */
    var lastMood: MoodItem? = null

    override fun getLayoutId() = R.layout.activity_welcome

    override fun handleIntent(savedInstanceState: Bundle?, intent: Intent?) {
        viewModel =
            ViewModelProviders.of(this, SyncViewModelFactory(db))
                .get(UserViewModel::class.java)

        // Ads are initialised only for users who are not pro.
        if (!isPro)
            AdManager.shared.initAd(this)


        // Stats are observed only when a user is signed in; the observer is bound to this
        // activity's lifecycle and rewrites the greeting each time a stats record arrives.
        auth.currentUser?.let { user ->
            viewModel.statsLive.observe(this, CallbackObserver<Stats> { record ->
                var name = record.name
                val end = name.indexOf("")
                if (end != -1) {
                    name = name.substring(0, end)
                }
                findViewById<TextView>(ViewIds.tvGreeting).text = String.format(
                    "",
                    greeting,
                    name.trim()
                )
            })
            viewModel.loadUserStats(user.uid)
        }

        // Plain greeting shown at once, so there is text before any stats arrive and when nobody
        // is signed in.
        findViewById<TextView>(ViewIds.tvGreeting).text = greeting

        val lastTrackName = pref.getString("last_played_mood")

        // The stored track name replaces the {track_name} placeholder in the localized template.
        val lastTrackText = SpannableString(getString(R.string.last_track_you_listened).replace("{track_name}", lastTrackName))

        // Start of the track name placeholder in the unformatted text
        var nameStart = -1
        // Finds the first '{' in the raw template; the inserted name starts at that same index.
        // For example, with a brace at index 6 and the name "Rain", the span covers 6 to 10.
        run loop@{
            getString(R.string.last_track_you_listened).forEachIndexed { i, c ->
                if (c == '{') {
                    nameStart = i
                    return@loop
                }
            }
        }

        val nameEnd = nameStart + lastTrackName.length

        // An empty stored name makes nameEnd equal nameStart, so no styling is applied.
        if(nameStart < nameEnd){
            lastTrackText.setSpan(StyleSpan(Typeface.BOLD), nameStart, nameEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            lastTrackText.setSpan(ForegroundColorSpan(Color.parseColor("")), nameStart, nameEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        findViewById<TextView>(ViewIds.tvlastTrack).text = lastTrackText

        // Each category row gets its own listener, which tells the rows apart by view id.
        findViewById<LinearLayout>(ViewIds.catZen).setOnClickListener(CategoryClickListener())
        findViewById<LinearLayout>(ViewIds.catMood).setOnClickListener(CategoryClickListener())
        findViewById<LinearLayout>(ViewIds.catAmbient).setOnClickListener(CategoryClickListener())
        findViewById<LinearLayout>(ViewIds.catRelax).setOnClickListener(CategoryClickListener())

        findViewById<TextView>(ViewIds.tvLevel).setOnClick {
            openStatistics()
        }

        findViewById<TextView>(ViewIds.tvSponsor).setOnClick {
            startActivity(TreePurchaseActivity.createIntent(this))
        }

        // Hidden until the mood list callback makes it visible.
        findViewById<TextView>(ViewIds.tvRandomMood).apply {
            visible(false)
            setOnClick {
                lastMood?.let {
                    // Locked moods are gated only for users who are not pro; pro users fall
                    // through to playback.
                    if (it.locked && !isPro) {
                        val builder = AlertDialog.Builder(this@WelcomeActivity)

                        val view = inflate(this@WelcomeActivity, R.layout.select_mood_layout)

                        builder.setView(view)

                        val premiumMessage = view.findViewById<TextView>(ViewIds.remove_ad_label)
                        premiumMessage.text = getString(R.string.remove_all_ads_by_going_premium)
                            .replace("", ZenTrees.currentName)
                        val dialog: AlertDialog = builder.create()
                        // A transparent window background lets the shape of the inflated layout
                        // show instead of the default dialog frame.
                        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                        dialog.show()

                        val watchAdButton = view.findViewById<TextView>(ViewIds.moodOkBtn)
                        // Both unlock handlers receive the dialog along with the activity.
                        watchAdButton.setOnClick(AdUnlockClickListener(this@WelcomeActivity, dialog))

                        val go_premium = view.findViewById<TextView>(ViewIds.goPremiumBtn)
                        go_premium.setOnClick(UnlockClickListener(this@WelcomeActivity, dialog))
                    } else {
                        // Playback requires the shared category list to be loaded. The steps run
                        // in order: analytics count, mood-change count, service start, player
                        // screen, then this screen closes.
                        if (ZenTrees.categories.size > 0) {
                            viewModel.incrementAnalyticCount(lastMood!!.id)
                            countMoodChange(this@WelcomeActivity)
                            playMood(this@WelcomeActivity, lastMood!!)
                            startActivity(Player2Activity.newIntent(this@WelcomeActivity))
                            finish()
                        }
                    }
                }
            }
        }
        // On success, the shared ZenTrees.categories is replaced by the full snapshot, and a
        // mutable copy is reordered before a suggestion is picked from it.
        db.collection("musiclist").get()
            .addOnSuccessListener(
                ContentSnapshotListener { snapshot ->
                    try {
                        if (snapshot != null) {
                            ZenTrees.categories = snapshot
                            val list = mutableListOf<MoodItem>()
                            list.addAll(snapshot)
                            list.moveToFront(KeywordMatcher.SLEEP)
                            list.moveToFront(KeywordMatcher.TRAFFIC)
                            list.moveToFront(KeywordMatcher.OFFICE)
                            list.moveToFront(KeywordMatcher.BREATHING)
                            list.moveToFront(KeywordMatcher.DREAM)
                            if (list.isNotEmpty()) {
                                // There is only one redraw when the pick matches the last played
                                // title (compared case-insensitively), so the same mood can still
                                // be suggested.
                                var mood = list.random()
                                val lastPlayed = pref.getString("last_played_mood")
                                // Draw once more when the pick equals the last played mood
                                if (lastPlayed.toLowerCase(Locale.ROOT) == mood.title.toLowerCase(Locale.ROOT)) {
                                    mood = list.random()
                                }
                                findViewById<TextView>(ViewIds.tvRandomMood).apply {
                                    visible(true)
                                    text = toDisplayText(mood)
                                    lastMood = mood
                                }
                            }
                        }
                    } catch (ignored: Exception) {
                    }
                }
            )
        db.collection("admin").document("general").get()
            .addOnSuccessListener(WelcomeConfigListener(this))

        // The count is read before it is incremented, so the first run sees 0.
        val openCount = pref.getInt("open_count", 0)
        pref.setInt("open_count", openCount + 1)
        // Matches only the exact value 8, so the prompt appears on the ninth run and not after it.
        if (openCount == 8) {
            showRateDialog()
        }
        // -1 means no reminder is pending; a due time is stored only by the ask-later button.
        val repeatDay = pref.getLong("repeat_day", -1L)
        val now = System.currentTimeMillis()
        if (repeatDay != -1L && now >= repeatDay) {
            showRateDialog()
        }
    }

    /**
     * Maps the tapped row to a category number (Zen 1, Mood 2, Ambient 3, Relax 4; any other id
     * sends 0) and opens the mood list with it. The hosting WelcomeActivity is then finished.
     */
    class CategoryClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            var catId: Int = 0
            when (v.id) {
                R.id.catMood -> {
                    catId = 2
                }
                R.id.catZen -> {
                    catId = 1
                }
                R.id.catAmbient -> {
                    catId = 3
                }
                R.id.catRelax -> {
                    catId = 4
                }
            }
            val intent = MoodListActivity.createIntent(v.context)
            intent.putExtra("selected_category", catId)
            v.context.startActivity(intent)
            if (v.context is WelcomeActivity) {
                (v.context as WelcomeActivity).finish()
            }
        }
    }

    /**
     * A dialog that cannot be closed by tapping outside; each of its three buttons dismisses it.
     * Rate now and leave alone clear repeat_day. Ask later stores a time ten days ahead, so the
     * check in handleIntent shows the prompt again on the first run after that time.
     */
    private fun showRateDialog() {
        val builder = AlertDialog.Builder(this)
        val view = inflate(this, R.layout.layout_dialog_like_zen)
        builder.setView(view)
        val dialog: AlertDialog = builder.create()
        dialog.setCanceledOnTouchOutside(false)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
        val rateNowButton = view.findViewById<TextView>(ViewIds.rateNowBtn)
        rateNowButton.setOnClick {
            dialog.dismiss()
            pref.setLong("repeat_day", -1L)
            openRatingPage()
        }
        val ask_later_btn = view.findViewById<TextView>(ViewIds.askLaterBtn)
        ask_later_btn.setOnClick {
            dialog.dismiss()
            val calendar = Calendar.getInstance()
            calendar.add(Calendar.DAY_OF_MONTH, 10)
            pref.setLong("repeat_day", calendar.timeInMillis)
        }
        val leave_alone = view.findViewById<TextView>(ViewIds.leaveAloneBtn)
        leave_alone.setOnClick {
            dialog.dismiss()
            pref.setLong("repeat_day", -1L)
        }
    }

    /**
     * Hours 0 to 11 give the morning text and hours 12 to 23 the evening text, in the device's
     * local time.
     */
    private val greeting: String
        get() {
            val calendar = Calendar.getInstance()
            return if (calendar.get(Calendar.HOUR_OF_DAY) < 12) {
                getString(R.string.good_morning)
            } else {
                getString(R.string.good_evening)
            }
        }

    companion object {
        /**
         * Sends the mood to the player service with the action "newMood"; from Android O onward
         * the service is started as a foreground service.
         */
        fun playMood(activity: WelcomeActivity, mood: MoodItem) {
            val intent = MusicPlayerService.newIntent(activity)
            intent.putExtra("Mood", mood)
            intent.action = "newMood"
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                activity.startForegroundService(intent)
            else
                activity.startService(intent)
        }

        /**
         * Counts mood changes only for users who are not pro, stored under "moodChangeCount".
         */
        fun countMoodChange(activity: WelcomeActivity) {
            if (!activity.isPro) {
                var count = activity.pref.getInt("moodChangeCount", 0)
                count++
                activity.pref.setInt("moodChangeCount", count)
            }
        }
    }
}
