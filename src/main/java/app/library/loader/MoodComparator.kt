/*
 * Orders moods so that unlocked ones (locked == false) come before locked ones.
 */
package app.library.loader

import app.model.ModelMood as MoodItem

class MoodComparator : Comparator<MoodItem> {

    override fun compare(o1: MoodItem, o2: MoodItem): Int = compareValues(o1.locked, o2.locked)

}
