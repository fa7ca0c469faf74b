/*
 * Builds the app's dialogs: a user-agreement dialog on CommonDialog with two tappable agreement
 * links and a checkbox gate, a withdraw hint on CommonDialog, and two AlertDialogs for the login
 * permission request and the check-in result. Only the agreement dialog is shown here. The other
 * three are returned unshown, so callers must call show(). The agreement dialog's buttons act on
 * its host: cancel finishes the Activity, and confirm dismisses, runs the caller's listener, then
 * records acceptance in PrefStore.
 */
package com.calsavik.batterydoctor.util

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.support.v7.widget.AppCompatCheckBox
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.calsavik.batterydoctor.R
import com.calsavik.batterydoctor.manager.PrefStore
import com.calsavik.batterydoctor.manager.ToastHelper
import com.calsavik.batterydoctor.activity.WebViewActivity
import com.calsavik.batterydoctor.widget.CommonDialog

object DialogHelper {

    /**
     * ~ describe:签到用户协议dialog
     */
    fun showUserAgreementDialog(
        context: Context?,
        enterClick: View.OnClickListener
    ): Dialog {
        val dialog = CommonDialog(context)
        dialog.setCustomViewRes(R.layout.dialog_attendance_user_agreement)
        val customView = dialog.getCustomView()
        val mSpannableText =
            customView?.findViewById<TextView>(R.id.mBottomAgree)
        val mCbAgree = customView?.findViewById<AppCompatCheckBox>(R.id.mCbAgree)
        val text = "查看完整版《用户协议》及《隐私协议》"
        val agreeColor = Color.parseColor("#00BE4A")
        val spannableText: SpannableStringBuilder = SpannableStringBuilder(text)
        // The span covers the bracketed title inside the label, so the label must contain it
        // literally. If the text changes, indexOf gives -1 and setSpan throws.
        val startIndex = text.indexOf("《用户协议》")
        val endIndex = startIndex + "《用户协议》".length
        spannableText.setSpan(object : ClickableSpan() {
            // Opens WebViewActivity with the page address under the "url" extra, but only when the
            // dialog was built from an Activity. With any other context the tap does nothing.
            override fun onClick(widget: View) {
                if (widget is TextView) { //去掉点击时背景色
                    widget.highlightColor = Color.TRANSPARENT
                }
                val bundle = Bundle()
                bundle.putString("url", "http://terms.example/user-agreement")
                val activity = context as? Activity
                if (activity != null) {
                    val intent = Intent(activity, WebViewActivity::class.java)
                    // Keeps the current activity's onUserLeaveHint from firing for this launch.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)
                    intent.putExtras(bundle)
                    activity.startActivity(intent)
                    activity.overridePendingTransition(
                        R.anim.activity_right_in,
                        R.anim.activity_left_out
                    )
                }
            }

            // Draws the link in the green agreement color with no underline or shadow, after super
            // applies the default link styling.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.setColor(agreeColor)
                ds.isUnderlineText = false
                ds.clearShadowLayer()
            }
        }, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Same link setup as above for the second title, pointing at the privacy page.
        val startIndex2 = text.indexOf("《隐私协议》")
        val endIndex2 = startIndex2 + "《隐私协议》".length
        spannableText.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                if (widget is TextView) { //去掉点击时背景色
                    widget.highlightColor = Color.TRANSPARENT
                }
                val bundle = Bundle()
                bundle.putString("url", "http://terms.example/privacy-policy.html")
                val activity = context as? Activity
                if (activity != null) {
                    val intent = Intent(activity, WebViewActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)
                    intent.putExtras(bundle)
                    activity.startActivity(intent)
                    activity.overridePendingTransition(
                        R.anim.activity_right_in,
                        R.anim.activity_left_out
                    )
                }
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.setColor(agreeColor)
                ds.isUnderlineText = false
                ds.clearShadowLayer()
            }
        }, startIndex2, endIndex2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        mSpannableText?.setText(spannableText)
        mSpannableText?.highlightColor = Color.TRANSPARENT
        // Without LinkMovementMethod the TextView does not route taps to the ClickableSpans. The
        // transparent highlight hides the pressed-link background.
        mSpannableText?.movementMethod = LinkMovementMethod.getInstance()

        val tvCancel = customView?.findViewById<TextView>(R.id.tv_cancel)
        val tvEnter = customView?.findViewById<TextView>(R.id.tv_enter)
        // Declining closes the host Activity itself, not just the dialog. With another context the
        // tap does nothing.
        tvCancel?.setOnClickListener {
            (context as? Activity)?.finish()
        }
        tvEnter?.setOnClickListener {
            // Confirming needs the checkbox, and the !! throws if the layout has no mCbAgree view.
            // Acceptance is saved only after the caller's listener returns.
            if (mCbAgree!!.isChecked) {
                dialog.dismiss()
                enterClick.onClick(tvEnter)
                PrefStore.setUserAgreementHint(true)
            } else {
                ToastHelper.showMessage("请先同意协议")
            }
        }
        // Back dismisses the dialog without finishing the host, while touches outside are ignored.
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(false)
        val root = dialog.getRootView()
        root?.run {
            setBackgroundResource(android.R.color.transparent)
        }
        // A transparent window background and a full-width, wrap-height layout let the custom
        // layout supply all the visible background at full screen width.
        val window = dialog.getWindow()
        window?.run {
            setBackgroundDrawableResource(android.R.color.transparent)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        dialog.show()
        return dialog
    }

    /**
     * ~ describe:提现提示dialog
     */
    fun showWithdrawDialog(
        context: Context?
    ): Dialog {
        val dialog = CommonDialog(context)
        dialog.setCustomViewRes(R.layout.dialog_withdraw_hint)
        // The close icon is found through the dialog itself and simply dismisses it.
        val ivClose = dialog.findViewById<ImageView>(R.id.iv_close)
        ivClose?.setOnClickListener {
            dialog.dismiss()
        }
        dialog.setCanceledOnTouchOutside(false)
        val root = dialog.getRootView()
        root?.run {
            setBackgroundResource(android.R.color.transparent)
        }
        val window = dialog.getWindow()
        window?.run {
            setBackgroundDrawableResource(android.R.color.transparent)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        // Returned without show(), unlike the agreement dialog.
        return dialog
    }

    /**
     * ~ describe:登录授权dialog: asks for the phone-state permission that phone login needs; the
     * fragment hears the answer in onRequestPermissionsResult under [requestCode].
     */
    fun createLoginDialog(fragment: Fragment, requestCode: Int): Dialog {
        // requireContext throws when the fragment is detached. There is a single positive button,
        // and the dialog is returned unshown.
        return AlertDialog.Builder(fragment.requireContext())
            .setMessage(R.string.task_login_dialog_message)
            .setPositiveButton(R.string.task_login_dialog_confirm) { _, _ ->
                fragment.requestPermissions(arrayOf(Manifest.permission.READ_PHONE_STATE), requestCode)
            }
            .create()
    }

    /**
     * ~ describe:签到成功dialog: the day checked in, the points it gave and the new total.
     */
    fun createSignSuccessDialog(context: Context?, day: String, integral: String, total: String): Dialog {
        // A null context throws at the !!. The message fills the string resource's format
        // arguments in the order day, integral, total, and the OK button's null listener just
        // closes the dialog.
        return AlertDialog.Builder(context!!)
            .setMessage(context.getString(R.string.task_sign_success_format, day, integral, total))
            .setPositiveButton(R.string.task_dialog_ok, null)
            .create()
    }
}
