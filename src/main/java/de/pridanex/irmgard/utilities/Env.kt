/*
 * Compile-time constants for asset file names, preference keys and feature flags. There are also
 * two properties that test the running SDK level.
 */
package de.pridanex.irmgard.utilities

import android.os.Build

object Env {
    // define a file to store configs
    const val CONFIG_FILE = "config.json"
    const val COMMON_FILE = "common.json"
    // define app variables
    const val DEBUG = false
    // define progress key
    const val PROGRESS_FILE_KEY = ".PROGRESS"
    const val ITER_STATUS_DATA_KEY = "status-"
    const val SPONSOR_IMG = "sponsor.png"
    const val UNLOCK_ALL_MODULES = true
    /**
     * The getter runs on every read. It is true on API 23 and above.
     */
    val marshmallowSupport: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
    val lollipopSupport: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
    const val ITERATE_OVER_ALL_TASKS = false
    const val ADD_TASK_ID_TO_TITLE = false
}
