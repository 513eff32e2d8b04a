/*
 * A serializable concept that adds a list of slider label concepts to BaseConcept.
 */
package de.pridanex.irmgard.models.concepts

import de.pridanex.irmgard.models.Concept
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Serialized under the name HearTheLetter, not the fully qualified class name.
 */
@Serializable
@SerialName("HearTheLetter")
class HearTheLetter : BaseConcept() {
    /**
     * Defaults to an empty list, so decoding still succeeds when the field is absent.
     */
    var sliderLabels = listOf<Concept>()
}
