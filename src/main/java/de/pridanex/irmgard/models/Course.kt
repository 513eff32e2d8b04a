/*
 * Immutable serializable course record with display fields, an unlock key, an enabled flag and its
 * packages.
 */
package de.pridanex.irmgard.models

import kotlinx.serialization.Serializable

@Serializable
data class Course(
    val name: String,
    val iconPath: String,
    val color: String,
    val packageSelectionTitle: String,
    val unlockKey: String,
    val isEnabled: Boolean,
    val packages: List<Package>
)
