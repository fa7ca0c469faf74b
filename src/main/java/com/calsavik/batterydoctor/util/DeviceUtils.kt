package com.calsavik.batterydoctor.util

import android.annotation.SuppressLint
import android.content.Context
import android.telephony.TelephonyManager

object DeviceUtils {

    /** The phone's device id (IMEI/MEID); it needs READ_PHONE_STATE and throws without it. */
    @SuppressLint("MissingPermission", "HardwareIds")
    @JvmStatic
    fun getDeviceId(context: Context): String? =
        (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).deviceId
}
