/*
 * Serializable exercise class that adds no members to BaseConceptExercise.
 */
package de.pridanex.irmgard.models.concepts

import kotlinx.serialization.Serializable

@Serializable
class InputConceptExercise : BaseConceptExercise() {
}
