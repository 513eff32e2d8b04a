/*
 * Serializable button model with text, sound path and size.
 */
package de.pridanex.irmgard.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("Button")
data class Button(
    var text: String = "",
    override var soundPath: String = "",
):Concept(), Sound, Resizeable {
    /**
     * Declared in the body, so equals, hashCode and copy ignore it.
     */
    override var size : Int = 0
}
