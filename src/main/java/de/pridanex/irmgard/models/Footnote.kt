/*
 * A serializable BaseText variant stored under the serial name "Footnote", whose init block
 * presets its inherited styling fields.
 */
package de.pridanex.irmgard.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@SerialName("Footnote")
@Serializable
class Footnote : BaseText() {
    init {
        this.showAsPlainText = true
        this.align = TextAlignment.Right
        this.color = "#545454"
        this.addToTextSize = -4
    }
}
