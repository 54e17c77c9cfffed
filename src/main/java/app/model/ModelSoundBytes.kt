/*
 * Holds one sound's path, id, icons and titles with its mutable volume, selection and lock state;
 * Serializable so it can be written whole.
 */
package app.model

import java.io.Serializable
import java.util.HashMap

data class ModelSoundBytes(
        val path: String,
        val icon: Int,
        val iconActive: Int,
        var volume: Float = 30f,
        var selected: Boolean = false,
        var seekBarIcon: Int,
        val lockedIcon: Int? = null,
        var isLocked: Boolean = true,
        val title: String = "",
        val id: String,
        var titles: HashMap<String, String>? = null
) : Serializable
