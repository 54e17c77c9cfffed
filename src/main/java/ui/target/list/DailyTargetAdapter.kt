/*
 * Shows daily targets as a single-choice list, where each pair gives a title and a minute count.
 * Only one row is highlighted at a time. A tap stores that row's position in selectedPosition and
 * rebinds every row, so the old highlight clears.
 */
package ui.target.list

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.base.BaseViewHolder
import app.ids.ViewIds

import app.utils.inflate
import app.utils.setOnClick
import app.utils.setVisible

import `in`.belteno.app.R

class DailyTargetAdapter(
    private val list: List<Pair<String, Int>>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Starts at 1, so the second row is highlighted at first. A one-item list starts with no
     * highlight.
     */
    var selectedPosition: Int = 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        TargetViewHolder(parent.inflate(R.layout.layout_row_daily_target))

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as BaseViewHolder).bind()
    }

    inner class TargetViewHolder(itemView: View) : BaseViewHolder(itemView) {

        override fun bind() {

            // The separator is hidden only on the last row. With 4 items, position 3 has none.
            itemView.findViewById<View>(ViewIds.vSeparator).setVisible(adapterPosition != list.size - 1)
            itemView.setBackgroundColor(if (selectedPosition == adapterPosition) Color.parseColor("#D4E6EE") else Color.WHITE)
            val currentDailyTarget = list[adapterPosition]
            itemView.findViewById<TextView>(ViewIds.tvTitle).text = currentDailyTarget.first
            // For example, a pair ("Calm", 15) shows "15 mins/day".
            itemView.findViewById<TextView>(ViewIds.tvTime).text = String.format("%d mins/day", currentDailyTarget.second)

            itemView.setOnClick {
                selectedPosition = adapterPosition
                // A full refresh is needed so the row that was highlighted before is repainted
                // white.
                notifyDataSetChanged()
            }
        }
    }
}
