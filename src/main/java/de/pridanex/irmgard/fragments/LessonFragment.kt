/*
 * Steps a fragment through the current lesson's iterations in order. finishIteration records and
 * announces the result, then either ends the lesson at the last index or advances the index and
 * calls initIteration.
 */
package de.pridanex.irmgard.fragments

import de.pridanex.irmgard.App
import de.pridanex.irmgard.models.Iteration
import de.pridanex.irmgard.models.IterationStatus
import de.pridanex.irmgard.models.Lesson

abstract class LessonFragment<T : Lesson> : LessonFragmentBase() {
    private var currentIterationIndex = 0
    /**
     * Read once when the fragment is created and cast without a check, so T must match the lesson
     * current at that moment.
     */
    protected var lesson = App.get().data.currentLesson as T

    protected fun <TIteration : Iteration> getCurrentIteration() : TIteration {
        return lesson.iterations[currentIterationIndex] as TIteration
    }

    protected fun finishIteration(success: Boolean, provideFeedback: Boolean = true) {
        // flag the iteration
        val iteration = lesson.iterations[currentIterationIndex]
        iteration.status = if (success) IterationStatus.Success else IterationStatus.Failed
        fireIterationFinished(iteration, success, provideFeedback)

        // With three iterations, finishing index 0 moves to index 1, while finishing index 2 fires
        // lessonFinished and leaves the index at 2.
        if (currentIterationIndex == lesson.iterations.size - 1)
            fireLessonFinished(provideFeedback)
        else {
            // begin another round
            currentIterationIndex++

            initIteration()
        }
    }

    /**
     * Refreshes the progress list before announcing the new index.
     */
    protected open fun initIteration() {
        fireProgressListRefreshRequested(lesson)
        fireIterationChanged(currentIterationIndex)
    }

    abstract override fun checkSolution()
}
