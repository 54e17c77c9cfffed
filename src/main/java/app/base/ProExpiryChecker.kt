/*
 * Checks the pro_until timestamp in a fetched user document. When it is a millisecond time that is
 * already in the past, it sets pro_until to -1 in Firestore, clears the local isPro flag and
 * resyncs the pro status.
 */
package app.base

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.DocumentSnapshot
import java.util.Calendar

class ProExpiryChecker<TResult>(private val app: BaseActivity) : OnSuccessListener<TResult> {

    override fun onSuccess(doc: TResult) {
        val document = (doc as DocumentSnapshot).get("pro_until")
        // Values of -1 and 0 are skipped, and so are missing or non-Long values, which are mapped
        // to -2.
        val timeStamp = document as? Long ?: -2L
        if (timeStamp != -2L && timeStamp != -1L && timeStamp != 0L) {
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = timeStamp
            val ev = calendar.time
            val calendar1 = Calendar.getInstance()
            val purchased = calendar1.time
            if (ev.before(purchased)) {
                app.db.collection("users")
                    .document(app.auth.currentUser!!.uid)
                    .update("pro_until", -1)

                app.pref.setBoolean("isPro", false)
                app.syncProStatus()
            }
        }
    }
}
