package com.calsavik.batterydoctor.activity

import android.os.Bundle
import android.webkit.WebView
import com.calsavik.batterydoctor.activity.base.BaseActivity

/** Shows the web page named by the extra "url". */
class WebViewActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        setContentView(webView)
        intent.getStringExtra("url")?.let { webView.loadUrl(it) }
    }
}
