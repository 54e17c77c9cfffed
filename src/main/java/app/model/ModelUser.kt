package app.model

/**
 * Holds a user's name with their tree count and total minutes played.
 */
data class ModelUser(
    val name: String,
    val tree_count: Long,
    val totalMinPlayed: Long
)
