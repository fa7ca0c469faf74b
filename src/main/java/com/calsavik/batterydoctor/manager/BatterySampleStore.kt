package com.calsavik.batterydoctor.manager

import java.util.ArrayList

object BatterySampleStore {
    var batteryLevel: Int = 0

    var startLevel: Int = 0

    var timestamp: Long = 0L

    var currentSamples: MutableList<Int> = ArrayList()

    var chargeSamples: MutableList<Double> = ArrayList()

    var lastLevel: Int = 0

    /**
     * Lists are cleared in place, so anyone holding currentSamples or chargeSamples sees them emptied.
     */
    fun reset() {
        batteryLevel = 0
        startLevel = 0
        timestamp = 0L
        currentSamples.clear()
        chargeSamples.clear()
        lastLevel = 0
    }
}
