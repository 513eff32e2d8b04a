package de.pridanex.irmgard.utilities

import de.pridanex.irmgard.models.BaseText
import de.pridanex.irmgard.models.Button
import de.pridanex.irmgard.models.Concept
import de.pridanex.irmgard.models.Footnote
import de.pridanex.irmgard.models.InputText
import de.pridanex.irmgard.models.Iteration
import de.pridanex.irmgard.models.Lesson
import de.pridanex.irmgard.models.Letter
import de.pridanex.irmgard.models.Marker
import de.pridanex.irmgard.models.Picture
import de.pridanex.irmgard.models.Sentence
import de.pridanex.irmgard.models.Space
import de.pridanex.irmgard.models.Speaker
import de.pridanex.irmgard.models.Syllable
import de.pridanex.irmgard.models.Text
import de.pridanex.irmgard.models.TextLetter
import de.pridanex.irmgard.models.TextWord
import de.pridanex.irmgard.models.VertSpace
import de.pridanex.irmgard.models.Word
import de.pridanex.irmgard.models.WordSpace
import de.pridanex.irmgard.models.concepts.BaseConcept
import de.pridanex.irmgard.models.concepts.BaseConceptExercise
import de.pridanex.irmgard.models.concepts.DragIntoGap
import de.pridanex.irmgard.models.concepts.DragIntoGapExercise
import de.pridanex.irmgard.models.concepts.DragIntoGapIteration
import de.pridanex.irmgard.models.concepts.HearTheLetter
import de.pridanex.irmgard.models.concepts.HearTheLetterIteration
import de.pridanex.irmgard.models.concepts.InputConcept
import de.pridanex.irmgard.models.concepts.InputConceptExercise
import de.pridanex.irmgard.models.concepts.InputConceptIteration
import de.pridanex.irmgard.models.concepts.SelectConcept
import de.pridanex.irmgard.models.concepts.SelectConceptExercise
import de.pridanex.irmgard.models.concepts.SelectConceptIteration
import de.pridanex.irmgard.models.extra.HearMeAbc
import de.pridanex.irmgard.models.extra.HearMeAbcIteration
import de.pridanex.irmgard.models.extra.LetterWrite
import de.pridanex.irmgard.models.extra.LetterWriteIteration
import de.pridanex.irmgard.models.extra.Memory
import de.pridanex.irmgard.models.extra.MemoryIteration
import de.pridanex.irmgard.models.extra.Video
import de.pridanex.irmgard.models.extra.VideoIteration

import kotlinx.serialization.json.Json
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.polymorphic
import kotlinx.serialization.modules.subclass

/**
 * Shared Json configuration for lesson data. A property declared with one of the base types below
 * is encoded with a class discriminator naming its concrete subclass. Decoding a discriminator
 * that is not registered under that base throws a SerializationException.
 */
val format = Json {
    serializersModule = SerializersModule {
        // Every lesson kind that can appear where a Lesson is expected. Each one here has a
        // matching entry under Iteration.
        polymorphic(Lesson::class) {
            subclass(DragIntoGap::class)
            subclass(HearTheLetter::class)
            subclass(InputConcept::class)
            subclass(SelectConcept::class)
            subclass(HearMeAbc::class)
            subclass(LetterWrite::class)
            subclass(Memory::class)
            subclass(Video::class)
        }

        // Registration is per base type, so the three concept lessons are listed again here even
        // though they also appear under Lesson. HearTheLetter is a Lesson but is not registered
        // here.
        polymorphic(BaseConcept::class) {
            subclass(DragIntoGap::class)
            subclass(InputConcept::class)
            subclass(SelectConcept::class)
        }

        polymorphic(Iteration::class) {
            subclass(DragIntoGapIteration::class)
            subclass(HearTheLetterIteration::class)
            subclass(InputConceptIteration::class)
            subclass(SelectConceptIteration::class)
            subclass(HearMeAbcIteration::class)
            subclass(LetterWriteIteration::class)
            subclass(MemoryIteration::class)
            subclass(VideoIteration::class)
        }

        // Covers layout elements plus every BaseText subclass. A new text type must be added both
        // here and under BaseText, or it decodes through only one of the two base types.
        polymorphic(Concept::class) {
            subclass(Marker::class)
            subclass(Speaker::class)
            subclass(Picture::class)
            subclass(Button::class)
            subclass(Space::class)
            subclass(VertSpace::class)
            subclass(WordSpace::class)
            subclass(Letter::class)
            subclass(Syllable::class)
            subclass(Word::class)
            subclass(Sentence::class)
            subclass(InputText::class)
            subclass(TextLetter::class)
            subclass(TextWord::class)
            subclass(Text::class)
            subclass(Footnote::class)
        }

        polymorphic(BaseText::class) {
            subclass(Letter::class)
            subclass(Syllable::class)
            subclass(Word::class)
            subclass(Sentence::class)
            subclass(InputText::class)
            subclass(TextLetter::class)
            subclass(TextWord::class)
            subclass(Text::class)
            subclass(Footnote::class)
        }

        // Exercises are registered only for the three BaseConcept lesson kinds.
        polymorphic(BaseConceptExercise::class) {
            subclass(DragIntoGapExercise::class)
            subclass(InputConceptExercise::class)
            subclass(SelectConceptExercise::class)
        }
    }
}
