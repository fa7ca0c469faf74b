package com.calsavik.batterydoctor.fragment

import android.support.v4.app.Fragment

/** A page of a tab bar; told when its tab is left. */
abstract class BaseTabFragment : Fragment() {
    abstract fun onHidden()

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) onHidden()
    }
}
