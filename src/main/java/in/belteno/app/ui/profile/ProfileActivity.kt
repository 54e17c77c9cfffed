/*
 * Shows the signed-in user's profile: name, trees planted, a CO2 figure and the current level with
 * its icon. The counters first show zero, and only a signed-in user gets a UserViewModel. Its
 * statsLive observer fills every view, and loadUserStats is called after the observer is
 * registered. The level is the first entry of buildLevelList whose hour range holds the played
 * time. The share button opens a dialog with a link option and a stats option.
 */
package `in`.belteno.app.ui.profile

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.ads.checkTag
import app.data.remote.SyncViewModelFactory
import app.data.remote.UserViewModel
import app.model.ModelUser
import app.base.BaseActivity
import app.profile.share.ShareDialogClickListener
import app.profile.share.ShareLinkClickListener
import app.utils.inflate
import app.utils.loadImage
import app.utils.setOnClick
import `in`.belteno.app.R
import kotlinx.android.synthetic.main.activity_profile.*
import java.util.concurrent.TimeUnit

class ProfileActivity : BaseActivity() {
  override fun getLayoutId() = R.layout.activity_profile
  private lateinit var fvm: UserViewModel
  var profile: ModelUser? = null

  override fun handleIntent(savedInstanceState: Bundle?, intent: Intent?) {
    // Zero placeholders stay on screen when nobody is signed in or until the first stats arrive.
    tv_profile_trees.text = resources.getString(R.string.trees_planted).format(0)
    tv_profile_co2.text = resources.getString(R.string.trees_removing_liters_of_co)
      .replace("{x}", (0).toString())
    if (auth.currentUser != null) {
      fvm = ViewModelProviders.of(this, SyncViewModelFactory(db))[UserViewModel::class.java]
      fvm.statsLive.observe(this, Observer {
        profile = it
        tv_profile_name.text = it.name
        tv_profile_trees.text = resources.getString(R.string.trees_planted).format(it.treeCount)
        tv_profile_co2.text = resources.getString(R.string.trees_removing_liters_of_co)
          .replace("{x}", (it.treeCount * 20).toString())
        // totalMinPlayed is treated as milliseconds here, so level bounds, given in hours, are
        // scaled by 3600 below.
        val playedSeconds = TimeUnit.MILLISECONDS.toSeconds(it.totalMinPlayed)
        val currentLevel = buildLevelList()
          .toList().firstOrNull { candidate ->
            (candidate.from * 60 * 60 <= playedSeconds && (candidate.to * 60 * 60 >= playedSeconds || candidate.to == 0))
          }
        currentLevel?.let { level ->
          " $level".checkTag(" FOUND LEVEL")
          var treeCount = 0L
          // Pro users get the level's bonus trees, and on the last level extra trees for the time beyond it
          if (isPro) {
            treeCount += level.treeCount
            val end = level.to == 0
            if (end) {
              // Only on the open-ended level, one tree is added per full 1800 seconds past its
              // start. For example, from = 10 and 12 hours played gives (43200 - 36000) / 1800 =
              // 4.
              treeCount += (playedSeconds - (level.from * 3600)) / 1800
            }
          }
          tv_profile_trees.text = resources.getString(R.string.trees_planted)
            .format(it.treeCount + treeCount)
          // The CO2 figure is always the tree total times 20, so 5 trees gives 100.
          tv_profile_co2.text = resources.getString(R.string.trees_removing_liters_of_co)
            .replace(
              "{x}", ((it.treeCount + treeCount) * 20).toString()
            )
          tvCurrentLevel.text = level.levelTitle
          ivLevelIcon.loadImage("file:///android_asset/img/level/round/" + level.fileName + ".png")
        }
      })
      val uid = auth.currentUser!!.uid
      // Results arrive asynchronously through statsLive, not as a return value.
      fvm.loadUserStats(uid)
      tvShare.setOnClick {
        showShareDialog(this)
      }
    }
  }

  private fun showShareDialog(activity: ProfileActivity) {
    val view = activity.inflate(R.layout.alert_share_option)
    val builder = AlertDialog.Builder(activity)
    builder.setView(view)
    val dialog = builder.create()
    // The window is replaced with a transparent background; the !! relies on create() having
    // produced a window.
    dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    view.findViewById<TextView>(R.id.btnLink).setOnClick(ShareLinkClickListener(activity, dialog))
    view.findViewById<TextView>(R.id.btnStats)
      .setOnClick(ShareDialogClickListener(activity, view, dialog))
    dialog.show()
  }

}
