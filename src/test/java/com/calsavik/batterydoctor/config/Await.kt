package com.calsavik.batterydoctor.config

import android.os.Looper
import com.calsavik.batterydoctor.manager.AppPrefs
import com.calsavik.batterydoctor.manager.PrefStore
import com.calsavik.stubs.StubServer
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf

/** Runs the main looper, where the loaders' replies arrive, until [done] holds (10 s at most). */
fun awaitMain(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "no reply within 10 s" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

/** Clears the store, then waits until the three loaders that the app starts at launch have stored their replies. */
fun awaitLaunch() {
    PrefStore.clearAll()
    val config = JSONObject(StubServer.data("config/config.json"))
    val ads = JSONObject(StubServer.data("config/ads.json"))
    awaitMain {
        AppPrefs.getServiceUrl() == config.getString("LifeServices") &&
            PrefStore.getGdtWeight() == ads.getInt("gdtKaiping") && PrefStore.getDataFlow().isNotEmpty()
    }
}
