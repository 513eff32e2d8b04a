/*
 * Robolectric tests for the "hear" lesson of the level1 pack, where the learner moves a SeekBar to
 * where a sound is heard and presses Next. answer() sets the bar's progress and clicks Next, and
 * status(i) reads the i-th iteration of the current lesson, so the index checks follow the order
 * in which answers are given. labels() maps each label under rlSliderLabels to the first
 * RelativeLayout rule set to TRUE. Because the rules array is indexed by verb, that index is the
 * placement itself, for example ALIGN_PARENT_LEFT.
 */
package de.pridanex.irmgard.fragments

import android.view.View
import android.widget.RelativeLayout
import android.widget.SeekBar
import de.pridanex.irmgard.App
import de.pridanex.irmgard.R
import de.pridanex.irmgard.activities.LessonFrameActivity
import de.pridanex.irmgard.conceptView
import de.pridanex.irmgard.conceptViews
import de.pridanex.irmgard.idle
import de.pridanex.irmgard.openLesson
import de.pridanex.irmgard.installPack
import de.pridanex.irmgard.models.BaseText
import de.pridanex.irmgard.models.IterationStatus
import de.pridanex.irmgard.startApp
import de.pridanex.irmgard.utilities.MultiMediaPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HearTheLetterLessonTest {
    private lateinit var frame: LessonFrameActivity
    private val root get() = frame.currentFragment.requireView()

    @Before
    fun app() {
        startApp()
        installPack("level1")
    }

    private fun open(lesson: Int) {
        frame = openLesson("hear", lesson = lesson)
    }

    private fun answer(progress: Int) {
        root.findViewById<SeekBar>(R.id.sbLetterPos).progress = progress
        frame.btnNext.performClick()
    }

    /**
     * Read from the app data rather than the frame, so it reflects the lesson the frame is working
     * on.
     */
    private fun status(i: Int) = App.get().data.currentLesson.iterations[i].status

    /** The labels, each with the placement rule it got. */
    private fun labels(): Map<String, Int> = conceptViews(root.findViewById(R.id.rlSliderLabels)).associate { v ->
        (v.getTag(R.id.concept_tag_key) as BaseText).text to
            (v.layoutParams as RelativeLayout.LayoutParams).rules.indexOfFirst { it == RelativeLayout.TRUE }
    }

    @Test
    fun speakerPlaysTheOptionAndTheSliderPositionIsChecked() {
        open(0)
        // The first iteration uses two labels, pinned to the left and right edges.
        assertEquals(mapOf("Anfang" to RelativeLayout.ALIGN_PARENT_LEFT, "Ende" to RelativeLayout.ALIGN_PARENT_RIGHT), labels())
        assertTrue(frame.btnNext.isEnabled)
        root.findViewById<View>(R.id.ivSpeaker).performClick()
        idle()
        // The speaker starts playback of the option's sound.
        assertTrue(MultiMediaPlayer.isPlaying)

        answer(16) // two labels: 16..30 is location 1
        assertEquals(IterationStatus.Success, status(0))
        // After the first answer, the next iteration shows three labels of its own, the third
        // centred.
        assertEquals(mapOf("links" to RelativeLayout.ALIGN_PARENT_LEFT, "rechts" to RelativeLayout.ALIGN_PARENT_RIGHT,
            "mitte" to RelativeLayout.CENTER_IN_PARENT), labels()) // the option's own labels
        // With three labels, 16 falls in 10..20, location 1, which is not this option's answer, so
        // the iteration fails.
        answer(16)
        assertEquals(IterationStatus.Failed, status(1))
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.tvText).visibility) // hidden for the option without text
        answer(25) // the option's three labels: 21..30 is location 2
        assertEquals(IterationStatus.Success, status(2))
    }

    @Test
    fun reviewConceptsShowBeforeTheIterationFinishes() {
        // A correct answer first shows the review concept "Am Ende!" among the solution items and
        // leaves the status Empty; only the second Next records Success.
        open(1)
        answer(21) // three labels: 21..30 is location 2
        // The result is unused; the call only serves to find the review concept among the solution
        // items.
        conceptView(root.findViewById(R.id.llSolutionItems), "Am Ende!")
        assertEquals(IterationStatus.Empty, status(0))
        frame.btnNext.performClick()
        assertEquals(IterationStatus.Success, status(0))

        // A wrong answer also shows its review concept first, and the following Next records
        // Failed.
        answer(20) // 10..20 is location 1
        conceptView(root.findViewById(R.id.llSolutionItems), "Hör genau hin")
        frame.btnNext.performClick()
        assertEquals(IterationStatus.Failed, status(1))
    }
}
