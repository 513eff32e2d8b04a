package de.pridanex.irmgard.models.concepts

import de.pridanex.irmgard.models.Iteration

import kotlinx.serialization.Serializable

/**
 * An iteration of a concept lesson; topMargin is copied when an iteration is split per task.
 */
@Serializable
abstract class BaseConceptIteration : Iteration() {
    var topMargin: Int = 0
}
