/*
 * setCustomViewRes empties the FrameLayout and inflates the layout with the frame as parent but
 * unattached, so its layout params apply. It then adds the layout and sets the frame as the
 * dialog's content, so each call replaces the previous layout.
 */
package com.calsavik.batterydoctor.widget

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.calsavik.batterydoctor.R

/**
 * 自定义内容的对话框：setCustomViewRes 放入布局，getCustomView 取布局，getRootView 取外层容器
 */
class CommonDialog(context: Context?) : Dialog(context!!, R.style.commonDialog) {

    /**
     * Built from the dialog's own context; the constructor's context!! has already thrown if null
     * was passed.
     */
    private val rootView = FrameLayout(getContext())

    private var customView: View? = null

    fun setCustomViewRes(layoutRes: Int) {
        rootView.removeAllViews()
        customView = LayoutInflater.from(context).inflate(layoutRes, rootView, false)
        rootView.addView(customView)
        setContentView(rootView)
    }

    /**
     * Null until setCustomViewRes has been called.
     */
    fun getCustomView(): View? = customView

    fun getRootView(): View? = rootView
}
