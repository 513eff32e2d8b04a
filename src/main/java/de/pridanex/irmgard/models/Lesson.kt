/*
 * Serializable base for a lesson whose progress is read from the statuses of its iterations; both
 * checks recompute it on each call rather than storing it.
 */
package de.pridanex.irmgard.models

import kotlinx.serialization.Serializable

@Serializable
abstract class Lesson(
    val id: Int = 0,
    val title: String = "",
    val isRecurringTask: Boolean = false,
    val soundPath: String = "",
    val hint: String = "",
    val hideABC: Boolean = false,
    //Optional arguments in style of Key = Value Pair
    var additionalParams: Map<String, String> = LinkedHashMap(),
    val typeOfLevel: LevelType = LevelType.values().get(0),
    var iterations: List<Iteration> = emptyList(),
) {

    /**
     * True only if every iteration is Success; an empty list gives true.
     */
    fun isCompleted(): Boolean {
        for (i in iterations) {
            if (i.status != IterationStatus.Success) {
                return false
            }
        }
        return true
    }

    /**
     * True once any iteration Failed; Empty ones don't count, so a lesson can be neither completed
     * nor dirty.
     */
    fun isDirty(): Boolean {
        for (i in iterations) {
            if (i.status == IterationStatus.Failed) {
                return true
            }
        }
        return false
    }
}
