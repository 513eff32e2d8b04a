/*
 * A serializable BaseText subtype whose instances start with plain-text display enabled.
 */
package de.pridanex.irmgard.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("TextLetter")
class TextLetter : BaseText() {
    init {
        this.showAsPlainText = true
    }
}
