/*
 * Shows a trees-planted counter and a CO2 figure derived from it. The counters start at zero, and
 * then each value of the view model's proUntilLive passes through forwardTreeCount to
 * updateCounters. That value is first seeded with 0 and then updated by a TreeCountListener
 * attached to the whole Firestore users collection. The registration is removed in onDestroy, and
 * the button simply goes back.
 */
package `in`.belteno.app.ui.stats

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import `in`.belteno.app.R
import app.base.BaseActivity
import app.data.remote.SyncViewModelFactory
import app.data.remote.TreeCountListener
import app.data.remote.UserViewModel
import kotlinx.android.synthetic.main.activity_status.*
import app.utils.ViewUtils
import com.google.firebase.firestore.ListenerRegistration

class StatusActivity : BaseActivity() {

    lateinit var viewModel: UserViewModel
    private var usersRegistration: ListenerRegistration? = null

    override fun getLayoutId(): Int { return R.layout.activity_status }


    override fun handleIntent(savedInstanceState: Bundle?, intent: Intent?) {

        viewModel =
            ViewModelProviders.of(this, SyncViewModelFactory(db))[UserViewModel::class.java]

        // Shows zero counters before any data has arrived.
        updateCounters(0)

        ViewUtils.setOnClick(btnThankyou){

            this.onBackPressed()

        }


        viewModel.proUntilLive.observe(this, Observer { value ->
            forwardTreeCount(this, value)
        })

        // The observer is registered above, so this queued value reaches it on the main thread.
        viewModel.proUntilLive.postValue(0L)


        // Listens to the entire users collection rather than a single document.
        usersRegistration = viewModel.firestore.collection("users").addSnapshotListener(TreeCountListener(viewModel))

    }

    override fun onDestroy() {
        usersRegistration?.remove()
        super.onDestroy()
    }


    companion object{

        private fun forwardTreeCount(currentActivity: StatusActivity, treeCount: Long) {
            currentActivity.updateCounters(treeCount)

        }
    }

    private fun updateCounters(treeCount: Long) {
        tv_trees_count.text = String.format(resources.getString(R.string.trees_planted), treeCount);
        // CO2 is 20 times the tree count, so 3 trees gives 60.
        tv_co2_removed.text = String.format(resources.getString(R.string.co2_removed), (20 * treeCount));
    }
}
