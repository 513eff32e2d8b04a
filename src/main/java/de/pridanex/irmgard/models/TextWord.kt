package de.pridanex.irmgard.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Fixed serial name keeps encoded type independent of class name.
 */
@Serializable
@SerialName("TextWord")
class TextWord : BaseText() {

    /**
     * Runs after BaseText's initializers, overriding any default set there.
     */
    init {
        // Words are always rendered as plain text
        showAsPlainText = true
    }
}
