/*
 * The page checks the note on each tap of the submit button and sends it with a new ApiClient. It
 * leaves only when the server accepts the note; a failed send keeps the page open with the text in
 * place.
 */
package com.calsavik.batterydoctor.activity

import android.os.Bundle
import com.calsavik.batterydoctor.R
import com.calsavik.batterydoctor.activity.base.BaseActivity
import com.calsavik.batterydoctor.api.ApiClient
import com.calsavik.batterydoctor.manager.ToastHelper
import com.calsavik.batterydoctor.network.JsonObserver
import kotlinx.android.synthetic.main.activity_advise.*

/** Feedback: the user writes a note and sends it to the server; an empty note is not sent, an unsent one stays. */
class AdviseActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_advise)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        adviseSubmit.setOnClickListener {
            // isBlank treats a note of only spaces or line breaks as empty, so nothing is sent.
            if (adviseContent.text.isBlank()) {
                ToastHelper.showToast(R.string.advise_empty)
            } else {
                // The text goes to the server as typed, without trimming.
                ApiClient().sendFeedback(adviseContent.text.toString(), object : JsonObserver() {
                    override fun onSuccess(body: String) {
                        ToastHelper.showToast(R.string.advise_thanks)
                        // The page closes only after a successful send, so the user sees the
                        // thanks toast as it closes.
                        finish()
                    }

                    override fun onFailure(code: Int, message: String) {
                        // Nothing is cleared here, so the user can tap submit again to retry.
                        ToastHelper.showToast(R.string.net_error_tip)
                    }
                })
            }
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
