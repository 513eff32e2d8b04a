/*
 * Holds layout and display settings plus option and named concept lists shared by concept lessons.
 * It copies an instance by encoding it to JSON with the shared format and decoding it back.
 */
package de.pridanex.irmgard.models.concepts

import de.pridanex.irmgard.models.Concept
import de.pridanex.irmgard.models.Lesson
import de.pridanex.irmgard.utilities.format
import kotlinx.serialization.Serializable
import kotlinx.serialization.serializer

@Serializable
abstract class BaseConcept: Lesson() {

    var hideRack: Boolean = false
    var twoColumns: Int = 0
    var topMargins: IntArray = intArrayOf()
    var leftAlignItems: BooleanArray = booleanArrayOf()
    var backgroundImageResourceId: String = ""
    var addToTextSize: Int = 0
    var fixedTextSize: Int = 0

    var optionItems: MutableList<Concept> = mutableListOf()
    var namedConcepts: MutableMap<String, MutableList<Concept>> = mutableMapOf()
    val highlightCorrectOptionsOnMistake: Boolean = false
    val useOptionItemsOnly: Boolean = false
    val scrollToEnd: Boolean = false
    val fireUserInteractedOnStart: Boolean = false

    /**
     * The round trip goes through the polymorphic BaseConcept serializer, so the copy comes back
     * as the same concrete subclass and shares no list or array with the original.
     */
    fun deepCopy(): BaseConcept {
        val jsonString = format.encodeToString(serializer<BaseConcept>(), this)
        println(jsonString)
        return format.decodeFromString<BaseConcept>(jsonString)
    }

}
