/*
 * Works on a deep copy of the task. It mixes all first-row items with seven random lesson options,
 * shuffles them and splits them into three rows of three.
 */
package de.pridanex.irmgard.fragments.concepts

import de.pridanex.irmgard.models.Concept
import de.pridanex.irmgard.utilities.getPickRandomItems

class SpeakerSCFragment: SelectConceptFragment() {
    override fun transformTaskItems() {
        exercise = exercise.deepCopy()

        mutableListOf<Concept>().also {
            it.addAll(exercise.taskItems[0])
            it.addAll(
                lesson.optionItems
                    .getPickRandomItems(7).map {
                        // First-row items keep their own flags; only the picked lesson options are
                        // marked as options.
                        it.isOption = true
                        it
                    }
            )
            it.shuffle()
            exercise.taskItems = ArrayList<MutableList<Concept>>().apply {
                // The sublists are views into the shuffled list. They cover exactly nine items, so
                // with seven options the first row needs at least two items, and any item past the
                // ninth is dropped.
                add(it.subList(0,3))
                add(it.subList(3,6))
                add(it.subList(6,9))
            }
        }
    }
}
