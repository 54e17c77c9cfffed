package `in`.belteno.app.ui.connect

import android.view.View
import app.utils.openChrome
import app.utils.openReviewDialog

// viewId selects the action: 0 = website, 1 = back, 2 = privacy policy, 3 = review
class ConnectClickHandler(private val viewId : Int, private val ctx: Any): Function1<View, Unit> {
    override fun invoke(view: View) {
        when(viewId){
            // Every branch casts ctx to ConnectActivity; any other type throws ClassCastException,
            // and an unknown viewId does nothing.
            0 -> (ctx as ConnectActivity).openChrome("https://samplestudio.example")
            1 -> (ctx as ConnectActivity).onBackPressed()
            2 -> (ctx as ConnectActivity).openChrome("https://samplestudio.example/privacy-policy-2/")
            3 -> (ctx as ConnectActivity).openReviewDialog()
        }
    }

}
