/*
 * Serializable Concept subtype with mutable width and height, defaulting to 4 and 15.
 */
package de.pridanex.irmgard.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("WordSpace")
data class WordSpace(
    var width: Int = 4,
    var height: Int = 15,
) : Concept()
