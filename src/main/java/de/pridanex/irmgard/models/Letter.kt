/*
 * Serializable subclass of BaseText with no members of its own, written under the serial name
 * "Letter".
 */
package de.pridanex.irmgard.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("Letter")
class Letter : BaseText()
