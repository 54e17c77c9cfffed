/*
 * Stamps the chosen day count onto a result, then derives its daily average and the percent of the
 * daily target reached.
 */
package app.viewmodel

import app.model.ModelResult
import io.reactivex.functions.Function

class IntervalMapper(val interval: Int) : Function<ModelResult, ModelResult> {
    override fun apply(t: ModelResult): ModelResult {
        return t.apply {
         daySelected = this@IntervalMapper.interval

            // With minPlayed 90, daySelected 3 and a target of 20, the average is 30 and progress
            // is 9000 / 60 = 150.
            averageMinPerDay = minPlayed / daySelected

            // here interval is the result's own daily target
            progress = ((minPlayed.toFloat()*100) / (interval * daySelected).toFloat()).toInt()


        }
    }
}
