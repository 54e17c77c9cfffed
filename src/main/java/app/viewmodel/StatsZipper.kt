package app.viewmodel

import app.data.entity.UserSetting
import app.model.ModelResult
import io.reactivex.functions.BiFunction

val StatsZipper = BiFunction<Long, UserSetting, ModelResult> { first, second ->

    ModelResult(userName = "", minPlayed = first, interval = second.dailyTargetMins.toInt(),
            sessionCount = second.session)

}
