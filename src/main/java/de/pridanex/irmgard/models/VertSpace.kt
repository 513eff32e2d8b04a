/*
 * Serializable Concept subtype with mutable width and height, defaulting to 15 and 30, serialized
 * under the name VertSpace.
 */
package de.pridanex.irmgard.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("VertSpace")
data class VertSpace (
        var width: Int = 15,
        var height: Int = 30): Concept()
