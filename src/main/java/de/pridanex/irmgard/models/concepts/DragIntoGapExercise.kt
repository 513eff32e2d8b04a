/*
 * Serializable exercise type with no members beyond those it inherits from BaseConceptExercise.
 */
package de.pridanex.irmgard.models.concepts

import kotlinx.serialization.Serializable

@Serializable
class DragIntoGapExercise : BaseConceptExercise()
