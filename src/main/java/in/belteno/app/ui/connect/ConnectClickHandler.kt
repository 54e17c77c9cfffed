package `in`.belteno.app.ui.connect

import android.view.View
import app.utils.openChrome
import app.utils.openReviewDialog

// index selects the action: 0 = website, 1 = back, 2 = privacy policy, 3 = review
class ConnectClickHandler(private val index : Int, private val activity: ConnectActivity): Function1<View, Unit> {
    override fun invoke(view: View) {
        when(index){
            // An unknown index does nothing.
            0 -> activity.openChrome("https://samplestudio.example")
            1 -> activity.onBackPressed()
            2 -> activity.openChrome("https://samplestudio.example/privacy-policy-2/")
            3 -> activity.openReviewDialog()
        }
    }

}
