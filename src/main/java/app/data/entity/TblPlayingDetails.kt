package app.data.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

@Entity(tableName = "TblPlayingDetails")
data class TblPlayingDetails(
    @JvmField
    @PrimaryKey(autoGenerate = true)
    val id: Int,
    @JvmField
    @ColumnInfo(name = "date")
    var date: String,
    @JvmField
    @ColumnInfo(name = "totalMilliSec")
    var totalMilliSec: Long,
    @JvmField
    @ColumnInfo(name = "playedMood")
    var playedMood: String,
    @JvmField
    @ColumnInfo(name = "createdOn")
    var createdOn: Long
) {
    /**
     * Id 0 lets Room generate the key on insert, and createdOn is stamped with the current time.
     */
    constructor() : this(
        0,
        "",
        0,
        "",
        Date().time
    )
}
