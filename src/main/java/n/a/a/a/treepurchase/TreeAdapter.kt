/*
 * Serves ModelTreePurchase entries to a spinner from its own items list rather than from
 * ArrayAdapter's internal storage. getCount and getItem read from items. Both the collapsed view
 * and the drop-down view relabel the base class's TextView with the package count's display text.
 */
package n.a.a.a.treepurchase

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import app.model.ModelTreePurchase
import app.utils.toDisplayText

class TreeAdapter internal constructor(context: Context, layoutResId: Int) : ArrayAdapter<ModelTreePurchase>(context, layoutResId) {

    /**
     * Entries must be supplied by assigning this list, because the base adapter's own storage
     * stays empty. Assigning it does not notify attached views by itself.
     */
    var items: List<ModelTreePurchase> = ArrayList()

    override fun getCount(): Int {
        return items.size
    }

    override fun getDropDownView(position: Int, view: View?, parent: ViewGroup): View {
        // The cast holds because an ArrayAdapter built without a field id needs a TextView as the
        // layout root. The text the base class sets is then overwritten.
        val row = super.getDropDownView(position , view, parent) as TextView
        row.text = items[position].count.toDisplayText()
        return row
    }

    override fun getItem(position: Int): ModelTreePurchase {
        return items[position]
    }

    override fun getView(position: Int, view: View?, parent: ViewGroup): View {
        val row = super.getView(position, view, parent) as TextView
        row.text = items[position].count.toDisplayText()
        return row
    }

    override fun getItemId(position: Int): Long {
        // Ids are simply positions, so they are not stable when items is replaced.
        return position.toLong()
    }
}
