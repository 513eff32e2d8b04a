/*
 * Serializable concept stored under the name "DragIntoGap", whose two flags outside code can read
 * but not assign.
 */
package de.pridanex.irmgard.models.concepts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@SerialName("DragIntoGap")
@Serializable
class DragIntoGap : BaseConcept() {
    var doNotShuffleOptionItems: Boolean = false
        private set
    var doNotUseSolutionConceptsAsOptions: Boolean = false
        private set
    /**
     * Defaults to -1 when input omits it.
     */
    val sizeOfBlanks: Int = -1
}
