package app.data

import app.model.ModelTreePurchase
import app.model.MoodItem

/**
 * Process-wide mutable state shared by every caller; the lists start empty and must be filled
 * before anything reads them.
 */
object ZenTrees {
    var categories: MutableList<MoodItem> = arrayListOf()

    var names: MutableList<String> = arrayListOf()

    var currentName = ""
    var currentId = ""

    /**
     * Each entry pairs a purchase id with its position, numbered 1 to 10 in list order, so index
     * plus one equals number.
     */
    var trees = arrayListOf(
        ModelTreePurchase(id = "zen_lounge_tree_one", number = 1),
        ModelTreePurchase(id = "zen_lounge_tree_two", number = 2),
        ModelTreePurchase(id = "zen_lounge_tree_three", number = 3),
        ModelTreePurchase(id = "zen_lounge_tree_four", number = 4),
        ModelTreePurchase(id = "zen_lounge_tree_five", number = 5),
        ModelTreePurchase(id = "zen_lounge_tree_six", number = 6),
        ModelTreePurchase(id = "zen_lounge_tree_seven", number = 7),
        ModelTreePurchase(id = "zen_lounge_tree_eight", number = 8),
        ModelTreePurchase(id = "zen_lounge_tree_nine", number = 9),
        ModelTreePurchase(id = "zen_lounge_tree_ten", number = 10)
    )
}
