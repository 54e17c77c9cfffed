// Stand-in for the BubblePicker library's item model: an image, a gradient behind it and the
// caller's own data; and the gradient (direction 1 runs top to bottom, any other left to right).
package com.igalata.bubblepicker.model

class PickerItem {
    var imagePath: String? = null
    var iconOnTop = false
    var customData: Any? = null
    var gradient: BubbleGradient? = null
}

class BubbleGradient(val startColor: Int, val endColor: Int, val direction: Int)
