/*
 * Loads played-time stats by zipping the minutes played since a start time with the stored
 * setting. The pair goes through IntervalMapper with the chosen day count and is posted to result
 * on the main thread, and failures go to TotalPlayedErrorHandler. A separate LiveData exposes the
 * running total played.
 */
package app.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.ads.checkTag
import app.model.ModelResult
import `in`.belteno.app.data.AppDatabase
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class PlayedTimeViewModel(val database: AppDatabase) : DisposableViewModel() {

    val dao = database.getDao()
    private var disposable: Disposable? = null

    val result = MutableLiveData<ModelResult>()


    fun loadStats(createdOn: Long, interval: Int) {


        // Cancels any earlier load, so repeated calls leave only one live subscription feeding
        // result.
        disposable?.dispose()

        // zip waits for one item from each source and pairs them in order; the minutes are
        // converted before pairing.
        disposable = Flowable.zip(dao.getTotalMinPlayed(createdOn).map(
                MillisToMinutesMapper)
                , dao.getIntervalSingle(), StatsZipper)
                .map(IntervalMapper(interval))
                .observeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer<ModelResult> {
                    // Setting value directly needs the main thread, which the last observeOn
                    // supplies.
                    result.value = it
                    " $it".checkTag("getTotalMinPlayedOn resp ")
                }, TotalPlayedErrorHandler)
                // kept with the disposables too, so that clearing the view model disposes it
                .also { disposables["loadStats"] = it }


    }


    fun getTotalMinPlayed(): LiveData<Long> {

        return dao.getTotalPlayed()


    }



}
