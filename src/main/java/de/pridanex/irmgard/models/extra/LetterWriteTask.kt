/*
 * Serializable record with one path string; input without a path takes the default.
 */
package de.pridanex.irmgard.models.extra

import kotlinx.serialization.Serializable

@Serializable
class LetterWriteTask(
    val path: String = ""
)
