package com.calsavik.batterydoctor.bus.event

/** Asks the visible news tab to scroll to the top and refresh. Posted on app.rxbus.RxBus. */
class RefreshEvent
