/*
 * Holds one Iteration whose data is a list of HearTheLetterOption entries, serialized under the
 * fixed name HearTheLetterIteration.
 */
package de.pridanex.irmgard.models.concepts

import de.pridanex.irmgard.models.Iteration
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("HearTheLetterIteration")
class HearTheLetterIteration(
    var letterLocations: List<HearTheLetterOption> = emptyList()
) : Iteration()
