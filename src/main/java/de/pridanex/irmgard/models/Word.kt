package de.pridanex.irmgard.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Represents a word. */
@SerialName("Word") @Serializable class Word : BaseText()
