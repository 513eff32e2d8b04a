/*
 * Creates the process-wide asset pack manager, data holder and asset helper in onCreate and
 * exposes them through App.get(). The instance and all three properties are lateinit, so any
 * access before onCreate has run throws instead of returning null.
 */
package de.pridanex.irmgard

import android.app.Application
import com.google.android.play.core.assetpacks.AssetPackManager
import com.google.android.play.core.assetpacks.AssetPackManagerFactory
import de.pridanex.irmgard.utilities.AssetHelper
import de.pridanex.irmgard.utilities.DataHolder

// Simple App class to init the needed utilities like the assetPackManager and the AssetHelper.
class App : Application() {
    lateinit var assetPackManager: AssetPackManager
        private set
    lateinit var data: DataHolder
        private set
    lateinit var assetHelper: AssetHelper
        private set

    companion object {
        private lateinit var instance: App

        fun get(): App {
            return instance
        }
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        assetPackManager = AssetPackManagerFactory.getInstance(this)
        data = DataHolder()
        assetHelper = AssetHelper()
    }
}
