package com.calsavik.batterydoctor.bus.event

/** Posted on RxBus when the habit-tip alarm fires. */
class HabitTipEvent
