package de.pridanex.irmgard

import android.Manifest
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration

/** Grants storage, loads common.json as initApp does, and lets every media file play for 1 s. */
fun startApp(): App {
    val app = RuntimeEnvironment.getApplication() as App
    shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
    app.data.loadCommon()
    return app
}

/** Fetches a pack through the asset-pack stand-in and delivers its state updates. */
fun installPack(packName: String) {
    App.get().assetPackManager.fetch(listOf(packName))
    idle()
}

fun idle(millis: Long = 0) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
}

/** The legal notice menu item opens LegalNoticeActivity. */
fun assertOpensLegalNotice(activity: android.app.Activity) {
    shadowOf(activity).clickMenuItem(R.id.btnLegalNotice)
    org.junit.Assert.assertEquals(
        de.pridanex.irmgard.activities.LegalNoticeActivity::class.java.name,
        shadowOf(activity).nextStartedActivity.component!!.className
    )
}
