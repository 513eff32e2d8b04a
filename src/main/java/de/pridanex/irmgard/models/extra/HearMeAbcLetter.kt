/*
 * Serializable letter entry with prepend and append text plus Media; defaults let missing fields
 * decode.
 */
package de.pridanex.irmgard.models.extra

import de.pridanex.irmgard.models.Media
import kotlinx.serialization.Serializable

@Serializable
class HearMeAbcLetter(
    val letter: String = "",
    val prepend: String = "",
    val append: String = "",
    val media: Media = Media()
)
