/*
 * Handles a tap on a push notification. The message body is parsed as JSON, and its url field is
 * opened in NewsWebActivity. Any failure while parsing or launching opens MainActivity instead. In
 * both cases this activity then finishes itself.
 */
package com.calsavik.batterydoctor.noticepush

import android.content.Intent
import android.os.Bundle
import com.umeng.message.UmengNotifyClickActivity
import com.calsavik.batterydoctor.R
import com.calsavik.batterydoctor.activity.MainActivity
import com.calsavik.batterydoctor.activity.NewsWebActivity
import org.json.JSONObject

class NoticePushActivity : UmengNotifyClickActivity() {
    private val tag = NoticePushActivity::class.java.name
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_push)
    }

    override fun onMessage(intent: Intent) {
        super.onMessage(intent)
        try {
            // Escaped quotes become plain quotes, and a quote right before "{" or after "}" is
            // dropped. This unwraps an object sent as a quoted string into a nested object.
            val body = intent.getStringExtra("body")?.replace("\\\"","\"")?.replace("\"{","{")?.replace("}\"", "}")
            // A missing body makes JSONObject throw, which falls back to the main screen
            val json = JSONObject(body)
            // A missing url key yields an empty string, and NewsWebActivity is still started.
            val url = json.optString("url")
            Intent(this, NewsWebActivity::class.java).also {
                it.putExtra("url", url)
                // Assigning flags replaces any earlier ones before SINGLE_TOP is added.
                it.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                startActivity(it)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Intent(this, MainActivity::class.java).also {
                it.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                startActivity(it)
            }
        } finally {
            finish()
        }
    }
}
