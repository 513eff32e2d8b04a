/*
 * Builds a level-4 word-queue exercise around seven emotion categories read from the lesson's
 * named concepts. One emotion is picked at random and passed to addToConcepts with three other
 * emotions. The collected Word items are packed into rows of at most 30 letters.
 * onCreateViewConfig sets one solution among three options on the current module's colour.
 * transformTaskItems replaces exercise with a fresh SelectConceptExercise before filling its rows
 * and lesson.leftAlignItems.
 */
package de.pridanex.irmgard.fragments.concepts

import android.graphics.Color
import de.pridanex.irmgard.App
import de.pridanex.irmgard.models.Concept
import de.pridanex.irmgard.models.Word
import de.pridanex.irmgard.models.concepts.SelectConceptExercise
import java.util.Random

class Level4WordqueueSCFragment : WordqueueSCFragment() {

    override fun onCreateViewConfig() {
        padding = 4
        solutionWordCount = 1
        optionWordCount = 3
        // Color.parseColor throws IllegalArgumentException when the module's colour string is not
        // in a format it accepts, such as #RRGGBB.
        backgroundColor = Color.parseColor(App.get().data.currentModule.color)
    }

    override fun transformTaskItems() {
        val preparedLesson = lesson.deepCopy()

        // Datenstrukturen erstellen
        val happy = preparedLesson.namedConcepts["fröhlich"] ?: emptyList()
        // A missing key yields an empty list, so that emotion then contributes nothing.
        val sad = preparedLesson.namedConcepts["traurig"] ?: emptyList()
        val weeping = preparedLesson.namedConcepts["weinend"] ?: emptyList()
        val raging = preparedLesson.namedConcepts["wütend"] ?: emptyList()
        val disgusted = preparedLesson.namedConcepts["angeekelt"] ?: emptyList()
        val laughing = preparedLesson.namedConcepts["lachend"] ?: emptyList()
        val content = preparedLesson.namedConcepts["zufrieden"] ?: emptyList()

        // Datenstrukturen miteinander kombinieren
        val chosenTerms = mutableListOf<Concept>()
        // nextInt(7) gives 0 to 6 with equal chance. In every branch the chosen emotion is absent
        // from the three emotions joined as the second list.
        when (Random().nextInt(7)) {
            0 -> this.addToConcepts(chosenTerms, happy, sad + disgusted + weeping)
            1 -> this.addToConcepts(chosenTerms, sad, raging + disgusted + laughing)
            2 -> this.addToConcepts(chosenTerms, weeping, content + laughing + happy)
            3 -> this.addToConcepts(chosenTerms, raging, sad + happy + laughing)
            4 -> this.addToConcepts(chosenTerms, disgusted, raging + content + weeping)
            5 -> this.addToConcepts(chosenTerms, laughing, sad + raging + content)
            6 -> this.addToConcepts(chosenTerms, content, weeping + happy + disgusted)
        }

        // Neuen Task erstellen und Begriffe aufteilen
        exercise = SelectConceptExercise()
        exercise.taskItems = ArrayList()
        var rowTerms = mutableListOf<Concept>()
        var countLettersInRow = 0
        for (term in chosenTerms) {
            if (term is Word) {
                term.showAsPlainText = true
                // Greedy packing example: lengths 8, 14 and 7 sum to 29 and share a row. A
                // following 5-letter word would make 34, so it opens the next row.
                if (term.text.length + countLettersInRow > LETTERS_PER_ROW) {
                    exercise.taskItems.add(rowTerms)
                    rowTerms = mutableListOf()
                    countLettersInRow = 0
                }
                countLettersInRow += term.text.length
                rowTerms.add(term)
            }
        }
        // The final row is always added, even when empty, so taskItems is never left without a
        // row.
        exercise.taskItems.add(rowTerms)

        // Built after packing so there is one true flag per row, written to lesson rather than
        // preparedLesson.
        lesson.leftAlignItems = BooleanArray(exercise.taskItems.size) { true }
    }

    companion object {
        private const val LETTERS_PER_ROW = 30
    }
}
