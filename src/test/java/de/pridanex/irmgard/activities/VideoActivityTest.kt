/*
 * Exercises the video screen started with the nextView, videoPath and optional packName extras.
 * Without packName the path names an app video; after playback, or on Next, the screen named in
 * nextView starts, and Repeat starts a new VideoActivity with the same extras and finishes this
 * one. With packName the video comes from the Videos folder of that installed pack.
 */
package de.pridanex.irmgard.activities

import android.content.Intent
import android.view.View
import de.pridanex.irmgard.App
import de.pridanex.irmgard.R
import de.pridanex.irmgard.idle
import de.pridanex.irmgard.installPack
import de.pridanex.irmgard.startApp
import de.pridanex.irmgard.utilities.MultiMediaPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File

@RunWith(RobolectricTestRunner::class)
class VideoActivityTest {
    /**
     * Builds and sets up the activity with the three extras; a missing packName is put as a null
     * extra.
     */
    private fun launch(nextView: String, videoPath: String, packName: String? = null) =
        Robolectric.buildActivity(VideoActivity::class.java, Intent().putExtra("nextView", nextView)
            .putExtra("videoPath", videoPath).putExtra("packName", packName)).setup()

    @Test
    fun playsAppVideoThenOpensNextScreenAndRepeatRestarts() {
        startApp()
        val activity = launch("CourseSelectActivity", "Application/Intro.mp4").get()
        // The first idle lets playback start while nothing has opened yet.
        idle()
        assertTrue(MultiMediaPlayer.isPlaying)
        assertNull(shadowOf(activity).nextStartedActivity)

        idle(1500) // playback completes
        // startApp gives every media file 1 s, so the 1.5 s idle runs past the end and the next
        // screen starts.
        assertEquals(CourseSelectActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        activity.findViewById<View>(R.id.btnNext).performClick()
        assertEquals(CourseSelectActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        activity.findViewById<View>(R.id.btnRepeat).performClick()
        val replay = shadowOf(activity).nextStartedActivity
        assertEquals(VideoActivity::class.java.name, replay.component!!.className)
        assertEquals("Application/Intro.mp4", replay.getStringExtra("videoPath"))
        assertEquals("CourseSelectActivity", replay.getStringExtra("nextView"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun playsVideoFromThePackWhenPackNameIsGiven() {
        startApp()
        installPack("level1")
        val played = mutableListOf<DataSource>()
        // Records each data source while keeping the 1 s length.
        ShadowMediaPlayer.setMediaInfoProvider { played.add(it); ShadowMediaPlayer.MediaInfo(1000, 0) }
        launch("ModuleSelectActivity", "intro.mp4", "level1")
        idle()
        // The expected file is the pack's assets path joined with Videos and the given name, so
        // only the pack's copy passes.
        val packVideo = File(App.get().assetHelper.getPackLocation("level1")!!.assetsPath()!!, "Videos/intro.mp4")
        assertEquals(listOf(DataSource.toDataSource(packVideo.absolutePath)), played)
    }
}
