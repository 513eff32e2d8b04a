package de.pridanex.irmgard.fragments.concepts

import android.view.View
import de.pridanex.irmgard.models.Concept
import de.pridanex.irmgard.models.Resizeable
import de.pridanex.irmgard.models.Space
import de.pridanex.irmgard.models.concepts.SelectConcept
import de.pridanex.irmgard.models.concepts.SelectConceptIteration
import de.pridanex.irmgard.utilities.getPickRandomItems

/**
 * Arranges four pictures in two rows of two.
 *
 * With one row in [exercise.taskItems] it holds the pictures; with two rows the
 * first holds the pictures and the second is used as footer; with three rows
 * they are used as header, pictures and footer.
 *
 * Missing pictures are filled up with randomly picked option items of the
 * exercise, the current [SelectConceptIteration] and the [SelectConcept] lesson.
 */
open class FourPicturesSelectConceptFragment : SelectConceptFragment() {

    override fun transformTaskItems() {
        exercise = exercise.deepCopy()

        // find header, the four pictures and footer:
        when (exercise.taskItems.size) {
            1 -> {
                buildFourPictures(
                    ArrayList<Concept>(),
                    exercise.taskItems[0],
                    ArrayList<Concept>()
                )
            }
            2 -> {
                buildFourPictures(
                    ArrayList<Concept>(),
                    exercise.taskItems[0],
                    exercise.taskItems[1])
            }
            3 -> {
                buildFourPictures(
                    exercise.taskItems[0],
                    exercise.taskItems[1],
                    exercise.taskItems[2])
            }
        }
    }

    protected fun buildFourPictures(
        headerItems: MutableList<Concept>,
        fourPictureItems: MutableList<Concept>,
        footerItems: MutableList<Concept>
    ) {
        // Gaps are filled from exercise, then iteration, then lesson options. Each source adds
        // only the number still missing. With three given pictures, only one item is picked.
        if (exercise.optionItems.isNotEmpty() && fourPictureItems.size < 4) {
            fourPictureItems.addAll(exercise.optionItems.getPickRandomItems(4 - fourPictureItems.size).map {
                // Filled-up items are flagged as options, which sets them apart from the pictures
                // given in the task row.
                it.also { it.isOption = true }
            })
        }
        getCurrentIteration<SelectConceptIteration>().apply {
            if (optionItems.isNotEmpty() && fourPictureItems.size < 4) {
                fourPictureItems.addAll(optionItems.getPickRandomItems(4 - fourPictureItems.size).map {
                    it.also { it.isOption = true }
                })
            }
        }
        if (lesson.optionItems.isNotEmpty() && fourPictureItems.size < 4) {
            fourPictureItems.addAll(lesson.optionItems.getPickRandomItems(4 - fourPictureItems.size).map {
                it.also { it.isOption = true }
            })
        }

        // Only concepts that implement Resizeable are sized: 100 on small heights, otherwise 120.
        fourPictureItems.forEach {
            (it as? Resizeable)?.also { resizeable ->
                resizeable.size = if (isSmallHeight()) 100 else 120
            }
        }

        fourPictureItems.shuffle()
        exercise.taskItems = ArrayList<MutableList<Concept>>()
        // The spacer below the header is added only together with a header. The footer spacer
        // below follows the same rule.
        if (!headerItems.isEmpty()) {
            exercise.taskItems.add(headerItems)
            exercise.taskItems.add(mutableListOf<Concept>(Space()))
        }
        // At least four pictures must be present by now, or subList throws. Any beyond four are
        // left out of both rows.
        exercise.taskItems.add(fourPictureItems.subList(0, 2))
        exercise.taskItems.add(fourPictureItems.subList(2, 4))
        if (!footerItems.isEmpty()) {
            exercise.taskItems.add(mutableListOf<Concept>(Space(15, 8)))
            exercise.taskItems.add(footerItems)
        }
    }

    override fun buildTaskItems() {
        lesson.hideRack = true
        // These lesson settings are made before the base build runs.
        lesson.topMargins = intArrayOf(20, 8)
        super.buildTaskItems()
    }

    /**
     * The sound plays before the item is selected.
     */
    override fun conceptViewClickPlaySoundClickSelectItem(view: View) {
        conceptViewClickPlaySound(view)
        conceptViewClickSelectItem(view)
    }
}
