package app.catalog.load

import app.model.ModelSoundBytes

/**
 * The orders the sound catalogue is sorted by in turn: by title, then by English title.
 */
object CategorySortOrders {
    val firstPass = compareBy<ModelSoundBytes> { it.title }
    val secondPass = compareBy<ModelSoundBytes> { it.titles?.get("en") }
}
