package com.calsavik.batterydoctor.utils

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.calsavik.batterydoctor.app.KingApp
import com.calsavik.batterydoctor.data.NewsAdListBean
import com.calsavik.batterydoctor.helper.dpToPx
import com.calsavik.batterydoctor.manager.PrefStore

/** The news list's URLs and images. */
object UrlUtil {

    /** An ad slot of the news list carries a position type; news items carry 0. */
    fun isAdItem(item: NewsAdListBean): Boolean = item.positionType != 0

    /** [url] with the device's id added as parameter `uuid` when [withUuid]; "" for no url. */
    fun appendParams(url: String?, withUuid: Boolean): String {
        if (url.isNullOrEmpty() || !withUuid) return url ?: ""
        return url + (if (url.contains('?')) "&" else "?") + "uuid=" + PrefStore.getPhoneUuid()
    }

    /**
     * Loads [url] into [view], showing [placeholder] until it comes and if it fails; cropped to a circle when
     * [circle], scaled to [width] x [height] when both are set, and kept out of the memory cache when [skipCache].
     */
    fun loadImage(view: ImageView, url: String?, placeholder: Int, circle: Boolean, width: Int, height: Int,
                  skipCache: Boolean) {
        var options = RequestOptions().placeholder(placeholder).error(placeholder).skipMemoryCache(skipCache)
        if (circle) options = options.circleCrop()
        if (width > 0 && height > 0) options = options.override(width, height)
        Glide.with(KingApp.getAppContext()).load(url).apply(options).into(view)
    }

    fun dp2px(context: Context, dp: Int): Int = context.dpToPx(dp.toFloat())
}
