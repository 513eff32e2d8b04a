/*
 * Serializable value pairing an image path with a sound path.
 */
package de.pridanex.irmgard.models

import kotlinx.serialization.Serializable

@Serializable
data class Media(
    var imagePath: String = "",
    var soundPath: String = ""
)
