/*
 * Serializable base for a lesson step: letters, option concepts and a status that starts Empty.
 */
package de.pridanex.irmgard.models

import kotlinx.serialization.Serializable

@Serializable
abstract class Iteration(
    var id: Int = 0,
    var lettersToLearn: List<String> = emptyList(),
    var optionItems: List<Concept> = emptyList(),
) {
    var status: IterationStatus = IterationStatus.Empty
}
