/*
 * Shows a Connect screen whose social-link buttons sit evenly on a circle around the layout
 * centre, plus four fixed controls. The buttons are built inside vRoot.post, after layout, because
 * their positions need vRoot's measured width and height. Each button takes its SocialLink id as
 * view id and its list index as tag. onItemClick receives an index into icons: type 1 opens an
 * email chooser and logs an analytics event, other types open the url with openChrome. Buttons are
 * added hidden and fade in after 800 ms.
 */
package `in`.belteno.app.ui.connect

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.RelativeLayout
import app.ads.checkTag
import app.base.BaseActivity
import app.ui.button.ButtonClickListener
import app.utils.onClick
import app.utils.openChrome
import app.utils.setVisibilities
import app.utils.toDpInPx
import app.utils.visible
import `in`.belteno.app.MyApp
import `in`.belteno.app.R
import kotlinx.android.synthetic.main.activity_connect.*
import kotlin.math.cos
import kotlin.math.sin

class ConnectActivity: BaseActivity() {

    override fun getLayoutId() = R.layout.activity_connect

    override fun handleIntent(savedInstanceState: Bundle?, intent: Intent?) {
        tvTitle.text = "Connect"
        tvSubtitle.visible(false)
        // Each id becomes a view id that the fade-in step looks up with findViewById, so ids must
        // stay unique; only the mail entry has type 1.
        val icons = arrayListOf(
            SocialLink(R.drawable.ic_inta , 1 , "https://www.instagram.com/samplestudio/"),
            SocialLink(R.drawable.ic_sound_cloud , 2, "https://soundcloud.com/samplestudio"),
            SocialLink(R.drawable.ic_twitter , 3, "https://twitter.com/samplestudio"),
            SocialLink(R.drawable.ic_mail , 4, "hello@samplestudio.example", 1),
            SocialLink(R.drawable.ic_youtube , 5 , "https://www.youtube.com/channel/UC0000000000000000000000"),
            SocialLink(R.drawable.ic_fb , 6, "https://www.facebook.com/samplestudio/")
        )

        // Running after layout means vRoot.width and vRoot.height are measured instead of zero.
        vRoot.post {
            run {
                val vRoot = this@ConnectActivity.vRoot

             val onItemClick: (position: Int) -> Unit = { pos ->
                 checkTag("CONNECT")
                     icons[pos].run {
                         if (type==1) {
                             //send email
                             val emailIntent = Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", url, null))
                             emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Hi")
                             emailIntent.putExtra(Intent.EXTRA_TEXT, "Message here")
                             startActivity(Intent.createChooser(emailIntent, "Send email..."))

                             //Firebase Analytics
                             MyApp.getAnalytics().logEvent("view_item", Bundle().apply {
                                 putString("SOCIAL", "send email")
                             })
                         }
                         else
                          this@ConnectActivity.openChrome(url)
                 }

            }
            // Each button is a 60 dp square converted to pixels; the radius below is in raw
            // pixels.
            val btnSize = 60.toDpInPx(vRoot.context)
            val height = vRoot.height //Height is in pixels
            val width = vRoot.width
            // buttons are spread evenly on a circle around the layout centre
            val angleStep = 2 * Math.PI / icons.size
            var angle = 0.0
            val radius = 300.0
            for (i in icons.indices) {

                //CALCULATE postion
                val x = width / 2 + radius * cos(angle)
                // Screen y grows downward, so the buttons run clockwise. Example: with width 1080
                // and height 1920, the first centre is at (840, 960).
                val y = height / 2 + radius * sin(angle)
                angle += angleStep



                val button = Button(this)
                // Buttons start hidden and are shown by the delayed fade-in.
                button.setVisibilities(false)
                val link = icons[i]
                button.tag = i
                button.id = link.id
                button.setOnClickListener(ButtonClickListener(onItemClick, button))

                button.setBackgroundResource(link.iconRes)

                // A new Button has no layout params yet, so a btnSize square is created.
                var params = button.layoutParams
                        as RelativeLayout.LayoutParams?
                if(params ==  null)
                    params = RelativeLayout.LayoutParams(
                    btnSize, btnSize
                )
                params.apply {
                    // Subtracting half the size turns the computed centre into the top-left
                    // margin.
                    leftMargin =
                        x.toInt() - btnSize / 2
                    topMargin =
                        y.toInt() - btnSize / 2
                }
                vRoot.addView(button, params)
            }
            vRoot.requestLayout()

            // After 800 ms each button is found by its SocialLink id, made visible and given the
            // fade_in animation.
            Handler().postDelayed({
                icons.forEach {
                    val button = this@ConnectActivity.vRoot.findViewById<Button>(it.id)
                    button.setVisibilities(true)
                    button.startAnimation(AnimationUtils.loadAnimation(button.context, R.anim.fade_in))
                }
            }, 800)
        } }


        // ConnectClickHandler maps 0 to the website, 1 to back, 2 to the privacy policy and 3 to
        // the review dialog.
        ivCenter.onClick(ConnectClickHandler(0, this))
        ivBack.onClick(ConnectClickHandler(1, this))
        btnPrivacy.onClick(ConnectClickHandler(2, this))
        tvBtnReview.onClick(ConnectClickHandler(3, this))
    }


    /**
     * type 0 (the default) opens the url in the browser; 1 treats url as an email address.
     */
    class SocialLink(val iconRes: Int, val id : Int, val url: String = "", var type: Int = 0)
}
