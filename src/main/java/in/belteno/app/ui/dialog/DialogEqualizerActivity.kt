/*
 * Shows a sound mixer dialog whose rows control the volume of the mood track and of extra ambient
 * sounds, and whose taps switch those sounds on or off. Each change is sent to MusicPlayerService
 * as an Intent with an action string and extras. The list starts with two fixed entries, and the
 * Firestore collection "soundlist" appends more. Loaded sounds that are already in the service's
 * sharedActiveSounds start selected and take its volume. A local broadcast receiver, registered in
 * handleIntent and unregistered in onDestroy, fills in the "now playing" mood title.
 */
package `in`.belteno.app.ui.dialog

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ads.checkTag
import app.base.BaseActivity
import app.catalog.load.BackPressClickHandler
import app.catalog.load.CategoriesLoadFailureListener
import app.catalog.load.CategoriesLoadSuccessListener
import app.catalog.load.SoundVolumeAdapter
import app.ids.ViewIds
import app.model.ModelSoundBytes
import app.model.ModelMood as MoodItem
import app.utils.ViewUtils
import app.utils.filterSounds
import app.utils.moodTitle
import app.utils.setBounceOnClickListener
import app.utils.showToast
import com.google.android.gms.tasks.TaskExecutors
import com.google.firebase.firestore.QuerySnapshot
import `in`.belteno.app.R
import `in`.belteno.app.service.MusicPlayerService
import `in`.belteno.app.ui.unlock.UnlockActivity

class DialogEqualizerActivity : BaseActivity(){

    override fun getLayoutId(): Int {
        return R.layout.activity_dialog_equalizer
    }

    /**
     * Passed to filterSounds together with isPro to decide which rows the adapter shows.
     */
    private var showAll = true
    /**
     * The full list. The adapter only ever receives the filtered result of it, except for the
     * first assignment below.
     */
    private var sounds: MutableList<ModelSoundBytes> =
            mutableListOf()

    private val localBroadcastManager by lazy {
        LocalBroadcastManager.getInstance(this)
    }

    @SuppressLint("SetTextI18n")
    override fun handleIntent(bundle: Bundle?, intent: Intent?) {
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // this activity.
        localBroadcastManager.registerReceiver(moodReceiver, IntentFilter("sendMoodInfo"))


        findViewById<ImageView>(ViewIds.ivBack).setBounceOnClickListener(BackPressClickHandler(this))

        // Works out to 80f. It is sent to the service as the mood volume on open and is also the
        // starting volume of the entry at index 0.
        val progress = (.8 * 100).toFloat();
        // startService can throw when the app is not allowed to start services, and such a failure
        // is dropped.
        try {
            val serviceIntent = MusicPlayerService.newIntent(this)
            serviceIntent.putExtra("soundProgress",
                    progress)
            serviceIntent.action = "setMoodVolume"
            startService(serviceIntent)
        } catch (ignored: Exception) {
        }

        "DIALOG EQUALIZER".checkTag("DIALOG EQUALIZER")


        // Index 0 is the main music entry. The volume listener treats position 0 as the mood
        // track, so this entry must stay first.
        sounds.add(0, ModelSoundBytes(
                icon = R.drawable.ic_cat,
                iconActive = R.drawable.ic_cat_a,
                seekBarIcon = R.drawable.ic_cat_s,
                lockedIcon = R.drawable.ic_cat_l,
                isLocked = false,
                title = getString(R.string.main_music),
                path = "Main Music",
                volume = progress
                ,id = String()))


        // Second fixed entry. It has no title or volume argument, so those keep their defaults
        // from ModelSoundBytes.
        sounds.add(1, ModelSoundBytes(
                icon = R.drawable.ic_cat,
                iconActive = R.drawable.ic_cat_a,
                seekBarIcon = R.drawable.ic_cat_s,
                lockedIcon = R.drawable.ic_cat_l, isLocked = false,
                path = "title",
                id = String()))

        val soundBytesAdapter = SoundVolumeAdapter()
        soundBytesAdapter.items = sounds

        //VOLUME CHANGE LISTENER
        soundBytesAdapter.volumeChangeListener = { pos, value ->
            if (pos == 0) {
                // Only the model is updated here. The mood volume goes through setMoodVolume, not
                // setSoundVolume.
                soundBytesAdapter.items[pos].volume = value.toFloat()

                setMoodVolume(this, value)
            } else if (pos != -1 && pos < soundBytesAdapter.items.size) {
                try {
                    setSoundVolume(this, soundBytesAdapter.items[pos], value)


                } catch (exc: Exception) {

                }

            }
        }

        //CLOSE ITEM SOUND LISTENER
        soundBytesAdapter.closeListener = { sound, pos ->
            (" " + sound).checkTag("DIALOG EQUALIZER")
            if (sound.isLocked && isPro.not()) {
                startActivity(UnlockActivity.newIntent(this, 1))

            } else if (MusicPlayerService.sharedActiveSounds.size == 3 && !sound.selected) {
                // The limit counts the service's shared set, so an unselected sound is refused
                // once three are active, while a selected sound can still be turned off.
                showToast(this, getString(R.string.max_3_sounds_can_be_selected))
            } else {
                // The flag flips before the Intent is sent, so the service receives the sound with
                // its new selection state.
                sound.selected = !sound.selected



                addOrRemoveSound(this, sound)

                soundBytesAdapter.notifyItemChanged(pos)
            }
        }


        //SOUND LIST
        val listSounds = findViewById<RecyclerView>(ViewIds.listSounds)
        listSounds.layoutManager = LinearLayoutManager(listSounds.context)
        listSounds.adapter = soundBytesAdapter
        listSounds.isNestedScrollingEnabled = false
        listSounds.clipToPadding = false

        val serviceIntent = MusicPlayerService.newIntent(this)
        // This uses the same action name as the receiver's filter. The mood title appears only if
        // a "sendMoodInfo" broadcast carrying a "Mood" extra arrives.
        serviceIntent.action = "sendMoodInfo"
        startService(serviceIntent)

        findViewById<ImageView>(ViewIds.ivMore).setBounceOnClickListener {
            showAll = true
            ViewUtils.setShown(findViewById(ViewIds.ivMore), (false));
            // This re-filters the whole list, including the fixed entries, and then redraws every
            // row.
            soundBytesAdapter.items = sounds.filterSounds(showAll, isPro)
            soundBytesAdapter.notifyDataSetChanged()
        }


        findViewById<CardView>(ViewIds.vSaveSound).setBounceOnClickListener {
            finish()
        }

        // The spinner is hidden again by soundsCallBack on either success or failure.
        ViewUtils.setVisible(findViewById(ViewIds.iv_progress), (true))


        val soundsCallBack: (List<ModelSoundBytes>?, Exception?) -> Unit
                = { loadedSounds, error ->


            ViewUtils.setShown(findViewById(ViewIds.iv_progress), (false))
            if (error != null) {

                showToast(this, resources.getString(R.string.something_went_wrong))
            } else if (loadedSounds != null) {
                // This syncs each loaded sound with the service. A sound found by id in
                // sharedActiveSounds is marked selected and takes the playing volume, and any
                // other sound is unselected.
                loadedSounds.forEach { sound ->
                    val playing = MusicPlayerService.sharedActiveSounds[sound.id]
                    sound.selected = playing != null
                    if (playing != null) sound.volume = playing.volume
                }
                // Loaded sounds are appended after the two fixed entries, so the entry at index 0
                // keeps its position.
                sounds.addAll(loadedSounds)

                soundBytesAdapter.items = sounds.filterSounds(showAll, isPro)


                soundBytesAdapter.notifyDataSetChanged()
            }

        }


        // Both listeners run on the main thread and share one callback. Success passes a list, and
        // failure passes an exception.
        val task = db.collection("soundlist").get()
        task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, CategoriesLoadSuccessListener<QuerySnapshot>(soundsCallBack))
        task.addOnFailureListener(TaskExecutors.MAIN_THREAD, CategoriesLoadFailureListener(soundsCallBack))
    }

    override fun onDestroy() {
        // This balances the registerReceiver call in handleIntent.
        localBroadcastManager.unregisterReceiver(moodReceiver)
        super.onDestroy()
    }

    private val moodReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {


            (intent.getSerializableExtra("Mood") as MoodItem?)?.let {
                "$it".checkTag("No.Internet ")
                // An Intent without a "Mood" extra is ignored.
                showSelectedMood(this@DialogEqualizerActivity, it)
            }
        }
    }

    companion object {
        fun addOrRemoveSound(
                activity: DialogEqualizerActivity,
                sound: ModelSoundBytes
        ) {
            // A sound at volume 0 is first raised to 30 on the model itself. A sound at 45, for
            // example, keeps 45.
            sound.volume = if (sound.volume == 0f) 30f else sound.volume

            try {
                val serviceIntent = MusicPlayerService.newIntent(activity)
                serviceIntent.putExtra("selectedSound", sound)
                serviceIntent.action = "addOrRemoveSOund"
                activity.startService(serviceIntent)
            } catch (e: Exception) {
            }

        }

        fun setMoodVolume(
                activity: DialogEqualizerActivity,
                value: Int
        ) {
            try {
                val serviceIntent = MusicPlayerService.newIntent(activity)
                serviceIntent.putExtra("soundProgress", value.toFloat())
                serviceIntent.action = "setMoodVolume"
                activity.startService(serviceIntent)


            } catch (e: Exception) {
            }

        }

        fun setSoundVolume(
                activity: DialogEqualizerActivity,
                sound: ModelSoundBytes,
                value: Int
        ) {
            "set volume sound $sound".checkTag("DIALOG EQUALIZER")
            // The model is changed before it is put in the Intent, so the service receives the new
            // volume.
            sound.volume = value.toFloat()

            "DIALOG EQUALIZER".checkTag("DIALOG EQUALIZER")
            try {
                val serviceIntent = MusicPlayerService.newIntent(activity)
                serviceIntent.putExtra("selectedSound", sound)
                serviceIntent.action = "setSoundVolume"
                activity.startService(serviceIntent)

            } catch (e: Exception) {
            }

        }

        @SuppressLint("SetTextI18n")
        fun showSelectedMood(
                activity: DialogEqualizerActivity,
                mood: MoodItem
        ) {
            // The now_playing string is used as a format pattern with the mood title as its
            // argument.
            activity.findViewById<TextView>(ViewIds.tvSelectedMood).text =
                    String.format(activity.resources.getString(R.string.now_playing), mood.moodTitle)
        }
    }
}
