package com.calsavik.batterydoctor.helper

fun Runtime.execCmd(cmd: String): List<String> {
    try {
        // An empty command makes exec throw IllegalArgumentException, returned as an empty list.
        val process = this.exec(cmd)
        val inputReader = process.inputStream.reader()
        // The output is read to its end; then the reader is closed and the process destroyed, which
        // closes its other streams.
        return inputReader.use { it.readLines() }.also { process.destroy() }
    }catch (e: IllegalArgumentException) {
        return emptyList()
    }
}
