/*
 * Declares a serializable Lesson subtype that holds one sound path, which is empty by default.
 */
package de.pridanex.irmgard.models.extra

import de.pridanex.irmgard.models.Lesson
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Serialized data names this type by this string rather than by its Kotlin class name.
 */
@SerialName("Extra.HearMeAbc")
@Serializable
class HearMeAbc(
    val soundPathABC: String = ""
) : Lesson()
