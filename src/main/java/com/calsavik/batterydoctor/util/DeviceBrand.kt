/*
 * Maps Build.BRAND to one of the lowercase VENDOR keys by comparing both sides lowercased, so the
 * mixed casing of the BRAND constants does not matter. Branches are tried in order and the first
 * equal one wins. The Honor brand shares the huawei key. Matching is on the whole string, so any
 * other brand, including one with extra characters, gets "unknow".
 */
package com.calsavik.batterydoctor.util

import android.os.Build

object DeviceBrand {

    /**
     * These are the spellings matched against Build.BRAND. Their case is irrelevant because both
     * sides are lowercased before comparing.
     */
    private const val BRAND_XIAOMI = "xiaomi"
    private const val BRAND_HUAWEI = "Huawei"
    private const val BRAND_HONOR = "HONOR"
    private const val BRAND_MEIZU = "Meizu"
    private const val BRAND_SONY = "sony"
    private const val BRAND_SAMSUNG = "samsung"
    private const val BRAND_LG = "lg"
    private const val BRAND_HTC = "htc"
    private const val BRAND_NOVA = "nova"
    private const val BRAND_OPPO = "OPPO"
    private const val BRAND_VIVO = "vivo"
    private const val BRAND_LEMOBILE = "LeMobile"
    private const val BRAND_LENOVO = "lenovo"

    /**
     * These are the values returned by getVendorName. Twelve keys cover thirteen brands because
     * Honor reuses VENDOR_HUAWEI.
     */
    const val VENDOR_XIAOMI = "xiaomi"
    const val VENDOR_HUAWEI = "huawei"
    const val VENDOR_MEIZU = "meizu"
    const val VENDOR_SONY = "sony"
    const val VENDOR_SAMSUNG = "samsung"
    const val VENDOR_LG = "lg"
    const val VENDOR_HTC = "htc"
    const val VENDOR_NOVA = "nova"
    const val VENDOR_OPPO = "oppo"
    const val VENDOR_VIVO = "vivo"
    const val VENDOR_LE_MOBILE = "le_mobile"
    const val VENDOR_LENOVO = "lenovo"

    fun getVendorName(): String {
        return when {
            // compareTo returning 0 is plain string equality here, so each branch is an exact
            // match on the lowercased brand.
            Build.BRAND.toLowerCase().compareTo(BRAND_XIAOMI.toLowerCase()) == 0 -> VENDOR_XIAOMI
            Build.BRAND.toLowerCase().compareTo(BRAND_HUAWEI.toLowerCase()) == 0 -> VENDOR_HUAWEI
            Build.BRAND.toLowerCase().compareTo(BRAND_HONOR.toLowerCase()) == 0 -> VENDOR_HUAWEI
            Build.BRAND.toLowerCase().compareTo(BRAND_MEIZU.toLowerCase()) == 0 -> VENDOR_MEIZU
            Build.BRAND.toLowerCase().compareTo(BRAND_SONY.toLowerCase()) == 0 -> VENDOR_SONY
            Build.BRAND.toLowerCase().compareTo(BRAND_SAMSUNG.toLowerCase()) == 0 -> VENDOR_SAMSUNG
            Build.BRAND.toLowerCase().compareTo(BRAND_LG.toLowerCase()) == 0 -> VENDOR_LG
            Build.BRAND.toLowerCase().compareTo(BRAND_HTC.toLowerCase()) == 0 -> VENDOR_HTC
            Build.BRAND.toLowerCase().compareTo(BRAND_NOVA.toLowerCase()) == 0 -> VENDOR_NOVA
            Build.BRAND.toLowerCase().compareTo(BRAND_OPPO.toLowerCase()) == 0 -> VENDOR_OPPO
            Build.BRAND.toLowerCase().compareTo(BRAND_VIVO.toLowerCase()) == 0 -> VENDOR_VIVO
            Build.BRAND.toLowerCase().compareTo(BRAND_LEMOBILE.toLowerCase()) == 0 -> VENDOR_LE_MOBILE
            Build.BRAND.toLowerCase().compareTo(BRAND_LENOVO.toLowerCase()) == 0 -> VENDOR_LENOVO
            else -> "unknow"
        }
    }
}
