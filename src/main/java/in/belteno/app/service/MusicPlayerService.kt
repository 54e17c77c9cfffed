/*
 * Runs the mood player as a service that is both started and bound. Intents sent to onStartCommand
 * carry actions for the mood, the volumes, the layered sounds, the timer and stopping, while bound
 * screens call toggleSound, playOrPause and startTimer directly through LocalBinder. One
 * SoundPlayer plays the mood, and up to three more, kept in sharedActiveSounds by sound id, play
 * over it; resume and pause move them all together. Remote paths are routed through a lazily
 * created SiteServer. Each pause, mood switch and destroy calls recordPlayedTime first, while
 * isPlaying is still true, so the span since playStart is logged before the state changes.
 */
package `in`.belteno.app.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.Build
import android.os.CountDownTimer
import android.os.IBinder
import android.os.SystemClock
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.model.ModelMood
import app.model.ModelSoundBytes
import app.notification.ServiceNotificationTarget
import app.player.SoundPlayer
import com.bumptech.glide.Glide
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import `in`.belteno.app.R
import `in`.belteno.app.data.AppDatabase
import `in`.belteno.app.ui.player.Player2Activity
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import proxy.local.cache.ServerConfig
import proxy.local.cache.server.SiteServer
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors

/**
 * Plays the current mood in a loop with up to three layered sounds, as a foreground service with
 * a notification, a sleep timer and the played time recorded for the stats.
 */
class MusicPlayerService : Service() {

    companion object {
        private const val CHANNEL = "player"
        /**
         * Kept in the companion, so the layered sounds outlive one service instance and every
         * screen reading activeSounds sees the same map in insertion order.
         */
        val sharedActiveSounds = LinkedHashMap<String, SoundPlayer>()
        /**
         * Written here only by the timer's onFinish, which zeroes it when the countdown ends.
         */
        var timerProgress = 0
        /**
         * Starts at 80 and changes with setMoodVolume; each new mood player is built with it, so
         * switching moods keeps the last volume.
         */
        var moodVolume = 80f
        private var server: SiteServer? = null
        /**
         * One thread does the database writes and builds the server, so these run in order and off
         * the caller's thread.
         */
        private val worker = Executors.newSingleThreadExecutor()

        fun newIntent(context: Context) = Intent(context, MusicPlayerService::class.java)
        fun createIntent(context: Context) = newIntent(context)
        fun getServiceIntent(context: Context) = newIntent(context)
    }

    inner class LocalBinder : Binder() {
        /**
         * Gives a client in the same process this instance directly after bindService.
         */
        fun getService(): MusicPlayerService = this@MusicPlayerService
    }

    var currentMood: ModelMood? = null
    var isPlaying = false
    /**
     * Replays the last play state to each new subscriber of getPlayingStatus, starting at false.
     */
    val stateSubject: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)
    /**
     * Set by PlayerActivity once bound; receives the seconds left, or 0 when no timer runs.
     */
    var durationListener: ((Int) -> Unit)? = null
    var timerSeconds = 0
    var collapsedView: RemoteViews? = null
    var builder: NotificationCompat.Builder? = null
    var manager: NotificationManager? = null
    var player: SoundPlayer? = null
    val activeSounds get() = sharedActiveSounds
    private var timer: CountDownTimer? = null
    /**
     * elapsedRealtime at the last resume or recording, the start of the span recordPlayedTime
     * counts.
     */
    private var playStart = 0L

    fun getPlayingStatus(): Observable<Boolean> = stateSubject

    override fun onBind(intent: Intent?): IBinder = LocalBinder()

    override fun onCreate() {
        super.onCreate()
        manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from Android O; low importance keeps the ongoing player
            // notification silent.
            manager!!.createNotificationChannel(
                NotificationChannel(CHANNEL, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW))
        }
        collapsedView = RemoteViews(packageName, R.layout.notification_player)
        // Tapping the notification opens Player2Activity.
        val open = PendingIntent.getActivity(this, 0, Intent(this, Player2Activity::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        builder = NotificationCompat.Builder(this, CHANNEL)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setCustomContentView(collapsedView)
            .setContentIntent(open)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            // The mood already loaded keeps playing (the now-playing pager sends it again on opening)
            "newMood" -> (intent.getSerializableExtra("Mood") as ModelMood).let {
                // A different id, or no player yet, rebuilds everything through playMood; the same
                // id only resumes when paused.
                if (player == null || it.id != currentMood?.id) playMood(it) else if (!isPlaying) resume()
            }
            "setMoodVolume" -> {
                // A missing extra keeps the current volume; the player gets it truncated, so 55.7
                // becomes 55.
                moodVolume = intent.getFloatExtra("soundProgress", moodVolume)
                player?.setVolume(moodVolume.toInt())
            }
            "addOrRemoveSOund" -> toggleSound(intent.getSerializableExtra("selectedSound") as ModelSoundBytes)
            "setSoundVolume" -> (intent.getSerializableExtra("selectedSound") as ModelSoundBytes).let {
                sharedActiveSounds[it.id]?.setVolume(it.volume.toInt())
            }
            "sendMoodInfo" -> LocalBroadcastManager.getInstance(this)
                .sendBroadcast(Intent("sendMoodInfo").putExtra("Mood", currentMood))
            "timerDuration" -> {
                // The extra is in minutes: 30 gives 1800 seconds, and a missing extra gives 0,
                // which startTimer treats as clearing the timer.
                timerSeconds = intent.getIntExtra("duration", 0) * 60
                startTimer()
            }
            "STOP" -> {
                // pause comes first so the played time is recorded before release drops the
                // players.
                pause()
                release()
                stopForeground(true)
                stopSelf()
            }
        }
        // The system does not recreate the service after killing it; playback waits for a new
        // intent.
        return START_NOT_STICKY
    }

    private fun playMood(mood: ModelMood) {
        // Logs the old mood's time before currentMood changes, so it is not credited to the new
        // mood.
        recordPlayedTime()
        player?.release()
        currentMood = mood
        player = SoundPlayer(this, localUrl(mood.path), moodVolume)
        // Set before resume builds the notification from these same RemoteViews.
        collapsedView!!.setTextViewText(R.id.tvTitle, mood.title)
        resume()
        // The thumbnail arrives later, through ServiceNotificationTarget.
        Glide.with(this).asBitmap().load(mood.thumbnail).into(ServiceNotificationTarget(this))
    }

    fun toggleSound(sound: ModelSoundBytes) {
        // The removal decides the case: a sound already layered is stopped and released, any other
        // is added.
        val playing = sharedActiveSounds.remove(sound.id)
        if (playing != null) {
            playing.release()
        } else if (sharedActiveSounds.size < 3) {
            val layer = SoundPlayer(this, localUrl(sound.path), sound.volume)
            sharedActiveSounds[sound.id] = layer
            // A layer added while paused waits for the next resume.
            if (isPlaying) layer.play()
        }
    }

    fun playOrPause() = if (isPlaying) pause() else resume()

    fun resume() {
        if (player == null) return
        player!!.play()
        sharedActiveSounds.values.forEach { it.play() }
        isPlaying = true
        playStart = SystemClock.elapsedRealtime()
        stateSubject.onNext(true)
        // Promotes the service with notification id 1; pause reuses that id to update the same
        // notification.
        startForeground(1, builder!!.build())
    }

    fun pause() {
        // Must run before isPlaying turns false, since recordPlayedTime ignores a stopped player.
        recordPlayedTime()
        player?.player?.pause()
        sharedActiveSounds.values.forEach { it.player?.pause() }
        isPlaying = false
        stateSubject.onNext(false)
        // false keeps the notification, which notify then refreshes, so a paused player stays in
        // the shade.
        stopForeground(false)
        manager!!.notify(1, builder!!.build())
    }

    /**
     * Counts down timerSeconds, telling durationListener the seconds left, then stops playback.
     */
    fun startTimer() {
        // An earlier countdown is dropped, so only one timer runs.
        timer?.cancel()
        if (timerSeconds <= 0) {
            durationListener?.invoke(0)
            return
        }
        // Ticks each second, reporting whole seconds: 90500 ms left is reported as 90.
        timer = object : CountDownTimer(timerSeconds * 1000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                durationListener?.invoke((millisUntilFinished / 1000).toInt())
            }

            override fun onFinish() {
                // Clears both the instance and the companion timer state so screens show no timer.
                timerSeconds = 0
                timerProgress = 0
                durationListener?.invoke(0)
                pause()
            }
        }.start()
    }

    /**
     * Adds the time since playback started (measured on the monotonic clock) to the guest database and, for a signed-in user, to a
     * users/{uid}/music_logs entry keyed by the start time.
     */
    private fun recordPlayedTime() {
        val mood = currentMood ?: return
        if (!isPlaying) return
        val played = SystemClock.elapsedRealtime() - playStart
        // Moving the start forward makes the next call count only time after this one.
        playStart = SystemClock.elapsedRealtime()
        if (played <= 0) return
        // Dates the span by when it began: 600000 ms ending just after midnight is filed under the
        // previous day.
        val start = System.currentTimeMillis() - played
        // Locale.US keeps the day key in ASCII digits whatever the device language.
        val day = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(start))
        val dao = AppDatabase.getInstance(this).getDao()
        worker.execute { dao.savePlayingDetails(day, mood.title, played) }
        // Only a signed-in user gets a Firestore entry; the merge adds this start-time field to
        // the day's document and keeps its other fields.
        FirebaseAuth.getInstance().currentUser?.let { user ->
            FirebaseFirestore.getInstance().collection("users").document(user.uid)
                .collection("music_logs").document(day)
                .set(hashMapOf(start.toString() to played), SetOptions.merge())
        }
    }

    /**
     * A remote sound is played through the local caching server, so it is fetched once.
     */
    private fun localUrl(path: String): String {
        // Paths not starting with http are played as they are.
        if (!path.startsWith("http")) return path
        // The server is built on the worker thread while get blocks this one until it is ready;
        // later calls reuse the stored one.
        val site = server ?: worker.submit<SiteServer> {
            // The cache folder is cacheDir/audio; 200L * 1024 * 1024 works out to 209,715,200.
            SiteServer(ServerConfig(File(cacheDir, "audio"), 200L * 1024 * 1024))
        }.get().also { server = it }
        return site.getProxyUrl(path)
    }

    /**
     * Records no time itself; every caller records first.
     */
    private fun release() {
        player?.release()
        player = null
        sharedActiveSounds.values.forEach { it.release() }
        // Emptying the shared map means the next mood starts without layers.
        sharedActiveSounds.clear()
        timer?.cancel()
    }

    override fun onDestroy() {
        // Records the open span before release drops the players.
        recordPlayedTime()
        release()
        super.onDestroy()
    }
}
