/*
 * Robolectric tests for the "input" lesson, where the learner types words into fields. The @Before
 * method opens the lesson and finds the two EditTexts by their concept texts "Haus" and "Baum".
 * background() reads the resource behind each field's parent, which the fragment sets to green or
 * red once the answers are checked, and status() reads the first iteration. Answers are checked
 * either on the keyboard's Done action or on Next.
 */
package de.pridanex.irmgard.fragments

import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import de.pridanex.irmgard.App
import de.pridanex.irmgard.R
import de.pridanex.irmgard.activities.LessonFrameActivity
import de.pridanex.irmgard.conceptView
import de.pridanex.irmgard.openLesson
import de.pridanex.irmgard.models.IterationStatus
import de.pridanex.irmgard.startApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InputConceptLessonTest {
    private lateinit var frame: LessonFrameActivity
    private lateinit var haus: EditText
    private lateinit var baum: EditText

    @Before
    fun open() {
        startApp()
        frame = openLesson("input")
        val root = frame.currentFragment.requireView()
        haus = conceptView(root, "Haus") as EditText
        baum = conceptView(root, "Baum") as EditText
    }

    private fun status() = App.get().data.currentLesson.iterations[0].status
    private fun background(view: View) = shadowOf((view.parent as View).background).createdFromResId

    @Test
    fun typedAnswersOrAltTextAreCheckedOnDoneAndTheIterationSucceeds() {
        // Each field gets its own minimum width in ems, here 2 and 6.
        assertEquals(listOf(2, 6), listOf(haus.minEms, baum.minEms))
        // Next stays disabled until something is typed; text in one field is enough to enable it.
        assertFalse(frame.btnNext.isEnabled)
        // Surrounding spaces do not count against the answer: " Haus " is later marked green.
        haus.setText(" Haus ")
        assertTrue(frame.btnNext.isEnabled)
        // "Bäume" is not "Baum" yet is marked green, as the field's accepted alternative text.
        baum.setText("Bäume")

        // Done on a single field checks every field and finishes the iteration at once, without
        // Next.
        haus.onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertEquals(R.drawable.rectangle_green, background(haus))
        assertEquals(R.drawable.rectangle_green, background(baum))
        assertEquals(IterationStatus.Success, status())
    }

    @Test
    fun wrongAnswersAreRedWithWrongLettersColouredLockedReviewedThenFailed() {
        haus.setText("Hais")
        baum.setText("Bam")
        frame.btnNext.performClick()

        assertEquals(R.drawable.rectangle_red, background(haus))
        assertEquals(R.drawable.rectangle_red, background(baum))
        val marked = haus.text as Spanned
        assertEquals("Hais", marked.toString())
        // Only index 2 is coloured, the "i" where "Hais" differs from "Haus".
        assertEquals(listOf(2), marked.getSpans(0, 4, ForegroundColorSpan::class.java).map { marked.getSpanStart(it) })
        assertEquals(0, (baum.text as Spanned).getSpans(0, 3, ForegroundColorSpan::class.java).size) // it has an altText
        // During review both fields are locked and the status stays Empty; the next click records
        // Failed.
        assertFalse(haus.isEnabled || baum.isEnabled)
        assertEquals(IterationStatus.Empty, status())

        frame.btnNext.performClick()
        assertEquals(IterationStatus.Failed, status())
    }
}
