/*
 * start returns the wall-clock time in milliseconds. Passing that value to stopAndLog logs the
 * elapsed milliseconds at debug level under the caller's tag.
 */
package de.pridanex.irmgard.utilities

import android.util.Log

object TimeProfiler {
    @Suppress("PrivatePropertyName")
    private val TAG = TimeProfiler::class.java.simpleName

    fun start(): Long {
        return System.currentTimeMillis()
    }

    fun stopAndLog(tag: String, label: String, started: Long) {
        Log.d(tag, "$label: ${System.currentTimeMillis() - started} ms")
    }

    fun logMemInfo() {
    }
}
