/*
 * Serializable concept pairing an image path with a sound path, with serial name "Picture".
 */
package de.pridanex.irmgard.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@SerialName("Picture")
@Serializable
data class Picture(
    var imagePath: String = "",
    override var soundPath: String = "",
) : Concept(), Sound, Resizeable {
    /**
     * Declared in the body, so data-class equals, hashCode and copy ignore it.
     */
    override var size: Int = 0
}
