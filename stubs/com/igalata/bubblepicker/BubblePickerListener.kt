// Stand-in for the BubblePicker library's listener: hears an item selected or deselected.
package com.igalata.bubblepicker

import com.igalata.bubblepicker.model.PickerItem

interface BubblePickerListener {
    fun onBubbleSelected(item: PickerItem)

    fun onBubbleDeselected(item: PickerItem)
}
