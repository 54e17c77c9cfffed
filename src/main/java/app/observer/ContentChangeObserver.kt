/*
 * Each content change callback emits true on a BehaviorSubject that subscribers observe.
 */
package app.observer

import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import app.ads.checkTag
import io.reactivex.subjects.BehaviorSubject

class ContentChangeObserver: ContentObserver(Handler()) {

     /**
      * Replays the latest value to late subscribers and stays empty before the first change.
      */
     val changes: BehaviorSubject<Boolean> = BehaviorSubject.create<Boolean>()
    override fun onChange(selfChange: Boolean,uri:Uri?) {
        super.onChange(selfChange, uri)

        checkTag("OBSERVER")
        changes.onNext(true)


    }




}
