/*
 * Saves a new setting whose daily target is the given interval through the view model's dao and
 * returns the dao's Long result.
 */
package app.viewmodel

import app.data.entity.UserSetting
import java.util.concurrent.Callable

class TotalPlayedCallable(val owner: PlayedTimeViewModel, val interval: Int) : Callable<Long> {
    //UserSetting contains session count and interval val
    override fun call(): Long {
        val setting = UserSetting()
        setting.dailyTargetMins = interval.toLong()

        return owner.dao.saveSetting(setting)

    }
}
