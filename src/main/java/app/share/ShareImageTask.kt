/*
 * Captures the on-screen share layout and an inflated footer into one bitmap, saves it to a fixed
 * cache file and returns a FileProvider content URI for it. StatisticClickHandler runs it as a
 * Callable inside an Rx Single and hands the URI to ShareProfileConsumer. It reads views through
 * the handler's activity, so the share layout must already be laid out when it runs.
 */
package app.share

import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.view.View
import android.view.View.MeasureSpec
import android.widget.LinearLayout
import android.widget.LinearLayout.LayoutParams
import androidx.core.content.FileProvider
import app.ids.ViewIds
import app.utils.ViewUtils
import `in`.belteno.app.R
import java.io.File
import java.util.concurrent.Callable

class ShareImageTask(private val parent: StatisticClickHandler) :
    Callable<Uri> {
    override fun call(): Uri {
        val layoutToShare: LinearLayout = parent.activity.findViewById(ViewIds.layoutToShare)
        val statsBitmap: Bitmap = ViewUtils.captureBitmap(layoutToShare)
        // Render the app footer at the same width as the captured layout
        val footerView: View = ViewUtils.inflate(parent.activity, R.layout.layout_using_zen_app)
        footerView.layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
        // The width is forced to the captured bitmap's width so the two parts line up. The height
        // is left unspecified, so the footer takes its natural height.
        footerView.measure(
            MeasureSpec.makeMeasureSpec(
                statsBitmap.width, MeasureSpec.EXACTLY
            ), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        )
        footerView.layout(0, 0, footerView.measuredWidth, footerView.measuredHeight)
        val footerBitmap: Bitmap = ViewUtils.captureBitmap(footerView)
        // The parts are stacked on one canvas: a 1080x1500 stats bitmap and a 1080x200 footer give
        // a 1080x1700 image, with the footer drawn from y=1500.
        val combined = Bitmap.createBitmap(
            statsBitmap.width, statsBitmap.height + footerBitmap.height,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(combined)
        canvas.drawBitmap(statsBitmap, 0f, 0f, null)
        canvas.drawBitmap(footerBitmap, 0f, statsBitmap.height.toFloat(), null)
        // Every share writes the same images/img.jpeg, overwriting the previous one; mkdir creates
        // only the single missing level under cacheDir.
        val imagePath = File(parent.activity.cacheDir, "images/img.jpeg")
        val parentDirectoryPath = imagePath.parentFile
        if (!parentDirectoryPath.exists()) {
            parentDirectoryPath.mkdir()
        }
        // The authority is the package name plus .fileprovider. The URI depends only on the path,
        // so it can be built before the file is written.
        val uri = FileProvider.getUriForFile(
            parent.activity,
            parent.activity.packageName + ".fileprovider",
            imagePath
        )
        ViewUtils.saveBitmap(combined, imagePath)
        return uri
    }
}
