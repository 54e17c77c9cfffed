/*
 * Renders the profile share card off screen into a JPEG in the app cache and returns a
 * FileProvider Uri for it. It inflates the share layout and fills in the name, trees and CO2
 * figures from the activity's profile. If a level matches the played time, it overwrites those
 * figures and shows the level's title and icon. It then measures and lays out the view at its
 * natural size, draws it to a bitmap and saves the bitmap.
 */
package app.profile.share

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import app.ads.checkTag
import app.model.ModelLevel as LevelItem
import app.utils.ViewUtils
import `in`.belteno.app.R
import java.io.File
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit

class ShareImageCallable<V>(val owner: ShareDialogClickListener) : Callable<Uri> {
    override fun call(): Uri {
        val contentView = ViewUtils.inflateLayout(owner.activity, R.layout.dialog_share_new)
        contentView.layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)


        contentView.findViewById<TextView>(R.id.dialog_share_tv_profile_name).run {
            this.text = owner.activity.profile?.name
        }

        contentView.findViewById<TextView>(R.id.dialog_share_tv_profile_trees).run {
            // These base texts are replaced below if a level is found. The CO2 figure is treeCount
            // times 20, so 3 trees give 60.
            this.text = owner.activity.resources.getString(R.string.trees_planted).format(owner.activity.profile?.treeCount)
        }
        contentView.findViewById<TextView>(R.id.dialog_share_tv_profile_co2).run {
            this.text = owner.activity.resources.getString(R.string.trees_removing_liters_of_co).replace("{x}",((owner.activity.profile?.treeCount
                ?: 0L) *20L).toString())
        }

        // totalMinPlayed is passed through as milliseconds, so sec is the played time in seconds.
        val sec = TimeUnit.MILLISECONDS.toSeconds(owner.activity.profile?.totalMinPlayed ?: 0L)
        var currentLevel: LevelItem? = null
        // Level bounds are multiplied by 3,600 to compare them with sec. If several levels match,
        // the last one in the list wins. For example, sec = 5,400 matches a level with from 1 and
        // to 2, because 3,600 ≤ 5,400 ≤ 7,200. A level whose to is 0 has no upper bound.
        owner.activity.buildLevelList().forEach{
            if(it.from*60*60 <= sec && (it.to*60*60 >= sec || it.to==0)){
                currentLevel = it
            }
        }
        currentLevel?.also {
            var currentTreeCount = 0L
            // Only pro users get the level's tree bonus. For other users currentTreeCount stays 0,
            // so the figures equal the base ones.
            if(owner.activity.isPro) {
                currentTreeCount = it.treeCount.toLong()
                // The last level has no upper bound and adds trees for the time past its start
                if (it.to == 0) {
                    val secondsPastStart = sec - (it.from * 3600)
                    // sec is in seconds, so one extra tree needs 1,800 seconds (half an hour) past
                    // the level start, e.g. 3,600 seconds past it adds 2.
                    currentTreeCount += secondsPastStart / 1800
                }
            }
            contentView.findViewById<TextView>(R.id.dialog_share_tv_profile_trees).run {
                this.text = owner.activity.resources.getString(R.string.trees_planted).format((owner.activity.profile?.treeCount
                    ?: 0L)+currentTreeCount)
            }
            contentView.findViewById<TextView>(R.id.dialog_share_tv_profile_co2).run {
                this.text = owner.activity.resources.getString(R.string.trees_removing_liters_of_co).replace(
                    "{x}",
                    (((owner.activity.profile?.treeCount ?: 0L) + currentTreeCount) * 20).toString()
                )
            }
            contentView.findViewById<TextView>(R.id.dialog_share_tvCurrentLevel).text = it.levelTitle
            contentView.findViewById<ImageView>(R.id.dialog_share_ivLevelIcon).setImageResource(it.img)
        }

        // UNSPECIFIED specs let the view take its own size. A detached view has no size until it
        // is measured and laid out, so this must happen before toBitmap.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0,
            View.MeasureSpec.UNSPECIFIED))
        contentView.layout(0, 0, contentView.measuredWidth, contentView.measuredHeight)
        val bmp = ViewUtils.toBitmap(contentView)
        checkTag("BITMAP ")
        // The file name is fixed, so each share overwrites the previous image.
        val imagePath = File(owner.activity.cacheDir, "images/img.jpeg")
        if(imagePath.parentFile.exists().not()){
            imagePath.parentFile.mkdir()
        }
        // FileProvider.getUriForFile needs this authority to be registered for a provider that
        // covers this cache path. The Uri depends only on the path, so it can be built before the
        // file is written.
        val contentUri = FileProvider.getUriForFile(
            owner.activity,
            owner.activity.packageName + ".fileprovider",
            imagePath
        )
        ViewUtils.saveBitmap(bmp, imagePath)
        return contentUri
    }
}
