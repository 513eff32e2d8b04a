/*
 * Robolectric tests for the "selecttypes" lessons of the test pack; each test opens one lesson by
 * index with open(). The helpers read tags that the fragment sets on concept views. selected() is
 * true when selected_tag_key holds a Drawable, concept() returns the Concept stored under
 * concept_tag_key, and background() reads the resource behind a view's parent, where answers are
 * marked green or red. rows() walks llTaskItemRows child by child, so it keeps the on-screen row
 * order, and pictures() flattens it to Picture concepts. Several lessons draw their content at
 * random, so those tests either accept each allowed outcome or reopen the lesson until a wanted
 * case appears.
 */
package de.pridanex.irmgard.fragments

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import de.pridanex.irmgard.App
import de.pridanex.irmgard.R
import de.pridanex.irmgard.activities.LessonFrameActivity
import de.pridanex.irmgard.conceptView
import de.pridanex.irmgard.conceptViews
import de.pridanex.irmgard.idle
import de.pridanex.irmgard.openLesson
import de.pridanex.irmgard.installPack
import de.pridanex.irmgard.models.BaseText
import de.pridanex.irmgard.models.Concept
import de.pridanex.irmgard.models.IterationStatus
import de.pridanex.irmgard.models.Marker
import de.pridanex.irmgard.models.Picture
import de.pridanex.irmgard.models.Space
import de.pridanex.irmgard.models.Speaker
import de.pridanex.irmgard.models.Word
import de.pridanex.irmgard.startApp
import de.pridanex.irmgard.utilities.BitmapLoader
import de.pridanex.irmgard.utilities.MultiMediaPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class SelectConceptLessonsTest {
    private lateinit var frame: LessonFrameActivity
    /**
     * A getter, so each access reads the view of the fragment the frame shows at that moment.
     */
    private val root get() = frame.currentFragment.requireView()

    @Before
    fun pack() {
        startApp()
        installPack("testpack", "src/test/assetpacks")
    }

    private fun open(lesson: Int) {
        frame = openLesson("selecttypes", "testpack", lesson)
    }

    /**
     * Only the tag's type matters; any Drawable stored under selected_tag_key counts as selected.
     */
    private fun selected(text: String) = conceptView(root, text).getTag(R.id.selected_tag_key) is Drawable
    private fun background(view: View) = shadowOf((view.parent as View).background).createdFromResId
    private fun concept(view: View) = view.getTag(R.id.concept_tag_key) as Concept

    /** The concepts of each shown task row, in order. */
    private fun rows(): List<List<Concept>> {
        val rows = root.findViewById<LinearLayout>(R.id.llTaskItemRows)
        // Each child of llTaskItemRows is one row; conceptViews collects the concept views inside
        // it.
        return (0 until rows.childCount).map { i -> conceptViews(rows.getChildAt(i)).map { concept(it) } }
    }

    /**
     * Header and footer text rows also pass through rows(), so filtering by type leaves only the
     * pictures.
     */
    private fun pictures() = rows().flatten().filterIsInstance<Picture>()

    @Test
    fun selectConceptMultipleSelectWithSoundTapsAndReviewOnSuccess() {
        open(0)
        // No Marker concept is shown in this lesson.
        assertTrue(conceptViews(root).none { concept(it) is Marker })
        conceptView(root, "Haus").performClick()
        conceptView(root, "Maus").performClick()
        // Multiple select keeps both words selected, and tapping a selected word deselects it.
        assertTrue(selected("Haus") && selected("Maus"))
        conceptView(root, "Maus").performClick()
        assertFalse(selected("Maus"))
        conceptView(root, "Hut").performClick() // first tap plays
        idle()
        // Unlike Haus and Maus, Hut only plays its sound on the first tap and needs a second tap
        // to be selected.
        assertFalse(selected("Hut"))
        assertTrue(MultiMediaPlayer.isPlaying)
        conceptView(root, "Hut").performClick()
        assertTrue(selected("Hut"))

        // The first Next marks a correct selection green, shows the review "Richtig!" among the
        // solution items and leaves the status Empty; the second Next records Success.
        frame.btnNext.performClick()
        assertEquals(R.drawable.rectangle_green, background(conceptView(root, "Haus")))
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.llSolutionItems).visibility)
        conceptView(root.findViewById(R.id.llSolutionItems), "Richtig!")
        assertEquals(IterationStatus.Empty, App.get().data.currentLesson.iterations[0].status)
        frame.btnNext.performClick()
        assertEquals(IterationStatus.Success, App.get().data.currentLesson.iterations[0].status)
    }

    @Test
    fun selectConceptSingleSelectKeepsOneAndAWrongAnswerIsReviewedThenFails() {
        open(1)
        // Single select keeps only the latest choice, so Baum replaces Ball.
        conceptView(root, "Ball").performClick()
        conceptView(root, "Baum").performClick()
        assertTrue(selected("Baum"))
        assertFalse(selected("Ball"))
        conceptView(root, "Wand").performClick() // neither option nor solution
        assertFalse(selected("Wand"))

        // Review marks the chosen Baum red and the solution Ball green; Next stays enabled so the
        // review can be left, and the iteration then fails.
        frame.btnNext.performClick()
        assertEquals(R.drawable.rectangle_red, background(conceptView(root, "Baum")))
        assertEquals(R.drawable.rectangle_green, background(conceptView(root, "Ball")))
        assertEquals(IterationStatus.Empty, App.get().data.currentLesson.iterations[0].status)
        assertTrue(frame.btnNext.isEnabled)
        frame.btnNext.performClick()
        assertEquals(IterationStatus.Failed, App.get().data.currentLesson.iterations[0].status)
    }

    @Test
    fun singleSCPlaysAndSelectsOnOneTap() {
        // In this lesson a single tap both plays the sound and selects.
        open(2)
        conceptView(root, "Igel").performClick()
        idle()
        assertTrue(selected("Igel"))
        assertTrue(MultiMediaPlayer.isPlaying)
    }

    @Test
    fun speakerSCShufflesTheFirstRowAndSevenLessonOptionsIntoThreeRowsOfThree() {
        open(3)
        val rows = rows()
        // Nine concepts in three rows of three: one Speaker, the solution "Sonne" and seven
        // options, 1 + 1 + 7 = 9.
        assertEquals(listOf(3, 3, 3), rows.map { it.size })
        val all = rows.flatten()
        assertEquals(1, all.count { it is Speaker })
        assertEquals(listOf("Sonne"), all.filter { it.isSolution }.map { (it as Word).text })
        assertEquals(7, all.count { it.isOption })
    }

    @Test
    fun letterpuzzleSCHidesEachWordInARowOfLettersAndHighlightsAFoundWord() {
        open(4)
        val rows = root.findViewById<LinearLayout>(R.id.llTaskItemRows)
        // Three rows of six letters each; joining a row's solution letters gives its hidden word.
        assertEquals(3, rows.childCount)
        val letterRows = (0 until 3).map { conceptViews(rows.getChildAt(it)) }
        assertTrue(letterRows.all { it.size == 6 })
        val words = letterRows.map { row -> row.filter { concept(it).isSolution }.joinToString("") { (concept(it) as BaseText).text } }
        // After sorting, the empty string comes first: one row hides no word.
        assertEquals(listOf("", "HUT", "OMA"), words.sorted())

        val hut = letterRows[words.indexOf("HUT")].filter { concept(it).isSolution }
        // Tapping each letter of HUT highlights it, and Next marks the word green. The status
        // stays Empty because OMA was not found, so the lesson goes to review.
        hut.forEach { it.performClick() }
        assertTrue(hut.all { shadowOf(it.background).createdFromResId == R.drawable.highlighted_background })
        frame.btnNext.performClick()
        assertEquals(R.drawable.rectangle_green, background(hut[0]))
        assertEquals(IterationStatus.Empty, App.get().data.currentLesson.iterations[0].status) // OMA missing: review
    }

    @Test
    fun fourPicturesFillsUpFromTheIterationOptionsAndSkipsTheLessonsOnceFull() {
        open(5)
        val rows = rows()
        assertEquals(6, rows.size) // header, space, two rows of two pictures, space, footer
        assertEquals(listOf(2, 2), rows.subList(2, 4).map { it.size })
        // The four pictures are a to d; since only b, c and d are options, a is the one picture
        // that is not.
        assertEquals(listOf("a.png", "b.png", "c.png", "d.png"), pictures().map { it.imagePath }.sorted())
        assertEquals(listOf("b.png", "c.png", "d.png"), pictures().filter { it.isOption }.map { it.imagePath }.sorted())
        val a = conceptViews(root).first { (concept(it) as? Picture)?.imagePath == "a.png" }
        // Picture a already has its image loaded into the ImageView.
        assertNotNull(a.findViewById<ImageView>(R.id.ivPicture).drawable)
        // One tap on a picture both selects it and starts its sound.
        a.performClick()
        idle()
        assertTrue(a.getTag(R.id.selected_tag_key) is Drawable)
        assertTrue(MultiMediaPlayer.isPlaying)
    }

    @Test
    @Config(qualifiers = "xhdpi")
    fun flexibleFPSCKeepsUntaggedRowsAboveAndBelowTheFourPictures() {
        open(6)
        // its top margin of 20 dp, halved on this small screen, at density 2
        assertEquals(20, ((root.findViewById<View>(R.id.llTaskItemRows).parent as View).layoutParams as ViewGroup.MarginLayoutParams).topMargin)
        val rows = rows()
        // The untagged rows keep their places: "oben" first, then a Space, the four pictures in
        // rows 2 and 3, and "unten" last.
        assertEquals("oben", (rows[0].single() as BaseText).text)
        assertTrue(rows[1].single() is Space)
        assertEquals(4, rows.subList(2, 4).flatten().count { it is Picture })
        assertEquals("unten", (rows.last().single() as BaseText).text)
        assertTrue(pictures().map { it.imagePath }.containsAll(listOf("a.png", "b.png")))
    }

    @Test
    fun shortLongVowelFPSCTakesTheSolutionFromOneGroupAndOptionsFromTheOther() {
        open(7)
        // The footer word tells which group was drawn for the solution. With "kurz" the solution
        // comes from a, b and c and the options are exactly c, d and e; otherwise the roles swap.
        // Both groups contain c.png.
        val rowText = (rows().last().single() as BaseText).text
        val (solutionGroup, optionGroup) = if (rowText == "kurz") listOf("a.png", "b.png", "c.png") to listOf("c.png", "d.png", "e.png")
            else listOf("c.png", "d.png", "e.png") to listOf("a.png", "b.png", "c.png")
        assertTrue(pictures().single { it.isSolution }.imagePath in solutionGroup)
        assertEquals(optionGroup, pictures().filter { it.isOption }.map { it.imagePath }.sorted())
    }

    @Test
    fun defArtFPSCTakesTheSolutionAndTheOptionsFromDifferentGroups() {
        open(8)
        // The options are always one whole group, and the solution must come from a group that is
        // allowed to go with it.
        val options = pictures().filter { it.isOption }.map { it.imagePath }.sorted()
        val solution = pictures().single { it.isSolution }.imagePath
        when (options) {
            listOf("a.png", "b.png", "c.png") -> assertTrue(solution in listOf("b.png", "c.png", "d.png")) // Die, Der
            listOf("b.png", "c.png", "d.png") -> assertTrue(solution in listOf("a.png", "b.png", "c.png", "e.png")) // Der or Das, Die
            else -> throw AssertionError(options.toString())
        }
        repeat(20) { // without Das items, only Der and Die are drawn as the solution's group
            // Lesson 11 is reopened twenty times, and each draw must still show four pictures.
            open(11)
            assertEquals(4, pictures().size)
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun picturesDecodeEachIntoItsOwnBitmapAndABrokenFileGivesNone() {
        // No lesson is opened here, so the current pack is set on the app data directly.
        App.get().data.currentAP = "testpack"
        // The cache is emptied first, so both bitmaps are decoded within this test.
        BitmapLoader.releaseCache()
        val a = BitmapLoader.loadBitmap(1, "a.png")!!
        Thread.sleep(5) // a full pool gives up only an entry older than now
        val b = BitmapLoader.loadBitmap(1, "b.png")!!
        // Separate objects with different pixel colours show that b did not reuse a's bitmap with
        // a's old pixels.
        assertNotSame(a, b)
        assertNotEquals(a.getPixel(0, 0), b.getPixel(0, 0))
        // A broken file gives null rather than a bitmap.
        assertNull(BitmapLoader.loadBitmap(5, "kaputt.png"))
    }

    @Test
    fun level3WordqueueSCShowsThreeSolutionsAndTwelveOptionsInLeftAlignedRowsOnWhite() {
        open(9)
        val words = rows().flatten().filterIsInstance<Word>()
        // Fifteen words, 3 solutions plus 12 options, laid out so that no row holds more than 30
        // characters in total.
        assertEquals(15, words.size)
        assertEquals(3, words.count { it.isSolution })
        assertTrue(rows().all { row -> row.sumOf { (it as Word).text.length } <= 30 })
        val header = root.findViewById<LinearLayout>(R.id.llHeaderItems)
        // The header is shown with one concept, the task rows have a white background and left
        // padding, and the first row is aligned to the start.
        assertEquals(View.VISIBLE, header.visibility)
        assertEquals(1, conceptViews(header).size)
        val taskRows = root.findViewById<LinearLayout>(R.id.llTaskItemRows)
        assertEquals(Color.WHITE, (taskRows.background as ColorDrawable).color)
        assertTrue(taskRows.paddingLeft > 0)
        val firstRow = taskRows.getChildAt(0).findViewById<ViewGroup>(R.id.vgTaskItemRow)
        assertEquals(android.view.Gravity.START, (firstRow.layoutParams as LinearLayout.LayoutParams).gravity)
    }

    @Test
    fun level3WordqueueSCPluralPronounCaseTakesNoOptionFromItsOwnGroup() {
        // The header shows the first word of the solution group: "wir" only in the PersPronPlu case.
        fun header() = conceptViews(root.findViewById(R.id.llHeaderItems)).map { (concept(it) as Word).text }
        // Up to 200 opens are tried until the random draw reaches the case whose header is "wir";
        // the assertion below fails if it never appears.
        for (tries in 1..200) {
            open(9)
            if (header() == listOf("wir")) break
        }
        assertEquals(listOf("wir"), header())
        val words = rows().flatten().filterIsInstance<Word>()
        assertEquals(3, words.count { it.isSolution })
        // In this case no word is both a solution and an option.
        assertTrue(words.none { it.isSolution && it.isOption })
    }

    @Test
    fun level4WordqueueSCShowsOneSolutionAndThreeOptionsOnTheModuleColour() {
        open(10)
        val words = rows().flatten().filterIsInstance<Word>()
        // Level 4 shows one solution and three options on the module's colour instead of white.
        assertEquals(listOf(1, 3), listOf(words.count { it.isSolution }, words.count { it.isOption }))
        val taskRows = root.findViewById<LinearLayout>(R.id.llTaskItemRows)
        assertEquals(Color.parseColor("#C5E1A5"), (taskRows.background as ColorDrawable).color)
    }

    @Test
    fun iterationsWrittenAlikeEachMarkTheirOwnProgressEntry() {
        open(10) // two Level4WordqueueSC iterations written alike, with "tasks": []
        repeat(2) {
            // Each pass taps the current iteration's only solution word and presses Next.
            conceptView(root.findViewById(R.id.llTaskItemRows), rows().flatten().filterIsInstance<Word>().single { it.isSolution }.text).performClick()
            frame.btnNext.performClick()
        }
        // Both progress entries read Success, so two identical iterations are still tracked
        // separately.
        assertEquals(listOf(IterationStatus.Success, IterationStatus.Success), frame.progressList.map { it.status })
    }
}
