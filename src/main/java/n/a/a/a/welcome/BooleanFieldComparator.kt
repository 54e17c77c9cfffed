package n.a.a.a.welcome

import app.model.ModelMood as MoodItem

// Orders mood items by their locked flag, unlocked ones first.
internal class BooleanFieldComparator<T> : Comparator<T> {

    override fun compare(item1: T, item2: T): Int {
        // false sorts before true, and a non-MoodItem throws ClassCastException.
        return (item1 as MoodItem).locked.compareTo((item2 as MoodItem).locked)
    }

}
