/*
 * Base fragment for onboarding pages: every subclass inflates the same layout, then, once the view
 * exists, shows the image of the screen passed in its arguments under the SCREEN_INFO key.
 */
package app.onboard2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import app.ads.checkTag
import app.ids.ViewIds
import `in`.belteno.app.R
import `in`.belteno.app.ui.onboard.OnBoardActivity

abstract class OnBoardFragment : Fragment() {

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_on_board, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The nullable cast lets missing arguments or a missing key skip the image silently, while
        // a value of another type would still throw ClassCastException.
        val onBoardScreen =
            arguments?.getSerializable("SCREEN_INFO") as OnBoardActivity.OnBoardScreen?
        if (onBoardScreen != null) {
            checkTag("SCREEN_INFO")
            requireView().run {
                findViewById<ImageView>(ViewIds.ivImage).apply {
                    setImageResource(onBoardScreen.img)
                }
            }


        }


    }


}
