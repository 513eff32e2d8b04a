/*
 * Enumerates the kinds of level exercise as plain constants, with no properties or behavior, so
 * each is identified only by its name and position.
 */
package de.pridanex.irmgard.models

enum class LevelType{
    HearTheLetter,
    HearMeAbc,
    Memory,
    LetterWrite,
    DragIntoGap,
    Video,
    SelectConcept,
    SpeakerSC,
    SingleSC,
    LetterpuzzleSC,
    FourPicturesSelectConcept,
    FlexibleFPSC,
    ShortLongVowelFPSC,
    DefArtFPSC,
    InputConcept,
    Level3WordqueueSC,
    Level4WordqueueSC,
    WordqueueSC
}
