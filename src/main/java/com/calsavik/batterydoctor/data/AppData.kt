package com.calsavik.batterydoctor.data

import android.graphics.drawable.Drawable

/** An installed app as the software manager lists it. */
data class AppData(val appName: String, val packageName: String, val icon: Drawable)
