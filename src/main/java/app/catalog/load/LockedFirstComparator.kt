package app.catalog.load

import app.model.ModelSoundBytes
import java.util.Comparator

/**
 * Orders sounds by their locked flag, unlocked ones first.
 */
class LockedFirstComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        // Compares by isLocked, with false before true, so unlocked sounds come first. Any other
        // element type fails the cast.
        return compareValues((o1 as ModelSoundBytes).isLocked, (o2 as ModelSoundBytes).isLocked)
    }
}
