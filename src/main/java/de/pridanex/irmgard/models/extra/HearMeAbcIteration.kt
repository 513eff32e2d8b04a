/*
 * Declares a serializable Iteration subtype that pairs a sound path with its letters; both default
 * to empty, so input without these fields still decodes.
 */
package de.pridanex.irmgard.models.extra

import de.pridanex.irmgard.models.Iteration
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@SerialName("Extra.HearMeAbcIteration")
@Serializable
class HearMeAbcIteration(
    val soundPath: String = "",
    val letters: List<HearMeAbcLetter> = emptyList()
) : Iteration()
