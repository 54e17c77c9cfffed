/*
 * One menu entry with a name and position; selected is false unless given.
 */
package app.model

data class ModelMenu(val name: String, val index: Int, val selected: Boolean = false)
