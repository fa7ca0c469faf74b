/*
 * The page opens a news item's URL in a WebView and puts the item's category in the title. Both
 * come from intent extras, and the toolbar's up arrow closes the page.
 */
package com.calsavik.batterydoctor.activity

import android.os.Bundle
import android.view.MenuItem
import android.webkit.WebViewClient
import com.calsavik.batterydoctor.R
import com.calsavik.batterydoctor.activity.base.BaseActivity
import kotlinx.android.synthetic.main.activity_news_web.*

/** A news item's page: extra "url" in a WebView, under the item's category (extra "categoryName"). */
class NewsWebActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_news_web)
        setSupportActionBar(news_web_toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Without a category the title is left empty.
        title = intent.getStringExtra("categoryName") ?: ""
        // A plain WebViewClient keeps links that are tapped inside this WebView instead of handing
        // them to another app.
        news_web_view.webViewClient = WebViewClient()
        news_web_view.loadUrl(intent.getStringExtra("url") ?: "")
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's home arrow finishes the page; other menu items go to the base class.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
