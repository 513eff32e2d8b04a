/*
 * Base for lesson fragments that publishes their progress through six events, one per kind of
 * change. Each fire method walks its event's listeners and calls each one with this fragment as
 * sender and a freshly built argument object. Because the argument is built per listener, one
 * listener changing its fields does not affect the next. When to fire, and how checkSolution
 * works, is left to subclasses.
 */
package de.pridanex.irmgard.fragments

import androidx.fragment.app.Fragment

import de.pridanex.irmgard.models.Iteration
import de.pridanex.irmgard.models.Lesson
import de.pridanex.irmgard.utilities.Event

abstract class LessonFragmentBase : Fragment() {
    var iterationFinished = Event<IterationFinishedEventHandler>()
    var iterationChanged = Event<IterationChangedEventHandler>()
    var lessonFinished = Event<LessonFinishedEventHandler>()
    var userInteracted = Event<UserInteractedEventHandler>()
    var progressListRefreshRequested = Event<ProgressListRefreshRequestedEventHandler>()
    var checkSolutionRequested = Event<CheckSolutionRequestedEventHandler>()

    /**
     * Listeners run synchronously, in the order listeners() yields them, before this method
     * returns.
     */
    protected fun fireIterationFinished(iteration: Iteration, success: Boolean, provideFeedback: Boolean) {
        iterationFinished.listeners().forEach { it(this, IterationFinishedEventArgs(iteration, success, provideFeedback)) }
    }

    protected fun fireIterationChanged(iterationIndex: Int) {
        iterationChanged.listeners().forEach { it(this, IterationChangedEventArgs(iterationIndex)) }
    }

    protected fun fireLessonFinished(provideFeedback: Boolean) {
        lessonFinished.listeners().forEach { it(this, LessonFinishedEventArgs(provideFeedback)) }
    }

    protected fun fireUserInteracted(isReady: Boolean) {
        userInteracted.listeners().forEach { it(this, UserInteractedEventArgs(isReady)) }
    }

    protected fun fireProgressListRefreshRequested(lesson: Lesson) {
        progressListRefreshRequested.listeners().forEach { it(this, ProgressListRefreshRequestedEventArgs(lesson)) }
    }

    /**
     * Carries no data, so listeners learn only that a check was asked for and which fragment
     * asked.
     */
    protected fun fireCheckSolutionRequested() {
        checkSolutionRequested.listeners().forEach { it(this, CheckSolutionRequestedEventArgs()) }
    }

    abstract fun checkSolution()

    /**
     * The handlers are fun interfaces with an invoke operator, so a listener can be a lambda and
     * is called as it(sender, args).
     */
    fun interface IterationFinishedEventHandler {
        operator fun invoke(sender: Any, e: IterationFinishedEventArgs)
    }

    fun interface IterationChangedEventHandler {
        operator fun invoke(sender: Any, e: IterationChangedEventArgs)
    }

    fun interface LessonFinishedEventHandler {
        operator fun invoke(sender: Any, e: LessonFinishedEventArgs)
    }

    fun interface UserInteractedEventHandler {
        operator fun invoke(sender: Any, e: UserInteractedEventArgs)
    }

    fun interface ProgressListRefreshRequestedEventHandler {
        operator fun invoke(sender: Any, e: ProgressListRefreshRequestedEventArgs)
    }

    fun interface CheckSolutionRequestedEventHandler {
        operator fun invoke(sender: Any, e: CheckSolutionRequestedEventArgs)
    }
}
