/*
 * A new-version prompt showing a version label, scrollable release notes, an update button and an
 * optional cancel button. showUpdate shows the dialog first, so onCreate inflates
 * dialog_new_version and wires the buttons before the texts and button layout are filled in. Taps
 * go only to the listener, which decides whether to dismiss.
 */
package com.calsavik.batterydoctor.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.calsavik.batterydoctor.R

class UpdateDialog(context: Activity): Dialog(context, R.style.commonDialog) {
    interface UpdateDialogListener {
        fun onConfirm(dialog: Dialog)
        fun onCancel(dialog: Dialog)
    }

    /**
     * While this is null, taps on update and cancel are ignored.
     */
    private var listener: UpdateDialogListener? = null

    /**
     * When cancel is hidden, the divider goes with it and the update button gets the bottom
     * background, so it fills the row alone. showCancel=false also blocks back-press dismissal.
     */
    private fun configureButtons(showCancel: Boolean) {
        setCancelable(showCancel)

        findViewById<Button>(R.id.btn_cancel).visibility = if(showCancel) View.VISIBLE else View.GONE
        findViewById<View>(R.id.btn_divider).visibility = if(!showCancel) View.GONE else View.VISIBLE
        findViewById<Button>(R.id.btn_update).setBackgroundResource(if(showCancel) R.drawable.btn_right else R.drawable.btn_bottom)
    }

    fun setListener(callback: UpdateDialogListener) {
        this.listener = callback
    }

    /**
     * show() must come first: the views only exist once onCreate has set the content view. For
     * versionName "2.1" the label reads the lastedVersion string, a space, then "2.1".
     */
    fun showUpdate(versionName: String, updateContent: String, showCancel: Boolean) {
        this.show()
        findViewById<TextView>(R.id.newVersionNameView).setText(context.getResources().getString(R.string.lastedVersion) + " " + versionName)
        findViewById<TextView>(R.id.updateContentView).setText(updateContent)
        // Runs on every call, so a later showUpdate can switch between a dismissible and a
        // forced-update layout.
        configureButtons(showCancel)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_new_version)
        window?.setWindowAnimations(R.style.dialogAnim)

        findViewById<Button>(R.id.btn_update).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                listener?.onConfirm(this@UpdateDialog)
            }
        })
        findViewById<Button>(R.id.btn_cancel).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                listener?.onCancel(this@UpdateDialog)
            }
        })

        // Lets long updateContent scroll inside the TextView instead of being cut off.
        findViewById<TextView>(R.id.updateContentView).movementMethod = ScrollingMovementMethod.getInstance();
    }
}
