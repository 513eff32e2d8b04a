/*
 * Holds an abstract serializable text concept with its string, letter tags, sound path and display
 * settings such as highlights, alignment, color and size offsets. Equality and hashing depend on
 * the text alone, and copying goes through the shared serialization format.
 */
package de.pridanex.irmgard.models

import de.pridanex.irmgard.fragments.concepts.BaseConceptFragment
import de.pridanex.irmgard.utilities.format
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.serializer

@Serializable
abstract class BaseText(
    var text: String = "",
    var letterTags: List<LetterTag> = emptyList(),
    override var soundPath: String = "",
    var initialText: String = ""
) : Concept(), Sound, Resizeable, Movable {
    var showAsPlainText: Boolean = false
    var highlights: MutableList<MutableList<Int>> = mutableListOf()
    var highlightsColors: MutableList<String> = mutableListOf()
    var align: TextAlignment = TextAlignment.Center
    var textDecorationType: BaseConceptFragment.TextDecorationType = BaseConceptFragment.TextDecorationType.Background
    var color: String = ""
    var addToTextSize: Int = 0
    override var size: Int = 0
    override var moveLeft: Int = 0
    override var moveRight: Int = 0

    /**
     * Two instances are equal whenever their text strings match, even if tags, sound or styling
     * differ.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is BaseText) {
            return false
        }
        return text == other.text
    }

    override fun hashCode(): Int {
        // Built only from text, so equal objects always give equal hashes.
        return text.hashCode() * 31
    }

    // Copies the object by serializing it and reading it back.
    override fun deepCopy(): BaseText {
        // Decoding builds new lists, so the copy shares no mutable highlight lists with the
        // original.
        val jsonString = format.encodeToString(serializer<BaseText>(), this)
        println(jsonString)
        return format.decodeFromString<BaseText>(jsonString)
    }
}
