/*
 * Serializable BaseText subtype that adds a letter count and an optional alternative text.
 */
package de.pridanex.irmgard.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@SerialName("InputText")
@Serializable
class InputText : BaseText() {

    // value information
    var letterCount = 0
    /**
     * Null means no alternative text is set.
     */
    var altText: String? = null

}
