package de.pridanex.irmgard.models.concepts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * An iteration over multiple [SelectConceptExercise]s.
 */
@SerialName("SelectConceptIteration")
@Serializable
data class SelectConceptIteration(
    var tasks: List<SelectConceptExercise> = listOf(),
    var multipleChoice: MultipleChoiceInIteration = MultipleChoiceInIteration.TaskBased
) : BaseConceptIteration()
