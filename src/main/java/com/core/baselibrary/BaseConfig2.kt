package com.core.baselibrary

/** The base library's debug switch: on, requests, responses and errors are logged. */
class BaseConfig2 {
    companion object {
        val isDebug: Boolean = BaseConfig.DEBUG
    }
}
