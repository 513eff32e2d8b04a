/*
 * Abstract serializable base for concepts that carries role flags and a tag, with a deep copy made
 * by a string encode and decode.
 */
package de.pridanex.irmgard.models

import de.pridanex.irmgard.utilities.format

import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.serializer

@Serializable
abstract class Concept {
    var isSolution = false
    var isOption = false
    var activateOnSuccess = false
    var activateOnMistake = false
    var tag = ""

    // Copies by encoding to a string and decoding it again
    open fun deepCopy(): Concept {
        // The serializer for an abstract serializable class is polymorphic, so the encoding
        // follows the runtime subclass.
        val jsonString = format.encodeToString(serializer<Concept>(), this)
        println(jsonString)
        return format.decodeFromString<Concept>(jsonString)
    }
}
