package com.calsavik.batterydoctor.bus.event

/** Asks the visible news tab to reload if its refresh interval has passed. Posted on app.rxbus.RxBus. */
class ReloadEvent
