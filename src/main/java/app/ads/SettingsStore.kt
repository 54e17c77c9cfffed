/*
 * Wraps the private "MY_PREF" shared preferences with typed getters and setters. Each getInstance
 * call builds a new store over the same preferences file, so separate instances see the same
 * values. Setters write with apply, so a change is visible in memory at once and is saved to disk
 * in the background.
 */
package app.ads

import android.content.Context
import android.content.SharedPreferences

class SettingsStore(context: Context) {

	private var prefs: SharedPreferences? = null
	companion object {
		fun getInstance(context: Context): SettingsStore {
			return SettingsStore(context)
		}
	}

	init {
		if (prefs == null)
			synchronized(this) {
				if (prefs == null)
					prefs = context.getSharedPreferences("MY_PREF", Context.MODE_PRIVATE)
			}
	}

	/* get */
	fun getString(key: String): String = prefs!!.getString(key, "") ?: ""
	fun getBoolean(key: String, defValue: Boolean): Boolean = prefs!!.getBoolean(key, defValue)
	/**
	 * A key that was never stored reads as false here.
	 */
	fun getFlag(key: String): Boolean = prefs!!.getBoolean(key, false)
	fun getInt(key: String, defValue: Int): Int = prefs!!.getInt(key, defValue)
	fun getLong(key: String, defValue: Long): Long = prefs!!.getLong(key, defValue)

	/* set */
	fun setString(key: String, value: String) {
		prefs!!.edit().putString(key, value).apply()
	}

	fun setBoolean(key: String, value: Boolean) {
		prefs!!.edit().putBoolean(key, value).apply()
	}

	fun setInt(key: String, value: Int) {
		prefs!!.edit().putInt(key, value).apply()
	}

	fun setLong(key: String, value: Long) {
		prefs!!.edit().putLong(key, value).apply()
	}


}
