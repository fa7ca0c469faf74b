/*
 * Shows one news category as a paged RecyclerView list with pull-to-refresh and load-more, sending
 * requests through NewsPresenter and taking results back through the NewsContract.NewsView
 * callbacks. Paging state is kept per category in PrefStore (pull index, load-more page, real
 * count, the "endKey,newkey" pair, passback and last fetch time): fetchData and the load-more
 * paths read it, onNewsLoaded writes it back, and resetCache restores its defaults. The
 * millisecond durations fullInterval and interval decide whether stored state is dropped for a
 * fresh page-1 request, continued from its stored position, or only shown from cache.
 * isRequesting, set in onRequestStart and cleared on load or error, keeps requests from
 * overlapping, while canLoadMore keeps scroll-triggered paging to one request at a time. RxBus
 * subscriptions made in onViewCreated drive refresh, reload and scroll-to-top, and are disposed in
 * onDestroyView.
 */
package com.calsavik.batterydoctor.fragment

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup

import com.bumptech.glide.Glide
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.calsavik.adhouse.util.AdAccessChecker
import com.calsavik.batterydoctor.R
import com.calsavik.batterydoctor.activity.NewsWebActivity
import com.calsavik.batterydoctor.adapter.NewsAdapter
import com.calsavik.batterydoctor.adapter.NewsRecyclerAdapter
import com.calsavik.batterydoctor.app.KingApp
import com.calsavik.batterydoctor.bus.event.RefreshEvent
import com.calsavik.batterydoctor.bus.event.ReloadEvent
import com.calsavik.batterydoctor.bus.event.ScrollToTopEvent
import com.calsavik.batterydoctor.data.NewsAdListBean
import com.calsavik.batterydoctor.data.NewsRetBean
import com.calsavik.batterydoctor.manager.PrefStore
import com.calsavik.batterydoctor.status.ProStatus
import com.calsavik.batterydoctor.helper.logInfo
import com.core.baselibrary.util.NetworkUtils
import com.calsavik.batterydoctor.utils.UrlUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.fragment_tab_list.*

import app.rxbus.RxBus
import news.lib.core.presenter.NewsContract
import news.lib.core.presenter.NewsPresenter

class TabNewsFragment : BaseTabFragment(), NewsContract.NewsView {

    private var isLoading = false
    private var canAdShow = false
    /**
     * True for load-more requests. requestNews uses it to choose the sign of the count it sends,
     * and fetchData sets it back to false.
     */
    private var isLoadMore = false
    /**
     * Milliseconds; the default 3,600,000 is 60 minutes. newInstance replaces it with the stored
     * value, and onNewsLoaded with the server's minutes times 60,000.
     */
    private var fullInterval = 3600000 //新闻完全刷新时间间隔
    /**
     * Milliseconds; the default 1,200,000 is 20 minutes. Only refreshIfNeeded reads it, as the age
     * from which the stored position is continued.
     */
    private var interval = 1200000 //新闻是否需要刷新时间间隔
    /**
     * Copied from the last response and saved to PrefStore; requestNews sends the PrefStore copy,
     * not this field.
     */
    private var passback = ""
    /**
     * Ad preload threshold. onScrolled raises it by 5 each time the threshold is reached, and
     * onNewsLoaded resets it to 10 for a first page or lowers it for later ones.
     */
    private var loadCount = 10
    private var canLoadMore = true
    private var rxEventRefresh: Disposable? = null
    private var scrollTopObservable: Disposable? = null
    private var reloadObservable: Disposable? = null
    private var rxEvent: Disposable? = null
    private var rootView: View? = null
    var adCategoryName: String? = null
    var subCategoryName: String? = null
    /**
     * The previous response; onFirstPageLoaded compares first titles with it so the same first
     * page is not drawn twice.
     */
    private var lastData: NewsRetBean? = null

    private var newsAdapter: NewsAdapter? = null

    private var presenter: NewsPresenter? = null
    /**
     * Page used when a refresh does not start from page 1. It is -1 after resetCache, and
     * onNewsLoaded lowers it by one after each such refresh.
     */
    private var cacheIndex = -1

    /**
     * Next load-more page, starting at 2, because a refresh takes page 1.
     */
    private var curPageNum = 2
    private var nextPageCount = 20
    private var totalPage: Int = 1
    /**
     * onFirstPageLoaded draws only while this is 1 and then increments it, so after the first draw
     * it does nothing until resetCache sets it back to 1.
     */
    private var subPageNum = 1
    private var posKey = ""
    private var lastViewData = ""
    /**
     * Created with the fragment, not with the view, so the same manager serves every view that
     * onCreateView hands out.
     */
    private val linearLayoutManager = LinearLayoutManager(context)
    /**
     * Page of the request in flight; onNewsLoaded replaces the list when it is below 2 and appends
     * to it otherwise.
     */
    private var requestIndex = 1
    private var isRequesting = false //防止重复加载
    /**
     * Set only from setUserVisibleHint. The refresh listeners and bus handlers act only while it
     * is true.
     */
    var isVisibility = false    //当前fragment是否可见
    var onCreat = false

    var isLoaded = false
    /**
     * The adapter is built on this list. onNewsLoaded later points it at a new list that holds
     * only the latest response's items.
     */
    private var listNews = mutableListOf<NewsAdListBean>()

    /**
     * Count the server returns as realCount, saved as the category index and sent back with the
     * next request.
     */
    private var mRealCount = 0

    /**
     * The inflated view is kept across view recreation. It is detached from any earlier parent
     * first, because a view that still has a parent cannot be added to another one.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        if (rootView == null) rootView = inflater.inflate(R.layout.fragment_tab_list, null)
        val parent: ViewGroup? = rootView!!.parent as? ViewGroup
        parent?.removeView(rootView)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (emptyView != null) {
            emptyView.visibility = View.VISIBLE
        }
        presenter = NewsPresenter(this)
        Glide.with(KingApp.getAppContext()).load(R.drawable.news_loading).into(tabIvAnima)
        commonList.setLayoutManager(linearLayoutManager)
        refrashLayout.setEnableRefresh(true)
        refrashLayout.setEnableLoadMore(true)
        newsAdapter = NewsAdapter(context!!, listNews)

        // Turning change animations off makes the notifyItemChanged after a click redraw the row
        // in place, with no crossfade.
        val itemAnimator = commonList.itemAnimator
        (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        // The pool lives in the companion object, so every tab of this class shares recycled item
        // views; onDestroy empties it, so it keeps no rows of a closed screen.
        commonList.setRecycledViewPool(sharedViewPool)
        commonList.setItemViewCacheSize(5) // 缓存更多的View（默认是2）
        // When the list detaches, its rows go into the pool that is shared with the other tabs,
        // instead of being kept by this manager.
        linearLayoutManager.setRecycleChildrenOnDetach(true)
        commonList.setAdapter(newsAdapter)
        // Posting with no delay runs the request after the layout's own load-more handling. The
        // paging state is read fresh from PrefStore, because onNewsLoaded may have advanced it.
        refrashLayout.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                if (isVisibility) {
                    it.getLayout().postDelayed({
                        if (!isRequesting) { //防止在新闻在刷新的环节里继续刷新
                            isLoadMore = true
                            try {
                                curPageNum = PrefStore.getLoadMoreIndexForCate(adCategoryName!!)
                                mRealCount = PrefStore.getIdxForCate(adCategoryName!!)
                                // The stored value is "endKey,newkey". When it has no comma
                                // (resetCache stores an empty string), get(1) throws, and the
                                // catch leaves lastViewData at its earlier value.
                                posKey = PrefStore.getStartAndNewKeyForCate(adCategoryName!!).split(",").get(0)
                                lastViewData = PrefStore.getStartAndNewKeyForCate(adCategoryName!!).split(",").get(1)
                            } catch (e: Exception) {
                            }
                            // Once the category's data is a full interval old, fetchData starts
                            // again from page 1 instead of continuing the stored page.
                            if ((System.currentTimeMillis() - PrefStore.getTimeForCate(adCategoryName!!)) >= fullInterval) {
                                fetchData()
                            } else {
                                requestNews(curPageNum, posKey, lastViewData, mRealCount)
                            }
                        }
                    }, 0)
                }
            }

        })
        refrashLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                if (isVisibility) {
                    // Ad models are dropped before the request. fetchData(false) uses the stored
                    // pull index unless the full interval has passed.
                    newsAdapter?.clearAdModels()
                    fetchData(false)
                }
            }

        })

        newsAdapter?.setOnItemClickListener(object : NewsRecyclerAdapter.OnItemClickListener<NewsAdListBean> {
            override fun onItemClick(position: Int, item: NewsAdListBean) {
                // When access is denied, the tap does nothing: no colour change and no navigation.
                if (AdAccessChecker.canAccess(this@TabNewsFragment.activity)) {
                    val bundle = Bundle()
                    // The changed colour only shows once the row is rebound, which the delayed
                    // notifyItemChanged below does.
                    item.setTitleColor(Color.parseColor("#40343842"))
                    bundle.putString("url", UrlUtil.appendParams(item.originalUrl, true))
                    bundle.putString("videoNews", item.videoNews)
                    bundle.putString("categoryName", adCategoryName)
                    val parentActivity: FragmentActivity? = this@TabNewsFragment.activity
                    if (parentActivity != null) {
                        val intent = Intent(parentActivity, NewsWebActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)

                        intent.putExtras(bundle)
                        // Started from the parent activity with request code 3000, so any result
                        // goes to the activity, not to this fragment.
                        parentActivity.startActivityForResult(intent, 3000)
                        parentActivity.overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out)
                    }
                    Handler().postDelayed({
                        newsAdapter?.notifyItemChanged(position)
                    }, 500)
                }

            }

            override fun onItemLongClick(position: Int, item: NewsAdListBean) {
            }
        })
        onCreat = true
        // Caps flings at a tenth of the platform maximum, e.g. 8000 px/s becomes 800.
        setMaxFlingVelocity(commonList, ViewConfiguration.get(commonList.context).scaledMaximumFlingVelocity / 10)
        commonList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                Log.d("信息流", "滚动状态" + newState)
                // Ads are turned off while a fling settles. In any other state they are turned
                // back on, and release runs on the next loop pass.
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    newsAdapter?.setAdEnabled(false)
                } else {
                    newsAdapter?.setAdEnabled(true)
                    Handler().post {
                        newsAdapter?.release()
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Returns -1 when no row is fully visible; -1 + 4 stays under the first threshold
                // of 5.
                val lastVisibleItem = linearLayoutManager.findLastCompletelyVisibleItemPosition()
                // With loadCount 10 the threshold is max(5, 5) = 5, so preloading starts once row
                // 1 is fully visible and loadCount becomes 15. The next threshold is max(7, 10) =
                // 10, reached at row 6.
                if (lastVisibleItem + 4 >= maxOf(loadCount / 2, loadCount - 5)) {
                    newsAdapter?.preloadAds(loadCount, linearLayoutManager, false)
                    loadCount += 5
                }
                newsAdapter?.let { adapter ->
                    if (lastVisibleItem > maxOf(adapter.itemCount - 8, adapter.itemCount / 2)) {
                        Handler().post {
                            if (!isRequesting && canLoadMore) {
                                // Cleared before the request so further onScrolled calls don't
                                // queue duplicates; it is set back to true in onNewsLoaded, or in
                                // onLoadError when a later page fails.
                                canLoadMore = false
                                isLoadMore = true
                                try {
                                    curPageNum = PrefStore.getLoadMoreIndexForCate(adCategoryName!!)
                                    mRealCount = PrefStore.getIdxForCate(adCategoryName!!)
                                    posKey = PrefStore.getStartAndNewKeyForCate(adCategoryName!!).split(",").get(0)
                                    // getOrElse turns a missing second half into an empty string
                                    // instead of an exception that would skip the request.
                                    lastViewData = PrefStore.getStartAndNewKeyForCate(adCategoryName!!).split(",").getOrElse(1) { "" }
                                    requestNews(curPageNum, posKey, lastViewData, mRealCount)
                                } catch (e: Exception) {
                                }
                            }
                        }


                    }
                }
            }
        })

        //手动刷新
        rxEventRefresh = RxBus.ofType(RefreshEvent::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer {
            // autoRefresh fires the refresh listener, which leads to fetchData(false). Pro users
            // and hidden tabs ignore the event.
            if ((isVisibility) && !ProStatus.isPro()) {
                scrollToTop()
                autoRefresh()
            }
        })
        reloadObservable = RxBus.ofType(ReloadEvent::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer {
            if ((isVisibility) && !ProStatus.isPro()) {
                refreshIfNeeded()
            }
        })
        scrollTopObservable = RxBus.ofType(ScrollToTopEvent::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer {
            scrollToTop()
        })
    }

    /**
     * Sets requestIndex before the call, because onNewsLoaded reads it to choose between replacing
     * and appending.
     */
    private fun requestNews(newsIndex: Int, posKey: String, postvalue: String, type: Int) {
        requestIndex = newsIndex
        // A stored count is sent negated for refreshes and unchanged for load-more: stored 30
        // becomes -30 on refresh and stays 30 on load-more, and 0 stays 0.
        val realCount = if (!isLoadMore && type != 0) -type else type
        presenter?.loadNews(adCategoryName!!, newsIndex, nextPageCount, posKey, postvalue,
                realCount, PrefStore.getPassbackForCate(adCategoryName ?: ""))

    }

    /**
     * Zero delay, 200 ms animation, drag rate 1. The last argument false means the refresh
     * listener runs, not only the header animation.
     */
    fun autoRefresh() {
        refrashLayout.autoRefresh(0, 200, 1f, false)
    }

    /**
     * isRefresh selects page 1; when it is false the stored pull index is used. An expired full
     * interval forces page 1 whatever the argument.
     */
    private fun fetchData(isRefresh: Boolean = true) {
        if (!AdAccessChecker.canAccess(activity)) {
            return
        }
        var refresh = isRefresh
        if (adCategoryName != null) {
            // The reset needs the network, so offline the stored position and cache are kept. It
            // runs before the isRequesting check below, so it can happen while a request is in
            // flight.
            if (System.currentTimeMillis() - PrefStore.getTimeForCate(adCategoryName!!) >= fullInterval) { //超过刷新间隔,清楚上次指定位置，重新全数据请求；
                if (NetworkUtils.isNetworkAvailable()) {
                    resetCache()
                    refresh = true
                }
            }
        }
        if (isRequesting) {//防止重复请求数据
            return
        }

        // With no network and no cached news for the category, it only shows the network error
        // hint for one second, then finishes the refresh and restores the loading animation.
        if (!NetworkUtils.isNetworkAvailable() && PrefStore.getNewsForCate(adCategoryName!!) == null) {
            if (!NetworkUtils.isNetworkAvailable()) {
                tabIvAnima?.visibility = View.GONE
                tabTvAnim?.visibility = View.VISIBLE
                tabTvAnim?.text = resources?.getString(R.string.network_error_hint)

                Handler().postDelayed({
                    refrashLayout?.finishRefresh()
                    tabIvAnima?.visibility = View.VISIBLE
                    tabTvAnim?.visibility = View.GONE
                }, 1000)
            }

            return
        }

        isLoadMore = false
        // -1 after resetCache. It is only used when refresh is false.
        cacheIndex = PrefStore.getPullIndexForCate(adCategoryName!!)
        posKey = try {
            PrefStore.getStartAndNewKeyForCate(adCategoryName!!).split(",").get(0)
        } catch (e: Exception) {
            ""
        }
        lastViewData = try {
            PrefStore.getStartAndNewKeyForCate(adCategoryName!!).split(",").get(1)
        } catch (e: Exception) {
            ""
        }

        mRealCount = PrefStore.getIdxForCate(adCategoryName!!)

        if (refresh) {
            requestNews(1, posKey, lastViewData, mRealCount)
        } else {
            requestNews(cacheIndex, posKey, lastViewData, mRealCount)
        }

    }

    private fun onRefreshComplete() {
    }

    /**
     * Load-more is finished as failed and any refresh is closed, so neither header nor footer
     * stays spinning.
     */
    override fun onLoadError(status: String, msg: String, reqNum: Int) {

        footer?.setFinishDuration(500)
        refrashLayout?.finishLoadMore(false)
        refrashLayout?.finishRefresh()
        // Errors on later pages only clear the request flags. The "no data" hint is for the first
        // page.
        if (reqNum > 1) {
            isRequesting = false
            canLoadMore = true
            return
        }

        // Only status "-100" on page 1 suppresses the hint, which needs a fragment still attached.
        if (("-100" != status || reqNum != 1) && context != null) {
            onDataStateChanged(resources.getString(R.string.findNoneNewData))

        }
        isRequesting = false

    }

    private fun onDataStateChanged(str: String, setting: Boolean = false) {
    }

    override fun setLoading(loading: Boolean) {
        isLoading = loading
    }

    fun setCanAdShow(canAdShow: Boolean) {
        this.canAdShow = canAdShow
    }

    /**
     * Also called by refreshIfNeeded with cached news. An empty list or a missing lastData makes
     * the title check throw, and the catch lets those cases draw.
     */
    override fun onFirstPageLoaded(news: NewsRetBean) {
        emptyView?.visibility = View.GONE
        if (subPageNum == 1) {
            val newsBeans = news.newsList
            try {
                if (newsBeans[0].title == lastData?.newsList!![0].title) {

                    return
                }
            } catch (e: Exception) {

            }

            val beans = wrapNews(newsBeans)
            try {
                if (canAdShow) {
                    logAdNews()
                    logInfo("ADPresenter", "categoryName" + adCategoryName)
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
            newsAdapter?.clearData()
            newsAdapter?.addData(beans)
        }
        subPageNum++
    }

    /**
     * Every item is tagged with the current requestIndex, and the input order is kept.
     */
    private fun wrapNews(newsBeans: List<NewsRetBean.NewsListBean>): MutableList<NewsAdListBean> {

        val list = mutableListOf<NewsAdListBean>()
        for (bean in newsBeans) {
            val newsAdModel = NewsAdListBean(bean, requestIndex)
            list.add(newsAdModel)
        }
        return list
    }

    override fun onRequestStart() {
        isRequesting = true
    }

    /**
     * Runs for refreshes and load-more alike. It saves the returned paging state and the fetch
     * time, then clears isRequesting and sets canLoadMore back to true.
     */
    override fun onNewsLoaded(lastData: NewsRetBean) {
        // The callback can arrive after the fragment has left its activity, when resources are no
        // longer usable. A tab whose view the pager destroyed still takes it.
        if (context == null) {
            return
        }
        emptyView?.visibility = View.GONE
        // Only ever incremented here and reset to 1 in resetCache.
        this.totalPage++
        this.lastData = lastData
        val newsBeans = lastData.newsList
        listNews = wrapNews(newsBeans)
        //预加载广告
        try {
            if (requestIndex < 2) {
                loadCount = 10
                newsAdapter?.preloadAds(0, linearLayoutManager, true)
            } else {
                // Later pages shrink the threshold: 30 becomes max(15, 10) = 15, and 12 becomes
                // max(6, -8) = 6.
                loadCount = maxOf(loadCount / 2, loadCount - 20)
                newsAdapter?.preloadAds(loadCount, linearLayoutManager, false)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        passback = if (lastData.passback == null) "" else lastData.passback
        mRealCount = lastData.realCount
        var interval = lastData.interval
        var fullInterval = lastData.fullInterval
        // The server sends minutes, and 0 keeps the current value: 20 becomes 1,200,000 ms, both
        // in the field and in PrefStore.
        if (interval != 0) {
            PrefStore.setIntervalForCate(adCategoryName!!, interval * 1000 * 60)
            this.interval = interval * 1000 * 60
        }
        if (fullInterval != 0) {
            PrefStore.setFullIntervelForCate(adCategoryName!!, fullInterval * 1000 * 60)
            this.fullInterval = fullInterval * 1000 * 60
        }

        PrefStore.setPassbackForCate(adCategoryName ?: "", passback)
        PrefStore.setIdxForCate(adCategoryName ?: "", mRealCount)
        var currentTimeMillis = System.currentTimeMillis()
        // The stored time is still the previous load's here, as it is updated further down. If
        // that load is a full interval old, old rows are cleared first.
        if (currentTimeMillis - PrefStore.getTimeForCate(adCategoryName!!) >= this.fullInterval) {
            if (newsAdapter!!.data.isNotEmpty())
                newsAdapter?.clearData()

        }

        // Page 1 and the pull indexes (including -1) land here: the list is replaced, scrolled to
        // the top, and shows a "found N" hint. After 1 s the refresh finishes, and after 1.5 s the
        // animation returns.
        if (requestIndex < 2) {
            tabIvAnima?.visibility = View.GONE
            tabTvAnim?.visibility = View.VISIBLE
            tabTvAnim?.text = (resources?.getString(R.string.findSomeNewData))?.replace("{number}", "${listNews.size}")

            Handler().postDelayed({
                emptyView?.visibility = View.GONE
                refrashLayout?.finishRefresh()
            }, 1000)

            Handler().postDelayed({
                tabIvAnima?.visibility = View.VISIBLE
                tabTvAnim?.visibility = View.GONE
            }, 1500)
            this.newsAdapter?.setData(listNews)

            commonList?.scrollToPosition(0)
            // A refresh from the pull index moves it down one, e.g. -1 becomes -2, so the next
            // such refresh asks for the page before it.
            if (requestIndex != 1) {//不是第一页
                cacheIndex -= 1
                PrefStore.setPullIndexForCate(adCategoryName ?: "", cacheIndex)
            }
            requestIndex += 1
        } else if (requestIndex >= 2) {
            footer?.setFinishDuration(5)
            refrashLayout?.finishLoadMore()
            this.newsAdapter?.addData(listNews)
            curPageNum += 1

            PrefStore.setLoadMoreIndexForCate(adCategoryName ?: "", curPageNum)
        }
        // Saved as "endKey,newkey" with missing parts as empty strings. The load-more paths and
        // fetchData split it back at the comma.
        PrefStore.setStartAndNewKeyForCate(adCategoryName ?: "", (lastData.endKey
                ?: "") + "," + (lastData.newkey ?: ""))
        PrefStore.setTimeForCate(adCategoryName!!, System.currentTimeMillis())
        isRequesting = false
        isLoaded = true
        canLoadMore = true
    }

    /**
     * Posted, so visibility and setup are checked after the current event. With the defaults (20
     * and 60 minutes): data 10 minutes old shows the cache, 30 minutes continues the stored
     * position, and 70 minutes online starts again from page 1.
     */
    private fun refreshIfNeeded() {
        if (!AdAccessChecker.canAccess(this)) {
            return
        }
        Handler().post {
            if (this@TabNewsFragment.isVisibility && (this@TabNewsFragment.onCreat) && adCategoryName != null) {
                // 未超过完全刷新间隔或无网络时，优先使用缓存
                if ((System.currentTimeMillis() - PrefStore.getTimeForCate(adCategoryName!!) < fullInterval)
                        || !NetworkUtils.isNetworkAvailable()) {
                    //刷新的间隔时间
                    if (!(interval.toLong() <= (System.currentTimeMillis() - PrefStore.getTimeForCate(adCategoryName!!))
                                    && (fullInterval - 1).toLong() >= (System.currentTimeMillis() - PrefStore.getTimeForCate(adCategoryName!!)))) {
                        if (PrefStore.getNewsForCate(adCategoryName!!) != null) {
                            onFirstPageLoaded(PrefStore.getNewsForCate(adCategoryName!!)!!)
                            onRefreshComplete()
                            return@post
                        }
                    } else {
                        // Shows only the header animation, without running the refresh listener,
                        // so the fetch is started directly here.
                        refrashLayout.autoRefreshAnimationOnly()
                        fetchData(false)//加载缓存
                        return@post
                    }
                }
                refrashLayout.autoRefreshAnimationOnly()
                fetchData()
            }
        }
    }

    //手动刷新
    fun refresh() {
        this@TabNewsFragment.refreshIfNeeded()
    }

    fun showLoadingAnim() {
        tabIvAnima.visibility = View.VISIBLE
        tabTvAnim.visibility = View.GONE
    }

    fun refreshAdapter() {
        if (newsAdapter != null && listNews!!.size > 0) {
            newsAdapter?.notifyDataSetChanged()
        }

    }

    override fun onResume() {
        super.onResume()
        logInfo("tabnewsFragment", "onResume")
    }

    override fun onHidden() {

    }

    override fun onDestroy() {
        super.onDestroy()
        sharedViewPool.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // the bus outlives this view: a later event must not reach it
        rxEventRefresh?.dispose()
        reloadObservable?.dispose()
        scrollTopObservable?.dispose()
        // the list is reused by the next view, which adds its scroll listener again
        commonList?.clearOnScrollListeners()
    }

    /**
     * Kept as the only source of isVisibility, which gates all refresh entry points.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        isVisibility = isVisibleToUser

        logInfo("tabnewsFragment", "isVisibleToUser:" + isVisibleToUser)
    }

    /**
     * Puts the category's PrefStore paging state and the matching fields back to their starting
     * values. The stored fetch time is left alone, and only onNewsLoaded updates it.
     */
    private fun resetCache() {

        PrefStore.setIdxForCate(adCategoryName!!, 0)
        PrefStore.setLoadMoreIndexForCate(adCategoryName!!, 2)
        PrefStore.setPullIndexForCate(adCategoryName!!, -1)
        PrefStore.setStartAndNewKeyForCate(adCategoryName!!, "")
        PrefStore.setPassbackForCate(adCategoryName!!, "")
        cacheIndex = -1
        curPageNum = 2
        nextPageCount = 20
        totalPage = 1
        subPageNum = 1
        posKey = ""
        lastViewData = ""
        requestIndex = 1
        mRealCount = 0
    }

    // 通过反射修改 RecyclerView 的最大滑动速度
    private fun setMaxFlingVelocity(recyclerView: RecyclerView, velocity: Int) {
        try {
            val field = recyclerView.javaClass.getDeclaredField("mMaxFlingVelocity")
            field.isAccessible = true
            field.set(recyclerView, velocity)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Stops any fling, then jumps to item 0. The posted step runs after layout and scrolls again
     * by the list height minus item 0's height; if item 0 has no view yet, only the first jump
     * applies.
     */
    fun scrollToTop() {
        commonList?.stopScroll()
        linearLayoutManager.scrollToPositionWithOffset(0, 0)
        commonList?.post {
            val topView = linearLayoutManager.findViewByPosition(0) ?: return@post
            linearLayoutManager.scrollToPositionWithOffset(0, this@TabNewsFragment.commonList.measuredHeight - topView.getMeasuredHeight())

        }
    }

    /**
     * Logs the category's cached ad list and the positionType of each entry.
     */
    fun logAdNews() {
        val newsBean = PrefStore.getAdForCate(adCategoryName ?: "")
        val newsAdCacheDatas: MutableList<NewsRetBean.NewsListBean>? = newsBean?.newsList
        logInfo("AdManagerLog", "adNewsDatas:$newsAdCacheDatas")
        if (newsAdCacheDatas != null) {
            for (news in newsAdCacheDatas) {
                logInfo("AdManagerLog", "positionType:${news.positionType}")
            }
        }
    }

    companion object {
        /**
         * Read through the getters below and never changed in this class.
         */
        private var startCount = 2
        private var maxCount = 5

        private val sharedViewPool = RecyclerView.RecycledViewPool()

        fun getStartCount(): Int {
            return startCount
        }

        fun getMaxCount(): Int {
            return maxCount
        }

        /**
         * The category and both stored intervals are set before the fragment is attached, so the
         * first refresh decision already uses the stored timings and not the defaults.
         */
        fun newInstance(categoryName: String): TabNewsFragment {
            val tabNewsFragment = TabNewsFragment()
            tabNewsFragment.adCategoryName = categoryName
            val fullInterval = PrefStore.getFullIntervelForCate(categoryName)
            tabNewsFragment.fullInterval = fullInterval
            val interval = PrefStore.getIntervalForCate(categoryName)
            tabNewsFragment.interval = interval
            return tabNewsFragment
        }
    }


}
