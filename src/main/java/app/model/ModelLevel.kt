/*
 * Immutable record describing one level, with a numeric from-to range and a tree count.
 */
package app.model

data class ModelLevel(val levelTitle: String, val from: Int,
                     val to: Int, val img: Int, val levelNo: String,
                     val fileName: String, val treeCount: Int)
