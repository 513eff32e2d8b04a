/*
 * Builds a four-picture exercise from a deep copy of the chosen task, so the flags set here land
 * on the copy. One solution comes from row 1 or row 3, picked at random, and three options come
 * from the other of those two rows. The row just before the solution row is passed to
 * buildFourPictures as its third argument.
 */
package de.pridanex.irmgard.fragments.concepts

import de.pridanex.irmgard.models.Concept
import de.pridanex.irmgard.utilities.getPickRandomItems
import java.util.Random

class ShortLongVowelFPSCFragment : FourPicturesSelectConceptFragment() {

    override fun transformTaskItems() {
        exercise = exercise.deepCopy()

        // If nextInt(2) gives 1, the solution comes from row 3, the options from row 1, and the
        // third argument is row 2; if it gives 0, the rows are 1, 3 and 0. Either way at least
        // four rows are needed.
        val solutionRow = if (Random().nextInt(2) == 1) 3 else 1
        val optionRow = if (solutionRow == 3) 1 else 3

        mutableListOf<Concept>().also {
            it.addAll(
                    exercise.taskItems[solutionRow]
                            .getPickRandomItems(1).map {
                        it.isSolution = true
                        it
                    }
            )
            it.addAll(
                    exercise.taskItems[optionRow]
                            .getPickRandomItems(3).map {
                        it.isOption = true
                        it
                    }
            )
            buildFourPictures(arrayListOf(), it, exercise.taskItems[solutionRow - 1])
        }
    }
}
