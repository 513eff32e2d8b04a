/*
 * Serializable record of one option: an int location, a sound path, a text and two Concept lists,
 * all mutable and defaulting to zero or empty.
 */
package de.pridanex.irmgard.models.concepts

import de.pridanex.irmgard.models.Concept
import kotlinx.serialization.Serializable

@Serializable
class HearTheLetterOption {
    var location: Int = 0
    var soundPath: String = ""
    var text: String = ""
    var sliderLabels: List<Concept> = emptyList()
    var activateOnCheckSolution: List<Concept> = emptyList()
}
