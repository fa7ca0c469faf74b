/*
 * One shared Gson instance for the app.
 */
package com.calsavik.batterydoctor.network

import com.google.gson.Gson
import com.google.gson.GsonBuilder

/**
 * 全局Gson，String 字段由 JsonStringDeserializer 解析
 */
object GsonHolder {
    /**
     * The adapter is registered for the `String` type, so every `String` field in every model goes
     * through `JsonStringDeserializer`.
     */
    val gson: Gson = GsonBuilder()
            .registerTypeAdapter(String::class.java, JsonStringDeserializer())
            .create()
}
