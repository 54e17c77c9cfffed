/*
 * Puts a Glide-loaded bitmap into the service's collapsed notification view and reposts
 * notification 1; the service's collapsedView, builder and manager must be set before the load
 * finishes.
 */
package app.notification

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import `in`.belteno.app.R
import `in`.belteno.app.service.MusicPlayerService
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

class ServiceNotificationTarget(val service: MusicPlayerService) : CustomTarget<Bitmap>() {
    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        service.collapsedView!!.setImageViewBitmap(R.id.iv_logo, resource)
        // While playing, startForeground keeps the service in the foreground; otherwise it leaves
        // the foreground but keeps the notification, which notify then updates.
        if (service.isPlaying) {
            service.startForeground(1, service.builder!!.build())
        } else {
            service.stopForeground(false)
            service.manager!!.notify(1, service.builder!!.build())
        }
    }

    /**
     * A cleared load keeps the current image, as does a failed one.
     */
    override fun onLoadCleared(errorDrawable: Drawable?) {

    }

}
