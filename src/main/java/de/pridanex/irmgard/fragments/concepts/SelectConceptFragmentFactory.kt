/*
 * Maps a level type to a new select-fragment instance, choosing the matching subclass for each
 * listed type. SelectConcept and any level type not listed fall back to the plain
 * SelectConceptFragment, so the call never fails. Each call returns a fresh instance.
 */
package de.pridanex.irmgard.fragments.concepts

import de.pridanex.irmgard.models.LevelType

object SelectConceptFragmentFactory {

    fun get(levelType: LevelType): SelectConceptFragment {
        return when (levelType) {
            LevelType.DefArtFPSC -> DefArtFPSCFragment()
            LevelType.ShortLongVowelFPSC -> ShortLongVowelFPSCFragment()
            LevelType.FlexibleFPSC -> FlexibleFPSCFragment()
            LevelType.FourPicturesSelectConcept -> FourPicturesSelectConceptFragment()
            LevelType.Level3WordqueueSC -> Level3WordqueueSCFragment()
            LevelType.Level4WordqueueSC -> Level4WordqueueSCFragment()
            LevelType.WordqueueSC -> WordqueueSCFragment()
            LevelType.LetterpuzzleSC -> LetterpuzzleSCFragment()
            LevelType.SpeakerSC -> SpeakerSCFragment()
            LevelType.SingleSC -> SingleSCFragment()
            LevelType.SelectConcept -> SelectConceptFragment()
            else -> {
                SelectConceptFragment()
            }
        }
    }
}
