/*
 * Pairs an ad vendor with the view that shows its ad, if any.
 */
package com.calsavik.batterydoctor.data

import android.view.View
import com.calsavik.adhouse.AdVendor

data class AdModle(
    var adVendor: AdVendor,
    var adView: View?
)
