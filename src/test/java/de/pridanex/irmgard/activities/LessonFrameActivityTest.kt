/*
 * Drives the lesson frame through the select test module of the installed level1 pack; each test
 * loads common.json and delivers the pack first, then openLesson fills DataHolder and builds
 * LessonFrameActivity. One test solves one task and fails the next, checking the progress list's
 * current and status flags, the badge, the status kept in shared preferences and the timed move to
 * the next lesson. The other records each media source given to the shadow MediaPlayer to follow
 * instruction, hint and voice playback, then moves with the arrows and finishes the last lesson.
 * The idle times rely on startApp's 1 s media length.
 */
package de.pridanex.irmgard.activities

import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import de.pridanex.irmgard.App
import de.pridanex.irmgard.R
import de.pridanex.irmgard.assertOpensLegalNotice
import de.pridanex.irmgard.utilities.MultiMediaPlayer
import de.pridanex.irmgard.conceptView
import de.pridanex.irmgard.idle
import de.pridanex.irmgard.installPack
import de.pridanex.irmgard.models.IterationStatus
import de.pridanex.irmgard.openLesson
import de.pridanex.irmgard.startApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class LessonFrameActivityTest {
    /**
     * Runs before each test, so every test starts with common.json loaded and level1 delivered.
     */
    @Before
    fun module() {
        startApp()
        installPack("level1")
    }

    @Test
    fun runsALessonWithProgressBadgesAndSavedStatusThenOpensTheNextLesson() {
        val activity = openLesson("select")
        assertEquals("Finde Haus", activity.title)
        val capitals = activity.findViewById<TextView>(R.id.txtCapitalAlphabet).text as Spanned
        // Only positions 7 and 18 of the capital alphabet carry a colour span.
        assertEquals(listOf(7, 18), capitals.getSpans(0, capitals.length, ForegroundColorSpan::class.java).map { capitals.getSpanStart(it) })
        // The first task is current, the second not yet.
        assertEquals(listOf(true, false), activity.progressList.map { it.current })
        // Next stays disabled until a concept is chosen.
        assertFalse(activity.btnNext.isEnabled)

        val root = activity.currentFragment.requireView()
        conceptView(root, "Haus").performClick()
        assertTrue(activity.btnNext.isEnabled)
        activity.btnNext.performClick()
        assertEquals(IterationStatus.Success, activity.progressList[0].status)
        assertEquals(View.VISIBLE, activity.ivBadge.visibility)
        // The result is stored under a status- key; status-11 and status-12 are the keys of the
        // two tasks here.
        assertEquals(IterationStatus.Success.value, App.get().data.getSharedPrefFile().getInt("status-11", -1))
        assertEquals(listOf(false, true), activity.progressList.map { it.current })

        conceptView(activity.currentFragment.requireView(), "Gut").performClick()
        activity.btnNext.performClick() // wrong: review first
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.llSolutionItems).visibility)
        // conceptView throws when nothing matches, so this line alone asserts that the solution
        // list shows Hut mit H; the second Next then records Failed.
        conceptView(activity.findViewById(R.id.llSolutionItems), "Hut mit H")
        activity.btnNext.performClick()
        assertEquals(IterationStatus.Failed, activity.progressList[1].status)
        assertEquals(IterationStatus.Failed.value, App.get().data.getSharedPrefFile().getInt("status-12", -1))

        // A failed task shows the play-again badge.
        assertEquals(R.drawable.irmgard_icon_spiel_nochmal, shadowOf(activity.ivBadge.drawable).createdFromResId)
        idle(1500) // the criticism sound ends, the next lesson opens
        assertEquals("Finde Hose", activity.title)
        // The second lesson hides the alphabet.
        assertEquals(View.GONE, activity.llAlphabetContainer.visibility)
        assertEquals(1, App.get().data.currentLessonIdx)
    }

    @Test
    fun arrowsHintAndVoiceItemsAndTheLastLessonFinishing() {
        val played = mutableListOf<DataSource>()
        // Replaces startApp's provider with one that also records each data source while keeping
        // the 1 s length, so played.last() is the latest sound prepared.
        ShadowMediaPlayer.setMediaInfoProvider { played.add(it); ShadowMediaPlayer.MediaInfo(1000, 0) }
        val activity = openLesson("select")
        val margin = (activity.btnNext.layoutParams as RelativeLayout.LayoutParams).bottomMargin
        // getAssetPath resolves the sound inside the level1 pack, so comparing DataSource values
        // checks the exact file opened.
        val instruction = DataSource.toDataSource(App.get().assetHelper.getAssetPath("level1", "Sounds/haus.mp3"))
        assertEquals(instruction, played.last())
        val menu = shadowOf(activity)
        assertTrue(activity.topMenu.findItem(R.id.btnHint).isVisible)

        activity.ivIrmgard.performClick() // stops the instruction
        assertFalse(MultiMediaPlayer.isPlaying)
        menu.clickMenuItem(R.id.btnVoiceInstruction)
        idle()
        assertEquals(instruction, played.last())
        assertTrue(MultiMediaPlayer.isPlaying)
        menu.clickMenuItem(R.id.btnHint) // stops
        val before = played.size
        menu.clickMenuItem(R.id.btnHint) // plays the hint from the app's assets
        idle()
        // The hint prepares exactly one new source, and it is not the instruction.
        assertEquals(before + 1, played.size)
        assertNotEquals(instruction, played.last())
        assertTrue(MultiMediaPlayer.isPlaying)
        assertOpensLegalNotice(activity)

        activity.ivGoFwd.performClick()
        idle(2000) // a recurring task may play a recurring sound before its instruction
        assertEquals("Finde Hose", activity.title)
        // This lesson hides the hint item.
        assertFalse(activity.topMenu.findItem(R.id.btnHint).isVisible)
        assertEquals(DataSource.toDataSource(App.get().assetHelper.getAssetPath("level1", "Sounds/hose.mp3")), played.last())
        activity.ivGoBack.performClick()
        assertEquals("Finde Haus", activity.title)
        assertEquals(View.VISIBLE, activity.llAlphabetContainer.visibility) // hidden by "Finde Hose" only
        // Going back restores the Next button's bottom margin measured at the start, so a layout
        // change made for one lesson must not carry over to another.
        assertEquals(margin, (activity.btnNext.layoutParams as RelativeLayout.LayoutParams).bottomMargin)
        activity.ivGoFwd.performClick()
        idle()

        conceptView(activity.currentFragment.requireView(), "Hose").performClick()
        activity.btnNext.performClick()
        // Success on the last lesson shows the praise badge, and the activity only finishes once
        // the sound is over.
        assertEquals(R.drawable.irmgard_icon_spiel_supergemacht, shadowOf(activity.ivBadge.drawable).createdFromResId)
        assertFalse(activity.isFinishing)
        idle(1500) // the praise sound ends; there is no next lesson
        assertTrue(activity.isFinishing)
    }
}
