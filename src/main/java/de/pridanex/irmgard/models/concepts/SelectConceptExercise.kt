package de.pridanex.irmgard.models.concepts

import kotlinx.serialization.Serializable

/**
 * An exercise used as a task in [SelectConceptIteration].
 */
@Serializable
class SelectConceptExercise : BaseConceptExercise()
