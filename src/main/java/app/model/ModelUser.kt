/*
 * Immutable user record with name, tree count and total minutes played.
 */
package app.model

data class ModelUser(
    val name: String,
    val treeCount: Long,
    val totalMinPlayed: Long
)
