/*
 * Shows a swipeable pager of moods and plays the selected one through a bound music service, with
 * volume, playback and panel controls and a bottom banner ad. handleIntent binds the service,
 * fills the pager and wires every listener. Once the binding connects, PlayerServiceConnection
 * scrolls to the service's current mood, mirrors its playing status onto the play button and
 * installs a duration listener that drives the timer. Selecting a page either gates a locked mood
 * behind an ad or shows it, sends it to the service as a "newMood" intent and counts it. onResume
 * and onPause register and drop a system settings observer that keeps the volume in sync, and
 * onDestroy unbinds and detaches the shared observers.
 */
package `in`.belteno.app.ui.player

import android.content.ComponentName
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.PorterDuff
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.util.Log

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager

import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest

import `in`.belteno.app.R
import app.ads.AdManager
import app.ads.ProgressObservable
import app.ads.checkTag
import app.base.BaseActivity
import app.data.ZenTrees
import app.data.remote.SyncViewModelFactory
import app.data.remote.UserViewModel
import app.model.ModelMood as MoodItem
import app.observer.ContentChangeObserver
import app.player.handlers.ErrorLogger
import app.player.handlers.PlaylistSelectAction
import app.player.handlers.VolumeSyncConsumer
import `in`.belteno.app.service.MusicPlayerService
import `in`.belteno.app.ui.mood.MoodListActivity
import app.ui.soundboard.MoodPagerAdapter
import app.utils.displayName
import app.utils.onClick
import app.utils.onSeek
import app.utils.setVisible

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_player2.*

import java.util.Observable
import java.util.Observer

class Player2Activity : BaseActivity() {

    companion object {
        private const val TAG = "Player2 ACT "

        /**
         * Builds an explicit intent with no extras; handleIntent never reads the intent, since the
         * mood comes from the service or the pager.
         */
        fun newIntent(context: Context): Intent {
            return Intent(context, Player2Activity::class.java)
        }
    }

    /**
     * Holds the activity and writes into its fields, so service callbacks reach this screen's
     * views directly.
     */
    class PlayerServiceConnection(val activity: Player2Activity) : ServiceConnection {

        override fun onServiceConnected(className: ComponentName?, service: IBinder) {

            // The cast holds only for the local binder of MusicPlayerService, and the service is
            // stored on the activity before anything below reads it.
            val binder = service as MusicPlayerService.LocalBinder
            activity.playerService = binder.getService()
            checkTag(TAG)
            activity.playerService?.let { player ->

                player.currentMood?.let { item ->
                    Handler().postDelayed(
                        ScrollToMoodTask(item, this),
                        50
                    )
                }

                // Stored under the key "playingStatus" in the activity's disposable map; errors go
                // to the shared logger instead of an unhandled error.
                activity.addDisposable(
                    player.getPlayingStatus()
                        .subscribe(
                            PlayingStatusConsumer(
                                this
                            ),
                            StatusErrorLogger.INSTANCE
                        ),
                    "playingStatus"
                )

                // Re-emits the service's current playing flag on its state subject right after the
                // subscription above.
                player.stateSubject.onNext(player.isPlaying)

                // total is treated as seconds: 5400 gives hours 1, minutes 30 and the text "01:30".
                // Zero or less hides the timer.
                player.durationListener = { total: Int ->
                    checkTag(TAG)
                    if (total > 0) {
                        activity.vTimer.setVisible(true)

                        val hours = total / 3600
                        val minutes = total % 3600 / 60

                        // Hours are not capped and seconds are dropped: 360000 gives "100:00", and
                        // 59 gives "00:00".
                        val text = String.format("%02d:%02d", hours, minutes)

                        checkTag(TAG)

                        activity.tvTimer.text = text
                    } else {
                        activity.vTimer.setVisible(false)
                    }
                }
                // Keeps a reference so onDestroy clears the service's listener only while it is
                // still this one.
                activity.timerListener = player.durationListener
            }
        }

        override fun onServiceDisconnected(className: ComponentName?) {
            // The binding outlives a disconnect, so onDestroy still unbinds it.
            checkTag(TAG)
        }

        /**
         * The private constructor limits it to INSTANCE; it logs the localized message, or the
         * throwable's string when that message is null.
         */
        class StatusErrorLogger private constructor() : Consumer<Throwable> {
            override fun accept(error: Throwable) {
                Log.e(TAG, error.localizedMessage ?: error.toString())
            }

            companion object {

                val INSTANCE = StatusErrorLogger()
            }
        }

        class PlayingStatusConsumer(val connection: PlayerServiceConnection) : Consumer<Boolean> {
            override fun accept(isPlaying: Boolean) {
                checkTag(TAG)
                connection.activity.setPlayButtonState(isPlaying)
            }
        }

        /**
         * Finds the service's mood in moodList by id, moves the pager there, then refreshes the
         * now-playing label and arrow tints.
         */
        class ScrollToMoodTask(val item: MoodItem, val connection: PlayerServiceConnection) : Runnable {
            override fun run() {
                val activity = connection.activity
                val position = activity.moodList.indexOfFirst { it.id == item.id }
                activity.pager.currentItem = position
                activity.showNowPlaying(item)
            }
        }
    }

    /**
     * Taken from bindService's result and checked before unbinding in onDestroy.
     */
    private var serviceBound: Boolean = false
    var playerService: MusicPlayerService? = null
    private var timerListener: ((Int) -> Unit)? = null
    var currentMood: MoodItem? = null

    val audioManager: AudioManager by lazy { getSystemService(Context.AUDIO_SERVICE) as AudioManager }
    private val musicServiceIntent: Intent by lazy { MusicPlayerService.createIntent(this) }

    private val inActiveColor: Int by lazy { ContextCompat.getColor(this, R.color.c_bbbbbb) }

    /**
     * Read once on first use; the adapter and every position lookup share this list, so pager
     * indices and moodList indices match.
     */
    val moodList: List<MoodItem> by lazy { ZenTrees.categories }

    /**
     * One connection object for the activity's whole life, so bind and unbind get the same
     * instance.
     */
    private val serviceConnection = PlayerServiceConnection(this)

    private var volumeObserver: ContentChangeObserver? = null
    /**
     * Kept so the shared ProgressObservable can drop it on back press and in onDestroy.
     */
    private var progressObserver: Observer? = null
    private val resolver: ContentResolver by lazy { contentResolver }

    lateinit var fvm: UserViewModel

    override fun getLayoutId() = R.layout.activity_player2

    override fun handleIntent(savedInstanceState: Bundle?,intent: Intent?) {

        // Ad setup comes first, since page selection asks AdManager whether an ad is loaded.
        AdManager.shared.initAd(this)

        fvm = ViewModelProviders.of(this, SyncViewModelFactory(db)).get(UserViewModel::class.java)

        // BIND_AUTO_CREATE creates the service when needed; the connection callback arrives later,
        // so playerService stays null until then.
        serviceBound = bindService(musicServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE)

        // Back removes the progress observer, then opens the mood list explicitly and finishes
        // this screen.
        ivBack.onClick {
            ProgressObservable.instance.deleteObserver(progressObserver)
            startActivity(MoodListActivity.createIntent(this))
            finish()
        }

        val adapter = MoodPagerAdapter()
        pager.adapter = adapter
        adapter.moods = moodList
        adapter.notifyDataSetChanged()

        // Steps the pager one page after refreshing the adapter: an argument of 0 moves back, any
        // other value moves forward, so from page 3 an argument of 0 gives page 2. Any exception
        // here is caught and ignored.
        ProgressObservable.instance.addObserver(object : Observer {
            override fun update(o: Observable?, arg: Any?) {
                try {
                    var current = pager.currentItem
                    adapter.notifyDataSetChanged()
                    when (arg) {
                        0 -> pager.currentItem = (--current)
                        else -> pager.currentItem = (++current)
                    }
                } catch (e: Exception) { }
            }
        }.also { progressObserver = it })

        // The pager opens on page 0, so the previous arrow starts greyed.
        ivPrev.setColorFilter(inActiveColor, PorterDuff.Mode.SRC_IN)
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                val item = moodList[position]

                // A locked mood plays only for pro users or when its id is in ZenTrees.names.
                // Otherwise a loaded ad is shown with PlaylistSelectAction handling the result;
                // with no ad, the pager snaps back to the current mood, or nothing happens if none
                // has played yet.
                if (item.locked && !isPro && !ZenTrees.names.contains(item.id)) {

                    if (AdManager.shared.isLoaded()) {
                        AdManager.shared.showAd(this@Player2Activity, PlaylistSelectAction(this@Player2Activity, item))
                        return
                    } else if (currentMood != null) {

                       // Moving the pager back fires onPageSelected again for that earlier mood.
                       val position = moodList.indexOfFirst { it.id == currentMood!!.id }

                        pager.setCurrentItem(position)

                        return
                    }
                    return
                }

                // Order matters: showNowPlaying sets currentMood, which sendMoodToService then
                // reads.
                showNowPlaying(item)

                sendMoodToService()
                fvm.incrementAnalyticCount(item.id)
            }
        })

        try {
            // The seek bar spans the music stream's own volume steps; if reading them throws, it
            // falls back to 0..100 with the service's stored moodVolume.
            seekBarVolume.max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
            seekBarVolume.progress = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        } catch (e: Exception) {
            seekBarVolume.max = 100
            seekBarVolume.progress = MusicPlayerService.moodVolume.toInt()
        }

        // The first argument selects which action the shared listener performs.
        try {
            seekBarVolume.onSeek(VolumeSeekListener(0, this))
        } catch (e: Exception) {
            seekBarVolume.onSeek(VolumeSeekListener(1, this))
        }

        volMuteButton.onClick(ControlClickListener(0, this))
        volFullButton.onClick(ControlClickListener(1, this))

        ivPlay.onClick(ControlClickListener(2, this))
        ivNext.onClick(ControlClickListener(3, this))
        ivPrev.onClick(ControlClickListener(4, this))

        ivEquilizer.onClick(PanelClickListener(0, this))
        ivBtnTimer.onClick(PanelClickListener(1, this))
        join_movement_button.onClick(PanelClickListener(2, this))
    }

    /**
     * Arrow tints follow the pager's current page, not the item passed in: previous is grey on
     * page 0, next is grey on the last page, so with 5 moods page 4 greys next because 4 + 1 is
     * not below 5.
     */
    fun showNowPlaying(item: MoodItem) {
        checkTag(TAG)
        currentMood = item

        tvNowPlaying.text = String.format(resources.getString(R.string.now_playing), item.displayName)

        if (pager.currentItem == 0) {
            ivPrev.setColorFilter(inActiveColor, PorterDuff.Mode.SRC_IN)
        } else {
            ivPrev.clearColorFilter()
        }

        if (pager.currentItem + 1 < moodList.size) {
            ivNext.clearColorFilter()
        } else {
            ivNext.setColorFilter(inActiveColor, PorterDuff.Mode.SRC_IN)
        }

    }

    private fun setPlayButtonState(isPlaying: Boolean) {
        // Shows the pause icon while playing and the play icon otherwise.
        ivPlay.setImageResource(if (isPlaying) R.drawable.ic_pause_new else R.drawable.iv_play_new)
    }

    override fun onResume() {
        super.onResume()

        syncProStatus()

        // Pro users get no banner; others get a family-rated request with a G maximum rating and
        // child-directed treatment, set both on the builder and in the AdMob network extras.
        if (isPro) {
            adBottomBanner.setVisible(false)

        } else {
            adBottomBanner.setVisible(true)

            val familyBundle = Bundle()
            familyBundle.putString("max_ad_content_rating", "G")
            familyBundle.putBoolean("is_designed_for_families", true)

            val adRequest = AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter::class.java, familyBundle)
                .tagForChildDirectedTreatment(true)
                .setMaxAdContentRating(AdRequest.MAX_AD_CONTENT_RATING_G)
                .build()

            adBottomBanner.loadAd(adRequest)
        }

        // A fresh observer on each resume, paired with the unregister in onPause, so none stays
        // registered while paused; its changes go to VolumeSyncConsumer.
        volumeObserver = ContentChangeObserver()
        addDisposable(
            volumeObserver!!.changes.subscribe(VolumeSyncConsumer(this),ErrorLogger),
            "vco"
        )

        // Watching Settings.System with descendants set to true also covers the system volume
        // entries under it.
        resolver.registerContentObserver(
            android.provider.Settings.System.CONTENT_URI,
            true,
            volumeObserver!!
        )
        checkTag(TAG)

        if (!isPro) {
            // Non-pro users get the mood change counter reset to 0 on each resume.
            pref.setInt("moodChangeCount", 0)
        }

        join_movement_button.setVisible(!isPro)
    }

    override fun onPause() {
        volumeObserver?.let {
            resolver.unregisterContentObserver(it)
            volumeObserver = null
        }

        // Disposes the "vco" subscription so no volume event arrives after the observer is
        // unregistered.
        disposableMap["vco"]?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }

        super.onPause()
    }

    /**
     * Reuses the single lazily built intent, overwriting its "Mood" extra and action each time;
     * from Android O on, the start goes through startForegroundService.
     */
    fun sendMoodToService() {

        musicServiceIntent.let {
            it.putExtra("Mood", currentMood)
            it.action = "newMood"
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(it)
            } else {
                startService(it)
            }
        }
    }

    override fun onDestroy() {
        // Unbinding a connection that is not bound throws, so this runs only when bindService
        // succeeded.
        if (serviceBound) {
            checkTag(TAG)
            unbindService(serviceConnection)
        }
        // Detaching here keeps the shared observable from stepping a destroyed pager.
        ProgressObservable.instance.deleteObserver(progressObserver)
        // The service outlives this screen: its timer listener, if still this screen's, goes too.
        playerService?.let { if (it.durationListener === timerListener) it.durationListener = null }
        super.onDestroy()
    }
}
