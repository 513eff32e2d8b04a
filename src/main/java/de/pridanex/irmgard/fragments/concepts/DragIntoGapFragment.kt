package de.pridanex.irmgard.fragments.concepts

import android.content.ClipData
import android.os.Bundle
import android.view.DragEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import com.nex3z.flowlayout.FlowLayout
import de.pridanex.irmgard.R
import de.pridanex.irmgard.models.BaseText
import de.pridanex.irmgard.models.Concept
import de.pridanex.irmgard.models.Letter
import de.pridanex.irmgard.models.Picture
import de.pridanex.irmgard.models.Syllable
import de.pridanex.irmgard.models.concepts.DragIntoGap
import de.pridanex.irmgard.models.concepts.DragIntoGapExercise
import de.pridanex.irmgard.models.concepts.DragIntoGapIteration
import de.pridanex.irmgard.utilities.getPickRandomItems

class DragIntoGapFragment : BaseConceptLayoutFragment<DragIntoGap>() {
    private val TAG = javaClass.simpleName

    private lateinit var flOptionItems: FlowLayout

    // onDrag may be called several times for the same action,
    // so these flags are used to ignore redundant calls.
    private var dragActionStartedHandled = false
    private var dragActionDropHandled = false
    private var dragActionEndedHandled = false

    private var optionItems: MutableList<Concept> = mutableListOf()

    /**
     * Called to have the fragment instantiate its user interface view.
     *
     * @param inflater The LayoutInflater object that can be used to inflate any views in the fragment,
     * @param container If non-null, this is the parent view that the fragment's UI should be attached to.
     * The fragment should not add the view itself, but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed from a previous saved state as given here.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.drag_into_gap, container, false)

        flOptionItems = view.findViewById<FlowLayout>(R.id.flOptionItems)

        // Connect the components with local variables like llTaskItemRows
        initBaseLayoutView(view)

        return view
    }

    /**
     * Initialize / build data for this iteration.
     */
    override fun initIteration() {
        super.initIteration()

        val iteration: DragIntoGapIteration = getCurrentIteration<DragIntoGapIteration>()

        // One random task per iteration. An empty iteration falls back to an empty exercise.
        exercise = if (iteration.tasks.isNotEmpty()) {
            iteration.tasks.getPickRandomItems(1).first()
        } else {
            DragIntoGapExercise()
        }

        // exercise must be set first: building task items reads exercise.taskItems for blank
        // sizes.
        transformTaskItems()
        buildTaskItems()

        if (exercise is DragIntoGapExercise) {
            val exerciseDiG = (exercise as DragIntoGapExercise)
            optionItems = mutableListOf()

            // Add all solution items as optionItems
            if (!lesson.doNotUseSolutionConceptsAsOptions) {
                // Without useOptionItemsOnly, solutions of every task in the iteration are
                // offered, so those of other tasks act as distractors.
                if (lesson.useOptionItemsOnly) {
                    addSolutionConcepts(exerciseDiG)
                } else {
                    // Build solution items from all taskItems of iteration
                    iteration.tasks.forEach {
                        addSolutionConcepts(it)
                    }
                }
            }

            // Add optionItems from exerciseDiG, respecting possibly set flags
            exerciseDiG.optionItems.forEach {
                // Duplicates are skipped only when solution concepts were added. With
                // doNotUseSolutionConceptsAsOptions set, equal items may repeat.
                if (!lesson.doNotUseSolutionConceptsAsOptions && optionItems.contains(it)) {
                    return@forEach
                }
                optionItems.add(it)
            }

            // Add optionItems from lesson, respecting possibly set flags
            lesson.optionItems.forEach {
                if (!lesson.doNotUseSolutionConceptsAsOptions && optionItems.contains(it)) {
                    return@forEach
                }
                optionItems.add(it)
            }

            buildOptionItems()

            if (lesson.fireUserInteractedOnStart) {
                fireUserInteracted(true)
            }
        }
    }

    /**
     * Add all solution items from exercise.
     *
     * @param task A DragIntoGapExercise from the lesson definition.
     */
    private fun addSolutionConcepts (task: DragIntoGapExercise) {
        task.taskItems.forEach {
            // isSolution is cleared on the deepCopy result, so these render as normal option views
            // rather than blanks.
            it.filter{ cx -> cx.isSolution }
                .map { cx ->
                    cx.deepCopy()
                        .also{ ic -> ic.isSolution = false }
                }
                .also{ optionItems.addAll(it) }
        }
    }

    /**
     * A custom override which checks for setting onDragListener.
     *
     * @param concept A concept of the current task of the current iteration.
     */
    override fun createAndInitConceptView(concept: Concept): View {
        val ccView = createContentContainer(R.id.flConceptContainer, if (concept.isSolution) {
            createBlankView(concept)
        } else {
            createConceptView(concept)
        })

        if (concept.isSolution) {
            ccView.setOnDragListener { view, dragEvent -> viewDrag(view, dragEvent)}
        }

        return ccView
    }

    /**
     * A flowDropLayout with draggable ccContainers for each optionItem.
     */
    private fun buildOptionItems() {
        setTopMargin(2, flOptionItems)

        if (!lesson.doNotShuffleOptionItems) {
            // Shuffled before the views are built, so the screen order follows the list.
            optionItems.shuffle()
        }

        this.flOptionItems.removeAllViews()
        optionItems.forEach{
            // isOption makes calcSizeOfBlanks count this concept when it is a text.
            it.isOption = true
            val ccView = createContentContainer(R.id.flOptionContainer, createConceptView(it))
            ccView.getChildAt(0).setOnTouchListener { v, e -> conceptViewTouchStartDrag(v, e) }
            this.flOptionItems.addView(ccView)
        }
    }

    /**
     * Count picture items.
     */
    override fun countPictureItems(): Int {
        var pictureItemCount = super.countPictureItems()
        // Option items are shown too, so their pictures are counted as well.
        optionItems.forEach {
            if (it is Picture) {
                pictureItemCount += 1
            }
        }
        return pictureItemCount
    }

    private var touchDownX: Float = 0f
    private var touchDownY: Float = 0f
    private var moved = false

    /**
     * Starts dragging the touched option view once it has been moved a few pixels.
     */
    @Suppress("DEPRECATION")
    private fun conceptViewTouchStartDrag(v: View, e: MotionEvent): Boolean {

        // Dragging is blocked while the solution is shown.
        if (inReview) return false

        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                moved = false
                touchDownX = e.rawX
                touchDownY = e.rawY
            }

            MotionEvent.ACTION_MOVE -> {
                if (!moved) {
                    val x = e.rawX - touchDownX
                    val y = e.rawY - touchDownY
                    // Ignore clicks but also short movements
                    if (Math.abs(x) > 5 || Math.abs(y) > 5) {
                        moved = true

                        val shadowBuilder = View.DragShadowBuilder(v)
                        ViewCompat.startDragAndDrop(
                            v,
                            ClipData.newPlainText("", ""),
                            shadowBuilder,
                            v,
                            0
                        )
                    }
                }
            }
        }

        // Returning false leaves the event to the view's own handling. MOVE events arrive only if
        // the view consumes DOWN.
        return false
    }

    /**
     * Creates a concept container for drag and drop operations.
     */
    private fun createContentContainer(resId: Int, child: View) : ViewGroup {
        val ccView = createConceptContainer(child)
        ccView.id = resId
        if (resId == R.id.flOptionContainer) {
            // Option containers sit directly in the FlowLayout and size to their content.
            ccView.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }

        return ccView
    }

    /**
     * Calculates average length of blanks from all solution items.
     */
    private fun calcSizeOfBlanks(conceptItems: List<MutableList<Concept>>): Int {
        var totalLength = 0
        var totalSolutionConcepts = 0
        conceptItems.forEach { taskItem ->
            taskItem.forEach { concept ->
                if (concept is BaseText) {
                    if (concept.isSolution || concept.isOption) {
                        totalLength += if (lesson.sizeOfBlanks > -1) {
                            lesson.sizeOfBlanks
                        } else {
                            concept.text.length
                        }

                        totalSolutionConcepts++
                    }
                }
            }
        }

        // Integer division, and it needs at least one text concept that is a solution or an
        // option, since a count of zero makes it throw. With sizeOfBlanks set, the result is that
        // size itself. Otherwise it is the average length, e.g. lengths 4, 4 and 5 give 13 / 3 =
        // 4.
        return totalLength / totalSolutionConcepts
    }

    /**
     * Creates a blank with "M" or 'a' filled by corresponding solution item's length.
     *
     * @param concept Solution concept from exercise.
     */
    private fun getBlankText(concept: Concept): String {
        // A letter blank is one "M". Others repeat a character by the average size, e.g. average 4
        // gives "MMMM" for syllables or "aaaa" otherwise.
        return when (concept) {
            is Letter -> {
                "M"
            }
            is Syllable -> {
                "M".repeat(calcSizeOfBlanks(exercise.taskItems))
            }
            else -> {
                "a".repeat(calcSizeOfBlanks(exercise.taskItems))
            }
        }
    }

    /**
     * Each solution concept view must be wrapped in a blank view.
     */
    private fun createBlankView(concept: Concept): View {
        val conceptView = createConceptView(concept)
        // The hidden concept view stays inside the blank only as the expected answer for
        // checkAllTaskItems.
        conceptView.setOnClickListener(null) // Disable click of concept view
        conceptView.visibility = View.INVISIBLE

        val flBlank = LayoutInflater.from(context).inflate(R.layout.blank, null) as FrameLayout

        if (concept is BaseText) {
            // A non-empty initialText is shown in place of the blank image.
            if (concept.initialText.isNotEmpty()) {
                // Remove the unused blank image view
                val ivBlank = flBlank.findViewById<ImageView>(R.id.ivBlank)
                (ivBlank.parent as ViewGroup).removeView(ivBlank)

                val tvInitialText = flBlank.findViewById<TextView>(R.id.tvInitialText)
                tvInitialText.text = concept.initialText

                flBlank.addView(conceptView)
                return flBlank
            }
        }

        // Remove the unused initial text view
        val tvInitialText = flBlank.findViewById<TextView>(R.id.tvInitialText)
        (tvInitialText.parent as ViewGroup).removeView(tvInitialText)

        flBlank.addView(conceptView)

        return flBlank
    }

    /**
     * Get the text for every concept. If it is a solution concept return a blank.
     */
    override fun getTextCallback(concept: BaseText): String {
        // A solution concept shows placeholder text so its hidden view sizes the blank.
        return if (concept.isSolution) {
            getBlankText(concept)
        } else {
            concept.text
        }
    }

    /**
     * Get the view which holds the concept view from given solution item holder.
     *
     * @param conceptContainer The view group (flow layout) that holds the
     * concept container which holds the reset button and the concept view.
     */
    private fun getCCContent(conceptContainer: ViewGroup): View? {
        for (i in 0 until conceptContainer.childCount) {
            val cc = conceptContainer.getChildAt(i)
            // The dropped concept is the only child not carrying the blank's id. Null means the
            // blank is still empty.
            if (cc.id != R.id.flBlank) {
                return cc
            }
        }

        return null
    }

    /**
     * Get the text from initial text view from given solution item holder.
     *
     * @param conceptContainer The view group (flow layout) that holds the
     * concept container which holds the reset button and the concept view.
     */
    private fun getInitialText(conceptContainer: ViewGroup): String? {
        for (i in 0 until conceptContainer.childCount) {
            val cc = conceptContainer.getChildAt(i)
            if (cc.id == R.id.flBlank) {
                val tvInitialText = cc.findViewById<TextView>(R.id.tvInitialText)
                if (tvInitialText != null) {
                    return tvInitialText.text.toString()
                }
            }
        }

        return null
    }

    /**
     * Check if user interacted. Used to enable/disable check button.
     */
    private fun checkUserInteracted(): Boolean {
        for (i in 0 until this.llTaskItemRows.childCount) {
            val llTaskItemRowWrapper = llTaskItemRows.getChildAt(i)
            val flTaskItemRow = llTaskItemRowWrapper.findViewById<ViewGroup>(R.id.vgTaskItemRow)
            for (j in 0 until flTaskItemRow.childCount) {
                val child = flTaskItemRow.getChildAt(j)
                if (child is ViewGroup) {
                    // Normal concept containers hold their own concept view, so only an empty
                    // blank yields null here.
                    val solutionCC =  getCCContent(child)

                    // Return false if at least one solution cc is empty,
                    // so the user has not finished interacting yet.
                    if (solutionCC == null) {
                        return false
                    }
                }
            }
        }

        // All solution containers are filled
        return true
    }

    /**
     * A custom onDrag which takes care of putting a concept to a solution concept container.
     */
    private fun viewDrag(v: View, event: DragEvent): Boolean {
        val view = event.localState as View
        // localState is the dragged view passed to startDragAndDrop; a view without a parent
        // cannot be moved.
        if (view.parent == null) return false
        if (view.parent is ViewGroup) {
            val owner = view.parent as ViewGroup
            var result = false
            val dst = v as FrameLayout
            when (event.action) {
                DragEvent.ACTION_DRAG_STARTED -> {
                    // Every blank container has this listener and each one receives STARTED and
                    // ENDED for the same drag. The flags let only the first call change the source
                    // views.
                    if (!dragActionStartedHandled) {
                        dragActionDropHandled = false
                        dragActionEndedHandled = false

                        if (owner.id == R.id.flConceptContainer) {
                            // A view leaving a filled blank is removed from layout and the blank
                            // placeholder is shown again. An option keeps its space (INVISIBLE) so
                            // the flow layout does not reflow during the drag.
                            view.visibility = View.GONE
                            owner.findViewById<View>(R.id.flBlank).visibility = View.VISIBLE
                        } else if (owner.id == R.id.flOptionContainer) {
                            view.visibility = View.INVISIBLE
                        }

                        dragActionStartedHandled = true
                    }

                    // Returning true from STARTED keeps this container receiving the later events
                    // of this drag.
                    result = true
                }

                DragEvent.ACTION_DRAG_ENTERED ->  {
                    dst.setBackgroundResource(R.drawable.rectangle_gray)
                }

                DragEvent.ACTION_DRAG_EXITED -> {
                    dst.setBackgroundResource(0)
                }

                DragEvent.ACTION_DROP -> {
                    dragActionDropHandled = true

                    // Dropping onto a filled blank swaps: the concept already there goes back into
                    // the dragged view's source container, whose blank is hidden again.
                    val dstView = getCCContent(dst)
                    if (dstView != null) {
                        dst.removeView(dstView)
                        owner.addView(dstView)
                        owner.findViewById<View>(R.id.flBlank)?.visibility = View.GONE
                    } else {
                        dst.findViewById<FrameLayout>(R.id.flBlank).visibility = View.GONE
                        if (owner.id == R.id.flOptionContainer) {
                            // The option container would be left empty, so it is removed from the
                            // option list.
                            this.flOptionItems.removeView(owner)
                        }
                    }

                    owner.removeView(view)
                    dst.addView(view)
                    // The view was hidden or removed from layout when the drag started.
                    view.visibility = View.VISIBLE

                    // The check button is enabled only while every blank holds a concept.
                    fireUserInteracted(checkUserInteracted())

                    result = true
                }

                DragEvent.ACTION_DRAG_ENDED -> {
                    // Every listener receives ENDED, so this clears any highlight left on any
                    // blank.
                    dst.setBackgroundResource(0)

                    if (!dragActionEndedHandled) {
                        // Re-armed here so the next drag's STARTED is handled again.
                        dragActionStartedHandled = false

                        // Reset views to default state if user dragged view and drop it at invalid location
                        if (!dragActionDropHandled) {
                            // Dropped outside any blank: a view taken out of a blank gets a new
                            // option container, so it returns to the option list.
                            if (owner.id == R.id.flConceptContainer) {
                                owner.removeView(view)
                                this.flOptionItems.addView(createContentContainer(R.id.flOptionContainer, view))
                            }

                            view.visibility = View.VISIBLE

                            fireUserInteracted(checkUserInteracted())
                        }

                        dragActionDropHandled = false
                        dragActionEndedHandled = true
                    }

                    result = true
                }
            }
            return result
        }
        return false
    }

    /**
     * This function checks the task items and fills them accordingly.
     *
     * @return Return true if all tasks are solved.
     */
    private fun checkAllTaskItems(): Boolean {
        var solved = true
        for (i in 0 until this.llTaskItemRows.childCount) {
            val llTaskItemRowWrapper = llTaskItemRows.getChildAt(i)
            val flTaskItemRow = llTaskItemRowWrapper.findViewById<ViewGroup>(R.id.vgTaskItemRow)
            for (j in 0 until flTaskItemRow.childCount) {
                val child = flTaskItemRow.getChildAt(j)
                if (child is ViewGroup) {
                    // Only containers with a blank are compared; an empty blank is not marked but
                    // makes the result false.
                    val cc = child.findViewById<FrameLayout>(R.id.flBlank)
                    if (cc != null) {
                        val solutionCC = getCCContent(child)
                        if (solutionCC != null) {
                            val concept = solutionCC.getTag(R.id.concept_tag_key) as? Concept
                            // Relies on createBlankView leaving one placeholder child before the
                            // appended hidden concept view, which holds the expected solution.
                            val correctCC = cc.getChildAt(1)
                            val correctConcept = correctCC.getTag(R.id.concept_tag_key) as? Concept
                            if (concept == correctConcept) {
                                moveConceptContainer(child)
                                child.setBackgroundResource(R.drawable.rectangle_green)
                            } else {
                                moveConceptContainer(child)
                                child.setBackgroundResource(R.drawable.rectangle_red)
                                solved = false
                            }
                        } else {
                            solved = false
                        }
                    }
                }
            }
        }
        return solved
    }

    /**
     * Gather correct solution concepts from exercise's taskItems.
     */
    private fun getCorrectConcepts(): List<Concept> {
        val correctConcepts = mutableListOf<Concept>()

        exercise.taskItems.forEach { taskItem ->
            correctConcepts.addAll(taskItem.filter{ it.isSolution })
        }

        return correctConcepts
    }

    /**
     * This function marks all correct options as green recs.
     */
    private fun highlightCorrectOptions(correctConcepts: List<Concept>) {
        for (i in 0 until this.flOptionItems.childCount) {
            val child = this.flOptionItems.getChildAt(i)
            if (child is ViewGroup) {
                val conceptView = child.getChildAt(0)
                if (conceptView != null) {
                    val concept = conceptView.getTag(R.id.concept_tag_key) as? Concept
                    if (correctConcepts.any { it == concept }) {
                        child.setBackgroundResource(R.drawable.rectangle_green)
                    }
                }
            }
        }
    }

    /**
     * This function checks the selected solutionItems and displays the proposed
     * correct solutionItems from the exercise data.
     */
    override fun checkSolution() {
        // The second press after a review re-checks and finishes the iteration.
        if (inReview) {
            inReview = false

            this.flOptionItems.visibility = View.VISIBLE
            this.llSolutionItems.visibility = View.GONE

            val solved = checkAllTaskItems()
            finishIteration(solved, true)
        } else {
            val solved = checkAllTaskItems()
            if (solved) {
                // If there are no solution items to show, a solved iteration finishes at once
                // without a review step.
                if (buildSolutionItems(getConceptsToActivateOnCheckSolution(true))) {
                    this.flOptionItems.visibility = View.GONE
                    this.llSolutionItems.visibility = View.VISIBLE
                    inReview = true
                    fireUserInteracted(true)
                } else {
                    finishIteration(true, true)
                }
            } else {
                if (buildSolutionItems(getConceptsToActivateOnCheckSolution(false))) {
                    this.llSolutionItems.visibility = View.VISIBLE
                }

                // Correct options are highlighted in the visible option list; otherwise the list
                // is hidden.
                if (lesson.highlightCorrectOptionsOnMistake) {
                    highlightCorrectOptions(getCorrectConcepts())
                } else {
                    this.flOptionItems.visibility = View.GONE
                }

                inReview = true
                // Enables the check button for the second press that leaves the review.
                fireUserInteracted(true)
            }
        }
    }
}
