/*
 * Serializable lesson module whose neighbour lookups depend on the app's shared current lesson
 * index.
 */
package de.pridanex.irmgard.models

import de.pridanex.irmgard.App
import kotlinx.serialization.Serializable

@Serializable
data class Module(
    val name: String,
    val color: String,
    val videoPath: String,
    val lessons: List<Lesson>
) {
    /**
     * A module without lessons never counts as completed.
     */
    val isCompleted: Boolean
        get() = lessons.isNotEmpty() && lessons.all { it.isCompleted() }

    /**
     * With currentLessonIdx 4 and five lessons, getOrNull(5) returns null.
     */
    val nextLesson: Lesson?
        get() = lessons.getOrNull(App.get().data.currentLessonIdx + 1)

    val previousLesson: Lesson?
        get() = lessons.getOrNull(App.get().data.currentLessonIdx - 1)
}
