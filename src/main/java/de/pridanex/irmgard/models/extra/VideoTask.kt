/*
 * Serializable record of one video path, whose default lets input omit it.
 */
package de.pridanex.irmgard.models.extra

import kotlinx.serialization.Serializable

@Serializable
class VideoTask(
    val videoPath: String = ""
)
