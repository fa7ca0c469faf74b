/*
 * Runs a phone-number login with an SMS code. onCreate focuses the phone field. bindListeners
 * sends back, send-code and submit taps to onClick and re-runs updateButtonStates on each phone
 * edit or completed code. setupAgreement makes two phrases of the agreement text open pages in
 * WebViewActivity. requestSmsCode and submitBind check input on the main thread, show
 * LoadingHelper, call the integral repositories on a worker, then post the outcome back to the
 * main thread after checking the activity is still alive.
 */
package com.calsavik.batterydoctor.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.app.modelintegral.IntegralManager
import com.calsavik.batterydoctor.R
import com.calsavik.batterydoctor.activity.base.BaseActivity
import com.calsavik.batterydoctor.app.AppConfig
import com.calsavik.batterydoctor.app.AppHolder
import com.calsavik.batterydoctor.dialog.LoadingHelper
// Context has its own getDeviceId() (the virtual device, API 34), which would hide the extension.
import com.calsavik.batterydoctor.helper.getDeviceId as getPhoneDeviceId
import com.calsavik.batterydoctor.manager.ToastHelper
import com.calsavik.batterydoctor.util.ActivityUtils
import com.calsavik.batterydoctor.util.EventTracker
import com.calsavik.batterydoctor.widget.verifyEdittext.VerifyEditText
import com.core.baselibrary.util.ThreadUtils as ThreadExecutor

/**
 * 手机登录/绑定页面：
 * - 手机号输入 + “获取验证码”(60s倒计时)
 * - 验证码4位输入
 * - 协议提示：点击“用户协议、隐私政策”跳转不同H5
 */
class PhoneLoginActivity : BaseActivity(), View.OnClickListener {
    /**
     * Holds the running 60-second resend countdown so a new request can cancel the old one and
     * onDestroy can stop it; it stays null until the first successful code request.
     */
    private var smsCountDownTimer: CountDownTimer? = null

    /**
     * Last field the keyboard was shown for; hideKeyboard needs its window token and does nothing
     * while this is still null.
     */
    private var keyboardField: EditText? = null

    private fun setupAgreement() {
        val agreementTV = findViewById<TextView>(R.id.mBottomAgreement)
        var textAgreementContent = agreementTV.text.toString()
        val clickFontColor = Color.parseColor("#00BE4A")

        val agreementSpan = SpannableStringBuilder(textAgreementContent)
        // Span ranges come from searching the layout's text, so the clickable range depends on
        // that text containing these exact words.
        var index = textAgreementContent.indexOf("用户协议")
        agreementSpan.setSpan(object : ClickableSpan() {
            override fun onClick(view: View) {
                if (view is TextView) {
                    // A transparent highlight keeps the tapped words from showing a selection
                    // block while the next page opens.
                    view.highlightColor = Color.TRANSPARENT
                }
                val bundle = Bundle()
                bundle.putString("url", "http://live.example/privacy/userpact")
                val intent = Intent(this@PhoneLoginActivity, WebViewActivity::class.java)
                // FLAG_ACTIVITY_NO_USER_ACTION keeps this launch from being reported to the
                // current activity through onUserLeaveHint.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)
                intent.putExtras(bundle)
                this@PhoneLoginActivity.startActivity(intent)
                this@PhoneLoginActivity.overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // Draws the link in the green accent with no underline or shadow, instead of the
                // default link style.
                ds.color = clickFontColor
                ds.isUnderlineText = false
                ds.clearShadowLayer()
            }
        }, index, index + "用户协议".length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // The search includes the leading "、", so the second span also covers that separator
        // character.
        index = textAgreementContent.indexOf("、隐私政策")
        agreementSpan.setSpan(object : ClickableSpan() {
            override fun onClick(view: View) {
                if (view is TextView) {
                    view.highlightColor = Color.TRANSPARENT
                }
                val bundle = Bundle()
                bundle.putString("url", "http://live.example/privacy/policy")
                val intent = Intent(this@PhoneLoginActivity, WebViewActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)
                intent.putExtras(bundle)
                this@PhoneLoginActivity.startActivity(intent)
                this@PhoneLoginActivity.overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = clickFontColor
                ds.isUnderlineText = false
                ds.clearShadowLayer()
            }
        }, index, index + "、隐私政策".length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        findViewById<TextView>(R.id.mBottomAgreement)?.text = agreementSpan
        findViewById<TextView>(R.id.mBottomAgreement)?.highlightColor = Color.TRANSPARENT
        // LinkMovementMethod routes taps to the ClickableSpans; without it the spans are drawn but
        // never get clicks.
        findViewById<TextView>(R.id.mBottomAgreement)?.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Recomputes both buttons from the current input. It is called from the phone TextWatcher and
     * from the code-complete listener.
     */
    private fun updateButtonStates() {
        // A valid number is 11 digits: 1, then a digit from 3 to 9, then nine more digits.
        // "13812345678" passes; "12812345678" and "1381234567" fail.
        val phoneValid = Regex("^1[3456789]\\d{9}$").matches(findViewById<EditText>(R.id.tv_phone).text.toString())
        val smsLen = findViewById<VerifyEditText>(R.id.smsCode).content.length

        // 获取验证码按钮样式
        if (phoneValid) {
            findViewById<TextView>(R.id.tv_sms_code).setSelected(true)
            val smsText = this@PhoneLoginActivity.resources.getString(R.string.send_sms_code_hint)
            // While the countdown runs the label reads like "42s" rather than the hint string, so
            // the send button stays disabled even if the phone is retyped, until onFinish restores
            // the hint.
            findViewById<TextView>(R.id.tv_sms_code).setEnabled(smsText == findViewById<TextView>(R.id.tv_sms_code).getText().toString())
            findViewById<TextView>(R.id.tv_sms_code).setTextColor(Color.parseColor("#FFFFFF"))
        } else {
            findViewById<TextView>(R.id.tv_sms_code).setSelected(false)
            findViewById<TextView>(R.id.tv_sms_code).setEnabled(false)
            findViewById<TextView>(R.id.tv_sms_code).setTextColor(Color.parseColor("#888888"))
        }

        // 登录/注册按钮样式
        if (phoneValid && (smsLen == 4)) {
            findViewById<Button>(R.id.btn_bind).setEnabled(true)
            findViewById<Button>(R.id.btn_bind).setAlpha(1.0f)
        } else {
            findViewById<Button>(R.id.btn_bind).setEnabled(false)
            findViewById<Button>(R.id.btn_bind).setAlpha(0.5f)
        }
    }

    private fun showKeyboard(editText: EditText, context: Context) {
        // Recorded so hideKeyboard can later close the keyboard for this same field's window.
        keyboardField = editText
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
    }

    private fun hideKeyboard() {
        keyboardField?.let { et ->
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(et.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    private fun startSmsCountdown() {
        // Cancelling first stops two timers from writing to the same label when a code is
        // requested again.
        smsCountDownTimer?.cancel()
        // Ticks once per second for 60 seconds.
        smsCountDownTimer = object : CountDownTimer(60000L, 1000L) {
            override fun onFinish() {
                // Timer callbacks can arrive after the activity is gone, so the label is only
                // touched while it is alive.
                if (!ActivityUtils.isActivityAlive(this@PhoneLoginActivity)) {
                    return
                }
                findViewById<TextView>(R.id.tv_sms_code).setEnabled(true)
                findViewById<TextView>(R.id.tv_sms_code).setText(this@PhoneLoginActivity.resources.getString(R.string.send_sms_code_hint))
            }

            override fun onTick(millisUntilFinished: Long) {
                if (!ActivityUtils.isActivityAlive(this@PhoneLoginActivity)) {
                    return
                }
                // Integer division truncates: with 45300 ms left the label shows "45s".
                findViewById<TextView>(R.id.tv_sms_code).setText("${millisUntilFinished / 1000}s")
                findViewById<TextView>(R.id.tv_sms_code).setEnabled(false)
            }
        }
        smsCountDownTimer?.start()
        findViewById<TextView>(R.id.tv_sms_code).setEnabled(false)
    }

    private fun bindListeners() {
        findViewById<ImageView>(R.id.mBack).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_sms_code).setOnClickListener(this)
        findViewById<Button>(R.id.btn_bind).setOnClickListener(this)

        findViewById<VerifyEditText>(R.id.smsCode).setInputCompleteListener(object : VerifyEditText.inputCompleteListener {
            override fun inputComplete(verifyEditText: VerifyEditText, data: String) {
                this@PhoneLoginActivity.updateButtonStates()
            }
        })

        // The keyboard's action key shows Next, and right-focus from the phone field goes to the
        // code input's inner edit field.
        findViewById<EditText>(R.id.tv_phone).setImeOptions(EditorInfo.IME_ACTION_NEXT)
        findViewById<EditText>(R.id.tv_phone).setNextFocusRightId(findViewById<VerifyEditText>(R.id.smsCode).getOneEdit().id)

        findViewById<EditText>(R.id.tv_phone).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(phoneNum: CharSequence?, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(phoneNum: CharSequence?, i: Int, i1: Int, i2: Int) {}
            override fun afterTextChanged(editable: Editable?) {
                this@PhoneLoginActivity.updateButtonStates()
            }
        })
    }

    private fun submitBind() {
        // A visible loading dialog means a request is in flight; returning here keeps a second tap
        // from sending a duplicate login.
        if (LoadingHelper.isShowing()) return
        hideKeyboard()

        val phoneStr = findViewById<EditText>(R.id.tv_phone).text.toString()
        // With no device id the method returns silently, before the phone number is checked and
        // without any toast.
        val device = getPhoneDeviceId() ?: return

        if (phoneStr.isBlank()) {
            ToastHelper.showToast(R.string.bind_phone_empty_phone_hint)
            return
        } else if (!Regex("^1[3456789]\\d{9}$").matches(phoneStr)) {
            ToastHelper.showToast(R.string.bind_phone_error_phone_hint)
            return
        }

        val codeStr = findViewById<VerifyEditText>(R.id.smsCode).content
        // Only an empty or blank code is rejected here; the 4-character length is enforced only
        // through the button state in updateButtonStates.
        if (codeStr.isNullOrBlank()) {
            ToastHelper.showToast(R.string.bind_phone_error_sms_code_hint)
            return
        }

        LoadingHelper.show(this)

        // The network calls run off the main thread, and every UI change after them goes through
        // runOnMain.
        ThreadExecutor.runOnWorker {
            // mobileLogin returns (error code, success flag). sendMobileLoginSmsCode returns (success
            // flag, error code), the opposite order.
            val bindResult = IntegralManager.getUserRepository().mobileLogin(
                AppConfig.version(),
                AppConfig.appKey(),
                AppConfig.channel(),
                phoneStr,
                codeStr,
                device
            )
            // 查询新手任务状态，未完成时领取新手积分
            val taskStatus = IntegralManager.getTaskRepository().fetchTaskStatus(AppConfig.version(), AppConfig.appKey(), AppConfig.channel())
            // The task status is fetched whether or not the login succeeded; its second value
            // carries the task list.
            val descBean = taskStatus.second
            // find returns the first task with this union name, or null when the list is null or
            // has no such task.
            val noobTask = descBean?.NoobTasks?.find { it.UnionName == "NoobIntegral" }
            if (bindResult.second && noobTask != null) {
                // The new-user reward is claimed only after a successful login and while dayTurn is
                // below maxTime. A successful claim stores the returned string with setTaskResult.
                if (noobTask.DayTurn < noobTask.MaxTime) {
                    val reportResult = IntegralManager.getTaskRepository().reportTask("NoobIntegral", AppConfig.version(), AppConfig.appKey(), AppConfig.channel(), "")
                    if (reportResult.first) {
                        AppHolder.setTaskResult(reportResult.second)
                    }
                }
            }

            // Codes 401, 403 and 429 get their own messages and return early; any other failure
            // falls through to the parsed server message.
            if (!bindResult.second) {
                val errorCode = bindResult.first
                when (errorCode) {
                    "401" -> {
                        ThreadExecutor.runOnMain {
                            if (!ActivityUtils.isActivityAlive(this@PhoneLoginActivity)) return@runOnMain
                            LoadingHelper.dismiss()
                            ToastHelper.showToast(R.string.integral_long_time_no_login_hint)
                        }
                        return@runOnWorker
                    }

                    "403" -> {
                        ThreadExecutor.runOnMain {
                            if (!ActivityUtils.isActivityAlive(this@PhoneLoginActivity)) return@runOnMain
                            LoadingHelper.dismiss()
                            ToastHelper.showToast(R.string.integral_gold_account_exception_hint)
                        }
                        return@runOnWorker
                    }

                    "429" -> {
                        ThreadExecutor.runOnMain {
                            if (!ActivityUtils.isActivityAlive(this@PhoneLoginActivity)) return@runOnMain
                            LoadingHelper.dismiss()
                            ToastHelper.showToast(R.string.integral_task_repeat_execution_hint)
                        }
                        // For 429 the user info and task status are refreshed on the worker after
                        // the toast is posted, and their results are not used here.
                        IntegralManager.getUserRepository().fetchUserInfo(
                            AppConfig.version(),
                            AppConfig.appKey(),
                            AppConfig.channel(),
                            false
                        )
                        IntegralManager.getTaskRepository().fetchTaskStatus(AppConfig.version(), AppConfig.appKey(), AppConfig.channel())
                        return@runOnWorker
                    }
                }

                // If parsing yields null or blank text, the generic operate-error string is shown
                // instead.
                val error = IntegralManager.parseErrorMessage(bindResult.first)
                ThreadExecutor.runOnMain {
                    if (!ActivityUtils.isActivityAlive(this@PhoneLoginActivity)) return@runOnMain
                    LoadingHelper.dismiss()
                    if (!error.isNullOrBlank()) {
                        ToastHelper.showMessage(error)
                    } else {
                        ToastHelper.showToast(R.string.operate_error_hint)
                    }
                }
                return@runOnWorker
            }

            // On success it records the login event, confirms with a toast and closes the page.
            ThreadExecutor.runOnMain {
                if (!ActivityUtils.isActivityAlive(this@PhoneLoginActivity)) return@runOnMain
                LoadingHelper.dismiss()

                EventTracker.trackEvent("登录页", "登录")

                ToastHelper.showToast(R.string.bind_phone_success_hint)

                //登录成功
                this@PhoneLoginActivity.finish()
            }
        }
    }

    /**
     * Uses the same loading guard, device-id check and phone validation as submitBind but needs no
     * code. Success moves focus to the code input and starts the countdown.
     */
    private fun requestSmsCode() {
        if (LoadingHelper.isShowing()) return
        hideKeyboard()

        val phoneStr = findViewById<EditText>(R.id.tv_phone).text.toString()
        val device = getPhoneDeviceId() ?: return

        if (phoneStr.isBlank()) {
            ToastHelper.showToast(R.string.bind_phone_empty_phone_hint)
            return
        } else if (!Regex("^1[3456789]\\d{9}$").matches(phoneStr)) {
            ToastHelper.showToast(R.string.bind_phone_error_phone_hint)
            return
        }

        LoadingHelper.show(this)

        ThreadExecutor.runOnWorker {
            val smsResult = IntegralManager.getUserRepository().sendMobileLoginSmsCode(
                AppConfig.version(),
                AppConfig.appKey(),
                AppConfig.channel(),
                phoneStr,
                device
            )

            if (!smsResult.first) {
                val errorCode = smsResult.second
                when (errorCode) {
                    "401" -> {
                        ThreadExecutor.runOnMain {
                            if (!ActivityUtils.isActivityAlive(this@PhoneLoginActivity)) return@runOnMain
                            LoadingHelper.dismiss()
                            ToastHelper.showToast(R.string.integral_long_time_no_login_hint)
                        }
                        return@runOnWorker
                    }

                    "403" -> {
                        ThreadExecutor.runOnMain {
                            if (!ActivityUtils.isActivityAlive(this@PhoneLoginActivity)) return@runOnMain
                            LoadingHelper.dismiss()
                            ToastHelper.showToast(R.string.integral_gold_account_exception_hint)
                        }
                        return@runOnWorker
                    }

                    "429" -> {
                        ThreadExecutor.runOnMain {
                            if (!ActivityUtils.isActivityAlive(this@PhoneLoginActivity)) return@runOnMain
                            LoadingHelper.dismiss()
                            ToastHelper.showToast(R.string.integral_task_repeat_execution_hint)
                        }
                        IntegralManager.getUserRepository().fetchUserInfo(
                            AppConfig.version(),
                            AppConfig.appKey(),
                            AppConfig.channel(),
                            false
                        )
                        IntegralManager.getTaskRepository().fetchTaskStatus(AppConfig.version(), AppConfig.appKey(), AppConfig.channel())
                        return@runOnWorker
                    }
                }

                val error = IntegralManager.parseErrorMessage(smsResult.second)
                ThreadExecutor.runOnMain {
                    if (!ActivityUtils.isActivityAlive(this@PhoneLoginActivity)) return@runOnMain
                    LoadingHelper.dismiss()
                    if (!error.isNullOrBlank()) {
                        ToastHelper.showMessage(error)
                    } else {
                        ToastHelper.showToast(R.string.operate_error_hint)
                    }
                }
                return@runOnWorker
            }

            ThreadExecutor.runOnMain {
                if (!ActivityUtils.isActivityAlive(this@PhoneLoginActivity)) return@runOnMain
                // The focus change runs 200 ms later; the countdown starts and the loading dialog
                // closes right away in this same block.
                ThreadExecutor.runOnMainDelayed(Runnable {
                    findViewById<VerifyEditText>(R.id.smsCode).getOneEdit().requestFocus()
                    findViewById<VerifyEditText>(R.id.smsCode).getOneEdit().setFocusableInTouchMode(true)
                    this@PhoneLoginActivity.showKeyboard(findViewById<VerifyEditText>(R.id.smsCode).getOneEdit(), this@PhoneLoginActivity)
                }, 200L)
                this@PhoneLoginActivity.startSmsCountdown()
                LoadingHelper.dismiss()
                ToastHelper.showToast(R.string.send_sms_success_hint)
            }
        }
    }

    /**
     * Only delegates to the base class.
     */
    override fun finish() {
        super.finish()
    }

    /**
     * Views are matched by identity against fresh findViewById lookups; taps on any other view are
     * ignored.
     */
    override fun onClick(view: View?) {
        if (view == findViewById<ImageView>(R.id.mBack)) {
            EventTracker.trackEvent("登录页", "返回")
            // Records the cancel in AppHolder before closing the page.
            AppHolder.setLoginCanceled(true)
            finish()
        } else if (view == findViewById<TextView>(R.id.tv_sms_code)) {
            requestSmsCode()
        } else if (view == findViewById<Button>(R.id.btn_bind)) {
            submitBind()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_phone_login)

        // The focus request runs 200 ms later, after bindListeners and setupAgreement have already
        // run in this same call.
        ThreadExecutor.runOnMainDelayed(Runnable {
            findViewById<EditText>(R.id.tv_phone).requestFocus()
            findViewById<EditText>(R.id.tv_phone).setFocusableInTouchMode(true)
            showKeyboard(findViewById<EditText>(R.id.tv_phone), this@PhoneLoginActivity)
        }, 200L)

        bindListeners()
        setupAgreement()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown so its callbacks end with the activity; hideKeyboard then closes the
        // keyboard for the last field that opened it.
        smsCountDownTimer?.cancel()
        hideKeyboard()
    }
}
