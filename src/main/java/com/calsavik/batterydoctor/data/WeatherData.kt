package com.calsavik.batterydoctor.data

/**
 * 天气数据：date 如 "周一 03月02日 (实时：25℃)"，城市和 PM2.5 由 WeatherLoader 填入
 */
class WeatherData(var date: String = "", var currentCity: String = "", var pm25: Int = 0)
