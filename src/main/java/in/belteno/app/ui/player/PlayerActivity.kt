/*
 * Shows the playing mood and drives MusicPlayerService in two ways: it starts the service with a
 * newMood intent and binds to it, then calls the bound instance for the mixer, the layered sounds
 * and the timer. Each dialog is shown through open, which first dismisses the previous one, so one
 * dialog shows at a time and the click actions get that dialog to close. The mixer and sound
 * dialogs read the service's player and activeSounds, and they do nothing while no service is
 * bound. Stopping goes through a STOP intent, not through the binding.
 */
package `in`.belteno.app.ui.player

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.view.View
import android.widget.SeekBar
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseActivity
import app.catalog.load.CategoriesLoadSuccessListener
import app.data.ZenTrees
import app.ids.ViewIds
import app.model.ModelMood as MoodItem
import app.model.ModelPlayer
import app.model.ModelSoundBytes
import app.player.handlers.DismissClickAction
import app.player.handlers.DismissDialogAction
import app.player.handlers.DismissDialogClickAction
import app.player.handlers.RemoveSoundAction
import app.player.handlers.ResetAndDismissAction
import app.player.handlers.SoundToggleAction
import app.player.handlers.StopAndChooseMoodAction
import app.player.handlers.StopPlayerAction
import app.player.handlers.TimerConfirmAction
import app.player.handlers.TimerSeekAction
import app.player.handlers.VolumeChangeAction
import app.ui.soundboard.EqualizerAdapter
import app.ui.soundboard.SoundByteAdapter
import app.utils.change
import app.utils.inflate
import app.utils.loadImage
import app.utils.moodTitle
import app.utils.onClick
import app.utils.setVisible
import com.google.firebase.firestore.QuerySnapshot
import `in`.belteno.app.R
import `in`.belteno.app.service.MusicPlayerService
import `in`.belteno.app.ui.unlock.UnlockActivity
import kotlinx.android.synthetic.main.activity_player.*
import kotlin.jvm.internal.Ref

/**
 * Plays the mood picked in ChooseMoodActivity ("moodSelected") through MusicPlayerService, with a
 * sound mixer, a sleep timer and stop dialogs; `dialog` is the one showing.
 */
class PlayerActivity : BaseActivity() {

    var dialog: AlertDialog? = null
    var musicService: MusicPlayerService? = null
    /**
     * The timer bar's position, restored when the timer dialog reopens; reset puts it back to 0.
     */
    var timerProgress = 0
    /**
     * Whether bindService succeeded, so onDestroy only unbinds a real binding.
     */
    private var bound = false

    private val connection = object : ServiceConnection {
        // Installs a listener that shows seconds left as hours and minutes: 5400 gives 01:30, and
        // the last 59 seconds show 00:00.
        override fun onServiceConnected(name: ComponentName?, binder: IBinder) {
            musicService = (binder as MusicPlayerService.LocalBinder).getService()
            // Seconds left, shown as "HH:MM"; 0 means no timer.
            musicService!!.durationListener = { left ->
                btnTimer.text = if (left > 0) String.format("%02d:%02d", left / 3600, left % 3600 / 60)
                else getString(R.string.set_timer)
            }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            // Called when the service's process dies; the mixer and sound dialogs then stop
            // opening.
            musicService = null
        }
    }

    override fun getLayoutId() = R.layout.activity_player

    override fun handleIntent(bundle: Bundle?, intent: Intent?) {
        (intent?.getSerializableExtra("moodSelected") as? MoodItem)?.let { mood ->
            tvPlayingTitle.text = mood.moodTitle
            ivCurrentMood.loadImage(mood.fileImage)
            val play = MusicPlayerService.newIntent(this).setAction("newMood").putExtra("Mood", mood)
            // From Android O startForegroundService is used, and the service's resume then calls
            // startForeground.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) startForegroundService(play) else startService(play)
        }
        // Binds even without a new mood, so a service that is already playing can be controlled;
        // BIND_AUTO_CREATE creates it if needed.
        bound = bindService(MusicPlayerService.newIntent(this), connection, Context.BIND_AUTO_CREATE)
        // Fetched only when ZenTrees holds no sounds; a null list stores an empty one and errors
        // are ignored, so the mixer lists no layers until the catalogue loads.
        if (ZenTrees.soundBytes.isEmpty()) db.collection("soundlist").get().addOnSuccessListener(
            CategoriesLoadSuccessListener<QuerySnapshot> { list, _ -> ZenTrees.soundBytes = list.orEmpty().toMutableList() })
        btnTimer.onClick { showTimer() }
        vEquilizer.onClick { showMixer() }
        vSelectMood.onClick { showStop() }
    }

    /** Replaces the showing dialog with one of the given layout and returns its view. */
    private fun open(layout: Int): View {
        // Closing the previous dialog keeps a single one showing.
        dialog?.dismiss()
        val view = inflate(layout)
        dialog = AlertDialog.Builder(this).setView(view).show()
        return view
    }

    private fun showTimer() {
        val view = open(R.layout.dialog_player_timer)
        // The Refs are shared by the seek and confirm actions, so confirming uses the minutes and
        // label the bar last produced.
        val minutes = Ref.IntRef()
        val label = Ref.ObjectRef<String>()
        // Run once with the saved position so the label is filled before the bar moves.
        val seek = TimerSeekAction(this, minutes, label, view).also { it(timerProgress) }
        view.findViewById<SeekBar>(ViewIds.seekBar).apply { progress = timerProgress; change(seek) }
        // dialog is non-null here because open has just set it.
        view.findViewById<View>(ViewIds.btnSetTimer).onClick(TimerConfirmAction(this, label, dialog!!, minutes))
        view.findViewById<View>(ViewIds.btnCancelTimer).onClick(ResetAndDismissAction(this, dialog!!))
        view.findViewById<View>(ViewIds.vDismiss).onClick(DismissClickAction(dialog!!))
    }

    /** The mood's volume (row 0) and one row per layered sound, each with its own volume. */
    private fun showMixer() {
        val service = musicService ?: return
        val view = open(R.layout.dialog_player_mixer)
        // Row 0 is the mood itself; without a player it falls back to the service's saved mood
        // volume.
        val sounds = mutableListOf(ModelPlayer("main", service.player, service.isPlaying,
            service.player?.volume ?: MusicPlayerService.moodVolume, R.drawable.ic_cat, R.drawable.ic_cat_s, 100))
        // Rows follow catalogue order; an active sound missing from the loaded catalogue gets no
        // row, and getValue cannot fail because of the filter.
        ZenTrees.soundBytes.filter { it.id in service.activeSounds }.mapTo(sounds) {
            val layer = service.activeSounds.getValue(it.id)
            ModelPlayer(it.id, layer, true, layer.volume, it.icon, it.seekBarIcon, 100)
        }
        val adapter = EqualizerAdapter().apply { bands = sounds }
        adapter.removeSound = RemoveSoundAction(this, sounds, adapter, view)
        adapter.volumeListener = VolumeChangeAction(this, sounds)
        view.findViewById<RecyclerView>(ViewIds.listEqualizer).apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            this.adapter = adapter
        }
        // Four rows means the mood plus the service's limit of three layers, so adding is hidden.
        view.findViewById<View>(ViewIds.btnAddMoreSound).apply { setVisible(sounds.size != 4); onClick { showSoundBytes() } }
        view.findViewById<View>(ViewIds.vDismiss).onClick(DismissDialogClickAction(this))
    }

    /** The sound catalogue: a tap adds or removes a layered sound; Done goes back to the mixer. */
    private fun showSoundBytes() {
        val service = musicService ?: return
        val view = open(R.layout.dialog_player_sounds)
        // Marks the shared catalogue in place; for pro users every sound stays unlocked in later
        // lists too.
        ZenTrees.soundBytes.forEach { it.selected = it.id in service.activeSounds; if (isPro) it.isLocked = false }
        val adapter = SoundByteAdapter(ZenTrees.soundBytes)
        adapter.onSoundClick = SoundToggleAction(this, ZenTrees.soundBytes, dialog!!, adapter)
        view.findViewById<RecyclerView>(ViewIds.listSoundBytes).apply {
            layoutManager = GridLayoutManager(context, 4)
            this.adapter = adapter
        }
        // Going back rebuilds the mixer from the service, so sounds toggled here show up.
        view.findViewById<View>(ViewIds.vDismiss).onClick { showMixer() }
    }

    private fun showStop() {
        val view = open(R.layout.dialog_player_stop)
        view.findViewById<View>(ViewIds.yesBtn).onClick(StopPlayerAction(this, dialog!!))
        view.findViewById<View>(ViewIds.tvSelectMood).onClick(StopAndChooseMoodAction(this, dialog!!))
        view.findViewById<View>(ViewIds.laterBtn).onClick(DismissDialogAction(dialog!!))
    }

    /** Plays or stops a layered sound in the service to match enabled. */
    fun setSoundEnabled(enabled: Boolean, sound: ModelSoundBytes) {
        sound.selected = enabled
        // toggleSound flips the state, so it is called only when the wanted state differs from
        // what is playing; a repeated tap neither adds nor removes twice.
        musicService?.let { if (enabled != (sound.id in it.activeSounds)) it.toggleSound(sound) }
    }

    fun onLockedSoundClicked() = startActivity(UnlockActivity.newIntent(this, 1))

    /** Clears the sleep timer. */
    fun reset() {
        timerProgress = 0
        musicService?.run {
            // With timerSeconds at 0, startTimer cancels the countdown and sends 0, which shows
            // the set-timer text.
            timerSeconds = 0
            startTimer()
        }
    }

    fun stopPlayer() {
        // Sent as an intent, so it reaches the service even if unbound; finish then closes the
        // screen.
        startService(MusicPlayerService.newIntent(this).setAction("STOP"))
        finish()
    }

    override fun onDestroy() {
        // Dismissing keeps the dialog's window from outliving the activity.
        dialog?.dismiss()
        if (bound) unbindService(connection)
        super.onDestroy()
    }
}
