/*
 * Declares a serializable Syllable that takes everything from BaseText and adds no members of its
 * own.
 */
package de.pridanex.irmgard.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The serial name "Syllable" stays the same even if the class is renamed or moved to another
 * package.
 */
@Serializable
@SerialName("Syllable")
class Syllable : BaseText()
