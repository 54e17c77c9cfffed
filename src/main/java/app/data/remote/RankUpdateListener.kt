package app.data.remote

import app.model.ModelLevel as LevelItem
import app.utils.ViewUtils
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.QuerySnapshot
import `in`.belteno.app.R
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref

/**
 * total is shared by every listener started from the same TreeCountListener event, so each one
 * adds to the same running sum.
 */
class RankUpdateListener(
    private val owner: TreeCountListener,
    private val isPro: Boolean,
    private val total: Ref.LongRef
) : OnSuccessListener<QuerySnapshot?> {
    override fun onSuccess(snapshot: QuerySnapshot?) {
        if (snapshot != null) {
            var hours = 0L;
            snapshot.documents.forEach { d ->
                d.data?.entries?.forEach {
                    hours += (it.value as? Long ?: 0)
                }
            }

            // From here hours holds seconds, so the level bounds, given in hours, are multiplied
            // by 3600 before comparing.
            hours = TimeUnit.MILLISECONDS.toSeconds(hours)
            val levels = ArrayList<LevelItem>()
            levels.add(LevelItem("", 0, 100, R.drawable.ic_little_buddha, "", "ic_little_buddha", 1))
            levels.add(LevelItem("", 100, 300, R.drawable.ic_j_buddha, "", "ic_j_buddha", 2))
            levels.add(LevelItem("", 300, 600, R.drawable.ic_samurai, "", "ic_samurai", 3))
            levels.add(LevelItem("", 600, 1000, R.drawable.ic_daimyo, "", "ic_daimyo", 4))
            levels.add(LevelItem("", 1000, 3000, R.drawable.ic_shogun, "", "ic_shogun", 5))
            // An upper bound of 0 marks the last level as open-ended.
            levels.add(LevelItem("", 3000, 0, R.drawable.ic_zen_master, "", "ic_zen_master", 6))
            // First level whose hour range contains the listened time; an upper bound of 0 is open-ended.
            val rank = ViewUtils.toSearchList(levels).firstOrNull {
                it.from * 60 * 60 <= hours && (it.to * 60 * 60 >= hours || it.to == 0)
            }

            if (rank != null && isPro) {
                // Only pro users with a matched rank get a bonus. The top level adds (hours -
                // from*3600) / 1,800 with integer division, one tree per half hour. For example,
                // 10,803,600 - 10,800,000 = 3,600, which adds 2.
                total.element += (if (rank.to == 0) (hours - (rank.from * 60) * 60) / (30 * 60) else 0).toLong()
                total.element += rank.treeCount.toLong();
            }

            // Posts after each user's logs arrive, so observers see partial totals until the last
            // query returns.
            owner.viewModel.proUntilLive.postValue(total.element)
        }
    }


}
