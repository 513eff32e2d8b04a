/*
 * Checks the package list of a course built in setup from its first package three times: the
 * installable level1 one, one pointing at an asset pack named missing, and a disabled one. The
 * first test follows a fetch in a row's status line, running the posted updates one at a time: a
 * second download must wait, an installed package opens the sponsor screen, and a failed download
 * still shows after recreation and can be tried again. The second test checks that a disabled
 * package only plays one sound.
 */
package de.pridanex.irmgard.activities

import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import de.pridanex.irmgard.App
import de.pridanex.irmgard.R
import de.pridanex.irmgard.assertOpensLegalNotice
import de.pridanex.irmgard.idle
import de.pridanex.irmgard.startApp
import de.pridanex.irmgard.utilities.MultiMediaPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
class PackageSelectActivityTest {
    /**
     * Set by each test after building the activity; statusLine reads its rows.
     */
    private lateinit var list: ListView

    @Before
    fun course() {
        val data = startApp().data
        val course = data.common.courses[0]
        val pack = course.packages[0]
        data.currentCourse = course.copy(packages = listOf(pack, pack.copy(name = "Fehlt", assetPack = "missing"),
            pack.copy(name = "Gesperrt", isEnabled = false)))
    }

    /**
     * Gives the row's second text line, or null while it is not visible.
     */
    private fun statusLine(position: Int): String? =
        list.adapter.getView(position, null, list).findViewById<TextView>(android.R.id.text2)
            .let { if (it.visibility == View.VISIBLE) it.text.toString() else null }

    /** Runs the updates that the fetch on the IO thread posts one by one, noting the row's status line. */
    private fun statusLinesUntilDone(position: Int, updates: Int): List<String?> {
        val lines = mutableListOf<String?>()
        val looper = shadowOf(Looper.getMainLooper())
        // A 10 s wall-clock deadline bounds the wait for the IO thread; when it passes, fewer
        // lines come back and the list assertion fails.
        val deadline = System.currentTimeMillis() + 10_000
        while (lines.size < updates && System.currentTimeMillis() < deadline) {
            // An idle main looper means the fetch has posted nothing yet, so the loop sleeps
            // instead of running a task.
            if (looper.isIdle) { Thread.sleep(10); continue }
            looper.runOneTask()
            val line = statusLine(position)
            // Only changes are kept, so repeated updates with the same text count once, and null
            // stands for a hidden status line.
            if (line != lines.lastOrNull()) lines.add(line)
        }
        return lines
    }

    @Test
    fun fetchesAMissingPackShowingEachStateThenOpensTheSponsorScreen() {
        val controller = Robolectric.buildActivity(PackageSelectActivity::class.java).setup()
        var activity = controller.get()
        list = activity.findViewById(R.id.lvPackages)
        assertEquals("Wähle ein Paket", activity.title)

        list.performItemClick(list, 0, 0)
        // The first click starts the level1 fetch.
        assertTrue(activity.isDownloadActive)
        list.performItemClick(list, 1, 1) // one download at a time
        assertEquals(listOf("level1"), activity.assetPacksToFetch)
        // Four different states in this order; the last is a hidden status line once the pack is
        // installed.
        assertEquals(listOf("Warten auf Download...", "Download gestartet...", "Installiere...", null), statusLinesUntilDone(0, 4))
        assertFalse(activity.isDownloadActive)

        // Once installed, level1 opens the sponsor screen and becomes the current asset pack and
        // package.
        list.performItemClick(list, 0, 0)
        assertEquals(LevelSponsorActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals("level1", App.get().data.currentAP)
        assertEquals("Paket 1", App.get().data.currentPackage.name)
        assertOpensLegalNotice(activity)

        list.performItemClick(list, 1, 1)
        assertEquals(listOf("Warten auf Download...", "Fehler beim Download!"), statusLinesUntilDone(1, 2))
        // The error text survives recreating the activity.
        activity = controller.recreate().get()
        list = activity.findViewById(R.id.lvPackages)
        assertEquals("Fehler beim Download!", statusLine(1))
        list.performItemClick(list, 1, 1) // a failed download can be tried again
        assertTrue("Warten auf Download..." in statusLinesUntilDone(1, 2))
    }

    @Test
    fun disabledPackagePlaysNotAvailableSoundAndStays() {
        val played = mutableListOf<String>()
        ShadowMediaPlayer.setMediaInfoProvider { played.add(it.toString()); ShadowMediaPlayer.MediaInfo(1000, 0) }
        val activity = Robolectric.buildActivity(PackageSelectActivity::class.java).setup().get()
        list = activity.findViewById(R.id.lvPackages)
        // The disabled package is drawn at 0.2 alpha.
        assertEquals(0.2f, list.adapter.getView(2, null, list).alpha)

        list.performItemClick(list, 2, 2)
        idle()
        assertTrue(MultiMediaPlayer.isPlaying)
        // One media source prepared, no screen started and nothing queued to fetch.
        assertEquals(1, played.size)
        assertNull(shadowOf(activity).nextStartedActivity)
        assertTrue(activity.assetPacksToFetch.isEmpty())
    }
}
