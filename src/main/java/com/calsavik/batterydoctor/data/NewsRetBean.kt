/*
 * One page of news as parsed from the server. Because every constructor parameter has a default,
 * Kotlin adds a no-argument constructor, so Gson can fill fields present in the JSON and leave the
 * defaults for the rest.
 */
package com.calsavik.batterydoctor.data

/**
 * 一页新闻（服务端返回，按分类缓存在 PrefStore）；interval、fullInterval 单位为分钟
 */
class NewsRetBean(
    var newsList: MutableList<NewsListBean> = ArrayList(),
    val passback: String? = null,
    var realCount: Int = 0,
    var interval: Int = 0,
    var fullInterval: Int = 0,
    var endKey: String? = null,
    var newkey: String? = null
) {
    /**
     * One news entry; `positionType` keeps the server's number and is not interpreted here.
     */
    class NewsListBean(
        var title: String? = null,
        var originalUrl: String? = null,
        var videoNews: String? = null,
        var positionType: Int = 0,
        var imagesList: List<ImageBean> = ArrayList(),
        var hotNews: String? = null,
        var recommondNews: String? = null,
        var source: String? = null,
        var video: VideoBean? = null
    )

    /**
     * A blank path is the default when the server omits it.
     */
    class ImageBean(var imgPath: String = "")

    /** [duration] in whole seconds. */
    class VideoBean(var duration: String = "")
}
