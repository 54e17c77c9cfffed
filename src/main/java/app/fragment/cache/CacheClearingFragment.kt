/*
 * Onboarding fragment variant that empties its optional map of held entries once its view is
 * destroyed.
 */
package app.fragment.cache

import app.onboard2.OnBoardFragment

class CacheClearingFragment : OnBoardFragment(){

    private var cache : HashMap<Any, Any>? = null

    override fun onDestroyView() {
        super.onDestroyView()
        cache?.clear()
        cache?.clear()
    }
}
