/*
 * Builds the task and solution areas of a concept exercise screen from an exercise's rows of
 * concepts, using lesson settings for background, margins, alignment, column width and row
 * dividers. initBaseLayoutView must run first: it binds the two containers and then calls
 * onCreateViewConfig and initIteration. buildTaskItems turns each row of exercise.taskItems into
 * an inflated row view but holds back concepts flagged to activate on success or mistake.
 * getConceptsToActivateOnCheckSolution gathers those held-back concepts, and buildSolutionItems
 * can show a list of concepts as green cards. Subclasses supply the view for each task concept
 * through createAndInitConceptView.
 */
package de.pridanex.irmgard.fragments.concepts

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import de.pridanex.irmgard.App
import de.pridanex.irmgard.R
import de.pridanex.irmgard.models.BaseText
import de.pridanex.irmgard.models.Concept
import de.pridanex.irmgard.models.Footnote
import de.pridanex.irmgard.models.Marker
import de.pridanex.irmgard.models.Picture
import de.pridanex.irmgard.models.Sound
import de.pridanex.irmgard.models.Space
import de.pridanex.irmgard.models.VertSpace
import de.pridanex.irmgard.models.concepts.BaseConcept
import de.pridanex.irmgard.models.concepts.BaseConceptExercise
import de.pridanex.irmgard.utilities.MultiMediaPlayer

abstract class BaseConceptLayoutFragment<T : BaseConcept> : BaseConceptFragment<T>() {

    protected var inReview: Boolean = false

    /**
     * Must be assigned before buildTaskItems, getConceptsToActivateOnCheckSolution or
     * countPictureItems run, or reading it throws UninitializedPropertyAccessException.
     */
    protected lateinit var exercise: BaseConceptExercise

    protected lateinit var llTaskItemRows: LinearLayout
    protected lateinit var llSolutionItems: LinearLayout

    protected open fun initBaseLayoutView(layoutView: View) {
        llTaskItemRows = layoutView.findViewById(R.id.llTaskItemRows)
        if (lesson.backgroundImageResourceId == "letter_pen_portrait") {
            llTaskItemRows.setBackgroundResource(R.drawable.letter_pen_portrait)
        }
        llSolutionItems = layoutView.findViewById(R.id.llSolutionItems)
        // The hooks run only after both containers are bound, so overrides of onCreateViewConfig
        // can use llTaskItemRows and llSolutionItems.
        onCreateViewConfig()
        initIteration()
    }

    protected open fun onCreateViewConfig() {
    }

    protected open fun buildTaskItems() {
        // Entry 0 of lesson.topMargins applies to the rows' parent, and removeAllViews lets the
        // method run again without stacking rows from an earlier build.
        setTopMargin(0, llTaskItemRows.parent as View)
        llTaskItemRows.removeAllViews()

        val taskItemRowResId = R.layout.task_item_row
        val taskItemFlowRowResId = R.layout.task_item_flow_rows

        for ((index, row) in exercise.taskItems.withIndex()) {
            val layoutInflater = LayoutInflater.from(context)
            val rowView: View
            val vgConceptContainer: ViewGroup

            // A row whose first concept is a Marker tagged FlowLayout gets the flow row layout;
            // the marker is still added below like any other item unless it has an activate flag.
            if (row.isNotEmpty() && row[0] is Marker && row[0].tag == "FlowLayout") {
                rowView = layoutInflater.inflate(taskItemFlowRowResId, null)
                vgConceptContainer = rowView.findViewById(R.id.vgTaskItemRow)
            } else {
                rowView = layoutInflater.inflate(taskItemRowResId, null)
                vgConceptContainer = rowView.findViewById(R.id.vgTaskItemRow)
            }

            val rowLayoutParams = vgConceptContainer.layoutParams
            // leftAlignItems is indexed by row, so a row beyond its end keeps the gravity of the
            // inflated layout.
            if (lesson.leftAlignItems.isNotEmpty() && lesson.leftAlignItems.size > index && lesson.leftAlignItems[index]
                    && rowLayoutParams is LinearLayout.LayoutParams) {
                rowLayoutParams.gravity = Gravity.START
            }

            // The flags start true and are cleared by any added item of another kind: a row of two
            // Footnotes keeps onlyFootnotesInRow true, while a Space next to a Footnote clears
            // both onlySpacesInRow and onlyFootnotesInRow.
            var onlySpacesInRow = true
            var onlyFootnotesInRow = true
            var onlyTextCardsInRow = true
            var rowIsEmpty = true
            var i = 0
            for (taskItem in row) {
                // Items flagged activateOnSuccess or activateOnMistake are not added and leave the
                // flags untouched, so a row made only of such items stays rowIsEmpty.
                if (!taskItem.activateOnSuccess && !taskItem.activateOnMistake) {
                    if (taskItem !is Space && taskItem !is VertSpace) {
                        onlySpacesInRow = false
                    }
                    if (taskItem !is Footnote) {
                        onlyFootnotesInRow = false
                    }
                    // A BaseText keeps the row counted as text cards only when isTextCardCallback
                    // returns false for it.
                    if (taskItem !is BaseText || isTextCardCallback(taskItem)) {
                        onlyTextCardsInRow = false
                    }
                    val conceptView = createAndInitConceptView(taskItem)
                    val conceptViewLayoutParams = conceptView.layoutParams
                    // i counts only added views, so with twoColumns above 0 the first, third and
                    // fifth added views get the fixed width converted from twoColumns.
                    if (lesson.twoColumns > 0 && i % 2 == 0 && conceptViewLayoutParams is LinearLayout.LayoutParams) {
                        conceptViewLayoutParams.width = toPx(lesson.twoColumns)
                    }
                    vgConceptContainer.addView(conceptView)
                    rowIsEmpty = false
                    i++
                }
            }

            // Entry 1 of lesson.topMargins applies to every row container.
            setTopMargin(1, vgConceptContainer)

            // The divider stays visible only for a row with added items of mixed kinds and only
            // when the lesson does not hide the rack.
            if (lesson.hideRack || rowIsEmpty || onlySpacesInRow || onlyFootnotesInRow || onlyTextCardsInRow) {
                rowView.findViewById<ImageView>(R.id.ivDivider).visibility = View.GONE
            }

            llTaskItemRows.addView(rowView)
        }
    }

    protected abstract fun createAndInitConceptView(taskItem: Concept): View

    protected open fun transformTaskItems() {
    }

    /**
     * Goes through the rows in order and returns the held-back concepts for the given outcome; an
     * item flagged for both outcomes is returned either way.
     */
    protected open fun getConceptsToActivateOnCheckSolution(success: Boolean): List<Concept> {

        val focusConcepts = mutableListOf<Concept>()
        for (row in exercise.taskItems) {
            val focusedRow = row.filter { if (success) it.activateOnSuccess else it.activateOnMistake }
            focusConcepts.addAll(focusedRow)
        }
        return focusConcepts
    }

    /**
     * Counts every Picture in exercise.taskItems, including those held back for activation.
     */
    override fun countPictureItems(): Int {
        var count = 0
        for (row in exercise.taskItems) {
            for (taskItem in row) {
                if (taskItem is Picture) {
                    count++
                }
            }
        }
        return count
    }

    /**
     * Returns false and leaves the area empty when the list is empty; otherwise each concept gets
     * a green container followed by a VertSpace of height 15, and any Sound is played as its card
     * is added.
     */
    protected fun buildSolutionItems(solutionItems: List<Concept>): Boolean {
        setTopMargin(3, llSolutionItems)
        llSolutionItems.removeAllViews()

        if (solutionItems.isNotEmpty()) {
            for (concept in solutionItems) {
                val cardView = createConceptView(concept)
                val vgConceptContainer = createConceptContainer(cardView)
                vgConceptContainer.setBackgroundResource(R.drawable.rectangle_green)

                if (concept is Sound) {
                    MultiMediaPlayer.playSound(concept.soundPath, App.get().data.currentAP)
                }

                llSolutionItems.addView(vgConceptContainer)
                // Vertical space between the solution cards.
                llSolutionItems.addView(createConceptView(VertSpace(height = 15)))
            }
            return true
        }
        return false
    }

    /**
     * When the rack is shown, the container gets 2 dp side and bottom margins through toPx; with
     * hideRack set, or with layout params other than LinearLayout ones, nothing changes.
     */
    protected fun moveConceptContainer(conceptContainer: ViewGroup) {
        if (!lesson.hideRack) {
            val layoutParams = conceptContainer.layoutParams
            if (layoutParams is LinearLayout.LayoutParams) {
                layoutParams.setMargins(toPx(2), 0, toPx(2), toPx(2))
            }
        }
    }

    // Applies the lesson's top margin at idx in dp, halved on small screens, or keeps the current one if none is set.
    protected fun setTopMargin(idx: Int, view: View) {
        var dpMargin: Int
        // The size check keeps idx in range, and a stored entry of -1 or below also keeps the
        // current margin.
        if (lesson.topMargins.isNotEmpty() && lesson.topMargins.size >= idx + 1) {
            dpMargin = lesson.topMargins[idx]
        } else {
            dpMargin = -1
        }

        if (view.layoutParams is FrameLayout.LayoutParams) {
            val params = view.layoutParams as FrameLayout.LayoutParams
            // Integer halving: a margin of 15 dp becomes 7 dp on small screens.
            params.topMargin = if (dpMargin <= -1) params.topMargin else toPx(if (isSmallHeight()) dpMargin / 2 else dpMargin)
        } else if (view.layoutParams is LinearLayout.LayoutParams) {
            val params = view.layoutParams as LinearLayout.LayoutParams
            params.topMargin = if (dpMargin <= -1) params.topMargin else toPx(if (isSmallHeight()) dpMargin / 2 else dpMargin)
        }
    }
}
