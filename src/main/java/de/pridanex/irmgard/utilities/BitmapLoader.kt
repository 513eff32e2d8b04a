package de.pridanex.irmgard.utilities

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import de.pridanex.irmgard.App

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.Date

object BitmapLoader {

    private val TAG = this.javaClass.simpleName

    private val bitmapPool = BitmapFactoryOptionsPool()

    fun releaseCache() {
        bitmapPool.releaseCache()
    }

    /**
     * Returns null when the asset path resolves to empty or the file cannot be read.
     */
    fun loadBitmap(maxPoolSize: Int, imageFilePath: String): Bitmap? {
        return decodeBitmap(maxPoolSize, imageFilePath)
    }

    private fun decodeBitmap(maxPoolSize: Int, imageFilePath: String): Bitmap? {

        val assetHelper = App.get().assetHelper
        val currentAP = App.get().data.currentAP
        val path = File(App.get().data.common.assetImageDir, imageFilePath).path
        val filePath = assetHelper.getAssetPath(currentAP, path)
        if (filePath.isEmpty())
            return null

        // A pool hit whose entry holds a bitmap means this path was decoded before into the entry's
        // inBitmap, so that bitmap is returned without reading the file again.
        val optionsData = bitmapPool.getOptions(maxPoolSize, filePath)
        val options = optionsData.second
        val inBitmapReused = optionsData.first
        if (inBitmapReused && options?.inBitmap != null)
            return options.inBitmap

        // An evicted entry gets new options, so the bitmap that earlier callers still hold is not
        // decoded over. Null options, when no entry could be evicted, decode a full-size bitmap
        // that is not cached.
        TimeProfiler.start().also { startTime ->
            if (options != null && options.inBitmap == null) {

                // first pass only reads the image bounds to allocate a reusable half-size bitmap
                options.inJustDecodeBounds = true
                try {
                    FileInputStream(File(filePath)).use {
                        BitmapFactory.decodeStream(it, null, options)
                    }
                } catch (e: IOException) {
                    return null
                }
                // A file that is no decodable image leaves the bounds at -1.
                if (options.outWidth < 0) return null

                // Halved to match inSampleSize 2. For example, an 801x600 image yields a 400x300
                // target bitmap.
                options.outWidth /= 2
                options.outHeight /= 2
                val bitmap = Bitmap.createBitmap(options.outWidth, options.outHeight, options.inPreferredConfig)
                // Must be reset, or the second decode only fills in the bounds and returns null.
                options.inJustDecodeBounds = false
                options.inBitmap = bitmap
                options.inSampleSize = 2
            }
            try {
                FileInputStream(File(filePath)).use {
                    val result = BitmapFactory.decodeStream(it, null, options)
                    TimeProfiler.stopAndLog(TAG, "Decode Stream", startTime)
                    return result
                }
            } catch (e: IOException) {
                return null
            }
        }
    }

    private class BitmapFactoryOptionsPool {

        private val pool: MutableList<OptionsData> = ArrayList()

        fun getOptions(maxPoolSize: Int, filePath: String): Pair<Boolean, BitmapFactory.Options?> {
            var options: BitmapFactory.Options? = null
            for (optionsData in pool)   {
                if (optionsData.filePath == filePath) {
                    optionsData.lastAccess = Date()
                    return Pair(true, optionsData.options)
                }
            }

            if (maxPoolSize > pool.size) {  // pool has space left
                val optionsData = OptionsData(filePath, Date(), BitmapFactory.Options())
                options = optionsData.options
                pool.add(optionsData)
            } else {                        // pool is already full -> try to take over the entry with least lastAccess time
                // Starting at now means only strictly older entries qualify. If none is older,
                // options stays null.
                var oldestAccess = Date()
                var oldestOptionsData: OptionsData? = null
                for (optionsData in pool) {
                    if (oldestAccess > optionsData.lastAccess) {
                        oldestAccess = optionsData.lastAccess
                        oldestOptionsData = optionsData
                    }
                }
                oldestOptionsData?.let {
                    it.filePath = filePath
                    it.lastAccess = Date()
                    it.options = BitmapFactory.Options()
                    options = it.options
                }
            }
            return Pair(false, options)
        }

        /**
         * Bitmaps returned by loadBitmap are these inBitmap objects, so callers must stop using
         * them before this runs.
         */
        fun releaseCache() {
            for (optionsData in pool) {
                optionsData.options?.let {
                    if (it.inBitmap != null) {
                        it.inBitmap?.recycle()
                        it.inBitmap = null
                    }
                }
            }
            pool.clear()
            System.gc()
        }

        private class OptionsData (var filePath: String, var lastAccess: Date, var options: BitmapFactory.Options?)
    }
}
