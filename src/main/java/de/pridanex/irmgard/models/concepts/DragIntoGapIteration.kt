/*
 * Serializable iteration holding a list of drag-into-gap exercises, which is empty by default.
 */
package de.pridanex.irmgard.models.concepts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Fixes the serialized type name so it stays the same if the class is renamed.
 */
@SerialName("DragIntoGapIteration")
@Serializable
data class DragIntoGapIteration(
    var tasks: List<DragIntoGapExercise> = emptyList()
) : BaseConceptIteration() {

}
