package com.calsavik.batterydoctor.fragment

import android.support.v4.app.Fragment
import android.view.View
import com.calsavik.adhouse.util.AdAccessChecker
import com.calsavik.batterydoctor.util.ActivityUtils

/** Base of the pages that may show ads: view-cache hooks for its subclasses and the ad gate. */
abstract class AdBaseFragment : Fragment() {

    open fun clearViewCache() {}

    open fun getCachedView(viewId: Int): View? = view?.findViewById(viewId)

    open fun findCachedView(id: Int): View? = getCachedView(id)

    fun isAlive(): Boolean = ActivityUtils.isFragmentAlive(this)

    /** The view made by onCreateView (support 28's Fragment has no requireView). */
    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")

    /** Whether [fragment] may show an ad now. */
    fun canShowAd(fragment: Fragment): Boolean = AdAccessChecker.canAccess(fragment)

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
