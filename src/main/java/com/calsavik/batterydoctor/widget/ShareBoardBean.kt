/*
 * Pairs a grid icon resource with its display label.
 */
package com.calsavik.batterydoctor.widget

data class ShareBoardBean(val drawableResId: Int, val text: String)
