package de.pridanex.irmgard.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Models knowledge about speaker, which can play a sound clip.
 */
@SerialName("Speaker")
@Serializable
data class Speaker(
    override var soundPath: String = ""
) : Concept(), Sound
