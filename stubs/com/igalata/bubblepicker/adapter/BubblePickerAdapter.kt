// Stand-in for the BubblePicker library's adapter: how many items the picker shows, and each one.
package com.igalata.bubblepicker.adapter

import com.igalata.bubblepicker.model.PickerItem

interface BubblePickerAdapter {
    val totalCount: Int

    fun getItem(position: Int): PickerItem
}
