package com.calsavik.batterydoctor.dialog

import android.app.Dialog
import android.content.Context
import android.widget.ProgressBar

/** The one loading dialog shown while a request is in flight. */
object LoadingHelper {
    private var dialog: Dialog? = null

    fun show(context: Context?) {
        if (context == null || isShowing()) return
        dialog = Dialog(context).apply {
            setContentView(ProgressBar(context))
            setCancelable(false)
            show()
        }
    }

    fun dismiss() {
        try {
            dialog?.dismiss()
        } catch (e: IllegalArgumentException) {
            // its window went away with the activity
        }
        dialog = null
    }

    fun isShowing(): Boolean = dialog?.isShowing == true
}
