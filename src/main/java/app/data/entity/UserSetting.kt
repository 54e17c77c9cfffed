/*
 * Room entity for the settings row that CacheDao reads with LIMIT 1, holding a daily target in
 * minutes, a session value and a creation time.
 */
package app.data.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

@Entity(tableName = "userSetting")
data class UserSetting(
    @JvmField
    @PrimaryKey(autoGenerate = true)
    val id: Int,
    @JvmField
    @ColumnInfo(name = "dailyTargetMins")
    var dailyTargetMins: Long,
    @JvmField
    @ColumnInfo(name = "session")
    var session: Long,
    @JvmField
    @ColumnInfo(name = "createdOn")
    var createdOn: Long
) {
    /**
     * Id 0 lets Room assign the key; target and session start at zero and createdOn at now.
     */
    constructor() : this(
        0,
        0L,
        0L,
        Date().time
    )
}
