/*
 * Runs a fill-in exercise in which the learner types answers into text fields and the code
 * compares them with the expected text. initIteration picks one random task from the current
 * iteration, then transforms and builds its rows; the first edit in any field reports user
 * interaction once, and the keyboard's Done action hides the keyboard and asks for a check.
 * checkSolution calls checkAllTaskItems, which walks the built row views, reads each concept from
 * its view tag, disables input fields and colours each container green or red. Checking has two
 * phases: a first call usually enters review state and may show solution items, and the next call
 * ends the iteration.
 */
package de.pridanex.irmgard.fragments.concepts

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import de.pridanex.irmgard.R
import de.pridanex.irmgard.models.Concept
import de.pridanex.irmgard.models.InputText
import de.pridanex.irmgard.models.Movable
import de.pridanex.irmgard.models.concepts.InputConcept
import de.pridanex.irmgard.models.concepts.InputConceptExercise
import de.pridanex.irmgard.models.concepts.InputConceptIteration
import de.pridanex.irmgard.utilities.getPickRandomItems

class InputConceptFragment: BaseConceptLayoutFragment<InputConcept>() {

    /**
     * Makes sure interaction is reported only once per iteration: the text watcher fires only
     * while this is false, and initIteration resets it.
     */
    private var userInteractedICF = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.input_concept, container, false)
        initBaseLayoutView(view)
        return view
    }

    override fun initIteration() {
        super.initIteration()
        // One random task is taken from the current iteration; with no tasks an empty
        // InputConceptExercise is used instead.
        exercise = if (getCurrentIteration<InputConceptIteration>().tasks.isNotEmpty())
            getCurrentIteration<InputConceptIteration>().tasks.getPickRandomItems(1).first()
        else InputConceptExercise()
        transformTaskItems()
        buildTaskItems()
        // When the lesson reports interaction at start, the flag is set first, so the first
        // keystroke does not report it a second time.
        if (lesson.fireUserInteractedOnStart) {
            userInteractedICF = true
            fireUserInteracted(true)
        } else {
            userInteractedICF = false
        }
    }

    override fun createAndInitConceptView(concept: Concept): View {
        val view = createConceptView(concept)
        val vgConceptContainer = createConceptContainer(view).apply {
            setPadding(toPx(3), toPx(3), toPx(3), toPx(3))
            // Movable concepts are pulled sideways by negative margins; for example moveLeft 5 and
            // moveRight 0 give margins of -5 on the left and 0 on the right.
            if (concept is Movable && layoutParams is LinearLayout.LayoutParams) {
                (layoutParams as LinearLayout.LayoutParams).setMargins((concept.moveLeft) *-1, 0, (concept.moveRight) * -1, 0)
            }
        }
        if (concept is InputText && view is EditText) {
            view.addTextChangedListener(object: TextWatcher {
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    // Only the first text change after the flag was reset reaches
                    // fireUserInteracted; later edits do nothing here.
                    if (!userInteractedICF) {
                        userInteractedICF = true
                        fireUserInteracted(true)
                    }
                }
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) { }
                override fun afterTextChanged(s: Editable) { }
            })
            view.setOnEditorActionListener(object: TextView.OnEditorActionListener {
                override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                    // Only the Done action hides the keyboard and requests a check, but the method
                    // returns true for every action, so all editor actions are treated as handled.
                    if (actionId == EditorInfo.IME_ACTION_DONE) { // IME_ACTION_DONE == 6
                        val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE)
                        if (imm is InputMethodManager) {
                            imm.hideSoftInputFromWindow(v.windowToken, 0)
                            fireCheckSolutionRequested()
                        }
                    }
                    return true
                }
            })
        }
        return vgConceptContainer
    }

    /**
     * Rows are walked as llTaskItemRows child, then its vgTaskItemRow, then each concept container
     * whose first child carries the concept tag. The result is true when no rows exist or when
     * every solution input matches; non-EditText solutions and options never change it.
     */
    private fun checkAllTaskItems(): Boolean {
        var allTaskItemsCorrect = true
        val taskItemsCount = llTaskItemRows.childCount
        if (taskItemsCount > 0) {
            for (i in 0 until taskItemsCount) {
                val taskItemView = llTaskItemRows.getChildAt(i) as ViewGroup
                val vgTaskItemRow = taskItemView.findViewById<ViewGroup>(R.id.vgTaskItemRow)
                val taskItemRowsCount = vgTaskItemRow.childCount
                if (taskItemRowsCount > 0) {
                    for (k in 0 until taskItemRowsCount) {
                        val taskItemRowView = vgTaskItemRow.getChildAt(k)
                        if (taskItemRowView is ViewGroup) {
                            val vgConceptContainer = taskItemRowView
                            val conceptView = vgConceptContainer.getChildAt(0)
                            if (conceptView != null) {
                                val concept = conceptView.getTag(R.id.concept_tag_key) as? Concept
                                if (concept != null && concept.isSolution) {
                                    if (conceptView is EditText) {
                                        // The field is disabled before comparing, so the checked
                                        // answer cannot be edited during review.
                                        conceptView.isEnabled = false
                                        // The comparison is exact and case-sensitive after
                                        // trimming: " Haus " matches "Haus", but "haus" does not.
                                        val input = conceptView.text.toString().trim()
                                        val solution = if (concept is InputText) concept.text else ""
                                        val altSolution = if (concept is InputText) concept.altText else null
                                        // An altText, when present, is accepted as a second
                                        // correct answer.
                                        if (input == solution || (altSolution != null && input == altSolution)) {
                                            moveConceptContainer(vgConceptContainer)
                                            vgConceptContainer.setBackgroundResource(R.drawable.rectangle_green)
                                        } else {
                                            allTaskItemsCorrect = false
                                            // Letter highlighting runs only when there is a single
                                            // accepted answer, since it compares against text
                                            // alone.
                                            if (concept is InputText && concept.altText == null) {
                                                highlightWrongLetters(conceptView, concept)
                                            }
                                            moveConceptContainer(vgConceptContainer)
                                            vgConceptContainer.setBackgroundResource(R.drawable.rectangle_red)
                                        }
                                    } else {
                                        // Solution concepts that are not input fields are always
                                        // marked green.
                                        moveConceptContainer(vgConceptContainer)
                                        vgConceptContainer.setBackgroundResource(R.drawable.rectangle_green)
                                    }
                                } else if (concept != null && concept.isOption) {
                                    moveConceptContainer(vgConceptContainer)
                                    vgConceptContainer.setBackgroundResource(R.drawable.rectangle_red)
                                }
                            }
                        }
                    }
                }
            }
        }
        return allTaskItemsCorrect
    }

    /**
     * A new InputText copies the typed string and gets one highlight range per wrong position.
     * Positions inside the solution's length add a range [i, i+1] when the characters differ;
     * positions past it add [i, end]. For example "Hxusxy" against "Haus" gives [1,2], [4,6] and
     * [5,6].
     */
    private fun highlightWrongLetters(input: EditText, solution: InputText) {
        val highlightedText = InputText().apply {
            highlights = arrayListOf()
        }
        highlightedText.text = input.text.toString()
        for (i in 0..input.text.length - 1) {
            if (solution.text.length > i) {
                if (input.text[i] != solution.text[i]) {
                    highlightedText.highlights.add(mutableListOf(i, i + 1))
                    highlightedText.highlightsColors.add("#FFF91A0E")
                }
            }
            else {
                highlightedText.highlights.add(mutableListOf(i, highlightedText.text.length))
                highlightedText.highlightsColors.add("#FFF91A0E")
            }
        }
        // The field is emptied before decorateText applies highlightedText with the Foreground
        // type.
        input.setText("")
        decorateText(input, highlightedText, BaseConceptFragment.TextDecorationType.Foreground)
    }

    /**
     * First call: when all answers are correct, solution items (if any were built) are shown and
     * review starts; without solution items the iteration finishes at once as correct. When any
     * answer is wrong, review always starts, and solution items are shown if any were built. A
     * call during review hides the solution items and finishes with a fresh check result.
     */
    override fun checkSolution() {
        if (inReview) {
            inReview = false
            llSolutionItems.isVisible = false
            finishIteration(checkAllTaskItems(), true)
        } else {
            val allTaskItemsCorrect = checkAllTaskItems()
            if (allTaskItemsCorrect) {
                val solutionItemsBuilt = buildSolutionItems(getConceptsToActivateOnCheckSolution(true))
                if (solutionItemsBuilt) {
                    llSolutionItems.isVisible = true
                    inReview = true
                    fireUserInteracted(true)
                } else {
                    finishIteration(true, true)
                }
            } else {
                val solutionItemsBuilt = buildSolutionItems(getConceptsToActivateOnCheckSolution(false))
                if (solutionItemsBuilt) {
                    llSolutionItems.isVisible = true
                }
                inReview = true
                fireUserInteracted(true)
            }
        }
    }

}
