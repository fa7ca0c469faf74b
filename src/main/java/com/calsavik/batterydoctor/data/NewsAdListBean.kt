package com.calsavik.batterydoctor.data

import android.graphics.Color

/**
 * One item of the news list: a news item or an ad slot (the slot's key is its [title]); [requestIndex] is the
 * index of the request that brought it.
 */
class NewsAdListBean(bean: NewsRetBean.NewsListBean, val requestIndex: Int) {
    val title: String = bean.title ?: ""
    val originalUrl: String? = bean.originalUrl
    val videoNews: String? = bean.videoNews
    val hotNews: String? = bean.hotNews
    val recommondNews: String? = bean.recommondNews
    val source: String? = bean.source
    val imagesList: List<NewsRetBean.ImageBean> = bean.imagesList
    val video: NewsRetBean.VideoBean? = bean.video
    val positionType: Int = bean.positionType
    private var color = Color.parseColor("#333333")
    /** The title's colour; dimmed once the item was opened. */
    val titleColor: Int get() = color

    fun setTitleColor(color: Int) {
        this.color = color
    }
}
