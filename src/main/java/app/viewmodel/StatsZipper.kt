/*
 * Combines the minutes played with the stored setting into a fresh ModelResult for the stats
 * pipeline.
 */
package app.viewmodel

import app.data.entity.UserSetting
import app.model.ModelResult
import io.reactivex.functions.BiFunction

val StatsZipper = BiFunction<Long, UserSetting, ModelResult> { minPlayed, setting ->

    ModelResult(userName = "", minPlayed = minPlayed, interval = setting.dailyTargetMins.toInt(),
            sessionCount = setting.session)

}
