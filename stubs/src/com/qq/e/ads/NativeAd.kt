// Stand-in for the Tencent GDT (优量汇) ad SDK's native ads, which is not served here. No network and no ad
// content: load() hands back one plain view that names the network and the ad slot id, on the main thread as
// a reply would come. A blank slot id gets no ad.
package com.qq.e.ads

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.widget.TextView

class NativeAd(private val context: Context, private val slotId: String) {

    interface Listener {
        fun onLoaded(view: NativeAdView)

        fun onFailed(reason: String)

        fun onClicked(view: NativeAdView)
    }

    fun load(listener: Listener) {
        Handler(Looper.getMainLooper()).post {
            if (slotId.isBlank()) {
                listener.onFailed("no ad slot id")
            } else {
                val view = NativeAdView(context, slotId)
                view.setOnClickListener { listener.onClicked(view) }
                listener.onLoaded(view)
            }
        }
    }
}

/** A loaded ad: blank until render() draws it. */
class NativeAdView(context: Context, private val slotId: String) : TextView(context) {
    fun render() {
        text = "GDT ad · $slotId"
        setTextColor(Color.WHITE)
        setBackgroundColor(Color.rgb(0x1E, 0x63, 0xB4))
        setPadding(32, 32, 32, 32)
    }
}
