package com.calsavik.batterydoctor.rx.event

/** Posted on RxBus when the app comes to the foreground or goes to the background. */
class AppStateChangedEvent(private val foreground: Boolean) {
    fun isForeground(): Boolean = foreground
}
