package com.calsavik.batterydoctor.rx.event

/** An RxBus event about the user's points: the home page shows them again when one arrives. */
class IntegralUpdateEvent
