/*
 * News page of the tab bar. `onViewCreated` attaches the tab listener and then asks
 * `HomeTabLoader` for categories; the loader reports back through `onLoading`, `onError` or
 * `onTabs`. `onTabs` builds a pager with one `TabNewsFragment` per category and links it to the
 * tabs. Instead of calling the tab fragments, this page posts `ReloadEvent` or `RefreshEvent` on
 * RxBus when a tab is selected, when a tab is reselected, or when the page is shown again.
 */
package com.calsavik.batterydoctor.fragment

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.common.base.contract.HomeTabContract
import app.rxbus.RxBus
import com.calsavik.batterydoctor.R
import com.calsavik.batterydoctor.bus.event.RefreshEvent
import com.calsavik.batterydoctor.bus.event.ReloadEvent
import com.calsavik.batterydoctor.config.HomeTabLoader
import com.calsavik.batterydoctor.data.HomeTabBean
import kotlinx.android.synthetic.main.fragment_news_page.*

/**
 * MainActivity's news page: the categories that HomeTabLoader brings, one TabNewsFragment each. A shown or
 * selected category reloads if it is due; a category tapped again refreshes.
 */
class NewsPageFragment : BaseTabFragment(), HomeTabContract.Listener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_news_page, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The listener is added before `setupWithViewPager` runs in `onTabs`, so that first
        // selection also reaches it.
        news_tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = RxBus.post(ReloadEvent())

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabReselected(tab: TabLayout.Tab) = RxBus.post(RefreshEvent())
        })
        // The loader calls back into this fragment, possibly after its view is gone.
        HomeTabLoader(this).requestHomeTabs()
    }

    override fun onLoading() {
        // A safe call, because the synthetic view is null once the view is destroyed.
        news_page_hint?.visibility = View.GONE
    }

    // `code` and `msg` are ignored; every failure shows the same network hint.
    override fun onError(code: String, msg: String) {
        news_page_hint?.visibility = View.VISIBLE
        news_page_hint?.setText(R.string.network_error_hint)
    }

    override fun onTabs(tabs: List<HomeTabBean>) {
        // Tabs arriving after the view is destroyed are dropped, since `news_pager` would be null.
        if (view == null) return
        // `childFragmentManager` makes the tab fragments children of this page, so they live and
        // die with it.
        news_pager.adapter = object : FragmentPagerAdapter(childFragmentManager) {
            // The count is taken from the captured list, so the categories are fixed until
            // `onTabs` builds a new adapter.
            override fun getCount() = tabs.size

            // `FragmentPagerAdapter` calls this only for a position that has no fragment in the
            // manager yet; after that it reuses the existing one.
            override fun getItem(position: Int): Fragment = TabNewsFragment.newInstance(tabs[position].CategoryName)

            override fun getPageTitle(position: Int) = tabs[position].CategoryName
        }
        // Selects the first category, which posts its ReloadEvent.
        news_tabs.setupWithViewPager(news_pager)
    }

    // `super` runs `BaseTabFragment`'s handling (`onHidden` when hidden); coming back into view
    // asks the visible tab to reload.
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) RxBus.post(ReloadEvent())
    }

    // Nothing is paused when the page is hidden.
    override fun onHidden() {
    }
}
