package app.notification

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import `in`.belteno.app.R
import `in`.belteno.app.service.MusicPlayerService
import p.c.a.s.j.c
import p.c.a.s.k.b

/**
 * Glide-style image target that puts the loaded bitmap into the service notification's collapsed
 * view.
 */
class ServiceNotificationTarget(val service: MusicPlayerService) : c<Bitmap>() {
    override fun a(resource: Bitmap, transition: b<in Bitmap>?) {
        val collapsedView = service.collapsedView
        collapsedView!!.setImageViewBitmap(R.id.iv_logo, resource)
        // While playing, the notification stays foreground; otherwise it is demoted but left
        // showing and is reposted with the new logo, always under id 1.
        if (service.isPlaying) {
            service.startForeground(1, service.builder!!.a())
        } else {
            service.stopForeground(false)
            service.manager!!.notify(1, service.builder!!.a())
        }
    }

    /**
     * A failed load keeps the current image.
     */
    override fun c(errorDrawable: Drawable?) {

    }

}
