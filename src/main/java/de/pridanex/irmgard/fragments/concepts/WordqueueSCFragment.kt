/*
 * Builds a select-concept task whose header shows the first solution concept and whose answer pool
 * is a shuffled mix of randomly picked solution and option words. Subclasses set padding, counts
 * and color in onCreateViewConfig, which initBaseLayoutView runs before styling rows and calling
 * the superclass. addToConcepts uses llHeaderItems, so it must run after initBaseLayoutView.
 */
package de.pridanex.irmgard.fragments.concepts

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import de.pridanex.irmgard.R
import de.pridanex.irmgard.models.BaseText
import de.pridanex.irmgard.models.Concept
import de.pridanex.irmgard.models.Word
import de.pridanex.irmgard.utilities.getPickRandomItems

open class WordqueueSCFragment : SelectConceptFragment() {
    protected var padding: Int = 0
    protected var solutionWordCount: Int = 0
    protected var optionWordCount: Int = 0
    protected var backgroundColor: Int = 0

    private lateinit var llHeaderItems: LinearLayout

    /**
     * padding and backgroundColor are read here, so the subclass's onCreateViewConfig sets them
     * first. At 0 there is no padding and the color is fully transparent.
     */
    override fun initBaseLayoutView(layoutView: View) {
        onCreateViewConfig()
        llHeaderItems = layoutView.findViewById(R.id.llHeaderItems)
        val llTaskItemRows = layoutView.findViewById<LinearLayout>(R.id.llTaskItemRows)
        llTaskItemRows.setPadding(toPx(padding), toPx(padding), toPx(padding), toPx(padding))
        llTaskItemRows.setBackgroundColor(backgroundColor)
        super.initBaseLayoutView(layoutView)
    }

    /**
     * Throws if solutionConcepts is empty, since its first entry becomes the header view. Entries
     * that are not Word are dropped before picking. The picked Word objects are flagged in place,
     * so those same instances carry isSolution or isOption from then on.
     */
    protected fun addToConcepts(concepts: MutableList<Concept>, solutionConcepts: List<Concept>, optionConcepts: List<Concept>) {
        llHeaderItems.removeAllViews()
        llHeaderItems.addView(createConceptView(solutionConcepts[0]))
        llHeaderItems.visibility = View.VISIBLE

        concepts.addAll(solutionConcepts.mapNotNull { it as? Word }.getPickRandomItems(solutionWordCount).map { it.apply { isSolution = true } })
        concepts.addAll(optionConcepts.mapNotNull { it as? Word }.getPickRandomItems(optionWordCount).map { it.apply { isOption = true } })

        // Shuffling mixes solutions and options so their order in concepts gives no hint about
        // which is which.
        concepts.shuffle()
    }

    override fun createAndInitConceptView(concept: Concept): View {
        val conceptView = super.createAndInitConceptView(concept)

        // Only ViewGroups whose params are LinearLayout params lose their margins and padding; any
        // other view keeps the spacing the superclass gave it.
        if (conceptView is ViewGroup) {
            with(conceptView) {
                if (layoutParams is LinearLayout.LayoutParams) {
                    (layoutParams as LinearLayout.LayoutParams).setMargins(0, 0, 0, 0)
                    setPadding(0, 0, 0, 0)
                }
            }
        }

        return conceptView
    }

    /**
     * Walks every row's vgTaskItemRow and pads only its ViewGroup children, giving back some of
     * the spacing removed in createAndInitConceptView just before the superclass check runs.
     */
    override fun checkSolution() {
        for (i in 0 until llTaskItemRows.childCount) {
            val inlineTaskItemRow = llTaskItemRows.getChildAt(i) as ViewGroup
            val vgTaskItemRow = inlineTaskItemRow.findViewById<ViewGroup>(R.id.vgTaskItemRow)
            for (k in 0 until vgTaskItemRow.childCount) {
                val childView = vgTaskItemRow.getChildAt(k)
                if (childView is ViewGroup) {
                    // add padding around each item view
                    childView.setPadding(toPx(2), toPx(2), toPx(2), toPx(2))
                }
            }
        }

        super.checkSolution()
    }

    override fun isTextCardCallback(concept: BaseText): Boolean = false
}
