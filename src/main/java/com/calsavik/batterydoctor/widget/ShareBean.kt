/*
 * Holds the image to share, as a bitmap or a file.
 */
package com.calsavik.batterydoctor.widget

import android.graphics.Bitmap

import java.io.File

data class ShareBean(val imageBitmap: Bitmap? = null, var file: File? = null)
