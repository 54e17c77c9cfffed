package app.ads

/**
 * Takes a tag and does nothing with it.
 */
fun checkTag(tag:String){
}
