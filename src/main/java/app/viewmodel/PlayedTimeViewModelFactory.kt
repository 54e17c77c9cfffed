/*
 * Builds PlayedTimeViewModel instances with the given database for ViewModelProvider; any other
 * requested class throws IllegalArgumentException.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import `in`.belteno.app.data.AppDatabase

class PlayedTimeViewModelFactory(private val database: AppDatabase) : ViewModelProvider.Factory {

    override fun <T : ViewModel?> create(modelClass: Class<T>): T {


        if (modelClass.isAssignableFrom(PlayedTimeViewModel::class.java))

            // The unchecked cast holds because the class check above passed.
            return PlayedTimeViewModel(database) as T
        else
            throw IllegalArgumentException("Unknown view model")


    }
}
