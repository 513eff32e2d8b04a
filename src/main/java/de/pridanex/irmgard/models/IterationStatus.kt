/*
 * Outcome of an iteration, converted to and from an integer through its ordinal.
 */
package de.pridanex.irmgard.models

enum class IterationStatus {
    Empty, Failed, Success
    ;


    val value: Int
        get() = ordinal

    companion object {
        /**
         * Any value outside 0..2 throws; for example, 1 gives Failed.
         */
        fun forValue(value: Int): IterationStatus = values()[value]
    }
}
