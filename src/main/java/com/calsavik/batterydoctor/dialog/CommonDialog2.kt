/*
 * A confirm/cancel dialog in the commonDialog style that passes button taps to a listener.
 * onCreate inflates dialog_common, sets cancelability and cancel-button visibility from the
 * constructor's cancelable flag, fills in the optional message and wires both buttons. The text
 * and background setters look up views in that content, so they need onCreate to have run first,
 * for example through show(). Taps never dismiss the dialog by themselves; the listener has to
 * call dismiss.
 */
package com.calsavik.batterydoctor.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.calsavik.batterydoctor.R

/**
 * cancelable feeds configureButtons in onCreate. A null message leaves the layout's own message
 * text in place.
 */
class CommonDialog2(context: Activity, private val cancelable: Boolean = true, private val message:String? = null): Dialog(context, R.style.commonDialog) {
    interface CommonDialogListener {
        fun onConfirm(dialog: Dialog)
        fun onCancel(dialog: Dialog)
    }

    /**
     * Stays null until setCallback is called. With no callback set, both buttons do nothing.
     */
    private var callback: CommonDialogListener? = null

    fun setCallback(callback: CommonDialogListener) {
        this.callback = callback
    }


    /**
     * Here showCancel sets both back-press cancelling and cancel-button visibility. In dark mode a
     * hidden cancel button is INVISIBLE, so it keeps its space. Otherwise both buttons are always
     * visible and only cancelability follows showCancel.
     */
    fun configureButtons(showCancel: Boolean, dark: Boolean = true) {
        setCancelable(showCancel)

        if(dark) {
            findViewById<Button>(R.id.btn_cancel).visibility = if(!showCancel) View.INVISIBLE else View.VISIBLE
            // In dark mode only the confirm background is replaced, and the cancel button keeps
            // its layout background.
            findViewById<Button>(R.id.btn_confirm).setBackgroundResource(R.drawable.dialog_commen_right_btn_bg)
        } else {
            findViewById<Button>(R.id.btn_cancel).visibility = View.VISIBLE
            findViewById<Button>(R.id.btn_confirm).visibility = View.VISIBLE
            findViewById<Button>(R.id.btn_confirm).setBackgroundResource(R.drawable.dialog_commen_right_btn_bg)
            findViewById<Button>(R.id.btn_cancel).setBackgroundResource(R.drawable.dialog_commen_left_btn_bg)
        }
    }

    fun setCancelText(text: String) {
        findViewById<Button>(R.id.btn_cancel).setText(text)
    }
    fun setConfirmBackground(resId: Int) {
        findViewById<Button>(R.id.btn_confirm).setBackgroundResource(resId)
    }
    fun setConfirmText(text: String) {
        findViewById<Button>(R.id.btn_confirm).setText(text)
    }
    /**
     * Unlike the constructor message, this overwrites the text at any time after the content view
     * exists.
     */
    fun setMessage(text: String) {
        findViewById<TextView>(R.id.message).setText(text)
    }
    fun setTitleText(text: String) {
        findViewById<TextView>(R.id.title).setText(text)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_common)
        window?.setWindowAnimations(R.style.dialogAnim)
        // dark is left at its default of true, so the constructor path always takes the dark
        // branch: with cancelable=false the cancel button is INVISIBLE and the back key does not
        // close the dialog.
        configureButtons(cancelable)
        message?.let {
            setMessage(message)
        }

        // The dialog is passed in so the listener can dismiss it or read from it.
        findViewById<Button>(R.id.btn_confirm).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                callback?.onConfirm(this@CommonDialog2)
            }
        })

        findViewById<Button>(R.id.btn_cancel).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                callback?.onCancel(this@CommonDialog2)
            }
        })
    }
}
