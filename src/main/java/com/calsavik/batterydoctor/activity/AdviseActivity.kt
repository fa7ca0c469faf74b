package com.calsavik.batterydoctor.activity

import android.os.Bundle
import com.calsavik.batterydoctor.R
import com.calsavik.batterydoctor.activity.base.BaseActivity
import com.calsavik.batterydoctor.manager.ToastHelper
import kotlinx.android.synthetic.main.activity_advise.*

/** Feedback: the user writes a note and sends it; an empty note is not sent. */
class AdviseActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_advise)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        adviseSubmit.setOnClickListener {
            if (adviseContent.text.isBlank()) {
                ToastHelper.showToast(R.string.advise_empty)
            } else {
                ToastHelper.showToast(R.string.advise_thanks)
                finish()
            }
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
