package de.pridanex.irmgard.models

import de.pridanex.irmgard.App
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
        App.get().assetHelper

        // Encoding through the abstract type keeps the concrete subclass, which must be registered
        // in format.
        val sData = format.encodeToString(serializer<Concept>(), this)
        println(sData)
        val ret = format.decodeFromString<Concept?>(sData)
        // A null decode result throws instead of returning null.
        return ret ?: throw Exception("Cannot copy Concept object!")
    }
}
