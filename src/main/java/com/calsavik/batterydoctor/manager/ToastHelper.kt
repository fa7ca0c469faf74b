/*
 * Shows short toasts through one shared Toast instance: the first call creates it from the KingApp
 * context, and later calls only swap its text before showing again, so rapid messages replace each
 * other instead of queuing.
 */
package com.calsavik.batterydoctor.manager

import android.widget.Toast

import com.calsavik.batterydoctor.app.KingApp

/**
 * Toast帮助类
 */
object ToastHelper {

    var toast: Toast? = null

    /**
     * 显示toast提示
     * @param resId 消息的id
     */
    fun showToast(resId: Int) {
        if (toast == null) {
            toast = Toast.makeText(KingApp.instance, KingApp.instance.getString(resId), Toast.LENGTH_SHORT)
        } else {
            toast!!.setText(KingApp.instance.getString(resId))
        }
        toast!!.show()
    }

    /**
     * 显示toast提示
     * @param message String消息
     */
    fun showMessage(message: CharSequence) {
        if (toast == null) {
            toast = Toast.makeText(KingApp.instance, message, Toast.LENGTH_SHORT)
        } else {
            toast!!.setText(message)
        }
        toast!!.show()
    }

}
