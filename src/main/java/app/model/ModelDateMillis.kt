/*
 * Holds a date together with a millisecond count as one immutable value.
 */
package app.model

data class ModelDateMillis(val date: Long, val millis: Long)
