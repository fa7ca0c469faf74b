package com.calsavik.batterydoctor.config

import com.calsavik.batterydoctor.activity.waitUntil
import com.calsavik.batterydoctor.manager.AppPrefs
import com.calsavik.batterydoctor.manager.PrefStore
import com.calsavik.stubs.StubServer
import org.json.JSONObject

/** Clears the store, then waits until the three loaders that the app starts at launch have stored their replies. */
fun awaitLaunch() {
    PrefStore.clearAll()
    val config = JSONObject(StubServer.data("config/config.json"))
    val ads = JSONObject(StubServer.data("config/ads.json"))
    waitUntil {
        AppPrefs.getServiceUrl() == config.getString("LifeServices") &&
            PrefStore.getGdtWeight() == ads.getInt("gdtKaiping") && PrefStore.getDataFlow().isNotEmpty()
    }
}
