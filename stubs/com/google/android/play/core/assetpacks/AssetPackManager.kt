// Stand-in for Play asset delivery, which no registry serves here: a local pack manager that
// serves asset packs from the folder named by the system property "assetpacks.dir"
// (default: src/main/assetpacks) and installs a fetched pack into the app's files.
package com.google.android.play.core.assetpacks

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.play.core.assetpacks.model.AssetPackStatus
import com.google.android.play.core.tasks.Task
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

class AssetPackLocation internal constructor(private val assetsPath: String) {
    fun assetsPath(): String? = assetsPath
}

class AssetPackState internal constructor(private val name: String, private val status: Int) {
    fun name(): String = name
    fun status(): Int = status
}

class AssetPackStates internal constructor(val packStates: Map<String, AssetPackState>)

fun interface AssetPackStateUpdateListener {
    fun onStateUpdate(state: AssetPackState)
}

object AssetPackManagerFactory {
    fun getInstance(context: Context): AssetPackManager = AssetPackManager(context.applicationContext)
}

class AssetPackManager internal constructor(private val context: Context) {
    private val listeners = CopyOnWriteArrayList<AssetPackStateUpdateListener>()
    private val mainHandler = Handler(Looper.getMainLooper())

    private val sourceDir: File
        get() = File(System.getProperty(PACKS_DIR_PROPERTY) ?: DEFAULT_PACKS_DIR)

    private fun installDir(packName: String) = File(context.filesDir, "assetpacks/$packName")

    /** The installed pack's folder, or null while the pack is not on the device. */
    fun getPackLocation(packName: String): AssetPackLocation? =
        installDir(packName).takeIf { it.isDirectory }?.let { AssetPackLocation(it.absolutePath) }

    fun registerListener(listener: AssetPackStateUpdateListener) {
        listeners.add(listener)
    }

    fun unregisterListener(listener: AssetPackStateUpdateListener) {
        listeners.remove(listener)
    }

    /**
     * Copies each pack from the source folder into the app's files, reporting its states to the
     * listeners on the main thread. Runs on the calling thread.
     */
    fun fetch(packNames: List<String>): Task<AssetPackStates> {
        val states = mutableMapOf<String, AssetPackState>()
        for (packName in packNames.toList()) {
            report(packName, AssetPackStatus.PENDING)
            val source = File(sourceDir, packName)
            if (!source.isDirectory) {
                states[packName] = report(packName, AssetPackStatus.FAILED)
                continue
            }
            report(packName, AssetPackStatus.DOWNLOADING)
            val download = File(context.filesDir, "assetpacks/.$packName")
            download.deleteRecursively()
            source.copyRecursively(download, overwrite = true)
            report(packName, AssetPackStatus.TRANSFERRING)
            installDir(packName).deleteRecursively()
            download.renameTo(installDir(packName))
            states[packName] = report(packName, AssetPackStatus.COMPLETED)
        }
        return Task(AssetPackStates(states))
    }

    private fun report(packName: String, status: Int): AssetPackState {
        val state = AssetPackState(packName, status)
        mainHandler.post { listeners.forEach { it.onStateUpdate(state) } }
        return state
    }

    companion object {
        const val PACKS_DIR_PROPERTY = "assetpacks.dir"
        const val DEFAULT_PACKS_DIR = "src/main/assetpacks"
    }
}
