package com.calsavik.batterydoctor.bus.event

/** Asks the news tabs to scroll to the top. Posted on app.rxbus.RxBus. */
class ScrollToTopEvent
