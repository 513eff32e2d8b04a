/*
 * Serializable Iteration subtype holding LetterWriteTask entries; its SerialName tag identifies it
 * in polymorphic serialization, and gifTasks defaults to empty.
 */
package de.pridanex.irmgard.models.extra

import de.pridanex.irmgard.models.Iteration
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("Extra.LetterWriteIteration")
class LetterWriteIteration(
    val gifTasks: List<LetterWriteTask> = emptyList()
) : Iteration()
