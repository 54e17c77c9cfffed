/*
 * Lists the levels from buildLevelList in a vertical RecyclerView through LevelAdapter; other
 * screens open it through createIntent.
 */
package `in`.belteno.app.ui.level

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import app.base.BaseActivity
import app.level.ui.LevelAdapter
import `in`.belteno.app.R
import kotlinx.android.synthetic.main.activity_level.*

class LevelActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.activity_level
    override fun handleIntent(extras: Bundle?, intent: Intent?) {
        val levels = buildLevelList()
        // The list is set on the adapter before the adapter is attached to the RecyclerView.
        val adapter = LevelAdapter().apply { this.levels = levels }
        listLevels.apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
    }

    companion object {
        /**
         * Carries no extras, and handleIntent ignores them anyway, so every caller gets the same
         * list.
         */
        fun createIntent(context: Context): Intent = Intent(context, LevelActivity::class.java)
    }
}
