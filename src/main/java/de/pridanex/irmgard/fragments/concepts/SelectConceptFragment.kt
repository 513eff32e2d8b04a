/*
 * Runs a select exercise. It picks one random task from the current iteration, drops a leading
 * all-marker row that sets single or multiple selection, and lets subclasses transform the items
 * before the views are built. A click on an option or solution view toggles its selection, which
 * is stored as a view tag holding the view's previous background. In single-select mode the item
 * selected before is unselected first. checkSolution grades every option and solution view,
 * colours its container red or green, disables selection, and then either enters a review state
 * that shows solution items or finishes the iteration.
 */
package de.pridanex.irmgard.fragments.concepts

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import de.pridanex.irmgard.App
import de.pridanex.irmgard.R
import de.pridanex.irmgard.models.Concept
import de.pridanex.irmgard.models.Marker
import de.pridanex.irmgard.models.Sound
import de.pridanex.irmgard.models.concepts.MultipleChoiceInIteration
import de.pridanex.irmgard.models.concepts.SelectConcept
import de.pridanex.irmgard.models.concepts.SelectConceptExercise
import de.pridanex.irmgard.models.concepts.SelectConceptIteration
import de.pridanex.irmgard.utilities.Env
import de.pridanex.irmgard.utilities.getPickRandomItems

open class SelectConceptFragment : BaseConceptLayoutFragment<SelectConcept>() {
    /**
     * Root view from onCreateView; initIteration casts it to ScrollView when lesson.scrollToEnd is
     * set, so the layout root must then be a ScrollView.
     */
    protected lateinit var selectConceptView: View
    /**
     * Zero or negative means the default selected_background drawable is used; a positive resource
     * id replaces it.
     */
    protected var selectedBackgroundResourceId = 0
    /**
     * Tracks the one selected view only in single-select mode; it is cleared at the start of each
     * iteration.
     */
    protected var selectedItem: View? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        selectConceptView = inflater.inflate(R.layout.select_concept, container, false)
        initBaseLayoutView(selectConceptView)
        return selectConceptView
    }

    override fun initIteration() {
        super.initIteration()
        // The scroll is posted so it runs after the current layout pass, when the full content
        // height is known.
        if (lesson.scrollToEnd) {
            (selectConceptView as ScrollView).post {
                (selectConceptView as ScrollView).fullScroll(View.FOCUS_DOWN)
            }
        }
        selectedItem = null
        // One task is chosen at random; with no tasks a blank exercise is used, so the steps below
        // see empty task items.
        exercise = if (getCurrentIteration<SelectConceptIteration>().tasks.isNotEmpty()) {
            getCurrentIteration<SelectConceptIteration>().tasks.getPickRandomItems(1).first()
        } else {
            SelectConceptExercise()
        }

        // A leading row made up only of markers configures the selection mode and is not shown
        if (exercise.taskItems.isNotEmpty()) {
            // all() on an empty first row is true, so an empty leading row is removed too.
            val taskItemsAllMarkers = exercise.taskItems[0].all {
                it is Marker
            }
            if (taskItemsAllMarkers) {
                for (concept: Concept in exercise.taskItems[0]) {
                    // If a row holds both tags, the later one wins; any other tag changes nothing.
                    when (concept.tag) {
                        "SingleSelect" -> (App.get().data.currentIteration as SelectConceptIteration).multipleChoice = MultipleChoiceInIteration.No
                        "MultipleSelect" -> (App.get().data.currentIteration as SelectConceptIteration).multipleChoice = MultipleChoiceInIteration.Yes
                    }
                }

                // The marker row is removed so it is never built as views; every later row index
                // shifts down by one.
                exercise.taskItems.removeFirst()
            }
        }
        // Subclasses rearrange the exercise here, before buildTaskItems creates the views from it.
        transformTaskItems()
        buildTaskItems()
    }

    override fun createAndInitConceptView(concept: Concept): View {
        // The click handler goes on the inner concept view while the container is returned; the
        // check methods read child 0 of each container.
        return createConceptView(concept).let {
            val conceptContainer = createConceptContainer(it)
            addSelectHandler(it)
            conceptContainer
        }
    }

    private fun addSelectHandler(conceptView: View) {
        (conceptView.getTag(R.id.concept_tag_key) as? Concept)?.let {
            // Concepts that are neither option nor solution get no click handler and cannot be
            // selected.
            if (it.isOption || it.isSolution) {
                // Sound concepts with a path alternate between playing on one click and toggling
                // selection on the next.
                if (it is Sound && it.soundPath.isNotEmpty()) {
                    conceptView.setOnClickListener { view ->
                        conceptViewClickPlaySoundClickSelectItem(view)
                    }
                } else {
                    conceptView.setOnClickListener { view ->
                        conceptViewClickSelectItem(view)
                    }
                }
            }
        }
    }

    /**
     * Used after grading: sounds can still be played, but no view can be toggled any more.
     */
    private fun removeSelectHandler(conceptView: View) {
        val concept = conceptView.getTag(R.id.concept_tag_key) as? Concept
        if (concept is Sound && concept.soundPath.isNotEmpty()) {
            conceptView.setOnClickListener { view ->
                conceptViewClickPlaySound(view)
            }
        } else {
            conceptView.setOnClickListener {}
        }
    }

    protected open fun conceptViewClickSelectItem(view: View) {
        // TaskBased defers to the lesson's own flag; No, and anything else not handled above,
        // means single select.
        val multipleChoice = with (App.get().data.currentIteration as SelectConceptIteration) {
            when (multipleChoice) {
                MultipleChoiceInIteration.TaskBased -> lesson.multipleChoice
                MultipleChoiceInIteration.Yes -> true
                else -> false
            }
        }
        // A Drawable under selected_tag_key marks the view as selected and holds the background to
        // restore.
        if (view.getTag(R.id.selected_tag_key) !is Drawable) {
            if (!multipleChoice) {
                selectedItem?.let {
                    unselectItem(it)
                }
                selectedItem = view
            }
            // A null background is stored as a transparent ColorDrawable, so the tag is always a
            // Drawable and the view counts as selected.
            setTag(view, R.id.selected_tag_key, view.background ?: ColorDrawable(Color.TRANSPARENT))
            view.setBackgroundResource(if (selectedBackgroundResourceId <= 0) {
                R.drawable.selected_background
            } else {
                selectedBackgroundResourceId
            })
        } else {
            // In multi-select mode selectedItem is left untouched, because only single-select mode
            // uses it.
            if (!multipleChoice) {
                selectedItem = null
            }
            unselectItem(view)
        }

        // Reports whether at least one item is still selected after this click.
        fireUserInteracted(checkUserInteracted())
    }

    private fun unselectItem(view: View) {
        (view.getTag(R.id.selected_tag_key) as? Drawable)?.let {
            // Without lollipopSupport the background is not restored in place; the container is
            // removed and a freshly built one for the same concept is inserted at the same index,
            // so the new view is unselected.
            if (Env.lollipopSupport) {
                view.background = it
            } else {
                if (view.parent is ViewGroup) {
                    val viewContainer = view.parent as ViewGroup
                    if (viewContainer.parent is ViewGroup) {
                        val vgParent = viewContainer.parent as ViewGroup
                        val viewContainerPositionInVgParent = vgParent.indexOfChild(viewContainer)
                        vgParent.removeViewAt(viewContainerPositionInVgParent)
                        (view.getTag(R.id.concept_tag_key) as? Concept)?.let { concept ->
                            vgParent.addView(createAndInitConceptView(concept), viewContainerPositionInVgParent)
                        }
                    }
                }
            }
            setTag(view, R.id.selected_tag_key, null)
        }
    }

    protected open fun conceptViewClickPlaySoundClickSelectItem(view: View) {
        // The flag alternates per view: click 1 plays, click 2 selects, click 3 plays, click 4
        // unselects.
        if (view.getTag(R.id.clicked_once_tag_key) is Boolean && view.getTag(R.id.clicked_once_tag_key) as Boolean) {
            setTag(view, R.id.clicked_once_tag_key, false)
            conceptViewClickSelectItem(view)
        } else {
            setTag(view, R.id.clicked_once_tag_key, true)
            conceptViewClickPlaySound(view)
        }
    }

    protected open fun checkUserInteracted(): Boolean {
        // Only ViewGroup children of each vgTaskItemRow are checked, and only their first child;
        // the loop returns on the first selected one.
        for (iTaskItemRow in 0 until llTaskItemRows.childCount) {
            val vgTaskItemContainer = llTaskItemRows.getChildAt(iTaskItemRow) as ViewGroup
            val vgTaskItemRow = vgTaskItemContainer.findViewById<ViewGroup>(R.id.vgTaskItemRow)
            for (iTaskItemRowItemContainer in 0 until vgTaskItemRow.childCount) {
                val view = vgTaskItemRow.getChildAt(iTaskItemRowItemContainer)
                if (view is ViewGroup) {
                    (view.getChildAt(0).getTag(R.id.selected_tag_key) as? Drawable)?.let { return true }
                }
            }
        }
        return false
    }

    private fun checkAllTaskItems(): Boolean {
        // The result is true only if every solution is selected and no option is; for example, one
        // solution plus one selected option gives false.
        var allCorrect = true
        for (iTaskItemRow in 0 until llTaskItemRows.childCount) {
            val vgTaskItemContainer = llTaskItemRows.getChildAt(iTaskItemRow) as ViewGroup
            val vgTaskItemRow = vgTaskItemContainer.findViewById<ViewGroup>(R.id.vgTaskItemRow)
            for (iTaskItemRowItemContainer in 0 until vgTaskItemRow.childCount) {
                val vgTaskItem = vgTaskItemRow.getChildAt(iTaskItemRowItemContainer) as? ViewGroup ?: continue
                val view = vgTaskItem.getChildAt(0) ?: continue
                val concept = (view.getTag(R.id.concept_tag_key) as? Concept) ?: continue
                if (concept.isOption) {
                    removeSelectHandler(view)
                    (view.getTag(R.id.selected_tag_key) as? Drawable)?.let {
                        // A selected option is wrong: its container is moved and marked red.
                        moveConceptContainer(vgTaskItem)
                        vgTaskItem.setBackgroundResource(R.drawable.rectangle_red)
                        allCorrect = false
                    }
                } else if (concept.isSolution) {
                    removeSelectHandler(view)
                    (view.getTag(R.id.selected_tag_key) as? Drawable) ?: run { allCorrect = false }
                    moveConceptContainer(vgTaskItem)
                    vgTaskItem.setBackgroundResource(R.drawable.rectangle_green)
                }
            }
        }
        return allCorrect
    }

    override fun checkSolution() {
        // A second call during review hides the solution items and finishes with a freshly
        // computed result; the views keep their selection tags, so the result is the same as
        // before.
        if (inReview) {
            inReview = false
            llSolutionItems.visibility = View.GONE
            finishIteration(checkAllTaskItems(), true)
        } else {
            // If all answers are correct and solution items were built, they are shown and the
            // next call finishes; if none were built, it finishes at once.
            if (checkAllTaskItems()) {
                if (buildSolutionItems(getConceptsToActivateOnCheckSolution(true))) {
                    llSolutionItems.visibility = View.VISIBLE
                    inReview = true
                    fireUserInteracted(true)
                } else {
                    finishIteration(true)
                }
            } else {
                // If any answer is wrong, review is always entered, even when no solution items
                // could be built.
                if (buildSolutionItems(getConceptsToActivateOnCheckSolution(false))) {
                    llSolutionItems.visibility = View.VISIBLE
                }
                inReview = true
                fireUserInteracted(true)
            }
        }
    }
}
