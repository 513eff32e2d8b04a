/*
 * Defines a serializable concept type that adds nothing beyond BaseConcept.
 */
package de.pridanex.irmgard.models.concepts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName keeps the serialized type name stable if the package changes.
 */
@Serializable
@SerialName("InputConcept")
class InputConcept : BaseConcept()
