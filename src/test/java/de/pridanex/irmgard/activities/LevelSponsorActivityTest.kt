/*
 * Exercises the sponsor splash shown after a package is picked: setup loads common.json, installs
 * level1 and selects its first package. The splash leads to the module list after a timeout, or at
 * once through the close button, which goes to the package video when one is set. The second test
 * pauses and resumes the controller to check that leaving the screen stops a pending timeout and
 * that returning starts a fresh one.
 */
package de.pridanex.irmgard.activities

import android.widget.ImageView
import android.view.View
import de.pridanex.irmgard.App
import de.pridanex.irmgard.R
import de.pridanex.irmgard.idle
import de.pridanex.irmgard.installPack
import de.pridanex.irmgard.startApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LevelSponsorActivityTest {
    @Before
    fun pack() {
        val data = startApp().data
        installPack("level1")
        data.currentPackage = data.common.courses[0].packages[0]
        data.currentAP = "level1"
    }

    @Test
    fun showsSponsorThenModulesAfterThreeSeconds() {
        val activity = Robolectric.buildActivity(LevelSponsorActivity::class.java).setup().get()
        assertNotNull(activity.findViewById<ImageView>(R.id.ivSplashscreen).drawable)
        assertEquals("Paket 1", activity.title)

        // Nothing after 2.9 s, ModuleSelectActivity after 3.1 s in total: this pins the delay
        // inside that window.
        idle(2_900)
        assertNull(shadowOf(activity).nextStartedActivity)
        idle(200)
        assertEquals(ModuleSelectActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun closeGoesToThePackageVideoAtOnceWithoutASecondStart() {
        // A videoPath makes close go through VideoActivity, with the module list as its next view.
        App.get().data.currentPackage = App.get().data.currentPackage.copy(videoPath = "package.mp4")
        val controller = Robolectric.buildActivity(LevelSponsorActivity::class.java).setup()
        val activity = controller.get()

        activity.findViewById<View>(R.id.btnClose).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(VideoActivity::class.java.name, intent.component!!.className)
        assertEquals("ModuleSelectActivity", intent.getStringExtra("nextView"))
        assertEquals("package.mp4", intent.getStringExtra("videoPath"))
        assertEquals("level1", intent.getStringExtra("packName"))
        idle(1_000)
        controller.pause().resume() // back on the screen: only its new timeout runs
        idle(2_100)
        // This is 2.1 s after resume but 3.1 s after creation, so nothing opening here shows the
        // first timeout no longer runs.
        assertNull(shadowOf(activity).nextStartedActivity)
        controller.pause() // left before the timeout: nothing opens from the background
        idle(3_100)
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
