/*
 * Lesson subclass adding no members, serialized under the name Extra.LetterWrite.
 */
package de.pridanex.irmgard.models.extra

import de.pridanex.irmgard.models.Lesson
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@SerialName("Extra.LetterWrite")
@Serializable
class LetterWrite : Lesson()
