/*
 * Binds a news feed to a RecyclerView, mixing news rows (one image, three images, video) with ad
 * rows whose views come from AdManager. Ad rows are keyed by the item title. Loaded ad views are
 * pooled per title in the companion map adViewCache, and each ad slot claims one through adModels
 * under the string title+position. preloadAds walks a window of items to assign or request ads,
 * while loadAd, loadAdAt and refreshAd fill the pools from AdManager callbacks. bindAdItem then
 * takes a pooled view for its slot, or collapses the row to zero size when none is available.
 */
package com.calsavik.batterydoctor.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.calsavik.adhouse.AdManager
import com.calsavik.adhouse.AdVendor
import com.calsavik.adhouse.listener.AdListener
import com.calsavik.adhouse.model.AdViewData
import com.calsavik.adhouse.util.AdLog
import com.calsavik.batterydoctor.R
import com.calsavik.batterydoctor.data.AdModle
import com.calsavik.batterydoctor.data.NewsAdListBean
import com.calsavik.batterydoctor.utils.UrlUtil

import kotlinx.android.synthetic.main.item_express_ad.view.*
import kotlinx.android.synthetic.main.item_news_img_1.view.*
import kotlinx.android.synthetic.main.item_news_img_3.view.*
import kotlinx.android.synthetic.main.item_news_video.view.*

import java.text.SimpleDateFormat
import java.util.TimeZone

/**
 * 资讯列表adapter
 */
 class NewsAdapter(mContext: Context, mDatas: MutableList<NewsAdListBean>) : NewsRecyclerAdapter<NewsAdListBean>(mContext, mDatas) {

     /**
      * Indexes mDatas directly with no header offset, unlike getItemViewType, and throws
      * IndexOutOfBoundsException for positions outside the data list.
      */
     fun getItem(position: Int): NewsAdListBean {
        return mDatas[position]
    }
    /**
     * Used for string resources and dp conversion, and cast to Activity on every ad request, so a
     * non-Activity context makes those requests throw ClassCastException.
     */
    private val context: Context
    /**
     * View types for news rows; ad rows use the types returned by AdManager instead.
     */
    private val imageOneType = -101
    private val threeImagesType = -103
    private val videoType = -104
    private val adType = -109
    /**
     * Maps each ad listener to the first view it received, so a click callback can read that
     * view's tag as a list position.
     */
    private var adViews: MutableMap<AdListener, View> = LinkedHashMap()
    /**
     * Slot assignments keyed by the title concatenated with the position as a string, e.g. title
     * "feedA" at position 12 gives "feedA12"; a model may hold a null view until bindAdItem fills
     * it from the pool.
     */
    private var adModels: MutableMap<Any, AdModle> =  LinkedHashMap()
    private var adListener: OnItemAdListener<in NewsAdListBean>? = null
    /**
     * Reported by isAdEnabled and set by setAdEnabled.
     */
    private var enabled = true
    private var visiblePositions: MutableSet<Int> = LinkedHashSet()
    /**
     * After clearing, the next bind of each ad row must claim a fresh view from the pool or
     * collapse.
     */
    fun clearAdModels() {
        adModels.clear()
    }
    fun clearVisiblePositions() {
        visiblePositions.clear()
    }
    /**
     * The holders add no fields; they let onCreateHolder and onBindViewHolder tell layouts apart
     * by class.
     */
    inner class ViewHolder_1(view: View) : Holder(view)
    inner class ViewHolder_3(view: View) : Holder(view)
    inner class ViewHolder_video(view: View) : Holder(view)
    inner class ViewHolder_AD_VIEW(view: View):Holder(view)

    /**
     * Lives in the companion, so every adapter instance shares the same per-title pools, and a
     * view queued by one adapter can be consumed by another.
     */
    companion object {
        // 保存广告渲染类（广告api）列表
        private val adViewCache: MutableMap<String, MutableList<View>> = LinkedHashMap()

        /**
         * Returns the live mutable map, not a copy, so callers change the shared pools directly.
         */
        fun getAdViewCache(): MutableMap<String, MutableList<View>> {
            return adViewCache
        }
    }

    init {
        context = mContext
    }
    fun isAdEnabled(): Boolean {
        return enabled
    }
    /**
     * The ad check runs first and uses getOrNull, so an index outside mDatas yields null and falls
     * through to the header and footer checks instead of throwing; with one header, position 0
     * maps to index -1 and returns the header type.
     */
    override fun getItemViewType(position: Int): Int {
        if (mDatas.getOrNull(position-getHeaderCount())?.let { UrlUtil.isAdItem(it) } == true) {
            return AdManager.getAdViewType(mDatas[position-getHeaderCount()].title)
        }
        if (getHeaderCount() != 0 && position == 0) {
            return NewsRecyclerAdapter.getHeaderViewType()
        }
        if (getFooterCount() != 0 && position == itemCount-1) {
            return NewsRecyclerAdapter.getFooterViewType()
        }
        // Three or more images take priority over the video flag, so an item with videoNews "1"
        // and three images gets the three-image row; fewer than three images and no video flag
        // give the one-image row, even with zero images.
        return if (mDatas[position-getHeaderCount()].imagesList.size >= 3) {
            threeImagesType
        }else{
            if(mDatas[position-getHeaderCount()].videoNews=="1"){
                videoType
            }else{
                imageOneType
            }
        }
    }

    /**
     * The five AdManager ad types share the express ad layout; any other view type reaching this
     * method throws NullPointerException.
     */
    override fun onCreateHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == imageOneType) {
            return ViewHolder_1(mInflater!!.inflate(R.layout.item_news_img_1, parent, false))
        } else if (viewType == threeImagesType) {
            return ViewHolder_3(mInflater!!.inflate(R.layout.item_news_img_3, parent, false))
        }else if(viewType == videoType){
            return ViewHolder_video(mInflater!!.inflate(R.layout.item_news_video, parent, false))
        } else if (viewType == AdManager.getSecondAdViewType() ||
                viewType == AdManager.getFourthAdViewType() ||
                viewType == AdManager.getFirstAdViewType() ||
                viewType == AdManager.getThirdAdViewType() ||
                viewType == AdManager.getFifthAdViewType()) {
            return ViewHolder_AD_VIEW(mInflater!!.inflate(R.layout.item_express_ad, parent, false))
        }
        throw NullPointerException()
    }

    /**
     * Scans data indices from start and requests or assigns ads for the ad items found; the
     * indices go unshifted into notifyItemChanged.
     */
    fun preloadAds(start: Int, mNewsLayoutManager: LinearLayoutManager, preload: Boolean) {
        if (start >= mDatas.size){
            return
        }
        // The window is 5 items, or 10 when preloading.
        var count = 5
        if (preload) {
            count = 10
        }
        // The window is clipped to the list end: with 23 items, start 20 and count 5, only 3
        // remain, so end is 23.
        val end: Int = if (mDatas.size - start >= count) start + count else mDatas.size
        var i = start
        while (i < end) {
            if (!UrlUtil.isAdItem(mDatas[i])) {
                i++
                continue
            }
            AdLog.log("Vendor", "广告的位置" + i)
            val key = mDatas[i].title
            // Stops the whole scan at the first ad slot that already has a model, leaving later
            // items in the window untouched.
            if (adModels.containsKey(key + i)){
                break
            }
            if (adViewCache.containsKey(key)) {
                val cache = adViewCache[key]!!
                val vendor: AdVendor? = AdManager.getVendor(key)
                if (cache.isNotEmpty()) {
                    // Without a vendor the pooled views are not assigned; a positional load is
                    // requested instead and the loop skips the extra loadAd at the bottom.
                    if(vendor==null){
                        loadAdAt(key, i)
                        i++
                        continue
                    }
                    // The model carries a null view; bindAdItem pulls the actual view from the
                    // pool when the row rebinds after notifyItemChanged.
                    adModels[key + i] = AdModle(vendor,null)
                    notifyItemChanged(i)
                    // Stops scanning once the pool for this title holds more than 4 views.
                    if (cache.size > 4) {
                        break
                    }
                }else{
                    // loadAdAt rebinds position i when its view arrives, while loadAd only adds
                    // another view to the pool.
                    loadAdAt(key, i)
                    loadAd(key)
                }
            }else{
                loadAdAt(key, i)
                loadAd(key)
            }
            // Every path that reaches here issues one more loadAd, so a title with an empty or
            // missing pool triggers loadAdAt plus two loadAd requests.
            loadAd(key)
            i++
        }
    }
    /**
     * Ad items go to bindAdItem; news items pick their type by the same rule as getItemViewType,
     * fill the cast holder, and end by writing text into tv, which holds the source label for
     * image rows and the formatted duration for video rows.
     */
    @SuppressLint("ResourceAsColor")
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int, data: NewsAdListBean) {
        var viewType = 0
        var tv:TextView? = null
        var text: String? = null

        if (UrlUtil.isAdItem(data)) {
            try {
                bindAdItem(viewHolder, position, data)
                return
            } catch (e: Exception) {
                // On failure the trace is printed and the guard below returns, so an ad item never
                // reaches the news binding and its holder casts.
                e.printStackTrace()
            }

        }
        if (UrlUtil.isAdItem(data))
            return

        if (data.imagesList.size >= 3 ){
            viewType = threeImagesType

        }else if(data.videoNews=="1"){
            viewType = videoType

        }else{
            viewType = imageOneType
        }
        if(viewType == imageOneType){
            val holder = viewHolder as ViewHolder_1
            // A one-image row with an empty image list hides the image view rather than loading a
            // placeholder.
            if(data.imagesList.isEmpty()){
                viewHolder.itemView.image_type_1.visibility = View.GONE
            }else{
                UrlUtil.loadImage(viewHolder.itemView.image_type_1,
                        data.imagesList[0].imgPath,
                        R.drawable.bg_default_color,
                        false,
                        UrlUtil.dp2px(context, 120),
                        UrlUtil.dp2px(context, 90), false)
                viewHolder.itemView.image_type_1.visibility = View.VISIBLE
            }
            viewHolder.itemView.title_type_1.text = data.title
            if(viewHolder?.itemView != null){
                if(holder?.itemView?.img_1_bg != null){
                    holder?.itemView?.img_1_bg?.setBackgroundResource(R.drawable.bg_news_press)
                }
            }
            if(viewHolder?.itemView != null){
                if (holder?.itemView?.title_type_1 != null){
                    holder?.itemView?.title_type_1?.setTextColor(data.titleColor)
                }
            }
            if(viewHolder?.itemView != null){
                if (holder?.itemView?.source_type_1 != null){
                        holder?.itemView?.source_type_1?.setTextColor(Color.parseColor("#40343842"))
                }
            }
            if(viewHolder?.itemView != null){
                if (holder?.itemView?.bottomDividerImgOne != null){
                    holder?.itemView?.bottomDividerImgOne?.setBackgroundColor(Color.parseColor("#e8e8e8"))
                }
            }
            if(viewHolder?.itemView != null){
                if (holder?.itemView?.image_type_1 != null){
                    holder?.itemView?.image_type_1?.alpha = 1f

                }
            }
            // Tag priority is hot, then videoNews (which shows the R.string.ad label), then
            // recommend; with none set the tag is hidden so a recycled row loses any earlier tag.
            if(data?.hotNews != null && data?.hotNews =="1"){
                viewHolder.itemView.tagText_type_1.text = context.resources.getString(R.string.hot)
                viewHolder.itemView.tagText_type_1.visibility = View.VISIBLE

            }else if(data?.videoNews != null && data?.videoNews =="1"){
                viewHolder.itemView.tagText_type_1.text = context.resources.getString(R.string.ad)
                viewHolder.itemView.tagText_type_1.visibility = View.VISIBLE

            }else if(data?.recommondNews != null && data?.recommondNews =="1"){
                viewHolder.itemView.tagText_type_1.text = context.resources.getString(R.string.recommend)
                viewHolder.itemView.tagText_type_1.visibility = View.VISIBLE

            }else{
                viewHolder.itemView.tagText_type_1.visibility = View.GONE
            }
            // The source label is written at the end through tv and text.
            tv = viewHolder.itemView.source_type_1
            text = data.source

        }else if(viewType == videoType){
            // Video rows set sourceName directly, because the early returns below skip the final
            // write through tv.
            val holder = viewHolder as ViewHolder_video
            if(data.imagesList.isEmpty()){
                    viewHolder.itemView.coverImage.visibility = View.GONE
            }else{
                    UrlUtil.loadImage(viewHolder.itemView.coverImage,
                            data.imagesList[0].imgPath,
                            R.drawable.bg_default_color,
                            false,
                            0,
                            0,false)
                    viewHolder.itemView.coverImage.visibility = View.VISIBLE
            }
            viewHolder.itemView.video_title.text = data.title
            viewHolder.itemView.sourceName.text = data.source
            viewHolder.itemView.video_title.setTextColor(Color.parseColor("#f6f6f6"))
            if(viewHolder?.itemView != null){
                if (holder?.itemView?.sourceName != null){
                    holder?.itemView?.sourceName?.setTextColor(Color.parseColor("#40343842"))
                }
            }

            viewHolder.itemView.bg.setBackgroundColor(Color.parseColor("#ffffff"))
            if(viewHolder?.itemView != null){
                if (holder?.itemView?.bottomDividerVideo != null){
                    holder?.itemView?.bottomDividerVideo?.setBackgroundColor(Color.parseColor("#e8e8e8"))
                }
            }
            if(viewHolder?.itemView != null){
                if (holder?.itemView?.coverImage != null){
                    holder?.itemView?.coverImage?.alpha = 1f
                }
            }
            if(viewHolder?.itemView != null){
                if (holder?.itemView?.playBtn != null){
                    holder?.itemView?.playBtn?.alpha = 1f
                }
            }
            // A missing video, an empty duration or a zero duration hides the duration label and
            // returns before the final text write.
            if(data.video == null){
                viewHolder.itemView.video_duration.visibility = View.GONE
                return
            }
            if(TextUtils.isEmpty(data.video.duration)){
                viewHolder.itemView.video_duration.visibility = View.GONE
                return
            }
            // The duration string is taken as seconds and multiplied to milliseconds; a
            // non-numeric value makes toLong throw NumberFormatException, which is not caught
            // here.
            val duration = (data.video.duration).toLong()*1000
            if (duration == 0L) {
                viewHolder.itemView.video_duration.visibility = View.GONE
                return
            } else {
                // Formatting in a zero-offset zone renders the millisecond count as elapsed time
                // rather than local clock time: "125" gives 125000 ms, shown as "02:05".
                val formatter = SimpleDateFormat("mm:ss")
                formatter.timeZone = TimeZone.getTimeZone("GMT+00:00")
                val time = formatter.format(duration)
                tv = viewHolder.itemView.video_duration
                tv.visibility = View.VISIBLE
                text = "" + time
            }

        } else if(viewType == threeImagesType){
            // This branch is reached only with at least three images, so indices 0 and 1 exist.
            val holder = viewHolder as ViewHolder_3
            UrlUtil.loadImage(viewHolder.itemView.image_1,
                    data.imagesList[0].imgPath,
                    R.drawable.bg_default_color,
                    false,
                    UrlUtil.dp2px(context, 120),
                    UrlUtil.dp2px(context, 90), false)
            UrlUtil.loadImage(viewHolder.itemView.image_2,
                    data.imagesList[1].imgPath,
                    R.drawable.bg_default_color,
                    false,
                    UrlUtil.dp2px(context, 120),
                    UrlUtil.dp2px(context, 90), false)

            if(data.imagesList.size == 2){
                viewHolder.itemView.image_3.visibility = View.INVISIBLE
            }else{
                UrlUtil.loadImage(viewHolder.itemView.image_3,
                        data.imagesList[2].imgPath,
                        R.drawable.bg_default_color,
                        false,
                        UrlUtil.dp2px(context, 120),
                        UrlUtil.dp2px(context, 90), false)
                viewHolder.itemView.image_3.visibility = View.VISIBLE
            }
            viewHolder.itemView.title.text = data.title
            if(viewHolder?.itemView != null){
                if (holder?.itemView?.img_3_bg != null){
                    holder?.itemView?.img_3_bg?.setBackgroundResource(R.drawable.bg_news_press)
                }
            }
            if(viewHolder?.itemView != null){
                if (holder?.itemView?.title != null){
                    holder?.itemView?.title?.setTextColor(data.titleColor)
                }
            }
            if(viewHolder?.itemView != null){
                if (holder?.itemView?.source != null){
                    holder?.itemView?.source?.setTextColor(Color.parseColor("#40343842"))
                }
            }
            if(viewHolder?.itemView != null){
                if (holder?.itemView?.bottomDividerImgThree != null){
                    holder?.itemView?.bottomDividerImgThree?.setBackgroundColor(Color.parseColor("#e8e8e8"))
                }
            }
            if(viewHolder?.itemView != null){
                if (holder?.itemView?.image_1 != null){
                    holder?.itemView?.image_1?.alpha = 1f
                }
            }
            if(viewHolder?.itemView != null){
                if (holder?.itemView?.image_2 != null){
                    holder?.itemView?.image_2?.alpha = 1f
                }
            }
            if(viewHolder?.itemView != null){
                if (holder?.itemView?.image_3 != null){
                    holder?.itemView?.image_3?.alpha = 1f
                }
            }
            // Same tag priority as the one-image row: hot, then videoNews, then recommend.
            if(data?.hotNews != null && data?.hotNews =="1"){
                viewHolder.itemView.tagText.text = context.resources.getString(R.string.hot)
                viewHolder.itemView.tagText.visibility = View.VISIBLE

            }else if(data?.videoNews != null && data?.videoNews =="1"){
                viewHolder.itemView.tagText.text = context.resources.getString(R.string.ad)
                viewHolder.itemView.tagText.visibility = View.VISIBLE

            }else if(data?.recommondNews != null && data?.recommondNews =="1"){
                viewHolder.itemView.tagText.text = context.resources.getString(R.string.recommend)
                viewHolder.itemView.tagText.visibility = View.VISIBLE

            }else{
                viewHolder.itemView.tagText.visibility = View.GONE
            }
            tv = viewHolder.itemView.source
            text = data.source

        }

        // Every branch that reaches this line has set tv; the video branch's early returns leave
        // before it.
        tv!!.text = text
    }

    /**
     * 加载广告
     */
    private fun loadAd(key: String) {
        // Requests an ad with no slot position. The first returned view is pooled under the title
        // without any rebind, so it appears only when a later bind claims it.
        var vendor: AdVendor? = null
        // The listener reads vendor when a callback fires, by which time it holds the value
        // requestAd returned.
        vendor = AdManager.requestAd(key, context as Activity, object : AdListener{
            override fun onAdLoaded(adView: AdViewData) {
                AdLog.log("Vendor", "更新广告渲染")
                if (adView.getViews() != null && !adView.getViews()!!.isEmpty()) {
                    adViews[this] = adView.getViews()!![0]
                    if (!adViewCache.containsKey(key) ) {
                        adViewCache[key] = ArrayList()
                    }
                    adViewCache[key]!!.add(adView.getViews()!![0])
                }
            }
            // A click refreshes the slot whose position is stored as an Int tag on this listener's
            // recorded view; any other tag is ignored.
            override fun onAdClicked(view: View?) {
                val position = adViews[this]?.tag
                if (position is Int) {
                    refreshAd(vendor,position, key)
                }
            }
        })

    }
    /**
     * 加载指定位置上的广告
     */
    private fun loadAdAt(key: String, position: Int) {
        // Works like loadAd, but after pooling the view it rebinds the given position so
        // bindAdItem can claim the view for that slot.
        AdLog.log("Vendor",key+" 需要更新广告的位置"+position)
        var vendor: AdVendor? = null
        vendor = AdManager.requestAd(key, context as Activity, object : AdListener{
            override fun onAdLoaded(adView: AdViewData) {//加载成功
                AdLog.log("Vendor","更新广告的位置"+position)
                if (adView.getViews() != null && !adView.getViews()!!.isEmpty()) {
                    adViews[this] = adView.getViews()!![0]
                    if (!adViewCache.containsKey(key)) {
                        adViewCache[key] = ArrayList()
                    }
                    adViewCache[key]!!.add(adView.getViews()!![0])
                    notifyItemChanged(position)
                }
            }

            override fun onAdClicked(view: View?) {

                val position = adViews[this]?.tag
                if (position is Int) {
                    refreshAd(vendor,position, key)
                }
            }

        })

    }

    /**
     * 绑定广告数据
     */
    private fun bindAdItem(holder: RecyclerView.ViewHolder, position: Int, data: NewsAdListBean) {
        //设置父容器
        val params = holder.itemView.layoutParams
        // The title is the pool key; a null title makes the non-null assertion below throw.
        val key = data.title
        // 先使用缓存中的广告
        if (!adViewCache.containsKey(key!!)) {
            adViewCache[key] = ArrayList()
        }
        val cache = adViewCache[key]
        val vendor: AdVendor? = AdManager.getVendor(key)
        // A slot with no model claims the first pooled view only when the pool is non-empty and
        // AdManager knows a vendor for the title.
        if(!adModels.containsKey(key + position)){
            if(cache!!.size>0&&vendor!=null){
                val adModel = AdModle(vendor,cache.removeAt(0))
                adModels[key + position] = adModel
            }
        }
        //获取缓存失败
        if (!adModels.containsKey(key + position)) {
            // With no model, the row is hidden and its layout params are set to 0×0 so it takes no
            // space in the list.
            holder.itemView.visibility = View.GONE
            params.height = 0
            params.width = 0
            holder.itemView.layoutParams = params
            return
        }

        //获取广告缓存成功，显示广告
        val adHolder = holder as ViewHolder_AD_VIEW
        val adModel = adModels[key + position]
        // A model created by preloadAds or refreshAd has no view yet; it takes the next pooled
        // view, or stays empty and collapses the row below.
        var convertView: View? = adModel!!.adView
        if(convertView == null){
            if (!adViewCache.containsKey(key))
                adViewCache[key] = ArrayList()
            val cacheList: MutableList<View> = adViewCache[key]!!
            AdLog.log("Vendor","缓冲池"+key+" 拥有的广告条数 "+cacheList.size+" ")
            if(cacheList.size > 0){
                adModel.adView = cacheList.removeAt(0)
                convertView = adModel.adView
            }else{
                convertView = null
            }
        }
        val adVendor = adModel.adVendor
        val container = adHolder.itemView.express_ad_container

        if (convertView != null) {
            holder.itemView.visibility = View.VISIBLE
            // Restores the size, since a recycled holder may have been collapsed to 0×0 by an
            // earlier bind.
            params.height = RelativeLayout.LayoutParams.WRAP_CONTENT
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT
            holder.itemView.layoutParams = params
            container.removeAllViews()
            // A View can have only one parent, so it is detached first; otherwise addView throws
            // IllegalStateException when a pooled view is still attached elsewhere.
            if (convertView.parent != null){
                (convertView.parent as ViewGroup).removeView(convertView)
            }
            container.addView(convertView)
            // The vendor renders the view only after it has been attached to the container.
            adVendor.render(convertView)
        }
        else {
            holder.itemView.visibility = View.GONE
            params.height = 0
            params.width = 0
            holder.itemView.layoutParams = params
            container.removeAllViews()
        }
        adHolder.itemView.bottomDivideradView.setBackgroundColor(Color.parseColor("#e8e8e8"))

    }

    /**
     * 重新加载广告
     */
    fun refreshAd(vendor: AdVendor?, position: Int, key: String) {
        // Drops the slot's model first, so the rebind must use a new assignment.
        if (adModels.containsKey(key + position)) {
            adModels.remove(key + position)
        }
        if(adViewCache.containsKey(key)){
            val cache = adViewCache[key]!!
            val cachedVendor: AdVendor? = AdManager.getVendor(key)
            // With more than 5 pooled views and a known vendor, it reuses the pool by assigning a
            // model with a null view and rebinding, without a network request.
            if(cache.size>5&&cachedVendor!=null){
                adModels[key + position] = AdModle(cachedVendor, null)
                notifyItemChanged(position, null)
                return
            }
        }
        AdManager.requestAd(key, context as Activity, object : AdListener{
            override fun onAdLoaded(adView: AdViewData) {
                AdLog.log("加载广告",key)
                if (adView.getViews() != null && !adView.getViews()!!.isEmpty()) {
                    adViews[this] = adView.getViews()!![0]
                    // Uses the vendor passed in by the caller; a null vendor makes this assertion
                    // throw inside the load callback.
                    adModels[key+position] = AdModle(vendor!!, null)
                    if (!adViewCache.containsKey(key)) {
                        adViewCache[key] = ArrayList()
                    }
                    adViewCache[key]!!.add(adView.getViews()!![0])
                    notifyItemChanged(position,null)
                }
            }

            // Clicks on a refreshed ad go through the same tag lookup, so each click can trigger
            // another refresh of its slot.
            override fun onAdClicked(view: View?) {
                AdLog.log("点击了广告", vendor.toString())
                val position = adViews[this]?.tag
                if (position is Int) {
                    refreshAd(vendor,position,key)
                }
            }

        })
    }
    /**
     * Stores the listener in adListener.
     */
    fun setAdListener(listener: OnItemAdListener<in NewsAdListBean>) {
        this.adListener = listener
    }

    fun setAdEnabled(enabled: Boolean) {
        this.enabled = enabled
    }
    /**
     * Callback carrying an item position and its data item.
     */
    interface OnItemAdListener<T> {
        fun onItemAd(position: Int, data: T)
    }
    fun release() {
    }

}
