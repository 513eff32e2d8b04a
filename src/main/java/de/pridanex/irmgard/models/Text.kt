/*
 * A serializable BaseText subtype, written under the "Text" name, whose constructor always sets
 * showAsPlainText to true.
 */
package de.pridanex.irmgard.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("Text")
class Text : BaseText() {
    init {
        showAsPlainText = true
    }
}
