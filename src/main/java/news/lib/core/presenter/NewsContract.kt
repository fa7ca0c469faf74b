package news.lib.core.presenter

import com.calsavik.batterydoctor.data.NewsRetBean

/** A news tab and the presenter that loads its pages. */
interface NewsContract {
    interface NewsView {
        fun onRequestStart()

        fun setLoading(loading: Boolean)

        fun onFirstPageLoaded(news: NewsRetBean)

        fun onNewsLoaded(lastData: NewsRetBean)

        /** [reqNum] is the index of the page that failed. */
        fun onLoadError(status: String, msg: String, reqNum: Int)
    }
}
