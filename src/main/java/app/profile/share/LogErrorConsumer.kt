package app.profile.share

import app.helpers.logException
import s.c.q.c

object LogErrorConsumer: c<Throwable> {
    override fun a(it: Throwable) {
        // A failed render is only logged. Nothing in this consumer dismisses the dialog or hides
        // the progress bar.
        logException(it, "Profile Activity")
    }
}
