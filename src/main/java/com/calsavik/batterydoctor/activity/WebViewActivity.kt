/*
 * The page loads the extra "url" in a WebView with JavaScript on, and the up arrow closes it.
 */
package com.calsavik.batterydoctor.activity

import android.os.Bundle
import android.webkit.WebViewClient
import com.calsavik.batterydoctor.R
import com.calsavik.batterydoctor.activity.base.BaseActivity
import kotlinx.android.synthetic.main.activity_web_view.*

/** Shows the web page named by the extra "url"; links open in the same view. */
class WebViewActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // JavaScript is turned on for pages that need scripts to render.
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = WebViewClient()
        // Without a "url" extra, nothing is loaded and the view stays blank.
        intent.getStringExtra("url")?.let { webView.loadUrl(it) }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
