/*
 * Interfaces for weather: a WeatherSource fetches it by IP address or by a location string, and a
 * WeatherListener is told of the start, the WeatherData on success, or an error code and message.
 */
package app.weather.mvp.contract

import com.calsavik.batterydoctor.data.WeatherData

/**
 * 天气：WeatherLoader 按 IP 或位置拉取，WeatherListener（首页）显示
 */
interface WeatherContract {
    interface WeatherListener {
        fun onStart()

        fun onSuccess(data: WeatherData)

        fun onError(code: Int, msg: String)
    }

    interface WeatherSource {
        fun fetchWeatherByIp(ip: String)

        fun fetchWeatherByLocation(location: String)
    }
}
