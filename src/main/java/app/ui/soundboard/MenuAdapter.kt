/*
 * Renders menu entries as selectable text rows and reports taps through the onItemClick callback
 * given at construction. The items list is public and mutable; whoever changes it must notify the
 * adapter for rows to refresh. Each item's selected flag drives both the row's selected state and
 * its title colour.
 */
package app.ui.soundboard

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseViewHolder
import app.ids.ViewIds
import app.model.ModelMenu as MenuItem
import `in`.belteno.app.R
import app.utils.ViewUtils

class MenuAdapter(val onItemClick: (item: MenuItem) -> Unit) : RecyclerView.Adapter<BaseViewHolder>() {

    var items: MutableList<MenuItem>
    init {
        items = mutableListOf()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return MenuHolder(ViewUtils.inflate(parent, R.layout.single_menu_row))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        holder.bind()
    }

    inner class MenuHolder(itemView: View) : BaseViewHolder(itemView) {

        override fun bind() {
            val item = items[adapterPosition]
            itemView.findViewById<TextView>(ViewIds.tvTitle).text = item.name
            itemView.isSelected = item.selected

            // An entry whose index is 1212 is still bound but hidden, so it still counts in
            // getItemCount and keeps its position.
            if (item.index == 1212) {
                ViewUtils.setVisible(itemView, false)
            } else {
                ViewUtils.setVisible(itemView, true)
                if (item.selected) itemView.findViewById<TextView>(ViewIds.tvTitle).setTextColor(Color.parseColor("#ffffff"))
                else itemView.findViewById<TextView>(ViewIds.tvTitle).setTextColor(ContextCompat.getColor(itemView.context, R.color.c_txt_onboard))
            }

            // The lambda captures the item from this bind, so a tap reports that item as it was
            // when last bound.
            ViewUtils.setOnClickListener(itemView) { onItemClick(item) }
        }
    }
}
