/*
 * Concept subtype serialized under the name Marker, carrying a mutable array of string arguments.
 */
package de.pridanex.irmgard.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@SerialName("Marker") @Serializable
class Marker(var args: Array<String>): Concept()
