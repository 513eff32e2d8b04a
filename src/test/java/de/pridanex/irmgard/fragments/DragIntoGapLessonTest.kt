/*
 * Covers the drag-into-gap lesson fragment of the dragintogap test module, opened lesson by lesson
 * through openLesson. Helpers read state from the views: options lists the concept texts in the
 * option area, blanks finds each blank container under the task rows, content gives a container's
 * dropped concept, and drag plays a whole drag to the views the way the system would. The tests
 * fill, swap and return concepts, check when Next is enabled and how review marks blanks red or
 * green, and check which options each lesson offers.
 */
package de.pridanex.irmgard.fragments

import android.view.DragEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import de.pridanex.irmgard.App
import de.pridanex.irmgard.R
import de.pridanex.irmgard.activities.LessonFrameActivity
import de.pridanex.irmgard.conceptView
import de.pridanex.irmgard.openLesson
import de.pridanex.irmgard.models.BaseText
import de.pridanex.irmgard.models.IterationStatus
import de.pridanex.irmgard.startApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.DragEventBuilder

@RunWith(RobolectricTestRunner::class)
class DragIntoGapLessonTest {
    private lateinit var frame: LessonFrameActivity
    /**
     * Getters rather than stored values: each openLesson replaces frame and its fragment, so the
     * views are looked up again on every use.
     */
    private val root get() = frame.currentFragment.requireView()
    private val optionList get() = root.findViewById<ViewGroup>(R.id.flOptionItems)

    @Before
    fun app() {
        startApp()
    }

    private fun open(lesson: Int) {
        frame = openLesson("dragintogap", lesson = lesson)
    }

    /**
     * Every concept view carries its BaseText under concept_tag_key; the cast throws for a view
     * without one.
     */
    private fun text(view: View) = (view.getTag(R.id.concept_tag_key) as BaseText).text
    /**
     * Each option sits in its own wrapper inside flOptionItems, the concept being the wrapper's
     * first child; option throws when no text matches.
     */
    private fun options() = (0 until optionList.childCount).map { text((optionList.getChildAt(it) as ViewGroup).getChildAt(0)) }
    private fun option(text: String) = (0 until optionList.childCount).map { (optionList.getChildAt(it) as ViewGroup).getChildAt(0) }.first { text(it) == text }

    /** The blank containers in task order; each holds the blank (its placeholder and the hidden solution), then a dropped concept. */
    private fun blanks(): List<ViewGroup> {
        val found = mutableListOf<ViewGroup>()
        fun walk(v: View) {
            // The search stops at each flBlank and collects its parent, so every container is
            // found once and in layout order.
            if (v.id == R.id.flBlank) found.add(v.parent as ViewGroup)
            else if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root.findViewById(R.id.llTaskItemRows))
        return found
    }

    /**
     * The blank's second child holds the solution text, hidden until review.
     */
    private fun hiddenSolution(blank: ViewGroup) =
        blank.findViewById<ViewGroup>(R.id.flBlank).getChildAt(1).findViewById<TextView>(R.id.tvText).text.toString()

    /**
     * A blank's content is its first child other than flBlank, or null when nothing was dropped.
     */
    private fun content(blank: ViewGroup) = (0 until blank.childCount).map { blank.getChildAt(it) }.firstOrNull { it.id != R.id.flBlank }?.let { text(it) }

    /** Drags [view] as the system does: every blank hears the start and the end, [target] the drop. */
    private fun drag(view: View, target: ViewGroup?) {
        // Each event carries the dragged view as its local state.
        fun event(action: Int) = DragEventBuilder.newBuilder().setAction(action).setLocalState(view).build()
        val blanks = blanks()
        // Order matters: all blanks see the start, only the target sees the drop, then all see the
        // end; a null target stands for a drop outside any blank, where the end events alone must
        // put the view back.
        blanks.forEach { it.dispatchDragEvent(event(DragEvent.ACTION_DRAG_STARTED)) }
        target?.dispatchDragEvent(event(DragEvent.ACTION_DROP))
        blanks.forEach { it.dispatchDragEvent(event(DragEvent.ACTION_DRAG_ENDED)) }
    }

    @Test
    fun dragIntoGapFillsSwapsAndReturnsOptionsThenReviewsASolvedTask() {
        open(1)
        // Lesson 1 has two blanks, named after the solutions the test later puts there.
        val (oma, opa) = blanks()
        assertEquals(listOf("Bett", "Oma", "Opa"), options().sorted())
        // Only the second blank shows an initial-text hint; the first has none.
        assertEquals("O..", oma.let { opa.findViewById<TextView>(R.id.tvInitialText).text.toString() })
        assertNull(oma.findViewById<View>(R.id.tvInitialText))
        assertEquals("aaa", hiddenSolution(oma))

        // A drop on an empty blank hides its placeholder and takes the concept out of the options.
        drag(option("Bett"), oma)
        assertEquals("Bett", content(oma))
        assertEquals(View.GONE, oma.findViewById<View>(R.id.flBlank).visibility)
        assertEquals(listOf("Oma", "Opa"), options().sorted())
        drag(option("Oma"), oma) // onto a filled blank: the two swap
        assertEquals("Oma", content(oma))
        assertEquals(listOf("Bett", "Opa"), options().sorted())
        drag(option("Opa"), opa)
        drag(opa.getChildAt(1), oma) // blank onto filled blank: swapped, both placeholders stay hidden
        assertEquals(listOf("Opa", "Oma"), listOf(content(oma), content(opa)))
        assertEquals(listOf(View.GONE, View.GONE), listOf(oma, opa).map { it.findViewById<View>(R.id.flBlank).visibility })
        // Swaps back, then Opa is dragged out of its blank to nowhere and returns to the options.
        drag(opa.getChildAt(1), oma)
        drag(opa.getChildAt(1), null)
        drag(option("Bett"), null) // dropped elsewhere: stays an option
        assertEquals(View.VISIBLE, option("Bett").visibility)
        drag(oma.getChildAt(1), null) // out of a blank, dropped elsewhere: back to the options
        assertNull(content(oma))
        assertEquals(listOf("Bett", "Oma", "Opa"), options().sorted())

        // Next is enabled only once both blanks are filled.
        drag(option("Oma"), oma)
        assertFalse(frame.btnNext.isEnabled)
        drag(option("Opa"), opa)
        assertTrue(frame.btnNext.isEnabled)
        frame.btnNext.performClick()
        // The first Next reviews: a correct blank turns green, the solution list shows and the
        // options hide; the second Next records Success.
        assertEquals(R.drawable.rectangle_green, shadowOf(oma.background).createdFromResId)
        conceptView(root.findViewById(R.id.llSolutionItems), "Gut gemacht")
        assertEquals(View.GONE, optionList.visibility)
        frame.btnNext.performClick()
        assertEquals(IterationStatus.Success, App.get().data.currentLesson.iterations[0].status)
    }

    @Test
    fun aWrongAnswerIsMarkedAndHidesOrHighlightsTheOptionsThenFails() {
        open(3) // checked at once, the empty blanks are no answer
        assertTrue(frame.btnNext.isEnabled)
        // Two presses: review, then result.
        frame.btnNext.performClick()
        frame.btnNext.performClick()
        assertEquals(IterationStatus.Failed, App.get().data.currentLesson.iterations[0].status)

        // Lessons 1 and 4 get the same wrong answer and differ in review: lesson 1 hides the
        // options, lesson 4 keeps them and turns the wrapper of the correct option Oma green.
        for (lesson in listOf(1, 4)) {
            open(lesson)
            val (oma, opa) = blanks()
            drag(option("Opa"), oma)
            drag(option("Bett"), opa)
            frame.btnNext.performClick()
            assertEquals(R.drawable.rectangle_red, shadowOf(oma.background).createdFromResId)
            if (lesson == 1) {
                assertEquals(View.GONE, optionList.visibility)
            } else {
                assertEquals(View.VISIBLE, optionList.visibility)
                assertEquals(R.drawable.rectangle_green, shadowOf((option("Oma").parent as View).background).createdFromResId)
            }
            frame.btnNext.performClick()
            assertEquals(IterationStatus.Failed, App.get().data.currentLesson.iterations[0].status)
        }
    }

    @Test
    fun optionsComeFromTheSolutionsOfAllTasksOfThisTaskOnlyOrNone() {
        open(0)
        // Lesson 0 offers the solutions of all its tasks, in this order.
        assertEquals(listOf("Oma", "Buch", "Opa", "Heft", "Bett"), options())
        open(2)
        // Lesson 2 may show one or two blanks, so the expected options follow how many are shown.
        val shown = blanks().size
        assertEquals(if (shown == 2) listOf("Oma", "Buch", "Heft", "Bett") else listOf("Opa", "Bett"), options())
        open(3)
        // Lesson 3 offers the same option twice.
        assertEquals(listOf("Heft", "Heft"), options())
        assertEquals("aaaaa", hiddenSolution(blanks()[0]))
    }
}
