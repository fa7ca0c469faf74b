package com.calsavik.batterydoctor.manager

import java.util.ArrayList

object BatterySampleStore {
    var batteryLevel: Int = 0

    var temperature: Int = 0

    var timestamp: Long = 0L

    var intSamples: MutableList<Int> = ArrayList()

    var doubleSamples: MutableList<Double> = ArrayList()

    var voltage: Int = 0

    /**
     * Lists are cleared in place, so anyone holding intSamples or doubleSamples sees them emptied.
     */
    fun reset() {
        batteryLevel = 0
        temperature = 0
        timestamp = 0L
        intSamples.clear()
        doubleSamples.clear()
        voltage = 0
    }
}
