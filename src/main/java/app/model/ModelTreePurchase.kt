package app.model

import p.b.a.a.n_2

/**
 * Pairs an id with a count; details stays null until filled in later.
 */
data class ModelTreePurchase(val id: String,
                             val count: Int,
                             var details : n_2? = null)
