/*
 * Mutable stats record where every field has a default: daySelected and totalDays start at 1, and
 * createdOn is the current time when the record is built.
 */
package app.model

import java.util.Calendar

data class ModelResult(var userName: String = "", var minPlayed: Long = 0,
                      var interval: Int = 0, var averageMinPerDay: Long = 0,
                      var sessionCount: Long = 0, var progress: Int = 0,
                      var daySelected: Int = (1), var totalMinPlayed: Long = 0,
                      var createdOn: Long = Calendar.getInstance().timeInMillis, var totalDays: Int = 1)
