/*
 * Builds a level-3 word-queue exercise from eight word categories in the lesson's named concepts.
 * One category is picked at random and passed to addToConcepts together with three other
 * categories. The Word items that addToConcepts collects are then packed into rows of at most 30
 * letters. onCreateViewConfig sets counts and colour, and transformTaskItems fills
 * exercise.taskItems and one lesson.leftAlignItems flag per row.
 */
package de.pridanex.irmgard.fragments.concepts

import android.graphics.Color
import de.pridanex.irmgard.models.Concept
import de.pridanex.irmgard.models.Word
import java.util.Random

class Level3WordqueueSCFragment : WordqueueSCFragment() {

    /**
     * Asks for 3 solution words among 12 options, on a white background with padding 4.
     */
    override fun onCreateViewConfig() {
        padding = 4
        solutionWordCount = 3
        optionWordCount = 12
        backgroundColor = Color.WHITE
    }

    override fun transformTaskItems() {
        val preparedLesson = lesson.deepCopy()

        // A missing key yields an empty list, so an absent category adds nothing instead of
        // throwing.
        val artDef = preparedLesson.namedConcepts["ArtDef"] ?: emptyList()
        val artUndef = preparedLesson.namedConcepts["ArtUndef"] ?: emptyList()
        val persPronSing = preparedLesson.namedConcepts["PersPronSing"] ?: emptyList()
        val persPronPlu = preparedLesson.namedConcepts["PersPronPlu"] ?: emptyList()
        val nounSing = preparedLesson.namedConcepts["NounSing"] ?: emptyList()
        val nounPlu = preparedLesson.namedConcepts["NounPlu"] ?: emptyList()
        val verbPres = preparedLesson.namedConcepts["VerbPres"] ?: emptyList()
        val verbPast = preparedLesson.namedConcepts["VerbPast"] ?: emptyList()

        val chosenTerms = mutableListOf<Concept>()
        // nextInt(8) gives 0 to 7 with equal chance. Each branch passes one category first and
        // three other categories joined into one list second, and the first category never appears
        // among its own three.
        when (Random().nextInt(8)) {
            0 -> this.addToConcepts(chosenTerms, artDef, artUndef + persPronSing + nounSing)
            1 -> this.addToConcepts(chosenTerms, artUndef, artDef + persPronSing + nounPlu)
            2 -> this.addToConcepts(chosenTerms, persPronSing, artUndef + persPronPlu + nounSing)
            3 -> this.addToConcepts(chosenTerms, persPronPlu, artDef + persPronSing + nounPlu)
            4 -> this.addToConcepts(chosenTerms, nounSing, verbPres + nounPlu + persPronSing)
            5 -> this.addToConcepts(chosenTerms, nounPlu, verbPast + nounSing + artUndef)
            6 -> this.addToConcepts(chosenTerms, verbPres, nounPlu + verbPast + persPronPlu)
            7 -> this.addToConcepts(chosenTerms, verbPast, nounSing + verbPres + artDef)
        }

        // The existing exercise object is kept; only its taskItems list is replaced.
        exercise.taskItems = ArrayList()
        var rowTerms = mutableListOf<Concept>()
        var countLettersInRow = 0
        for (term in chosenTerms) {
            if (term is Word) {
                term.showAsPlainText = true
                // Rows fill greedily. With word lengths 12, 10 and 9, the first two make 22
                // letters and the third would reach 31. So that row of two is closed, and the
                // 9-letter word starts a new row. Concepts that are not Word are skipped.
                if (term.text.length + countLettersInRow > LETTERS_PER_ROW) {
                    exercise.taskItems.add(rowTerms)
                    rowTerms = mutableListOf()
                    countLettersInRow = 0
                }
                countLettersInRow += term.text.length
                rowTerms.add(term)
            }
        }
        // The last row is always appended, so taskItems has at least one row, which is empty if no
        // Word was chosen.
        exercise.taskItems.add(rowTerms)

        // Sized after packing so there is exactly one true flag per row; it is set on lesson, not
        // on preparedLesson.
        lesson.leftAlignItems = BooleanArray(exercise.taskItems.size) { true }
    }

    companion object {
        private const val LETTERS_PER_ROW = 30
    }
}
