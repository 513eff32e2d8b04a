/*
 * An Iteration subtype, serialized as "Extra.MemoryIteration", that holds a mutable list of
 * MemoryOption values.
 */
package de.pridanex.irmgard.models.extra

import de.pridanex.irmgard.models.Iteration
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The options default to an empty list, so decoding input that has no options field still
 * succeeds.
 */
@Serializable
@SerialName("Extra.MemoryIteration")
class MemoryIteration(var options: List<MemoryOption> = listOf()): Iteration()
