package com.calsavik.batterydoctor.helper

fun Runtime.execCmd(cmd: String): List<String> {
    try {
        // An empty command makes exec throw IllegalArgumentException, returned as an empty list.
        val process = this.exec(cmd)
        val inputReader = process.inputStream.reader()
        return inputReader.readLines()
    }catch (e: IllegalArgumentException) {
        return emptyList()
    }
}
