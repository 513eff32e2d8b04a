package de.pridanex.irmgard.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Models knowledge about a space with a width and a height.
 */
@SerialName("Space")
@Serializable
data class Space(
    var width: Int = 15,
    var height: Int = 15
) : Concept()
