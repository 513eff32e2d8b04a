package de.pridanex.irmgard.fragments.concepts

import de.pridanex.irmgard.models.Concept
import de.pridanex.irmgard.utilities.getPickRandomItems

class DefArtFPSCFragment : FourPicturesSelectConceptFragment() {

    override fun transformTaskItems() {
        val preparedLesson = lesson.deepCopy()
        val sortedByGender = preparedLesson.namedConcepts

        val sortedDerItems = sortedByGender["Der"] ?: emptyList()
        val sortedDieItems = sortedByGender["Die"] ?: emptyList()
        val sortedDasItems = sortedByGender["Das"] ?: emptyList()

        val fourPictures = mutableListOf<Concept>()
        // One of three pairings is picked, among those whose solution group has items. The
        // solution comes from Die, Der or Das and the three distractors from Der or Die, so Das
        // items are never distractors.
        when ((0..2).filter { listOf(sortedDieItems, sortedDerItems, sortedDasItems)[it].isNotEmpty() }.random()) {
            0 -> addToFourPictures(fourPictures, sortedDieItems, sortedDerItems)
            1 -> addToFourPictures(fourPictures, sortedDerItems, sortedDieItems)
            2 -> addToFourPictures(fourPictures, sortedDasItems, sortedDieItems)
        }
        buildFourPictures(mutableListOf(), fourPictures, mutableListOf())
    }

    private fun addToFourPictures(
        fourPictures: MutableList<Concept>,
        solutionConcepts: List<Concept>,
        optionConcepts: List<Concept>
    ) {
        // One flagged solution plus three flagged options make the four pictures.
        val solution = solutionConcepts.getPickRandomItems(1)[0]
        solution.isSolution = true
        fourPictures.add(solution)
        val options = optionConcepts.getPickRandomItems(3).map { it.also { o -> o.isOption = true } }
        fourPictures.addAll(options)
    }
}
