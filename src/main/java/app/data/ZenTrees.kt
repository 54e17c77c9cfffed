/*
 * Holds process-wide mutable state in one singleton: lists of MoodItem, name strings and
 * ModelSoundBytes, the current name and id, and a fixed list of ModelTreePurchase entries. Every
 * field is a public var, so any code that reassigns or mutates a list changes it for all readers
 * at once.
 */
package app.data

import app.model.ModelSoundBytes
import app.model.ModelTreePurchase
import app.model.ModelMood as MoodItem

object ZenTrees {
    var categories: MutableList<MoodItem> = arrayListOf()

    var names: MutableList<String> = arrayListOf()

    var soundBytes: MutableList<ModelSoundBytes> = arrayListOf()

    var currentName = ""
    var currentId = ""

    /**
     * Ten entries whose counts run from 1 to 10 in list order.
     */
    var trees = arrayListOf(
        ModelTreePurchase(id = "zen_lounge_tree_one", count = 1),
        ModelTreePurchase(id = "zen_lounge_tree_two", count = 2),
        ModelTreePurchase(id = "zen_lounge_tree_three", count = 3),
        ModelTreePurchase(id = "zen_lounge_tree_four", count = 4),
        ModelTreePurchase(id = "zen_lounge_tree_five", count = 5),
        ModelTreePurchase(id = "zen_lounge_tree_six", count = 6),
        ModelTreePurchase(id = "zen_lounge_tree_seven", count = 7),
        ModelTreePurchase(id = "zen_lounge_tree_eight", count = 8),
        ModelTreePurchase(id = "zen_lounge_tree_nine", count = 9),
        ModelTreePurchase(id = "zen_lounge_tree_ten", count = 10)
    )
}
