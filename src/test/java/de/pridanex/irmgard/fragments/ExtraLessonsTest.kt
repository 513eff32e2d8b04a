/*
 * Robolectric tests that open the "extra" lessons of the test pack in a LessonFrameActivity and
 * check their views, sounds and iteration status. The @Before method starts the app and installs
 * the pack. It also swaps the MediaPlayer shadow's info provider, so every data source handed to a
 * player is appended to `played` and reported as 1000 ms long with no preparation delay. Each test
 * must call open() before it uses root, lesson or status(), because frame and lesson are lateinit
 * and root reads the frame's current fragment. Sound checks compare the newest entry of `played`
 * with packSound(), which builds the same data source from the pack's Sounds folder.
 */
package de.pridanex.irmgard.fragments

import android.graphics.Color
import android.graphics.drawable.Animatable
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import de.pridanex.irmgard.App
import de.pridanex.irmgard.R
import de.pridanex.irmgard.activities.LessonFrameActivity
import de.pridanex.irmgard.activities.ModuleSelectActivity
import de.pridanex.irmgard.activities.VideoActivity
import de.pridanex.irmgard.idle
import de.pridanex.irmgard.openLesson
import de.pridanex.irmgard.selectModule
import de.pridanex.irmgard.installPack
import de.pridanex.irmgard.models.IterationStatus
import de.pridanex.irmgard.models.extra.MemoryOption
import de.pridanex.irmgard.startApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class ExtraLessonsTest {
    /**
     * Set by open(), or directly in the letter-write test, which builds the activity itself to
     * keep its lifecycle controller.
     */
    private lateinit var frame: LessonFrameActivity
    /**
     * A getter rather than a stored value, so each access follows whichever fragment the frame
     * shows at that moment.
     */
    private val root get() = frame.currentFragment.requireView()
    /**
     * Keeps sources in the order the players received them, so last() is always the most recent
     * sound.
     */
    private val played = mutableListOf<DataSource>()

    @Before
    fun pack() {
        startApp()
        installPack("testpack", "src/test/assetpacks")
        ShadowMediaPlayer.setMediaInfoProvider { played.add(it); ShadowMediaPlayer.MediaInfo(1000, 0) }
    }

    private fun open(lesson: Int) {
        frame = openLesson("extra", "testpack", lesson)
        // Captured right after opening, so status() reads this lesson's iterations even after the
        // frame moves on.
        this.lesson = App.get().data.currentLesson
    }

    /**
     * Equal to the DataSource a player gets for that pack sound, so it can be compared with
     * `played` entries by equality.
     */
    private fun packSound(name: String) = DataSource.toDataSource(App.get().assetHelper.getAssetPath("testpack", "Sounds/$name"))
    private lateinit var lesson: de.pridanex.irmgard.models.Lesson
    /**
     * Every test here finishes one iteration, so only the first iteration's status is read.
     */
    private fun status() = lesson.iterations[0].status

    @Test
    fun hearMeAbcColoursTheLettersPlaysTheirSoundsAndFinishesWithoutABadge() {
        open(0)
        val grid = root.findViewById<GridView>(R.id.gridview)
        // A null convertView makes the adapter inflate a fresh cell; the text is cast to Spanned
        // because letter colours are set as spans.
        val hase = grid.adapter.getView(0, null, grid).findViewById<TextView>(R.id.tvHearMeAbc).text as Spanned
        assertEquals("Hase", hase.toString())
        // Spans are sorted by start index so the colours read left to right across "Hase": grey,
        // green, grey.
        assertEquals(listOf(Color.LTGRAY, Color.parseColor("#A5D6A7"), Color.LTGRAY),
            hase.getSpans(0, 4, ForegroundColorSpan::class.java).sortedBy { hase.getSpanStart(it) }.map { it.foregroundColor })
        // The view built for position 0 is passed as convertView, so this checks that a reused
        // cell is rebound to "B" with a single black span instead of keeping "Hase" and its
        // colours.
        val b = grid.adapter.getView(1, grid.adapter.getView(0, null, grid), grid).findViewById<TextView>(R.id.tvHearMeAbc).text as Spanned
        assertEquals("B", b.toString()) // a recycled row shows its new letter
        assertEquals(Color.BLACK, b.getSpans(0, 1, ForegroundColorSpan::class.java).single().foregroundColor)

        // Position 0 is the "Hase" cell, so its click must play hase.mp3.
        grid.performItemClick(grid, 0, 0)
        idle()
        assertEquals(packSound("hase.mp3"), played.last())
        root.findViewById<View>(R.id.ibSpeakerABC).performClick()
        idle()
        assertEquals(packSound("abc.mp3"), played.last())
        root.findViewById<View>(R.id.ibSpeaker).performClick()
        idle()
        assertEquals(packSound("buchstaben.mp3"), played.last())

        // Next is enabled without any answer; finishing gives Success, and the badge stays GONE.
        assertTrue(frame.btnNext.isEnabled)
        frame.btnNext.performClick()
        assertEquals(IterationStatus.Success, status())
        assertEquals(View.GONE, frame.ivBadge.visibility)
    }

    @Test
    fun memoryTurnsCardsMarksThreeTapsRemovesPairsAndSucceeds() {
        open(1)
        val grid = root.findViewById<GridView>(R.id.gridview)
        // Each card view is built once and kept, so later taps and visibility checks act on these
        // same instances.
        val cards = (0 until grid.adapter.count).map { grid.adapter.getView(it, null, grid) }
        val names = (0 until cards.size).map { (grid.adapter.getItem(it) as MemoryOption).name }
        // Two distinct names, each on exactly two cards, make a deck of four cards in two pairs.
        assertEquals(2, names.distinct().size)
        assertTrue(names.groupBy { it }.values.all { it.size == 2 })
        // The card view itself is passed to performItemClick, so the fragment's handler changes
        // the instance the test inspects.
        fun tap(i: Int) = grid.performItemClick(cards[i], i, i.toLong())
        fun faceDown(i: Int) = cards[i].findViewById<View>(R.id.ivCardBack).visibility == View.VISIBLE
        // p1 and p2 share the first card's name; q1 and q2 form the other pair.
        val (p1, p2) = names.indices.filter { names[it] == names[0] }
        val (q1, q2) = names.indices.filter { names[it] != names[0] }
        // x and y are text cards (empty imagePath) with different names; distinctBy keeps the
        // first index of each name.
        val (x, y) = names.indices.filter { (grid.adapter.getItem(it) as MemoryOption).media.imagePath.isEmpty() }.distinctBy { names[it] }
        val recycled = grid.adapter.getView(y, grid.adapter.getView(x, null, grid), grid) // shows its own card
        assertEquals(names[y], recycled.findViewById<TextView>(R.id.tvCardTextFront).text.toString())

        assertTrue(cards.indices.all { faceDown(it) })
        tap(p1)
        assertFalse(faceDown(p1))
        tap(p1) // an open card turns back
        assertTrue(faceDown(p1))

        // With p1 and q1 open, a third tap on q2 does not turn it over; instead the open cards are
        // marked red, and the mark is cleared after 1000 ms.
        tap(p1)
        tap(q1)
        tap(q2) // two cards are open: they are marked red for a second
        assertTrue(faceDown(q2))
        assertEquals(R.drawable.rectangle_red, shadowOf(cards[p1].background).createdFromResId)
        idle(1000)
        assertNull(cards[p1].background)

        // Tapping the open q1 turns it back, so p1 and p2 are the open cards and form the pair.
        tap(q1)
        tap(p2) // the pair is found
        assertEquals(R.drawable.rectangle_green, shadowOf(cards[p2].background).createdFromResId)
        // After 1500 ms the found pair is GONE, while the status stays Empty because one pair is
        // left.
        idle(1500)
        assertEquals(listOf(View.GONE, View.GONE), listOf(cards[p1].visibility, cards[p2].visibility))
        assertEquals(IterationStatus.Empty, status())
        tap(q1)
        tap(q2)
        idle(1500)
        assertEquals(IterationStatus.Success, status())
    }

    @Test
    fun memoryCardsInTwoRowsKeepOneHeightAndDoNotOverlapWhenTurned() {
        // Six cards in four columns put cards 0..3 in the first row and 4..5 in the second, so
        // cards 0 and 5 are one turned card from each row.
        open(4) // three pairs: two rows of the four-column grid
        val grid = root.findViewById<GridView>(R.id.gridview)
        grid.performItemClick(grid.getChildAt(0), 0, 0)
        grid.performItemClick(grid.getChildAt(5), 5, 5)
        idle()
        val cards = (0 until grid.childCount).map { grid.getChildAt(it).run { android.graphics.Rect(left, top, right, bottom) } }
        assertEquals(6, cards.size)
        assertEquals(1, cards.map { it.height() }.distinct().size)
        // Every pair i < j is checked, so no two laid-out cards may intersect.
        assertTrue(cards.indices.all { i -> cards.indices.none { j -> i < j && android.graphics.Rect.intersects(cards[i], cards[j]) } })
    }

    @Test
    fun letterWriteStartsEachGifTogglesItOnTapAndStopsThemOnNext() {
        // The lesson is selected and the activity built here, rather than through open(), so the
        // controller stays available for the lifecycle steps below.
        selectModule("extra", "testpack", 2)
        val controller = Robolectric.buildActivity(LessonFrameActivity::class.java).setup()
        frame = controller.get()
        lesson = App.get().data.currentLesson
        (frame.window.decorView.parent as android.view.ViewRootImpl).dispatchAppVisibility(true) // as the window manager does
        idle()
        val gifs = root.findViewById<LinearLayout>(R.id.llGifItems)
        assertEquals(2, gifs.childCount)
        val gif = gifs.getChildAt(0).findViewById<ImageView>(R.id.gifImageView)
        // The drawable can still be null at this point; the loop waits up to 100 × 20 ms = 2 s,
        // running idle() on each pass.
        for (i in 0 until 100) { if (gif.drawable != null) break; Thread.sleep(20); idle() }
        val animation = gif.drawable as Animatable
        assertTrue(animation.isRunning)
        // Each tap on the gif toggles its animation between running and stopped.
        gif.performClick()
        assertFalse(animation.isRunning)
        gif.performClick()
        assertTrue(animation.isRunning)
        controller.pause().stop().restart().start().resume() // left and back: the gif is still there
        idle()
        assertTrue((gif.drawable as Animatable).isRunning)

        // Next clears the gif drawable and finishes the iteration with Success.
        frame.btnNext.performClick()
        assertNull(gif.drawable)
        assertEquals(IterationStatus.Success, status())
    }

    @Test
    fun videoLessonOpensTheFirstVideoFromThePackThenModuleSelection() {
        // Opening this lesson starts VideoActivity at once, with the video file, the pack name and
        // ModuleSelectActivity as the screen to show afterwards.
        open(3)
        val intent = shadowOf(frame).nextStartedActivity
        assertNotNull(intent)
        assertEquals(VideoActivity::class.java.name, intent.component!!.className)
        assertEquals("erklaerung.mp4", intent.getStringExtra("videoPath"))
        assertEquals("testpack", intent.getStringExtra("packName"))
        assertEquals(ModuleSelectActivity::class.java.simpleName, intent.getStringExtra("nextView"))
    }
}
