/*
 * Interfaces for loading the home page's news tabs: a Loader starts the request, and a Listener is
 * told of loading, of an error code and message, or of the tab list.
 */
package app.common.base.contract

import com.calsavik.batterydoctor.data.HomeTabBean

/**
 * 首页新闻分类：HomeTabLoader 拉取，Listener（新闻页）显示
 */
interface HomeTabContract {
    interface Listener {
        fun onLoading()

        fun onError(code: String, msg: String)

        fun onTabs(tabs: List<HomeTabBean>)
    }

    interface Loader {
        fun requestHomeTabs()
    }
}
