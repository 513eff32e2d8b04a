package de.pridanex.irmgard.utilities

object TimeProfiler {
    @Suppress("PrivatePropertyName")
    private val TAG = TimeProfiler::class.java.simpleName

    /**
     * Wall-clock milliseconds, to be passed back as started.
     */
    fun start(): Long {
        return System.currentTimeMillis()
    }

    fun stopAndLog(tag: String, label: String, started: Long) {
    }

    fun logMemInfo() {
    }
}
