/*
 * Holds task rows and option concepts for an exercise, and copies itself through a JSON round trip
 * with the shared format.
 */
package de.pridanex.irmgard.models.concepts

import de.pridanex.irmgard.models.Concept
import de.pridanex.irmgard.utilities.format
import kotlinx.serialization.Serializable
import kotlinx.serialization.serializer

@Serializable
abstract class BaseConceptExercise {

    var taskItems: MutableList<MutableList<Concept>> = mutableListOf()
    var optionItems: MutableList<Concept> = mutableListOf()

    /**
     * Decoding builds fresh lists, so changing the copy's taskItems rows leaves the original
     * untouched.
     */
    fun deepCopy(): BaseConceptExercise {
        val jsonString = format.encodeToString(serializer<BaseConceptExercise>(), this)
        println(jsonString)
        return format.decodeFromString<BaseConceptExercise>(jsonString)
    }

}
