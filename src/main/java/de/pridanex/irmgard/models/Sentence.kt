/*
 * Serializable BaseText subclass with no members of its own, serialized under the name Sentence.
 */
package de.pridanex.irmgard.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("Sentence")
class Sentence : BaseText()
