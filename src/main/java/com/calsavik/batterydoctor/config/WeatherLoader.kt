/*
 * Loads weather for either an IP address or a location string and hands a WeatherData to an
 * optional WeatherListener. Both fetch methods take the same path: onStart, an ApiClient query,
 * then parsing of the first entry in the results array. The first weather_data element of that
 * entry is converted with Gson and completed with currentCity and pm25 from the surrounding
 * object. Parse failures from either org.json or Gson become onError(-404, "json exception"), and
 * network failures pass the server's code and message through.
 */
package com.calsavik.batterydoctor.config

import app.weather.mvp.contract.WeatherContract
import com.google.gson.JsonSyntaxException
import com.calsavik.batterydoctor.api.ApiClient
import com.calsavik.batterydoctor.data.WeatherData
import com.calsavik.batterydoctor.network.GsonHolder
import com.calsavik.batterydoctor.network.JsonObserver
import org.json.JSONException
import org.json.JSONObject

class WeatherLoader(
    private val listener: WeatherContract.WeatherListener? = null
) : WeatherContract.WeatherSource {

    override fun fetchWeatherByIp(ip: String) {
        listener?.onStart()
        ApiClient().queryWeatherByIp(ip, object : JsonObserver() {
            override fun onSuccess(retString: String) {
                try {
                    val jsonObject = JSONObject(retString)
                    val results = jsonObject.getJSONArray("results")
                    // getJSONObject(0) throws JSONException on an empty results array, so an empty
                    // result set is reported as the -404 error.
                    val resultsObj = results.getJSONObject(0)
                    val currentCity = resultsObj.getString("currentCity")
                    val pm25 = resultsObj.getInt("pm25")
                    // getString(0) returns the element as text, so an object entry becomes a JSON
                    // string that Gson then parses into WeatherData.
                    val jsonData = resultsObj.getJSONArray("weather_data").getString(0)
                    val weather = GsonHolder.gson.fromJson(jsonData, WeatherData::class.java)
                    // These assignments run after Gson parsing, so they override any values Gson
                    // set on these two properties.
                    weather.currentCity = currentCity
                    weather.pm25 = pm25
                    listener?.onSuccess(weather)
                } catch (e: JSONException) {
                    e.printStackTrace()
                    listener?.onError(-404, "json exception")
                } catch (e: JsonSyntaxException) {
                    listener?.onError(-404, "json exception")
                }
            }

            override fun onFailure(code: Int, msg: String) {
                listener?.onError(code, msg)
            }
        })
    }

    /**
     * Parses the reply the same way as fetchWeatherByIp and differs only in the ApiClient query,
     * so a change to the reply format must be made in both methods.
     */
    override fun fetchWeatherByLocation(location: String) {
        listener?.onStart()
        ApiClient().queryWeatherByLocation(location, object : JsonObserver() {
            override fun onSuccess(retString: String) {
                try {
                    val jsonObject = JSONObject(retString)
                    val results = jsonObject.getJSONArray("results")
                    val resultsObj = results.getJSONObject(0)
                    val currentCity = resultsObj.getString("currentCity")
                    val pm25 = resultsObj.getInt("pm25")
                    val jsonData = resultsObj.getJSONArray("weather_data").getString(0)
                    val weather = GsonHolder.gson.fromJson(jsonData, WeatherData::class.java)
                    weather.currentCity = currentCity
                    weather.pm25 = pm25
                    listener?.onSuccess(weather)
                } catch (e: JSONException) {
                    e.printStackTrace()
                    listener?.onError(-404, "json exception")
                } catch (e: JsonSyntaxException) {
                    listener?.onError(-404, "json exception")
                }
            }

            override fun onFailure(code: Int, msg: String) {
                listener?.onError(code, msg)
            }
        })
    }
}
