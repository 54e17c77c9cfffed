package app.catalog.load

import app.model.ModelSoundBytes

/**
 * Hears the sound catalogue load: the sorted sounds, or the error that stopped it.
 */
typealias CategoriesLoadCallback = (List<ModelSoundBytes>?, Exception?) -> Unit
