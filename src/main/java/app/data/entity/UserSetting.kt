package app.data.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

@Entity(tableName = "userSetting")
data class UserSetting(
    @PrimaryKey(autoGenerate = true)
    val id: Int,
    @ColumnInfo(name = "dailyTargetMins")
    var dailyTargetMins: Long,
    @ColumnInfo(name = "session")
    var session: Long,
    @ColumnInfo(name = "createdOn")
    var createdOn: Long
) {
    /**
     * An empty setting with id 0, a zero daily target and session, and the current time as
     * createdOn.
     */
    constructor() : this(
        0,
        0L,
        0L,
        Date().time
    )
}
