/*
 * Lesson subtype adding no fields, serialized under the type name Extra.Video.
 */
package de.pridanex.irmgard.models.extra

import de.pridanex.irmgard.models.Lesson
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@SerialName("Extra.Video")
@Serializable
class Video : Lesson()
