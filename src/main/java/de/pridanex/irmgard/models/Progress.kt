/*
 * Pairs an iteration status with a current flag that defaults to false.
 */
package de.pridanex.irmgard.models

data class Progress(
    var status: IterationStatus,
    var current: Boolean = false
)
