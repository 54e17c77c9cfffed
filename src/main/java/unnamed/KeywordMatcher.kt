/*
 * Provides five shared predicates over mood items that check the title for a keyword. Each
 * companion instance fixes a kind from 0 to 4, and invoke turns that kind into one lowercase
 * keyword.
 */
package unnamed

import app.model.ModelMood as MoodItem
import kotlin.jvm.internal.Lambda

// Matches items whose lowercased title contains a fixed keyword selected by kind.
class KeywordMatcher(private val kind: Int) : Lambda<Boolean>(1), Function1<MoodItem, Boolean> {
    override operator fun invoke(mood: MoodItem): Boolean {
        // Only the title is lowercased, because the keywords already are: the title "Bad Dream"
        // becomes "bad dream" and matches kind 4. A kind outside 0–4 throws NullPointerException
        // only when invoked.
        return when (kind) {
            0 -> mood.title.lowercase().contains("sleep")
            1 -> mood.title.lowercase().contains("traffic")
            2 -> mood.title.lowercase().contains("office")
            3 -> mood.title.lowercase().contains("breathing")
            4 -> mood.title.lowercase().contains("dream")
            else -> throw NullPointerException()
        }
    }
    companion object {
        @JvmField
        val SLEEP = KeywordMatcher(0)
        @JvmField
        val TRAFFIC = KeywordMatcher(1)
        @JvmField
        val OFFICE = KeywordMatcher(2)
        @JvmField
        val BREATHING = KeywordMatcher(3)
        @JvmField
        val DREAM = KeywordMatcher(4)
    }
}
