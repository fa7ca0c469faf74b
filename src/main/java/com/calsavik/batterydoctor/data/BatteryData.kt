/*
 * Holds battery readings in mutable fields that start from defaults, such as capacity 100 and
 * status "Full".
 */
package com.calsavik.batterydoctor.data

/**
 * The fields are var, so callers can fill in one instance step by step.
 */
data class BatteryData(
    var capacity: Int = 100,
    var chargeFull: Int = 0,
    var chargeFullDesign: Int = 0,
    var chargeNow: Int = 0,
    var cycleCount: Int = 0,
    var status: String = "Full",
    var voltage: Float = 0.0f,
    var temperature: Int = 0,
    var technology: String? = null,
    var defaultHealth:Int=100,
    var healthState:Int= 1
)
