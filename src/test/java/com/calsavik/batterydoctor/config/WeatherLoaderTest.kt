/*
 * Tests the weather loader against the stub. A lookup by IP yields parsed weather for a known
 * city, and a lookup by an unknown place name ends in an error. The listener logs start, then
 * success or error, so each test waits for two entries.
 */
package com.calsavik.batterydoctor.config

import com.calsavik.batterydoctor.activity.waitUntil
import app.weather.mvp.contract.WeatherContract
import com.calsavik.batterydoctor.data.WeatherData
import com.calsavik.stubs.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WeatherLoaderTest {
    private val calls = ArrayList<String>()
    private var weather: WeatherData? = null
    private val loader = WeatherLoader(object : WeatherContract.WeatherListener {
        override fun onStart() { calls.add("start") }
        override fun onSuccess(data: WeatherData) { weather = data; calls.add("success") }
        override fun onError(code: Int, msg: String) { calls.add("error $code $msg") }
    })

    @Test
    fun weatherByIp() {
        StubServer.start()
        loader.fetchWeatherByIp("127.0.0.1")
        waitUntil { calls.size == 2 }
        assertEquals(listOf("start", "success"), calls)
        assertEquals("Hangzhou", weather!!.currentCity)
        assertEquals(42, weather!!.pm25)
        // The date text carries a full-width colon before the temperature, so the match must use
        // that character.
        assertTrue(weather!!.date.contains("：18℃"))
    }

    @Test
    fun unknownLocationEndsInError() {
        StubServer.start()
        loader.fetchWeatherByLocation("Atlantis")
        waitUntil { calls.size == 2 }
        // The failure line must hold code -9999 and a message mentioning 404; calls[1] doubles as
        // the assertion message.
        assertTrue(calls[1], calls[1].startsWith("error -9999") && calls[1].contains("404"))
    }
}
