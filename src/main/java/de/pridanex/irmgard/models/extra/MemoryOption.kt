/*
 * Serializable option holding a name, text and media, each defaulting when absent.
 */
package de.pridanex.irmgard.models.extra

import de.pridanex.irmgard.models.Media
import kotlinx.serialization.Serializable

@Serializable
class MemoryOption(
    val name: String = "",
    val text: String = "",
    val media: Media = Media()
)
