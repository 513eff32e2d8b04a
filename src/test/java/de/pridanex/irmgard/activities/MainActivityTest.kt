/*
 * Follows the launch screen's storage permission flow. With permission granted by startApp, the
 * start button shows and opens the intro video ahead of the course list. Without it, the activity
 * hides start and requests both storage permissions; answer replies to that request, and the test
 * then follows the rationale dialog, whose positive button asks again and whose negative one
 * finishes the activity.
 */
package de.pridanex.irmgard.activities

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.view.View
import androidx.appcompat.app.AlertDialog
import de.pridanex.irmgard.App
import de.pridanex.irmgard.R
import de.pridanex.irmgard.assertOpensLegalNotice
import de.pridanex.irmgard.idle
import de.pridanex.irmgard.startApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Both permissions are asked together and answered with one result each.
     */
    private val storage = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    @Test
    fun grantedPermissionLoadsCommonAndStartOpensIntroVideo() {
        startApp()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.btnStart).visibility)
        // Shows that common.json is loaded: its first package uses the level1 asset pack.
        assertEquals("level1", App.get().data.common.courses[0].packages[0].assetPack)

        activity.findViewById<View>(R.id.btnStart).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(VideoActivity::class.java.name, intent.component!!.className)
        assertEquals("CourseSelectActivity", intent.getStringExtra("nextView"))
        assertEquals("Application/Intro.mp4", intent.getStringExtra("videoPath"))
        assertOpensLegalNotice(activity)
    }

    /** Answers the pending system permission request as the user would. */
    private fun answer(activity: MainActivity, result: Int) {
        // Robolectric records the permission request as an activity started for result; replying
        // with the permission names and results as extras delivers the answer as the system prompt
        // would.
        val request = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", storage)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", intArrayOf(result, result)))
        idle()
    }

    @Test
    fun missingPermissionIsRequestedAndDenialShowsRationale() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        var activity = controller.get()
        // Start stays hidden while storage is not granted.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.btnStart).visibility)
        assertEquals(storage.toList(), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())

        answer(activity, PackageManager.PERMISSION_DENIED)
        activity = controller.recreate().get() // the rationale comes back after a restart
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()

        // A second denial brings the rationale back, and declining it finishes the activity.
        answer(activity, PackageManager.PERMISSION_DENIED)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertTrue(activity.isFinishing)
    }
}
