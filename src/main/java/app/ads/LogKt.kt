package app.ads

/**
 * Takes a tag and does nothing with it.
 */
fun checkTag(tag:String){
}

/**
 * The same no-op, called on the text that would be logged.
 */
fun String.checkTag(tag: String = this) = app.ads.checkTag(tag)
