/*
 * Room data access for the local settings row and for play time rows kept per date and mood. The
 * two @Transaction methods pair a lookup with an insert or update so that the read and the write
 * run in one database transaction. The other queries return plain results, RxJava Flowables or
 * LiveData that emit again when their tables change.
 */
package app.data.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import app.ads.checkTag
import app.data.entity.TblPlayingDetails
import app.data.entity.UserSetting
import io.reactivex.Flowable

@Dao
abstract class CacheDao {

    /**
     * Returns the first row found; saveSetting treats a null result as meaning no row is stored
     * yet.
     */
    @Query("SELECT * FROM userSetting LIMIT 1")
    abstract fun getUserSetting(): UserSetting

    @Insert
    abstract fun insertUserSetting(item: UserSetting): Long

    @Update
    abstract fun updateSetting(item: UserSetting): Int

    // Inserts the setting if none is stored yet, otherwise only copies the daily target into the stored one
    @Transaction
    open fun saveSetting(userSetting: UserSetting): Long {
        val localItem = getUserSetting()
        checkTag("DAILY TARGET DAO ")
        // With a stored dailyTargetMins of 10 and an argument of 20, only that field becomes 20
        // while the stored id, session and createdOn are kept; in that branch the result is the
        // updated row count, not a row id.
        val updated: Long = if (localItem == null) {
            checkTag("DAILY TARGET DAO ")
            insertUserSetting(userSetting)
        } else {
            checkTag("DAILY TARGET DAO ")
            localItem.dailyTargetMins = userSetting.dailyTargetMins
            updateSetting(localItem).toLong()
        }

        return updated
    }

    @Insert
    abstract fun insertPlayingDetails(item: TblPlayingDetails): Long

    @Update
    abstract fun updatePlayingDetails(item: TblPlayingDetails): Int

    // Adds the played time to the row for this date and mood, creating the row when missing
    @Transaction
    open fun savePlayingDetails(currentDate: String, title: String, totalMilliSec: Long): Long {
        checkTag("savePlayingDetails ")
        // If several rows match, only the first is added to.
        val localItems = getTotalMilliSecByPlayedMoodAndDate(date = currentDate, playedMood = title)
        checkTag("FOUND ")
        val updated: Long
        if (localItems.isNotEmpty()) {
            val localItem = localItems[0]
            // For example, a stored 60000 plus a new 30000 gives 90000 milliseconds.
            localItem.totalMilliSec += totalMilliSec
            checkTag("FOUND UPDATING ")
            updated = updatePlayingDetails(localItem).toLong()
        } else {
            val playingDetails = TblPlayingDetails()
            playingDetails.date = currentDate
            playingDetails.totalMilliSec = totalMilliSec
            playingDetails.playedMood = title
            checkTag("INSERTING NEW ")
            updated = insertPlayingDetails(playingDetails)
        }

        return updated
    }

    @Query("SELECT * from TblPlayingDetails where date =? AND playedMood=?")
    abstract fun getTotalMilliSecByPlayedMoodAndDate(date: String, playedMood: String):
            List<TblPlayingDetails>

    /**
     * IFNULL makes the sum 0 rather than null when no row has createdOn at or after the given
     * epoch milliseconds.
     */
    @Query("SELECT IFNULL(SUM(totalMilliSec), 0) FROM TblPlayingDetails WHERE createdOn >= :createdOn")
    abstract fun getTotalMinPlayed(createdOn: Long): Flowable<Long>

    @Query("SELECT * FROM UserSetting LIMIT 1")
    abstract fun getIntervalSingle(): Flowable<UserSetting>

    /**
     * Without IFNULL this emits null while the table is empty.
     */
    @Query("SELECT SUM(totalMilliSec) FROM TblPlayingDetails")
    abstract fun getTotalPlayed(): LiveData<Long>

    @Query("SELECT * FROM UserSetting LIMIT 1")
    abstract fun getUserSettingLive(): LiveData<UserSetting>
}
