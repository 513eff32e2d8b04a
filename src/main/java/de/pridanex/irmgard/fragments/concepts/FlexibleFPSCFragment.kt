package de.pridanex.irmgard.fragments.concepts

import de.pridanex.irmgard.models.Concept
import de.pridanex.irmgard.models.Resizeable
import de.pridanex.irmgard.models.Space
import de.pridanex.irmgard.utilities.getPickRandomItems

/**
 * Arranges four pictures like [FourPicturesSelectConceptFragment], but collects
 * the pictures from all concepts tagged "FP" in the task items. Rows without such
 * concepts are kept above the pictures if they come before the first "FP" row,
 * otherwise below them.
 */
class FlexibleFPSCFragment : SelectConceptFragment() {

    override fun transformTaskItems() {
        // The steps below set option and size on concepts and replace taskItems, so they work on
        // the deepCopy result rather than the exercise passed in.
        exercise = exercise.deepCopy()

        // rows without four-picture concepts are kept before or after the pictures
        var before = true

        var others: MutableList<MutableList<Concept>> = ArrayList()
        var afterFP: MutableList<MutableList<Concept>> = ArrayList()
        var fourPictures: MutableList<Concept> = ArrayList()

        for (row in exercise.taskItems) {
            var fp = false
            for (concept in row) {
                if (concept.tag == "FP") {
                    // concept tagged as four picture: collected for the pictures
                    fourPictures.add(concept)
                    fp = true
                    // Once the first "FP" row is seen, every later row without "FP" goes below the
                    // pictures, even one that sits between two "FP" rows.
                    before = false
                }
            }
            if (!fp) {
                if (before) others.add(row) else afterFP.add(row)
            }
        }

        // The pool is topped up to four from exercise options first, then from lesson options. No
        // iteration options are used here.
        if (exercise.optionItems.isNotEmpty() && fourPictures.size < 4) {
            fourPictures.addAll(exercise.optionItems.getPickRandomItems(4 - fourPictures.size).map {
                it.also { it.isOption = true }
            })
        }

        if (lesson.optionItems.isNotEmpty() && fourPictures.size < 4) {
            fourPictures.addAll(lesson.optionItems.getPickRandomItems(4 - fourPictures.size).map {
                it.also { it.isOption = true }
            })
        }

        fourPictures.forEach {
            (it as? Resizeable)?.also { resizeable ->
                resizeable.size = if (isSmallHeight()) 100 else 120
            }
        }

        // The list is shuffled before it is split, so given pictures and filled-up options can
        // land in either row.
        fourPictures.shuffle()
        exercise.taskItems = ArrayList<MutableList<Concept>>()
        for (item in others) {
            exercise.taskItems.add(item)
        }
        // Unlike the four-picture base, this spacer is added even when no rows come before the
        // pictures.
        exercise.taskItems.add(mutableListOf<Concept>(Space()))
        // Both subList calls need at least four pictures, or they throw IndexOutOfBoundsException.
        // Pictures past index 3 are dropped. The rows are views backed by fourPictures.
        exercise.taskItems.add(fourPictures.subList(0, 2))
        exercise.taskItems.add(fourPictures.subList(2, 4))
        exercise.taskItems.add(mutableListOf<Concept>(Space(15, 8)))
        for (item in afterFP) {
            exercise.taskItems.add(item)
        }
    }

    override fun buildTaskItems() {
        lesson.hideRack = true
        lesson.topMargins = intArrayOf(20, 8)
        super.buildTaskItems()
    }
}
