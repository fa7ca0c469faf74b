/*
 * Contract with a single request method for a loader of data-flow values.
 */
package com.calsavik.batterydoctor.config

interface DataFlowContract {
    interface Loader {
        fun requestDataFlow()
    }
}
