/*
 * Builds a shareable stats card off-screen. It inflates activity_share, fills it with the
 * activity's total time, session count, average session length and level, and draws it into a
 * bitmap. It then saves the bitmap as a JPEG in the cache and returns a FileProvider URI.
 * StatsShareClickHandler runs it as a Callable in an Rx Single, and ShareStatsConsumer receives
 * the URI.
 */
package app.share

import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import app.ads.checkTag
import app.ids.ViewIds
import app.utils.ViewUtils
import `in`.belteno.app.R
import android.view.View
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit

class StatsImageTask(private val parent: StatsShareClickHandler) : Callable<Uri> {
    override fun call(): Uri {
        val layout: View = ViewUtils.inflate(parent.activity, R.layout.activity_share)
        layout.layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        )
        layout.findViewById<TextView>(ViewIds.tvTotalTime).text = parent.activity.timeText
        layout.findViewById<TextView>(ViewIds.tvTotalSessionsShare).text =
            parent.activity.totalSessions.toString()
        val count = parent.activity.totalSessions
        // Average per session; with zero sessions the raw total is used so nothing divides by
        // zero. For example, 5,400,000 ms over 3 sessions gives 1,800,000 ms, shown as 30 minutes;
        // toMinutes truncates, so 119,999 ms shows as 1.
        val ms = if (count > 0)
            parent.activity.totalMillis / count else parent.activity.totalMillis
        val minutes = TimeUnit.MILLISECONDS.toMinutes(ms)
        layout.findViewById<TextView>(ViewIds.tvAvMinutes).text = "$minutes ${parent.activity.getString(R.string.minutes)}"
        layout.findViewById<ImageView>(ViewIds.ivLevelImage)
            .setImageResource(parent.activity.levelIcon)
        layout.findViewById<TextView>(ViewIds.tvLevelTit).text = parent.activity.levelTitle
        // Both dimensions are unspecified, so the card takes its natural size. The layout call
        // then assigns those bounds so that draw renders the whole card.
        layout.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        layout.layout(0, 0, layout.measuredWidth, layout.measuredHeight)
        val bitmap = Bitmap.createBitmap(layout.measuredWidth, layout.measuredHeight, Bitmap.Config.ARGB_8888)
        layout.draw(Canvas(bitmap))
        checkTag("BITMAP ")
        // Same fixed cache path as ShareImageTask, so each share of either kind overwrites the
        // last image.
        val imagePath = File(parent.activity.cacheDir, "images/img.jpeg")
        val parentDirectoryPath = imagePath.parentFile
        if (!parentDirectoryPath.exists()) {
            parentDirectoryPath.mkdir()
        }
        val uri = FileProvider.getUriForFile(
            parent.activity,
            parent.activity.packageName + ".fileprovider",
            imagePath
        )
        // Write errors are only passed to checkTag, so the URI is returned whether or not the file
        // was written.
        try {
            checkTag("STATS_ACTIVITy")
            val outputStream = FileOutputStream(imagePath.path)
            // 100 is the highest JPEG quality setting.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
            outputStream.close()
        } catch (e: FileNotFoundException) {
            checkTag("FILE x ")
        } catch (e: IOException) {
            checkTag("IO x ")
        }
        return uri
    }
}
