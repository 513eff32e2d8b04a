/*
 * Serializable iteration that holds a list of input exercises and is registered under a fixed
 * serial name.
 */
package de.pridanex.irmgard.models.concepts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("InputConceptIteration")
data class InputConceptIteration(
    var tasks: List<InputConceptExercise> = emptyList(),
) : BaseConceptIteration() {
}
