/*
 * Serializable BaseConcept subtype holding one multipleChoice flag, false when omitted in input.
 */
package de.pridanex.irmgard.models.concepts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName fixes the encoded type name, independent of the Kotlin class name.
 */
@Serializable
@SerialName("SelectConcept")
data class SelectConcept(
    var multipleChoice: Boolean = false
) : BaseConcept()
