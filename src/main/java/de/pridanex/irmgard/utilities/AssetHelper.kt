package de.pridanex.irmgard.utilities

import android.content.res.AssetFileDescriptor
import android.graphics.Typeface

import com.google.android.play.core.assetpacks.AssetPackLocation
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener
import com.google.android.play.core.assetpacks.AssetPackStates
import com.google.android.play.core.tasks.Task

import de.pridanex.irmgard.App
import de.pridanex.irmgard.models.Common

import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.serializer

class AssetHelper {

    val TAG: String = javaClass.simpleName

    fun createTypeface(fontPath: String): Typeface {
        return Typeface.createFromAsset(
            App.get().assets,
            fontPath
        )
    }

    fun open(path: String): InputStream {
        return App.get().assets.open(path)
    }

    fun list(path: String): List<String> {
        // AssetManager.list can return null; callers always get a list, empty on null.
        return App.get().assets.list(path)?.asList() ?: emptyList()
    }

    fun openFd(path: String): AssetFileDescriptor {
        return App.get().assets.openFd(path)
    }

    fun getPackLocation(packName: String): AssetPackLocation? {
        return App.get().assetPackManager.getPackLocation(packName)
    }

    fun registerListener(listener: AssetPackStateUpdateListener) {
        App.get().assetPackManager.registerListener(listener)
    }

    fun unregisterListener(listener: AssetPackStateUpdateListener) {
        App.get().assetPackManager.unregisterListener(listener)
    }

    /**
     * The returned Task finishes later; listeners report progress.
     */
    suspend fun fetch(packNames: List<String>): Task<AssetPackStates> {
        return withContext(Dispatchers.IO) {
            App.get().assetPackManager.fetch(packNames)
        }
    }

    fun getAssetPath(packName: String, relativeAssetPath: String): String {
        if (relativeAssetPath.isEmpty()) {
            throw IllegalArgumentException("Argument relativeAssetPath is empty: packName: $packName")
        }
        // getPackLocation gives null while the pack is not on the device, so a fetch has to
        // complete first.
        val assetPackLocation = getPackLocation(packName) ?: throw IllegalArgumentException("Cannot get AssetPack: packName: $packName, relativeAssetPath: $relativeAssetPath")
        val assetsFolderPath =
            assetPackLocation.assetsPath() ?: throw Exception("assetsFolderPath is null!")
        // resolve returns relativeAssetPath unchanged when it is already an absolute path, so the
        // pack folder is only prepended to relative paths.
        return File(assetsFolderPath).resolve(relativeAssetPath).absolutePath
    }

    fun loadCommon(): Common {
        try {
            return BufferedReader(InputStreamReader(open("common.json"), Charsets.UTF_8)).readText().let { jsonString ->
                format.decodeFromString<Common>(jsonString)
                    .also { println(it) }
            }
        } catch (e: IOException) {
            throw e
        }
    }

    /**
     * reified T lets decodeFromString pick the serializer at compile time. Only IOException yields
     * null; malformed JSON still throws.
     */
    inline fun <reified T> loadFromJson(filePath: String): T? {
        return try {
            File(filePath).readText().let { jsonString ->
                format.decodeFromString<T>(jsonString)
                    .also { println(it) }
            }
        } catch (e: IOException) {
            null
        }
    }

    /**
     * Round-tripping through JSON yields a new instance that shares no mutable state with content.
     * T must be serializable, or serializer<T>() throws.
     */
    inline fun <reified T> copyContent(content: T): T? {
        val objectToContent = format.encodeToString(serializer<T>(), content)
        println(objectToContent)
        return format.decodeFromString<T>(objectToContent)
    }

}
