/*
 * Iteration subtype serialized under the tag "Extra.VideoIteration", holding video tasks whose
 * list defaults to empty.
 */
package de.pridanex.irmgard.models.extra

import de.pridanex.irmgard.models.Iteration
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("Extra.VideoIteration")
class VideoIteration(
    val videoTasks :List<VideoTask> = listOf()
) : Iteration() {
}
