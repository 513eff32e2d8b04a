/*
 * Serializable record holding an id and a Module list that can be reassigned.
 */
package de.pridanex.irmgard.models

import kotlinx.serialization.Serializable

@Serializable
data class Config(
    val id: Int,
    var modules: List<Module>
)
