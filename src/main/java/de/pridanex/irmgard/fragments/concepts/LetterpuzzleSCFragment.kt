/*
 * Builds a letter-grid puzzle in which each word of the first task item becomes a row of cols
 * letters, with the word placed at a random column and the rest filled by filler letters. Filler
 * letters come one after another from a fixed character string that starts at a random index and
 * wraps around. Extra filler rows are inserted at random until there are rows rows. Grid size,
 * padding and letter case are read from the current lesson when the fragment is constructed. As
 * the user selects cells, checkUserInteracted joins the selected letters of each row and
 * highlights them when they spell one of the words.
 */
package de.pridanex.irmgard.fragments.concepts

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import de.pridanex.irmgard.App
import de.pridanex.irmgard.R
import de.pridanex.irmgard.models.BaseText
import de.pridanex.irmgard.models.Concept
import de.pridanex.irmgard.models.Letter
import de.pridanex.irmgard.models.Word
import java.util.Collections
import java.util.Locale
import java.util.Random

class LetterpuzzleSCFragment: SelectConceptFragment() {

    /**
     * Defaults used when the lesson's additionalParams lack the matching key.
     */
    companion object {
        private const val COLS = 8
        private const val ROWS = 8
        private const val RAND_CHARS = "WgRkBdRgpNfMrsWhFGwkMgCxoJgZrjDSmMFuJbqRFhNKJdWQKcGShB"
        private const val PADDING = 4
        private const val DEFAULT_LETTER_CASE = "upper"
    }

    private var cols: Int
    private var rows: Int
    private var padding: Int
    private var letterCase: String
    private lateinit var randChars: CharArray
    /**
     * Position of the last filler character handed out; getRandomLetter advances it before each
     * use.
     */
    private var randCharsIdx: Int = 0
    /**
     * Kept after transformTaskItems so checkUserInteracted can match selections against the word
     * texts.
     */
    private var words: List<Concept> = ArrayList()

    /**
     * Reads grid settings from the current lesson when the fragment is constructed. A set value
     * must hold an integer, or toInt throws.
     */
    init {
        cols = App.get().data.currentLesson.additionalParams["cols"]?.toInt() ?: COLS
        rows = App.get().data.currentLesson.additionalParams["rows"]?.toInt() ?: ROWS
        padding = App.get().data.currentLesson.additionalParams["padding"]?.toInt() ?: PADDING
        letterCase = App.get().data.currentLesson.additionalParams["letterCase"] ?: DEFAULT_LETTER_CASE
    }

    override fun onCreateViewConfig() {
        selectedBackgroundResourceId = R.drawable.letterpuzzle_marker
    }

    override fun initBaseLayoutView(layoutView: View) {
        layoutView.findViewById<LinearLayout>(R.id.llTaskItemRows).apply {
            setPadding(toPx(padding), toPx(padding), toPx(padding), toPx(padding))
            setBackgroundColor(Color.WHITE)
        }
        super.initBaseLayoutView(layoutView)
    }

    override fun transformTaskItems() {
        exercise = exercise.deepCopy()
        val random = Random()
        // "upper" and "lower" change the case of the filler characters; any other value keeps them
        // as written.
        randChars = when (letterCase) {
            "upper" -> RAND_CHARS.uppercase(Locale.getDefault()).toCharArray()
            "lower" -> RAND_CHARS.lowercase(Locale.getDefault()).toCharArray()
            else -> RAND_CHARS.toCharArray()
        }
        randCharsIdx = random.nextInt(randChars.size)
        // The words are the first task item of the copied exercise, shuffled in place, so their
        // row order changes on each build.
        words = exercise.taskItems[0]
        Collections.shuffle(words)
        exercise.taskItems = ArrayList()
        for (word in words) {
            if (word is Word) {
                val concepts: MutableList<Concept> = ArrayList()
                // Counts the possible start columns: with cols 8 and "HAUS" there are 5, from 0 to
                // 4. A word longer than cols makes nextInt throw.
                val freeColumns = cols - word.text.length + 1
                val pos = random.nextInt(freeColumns)
                // When the list size reaches pos, the whole word is added at once, so the row ends
                // up with exactly cols entries. For pos 2 and "HAUS" that is 2 fillers, 4 word
                // letters and 2 fillers.
                while (concepts.size < cols) {
                    if (concepts.size == pos)
                        concepts.addAll(word.text.toLetters())
                    else
                        concepts.add(getRandomLetter())
                }
                exercise.taskItems.add(concepts)
            }
        }
        // words.size counts every concept in the first task item, including non-Word ones. For
        // example, rows 8 with 5 words inserts 3 dummy rows, each at an index from 0 to size-1.
        // Without any word row, nextInt(0) throws.
        val dummies = rows - words.size
        if (dummies > 0) {
            for (i in 0 until dummies) {
                exercise.taskItems.add(random.nextInt(exercise.taskItems.size), createDummyRow(cols))
            }
        }
    }

    private fun getRandomLetter(): Letter {
        // Wraps back to index 0 after the last character.
        randCharsIdx = if (randCharsIdx + 1 < randChars.size)
            randCharsIdx + 1
        else
            0
        return createLetter(false, randChars[randCharsIdx].toString())
    }

    private fun createDummyRow(cols: Int): MutableList<Concept> {
        val dummyRow: MutableList<Concept> = ArrayList()
        if (cols > 0) {
            for (i in 0 until cols) {
                dummyRow.add(getRandomLetter())
            }
        }
        return dummyRow
    }

    private fun String.toLetters(): List<Concept> {
        return this.toCharArray().map {
            createLetter(true, it.toString())
        }
    }

    /**
     * Word letters are flagged as solutions and filler letters as options. The text shrinks more
     * as the grid gets wider: cols 8 gives -6, and cols 13 gives -10.
     */
    private fun createLetter(isSolution: Boolean, text: String): Letter {
        val letter = Letter()
        if (isSolution)
            letter.isSolution = true
        else
            letter.isOption = true
        letter.text = text
        letter.showAsPlainText = true
        letter.addToTextSize = when {
            cols <= 10 -> -6
            cols <= 12 -> -8
            cols <= 14 -> -10
            else -> -12
        }
        return letter
    }

    override fun createAndInitConceptView(concept: Concept): View {
        val conceptView = super.createAndInitConceptView(concept)
        // Padding goes on the inner content view, left and right only.
        if (conceptView is ViewGroup) { // this is the outer container
            (conceptView.getChildAt(0)).setPadding(toPx(padding), 0, toPx(padding), 0) // this is the content view
        }
        return conceptView
    }

    /**
     * Each row is checked on its own: tagged selected cells holding a Letter are joined left to
     * right, even when they are not adjacent. Only when the joined text equals a word's text are
     * those cells given the highlighted background. The method returns true as soon as any letter
     * is selected anywhere.
     */
    override fun checkUserInteracted(): Boolean {
        var interacted = false
        val taskItemViewsCount = llTaskItemRows.childCount
        if (taskItemViewsCount > 0) {
            for (i in 0 until taskItemViewsCount) {
                val taskItemView = llTaskItemRows.getChildAt(i) as ViewGroup
                val vgTaskItemRow = taskItemView.findViewById<ViewGroup>(R.id.vgTaskItemRow)
                val stringBuffer = StringBuffer()
                val selectedLetters: MutableList<View> = ArrayList()
                val taskItemRowViewsCount = vgTaskItemRow.childCount
                if (taskItemRowViewsCount > 0) {
                    for (k in 0 until taskItemRowViewsCount) {
                        val taskItemRowView = vgTaskItemRow.getChildAt(k)
                        if (taskItemRowView is ViewGroup) {
                            val contentView = taskItemRowView.getChildAt(0)
                            if (contentView.getTag(R.id.selected_tag_key) != null) {
                                val tag = contentView.getTag(R.id.concept_tag_key)
                                if (tag != null) {
                                    if (tag is Letter) {
                                        stringBuffer.append(tag.text)
                                        selectedLetters.add(contentView)
                                        interacted = true
                                    }
                                }
                            }
                        }
                    }
                }
                val result: String = stringBuffer.toString()
                if (words.any { it is Word && it.text == result }) {
                    selectedLetters.forEach { v ->
                        v.setBackgroundResource(R.drawable.highlighted_background)
                    }
                }
            }
        }
        return interacted
    }

    override fun isTextCardCallback(concept: BaseText): Boolean {
        return false
    }

}
