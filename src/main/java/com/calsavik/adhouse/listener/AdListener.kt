package com.calsavik.adhouse.listener

import android.view.View
import com.calsavik.adhouse.model.AdViewData

/** What an ad request tells its caller: the views the network loaded, and a click on one of them. */
interface AdListener {
    fun onAdLoaded(adView: AdViewData)

    fun onAdClicked(view: View?)
}
