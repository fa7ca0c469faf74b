// Stand-in for the Umeng push SDK's notification-click activity, which is not served here. The SDK opens
// this activity when a push notification is tapped; the stand-in hands the intent that started it, and any
// later one, to onMessage, where the app reads the push body.
package com.umeng.message

import android.app.Activity
import android.content.Intent
import android.os.Bundle

open class UmengNotifyClickActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onMessage(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        onMessage(intent)
    }

    open fun onMessage(intent: Intent) {
    }
}
