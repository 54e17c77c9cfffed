/*
 * Mood record that is Serializable so it can be passed whole; id, titles map, locked flag and
 * category can change, while paths and images are fixed.
 */
package app.model

import java.io.Serializable

data class ModelMood(var id: String,
                    val path: String,
                    val title: String,
                    var titles: HashMap<String, String>?,
                    val fileImage: String,
                    val thumbnail: String,
                    val icon: String,
                    var locked: Boolean,
                    var category: Long) : Serializable {


}
