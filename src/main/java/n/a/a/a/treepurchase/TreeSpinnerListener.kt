/*
 * Updates the price label when the user picks a tree package in the spinner. It reads the selected
 * ModelTreePurchase back from the spinner's adapter and shows its SKU price. An entry with no SKU
 * details leaves the previously shown price in place, and clearing the selection changes nothing.
 */
package n.a.a.a.treepurchase

import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import app.ids.ViewIds
import app.model.ModelTreePurchase
import `in`.belteno.app.ui.tree_purchase.TreePurchaseActivity

internal class TreeSpinnerListener(private val activity: TreePurchaseActivity) :
    AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val tree = activity.findViewById<AppCompatSpinner>(ViewIds.number_trees).adapter.getItem(position) as ModelTreePurchase
        val details = tree.details
        if (details != null) {
            activity.findViewById<TextView>(ViewIds.tv_tree_price).text = details.price
        }
    }

    override fun onNothingSelected(adapterView: AdapterView<*>?) {}
}
