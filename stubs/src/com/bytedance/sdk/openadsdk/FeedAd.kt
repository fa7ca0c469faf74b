// Stand-in for the ByteDance Pangle (穿山甲) ad SDK's feed ads, which is not served here. No network and no ad
// content: load() hands back one plain view that names the network and the ad slot id, on the main thread as
// a reply would come. A blank slot id gets no ad.
package com.bytedance.sdk.openadsdk

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.widget.TextView

class FeedAd(private val context: Context, private val slotId: String) {

    interface Listener {
        fun onLoaded(view: FeedAdView)

        fun onFailed(reason: String)

        fun onClicked(view: FeedAdView)
    }

    fun load(listener: Listener) {
        Handler(Looper.getMainLooper()).post {
            if (slotId.isBlank()) {
                listener.onFailed("no ad slot id")
            } else {
                val view = FeedAdView(context, slotId)
                view.setOnClickListener { listener.onClicked(view) }
                listener.onLoaded(view)
            }
        }
    }
}

/** A loaded ad: blank until render() draws it. */
class FeedAdView(context: Context, private val slotId: String) : TextView(context) {
    fun render() {
        text = "Pangle ad · $slotId"
        setTextColor(Color.BLACK)
        setBackgroundColor(Color.rgb(0xFF, 0xB7, 0x4D))
        setPadding(32, 32, 32, 32)
    }
}
