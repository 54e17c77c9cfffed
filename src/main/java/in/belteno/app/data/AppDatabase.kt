/*
 * Room database that stores UserSetting and TblPlayingDetails rows in the file f.db and exposes
 * one lazily built shared instance whose queries go through getDao.
 */
package `in`.belteno.app.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import app.data.dao.CacheDao
import app.data.entity.TblPlayingDetails
import app.data.entity.UserSetting

@Database(entities = [UserSetting::class, TblPlayingDetails::class], version = 1)
abstract class AppDatabase : RoomDatabase() {
    abstract fun getDao(): CacheDao

    companion object {
        private var instance: AppDatabase? = null
        fun getInstance(context: Context): AppDatabase {
            if (instance == null) {
                synchronized(this) {
                    // The second null check inside the lock means two threads that both saw null
                    // before entering still build only one database.
                    if (instance == null) {
                        instance =
                            buildDatabase(
                                context
                            )
                    }
                }
            }
            return instance!!
        }

        private fun buildDatabase(context: Context): AppDatabase {
            // The schema is version 1 and no migrations are registered on the builder.
            return Room.databaseBuilder(context, AppDatabase::class.java, "f.db").build()
        }
    }
}
