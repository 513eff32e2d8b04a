/*
 * Shows a speaker button, an optional text and a slider on which the learner marks where a letter
 * is heard; checking compares the marked location with the picked option's location. onCreateView
 * looks up the views, attaches the listeners and then starts the first iteration. Each
 * initIteration picks one option at random, rebuilds the slider labels and recomputes the selected
 * location from the slider's current progress. How progress maps to a location depends on whether
 * an even or odd number of labels is shown. A check may switch into a review state that shows
 * extra solution items, and the following check then finishes the iteration.
 */
package de.pridanex.irmgard.fragments.concepts

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import de.pridanex.irmgard.App
import de.pridanex.irmgard.R
import de.pridanex.irmgard.models.Concept
import de.pridanex.irmgard.models.concepts.HearTheLetter
import de.pridanex.irmgard.models.concepts.HearTheLetterIteration
import de.pridanex.irmgard.models.concepts.HearTheLetterOption
import de.pridanex.irmgard.utilities.MultiMediaPlayer
import de.pridanex.irmgard.utilities.getPickRandomItems

/**
 * Displays a seekBar to enable a user to select the correct position.
 *
 * For each iteration one [HearTheLetterOption] out of [HearTheLetterIteration.letterLocations]
 * is picked randomly. Its slider labels are used if present, else those of the lesson.
 */
class HearTheLetterFragment : BaseConceptLayoutFragment<HearTheLetter>() {

    private lateinit var ivSpeaker: ImageView
    private lateinit var tvText: TextView

    private lateinit var sbLetterPos: SeekBar
    private lateinit var rlSliderLabels: RelativeLayout

    /**
     * Replaced by a random pick in each initIteration; the labels, text, sound, expected location
     * and review concepts are all read from it.
     */
    private var currentOption = HearTheLetterOption()
    /**
     * Holds 0, 1 or 2, as returned by convertProgressToLocation, and is compared with
     * currentOption.location when checking.
     */
    private var selectedLocation = 0

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.hear_the_letter, container, false)

        // get views
        ivSpeaker = view.findViewById(R.id.ivSpeaker)
        ivSpeaker.setOnClickListener {
            playTaskDesc()
        }

        tvText = view.findViewById(R.id.tvText)
        sbLetterPos = view.findViewById(R.id.sbLetterPos)

        // change thumb color
        val thumb = sbLetterPos.thumb
        (thumb as GradientDrawable).setColor(accentColor)

        // remove background from seekbar:
        if (isEven()) sbLetterPos.setBackgroundResource(0)

        sbLetterPos.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // fromUser is not checked, so progress set by code also updates the selected
                // location.
                selectedLocation = convertProgressToLocation(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        rlSliderLabels = view.findViewById(R.id.rlSliderLabels)

        llSolutionItems = view.findViewById(R.id.llSolutionItems)

        // Must come after every findViewById above, because initIteration writes to the slider
        // labels, the text and the speaker view.
        initIteration()

        return view
    }

    override fun createAndInitConceptView(concept: Concept): View {
        // no separate concept view is created: the root view is returned
        return requireView()
    }

    /**
     * Labels are aligned by index: the first left, the second right, the third centred. Widths and
     * padding are set only for two or three labels, so a fourth or later label gets no rule and
     * keeps its inflated size. Example: three labels are each 80 dp wide with 4 dp side padding.
     */
    private fun initSliderLabels(sliderLabels: List<Concept>) {
        rlSliderLabels.removeAllViews()
        sliderLabels.forEachIndexed { index, concept ->
            val view = createConceptView(concept)
            rlSliderLabels.addView(view)

            val rlParams = view.layoutParams
            // Alignment rules exist only on RelativeLayout params; a view with other params stays
            // where the layout puts it.
            if (rlParams is RelativeLayout.LayoutParams) {
                when (sliderLabels.size) {
                    2 -> {
                        rlParams.width = toPx(120)
                        view.setPadding(toPx(10), 0, toPx(10), 0)
                    }
                    3 -> {
                        rlParams.width = toPx(80)
                        view.setPadding(toPx(4), 0, toPx(4), 0)
                    }
                }
                when (index) {
                    0 -> rlParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                    1 -> rlParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                    2 -> rlParams.addRule(RelativeLayout.CENTER_IN_PARENT)
                }
            }
        }
    }

    override fun initIteration() {
        super.initIteration()

        // The option must be picked before the next line, since the location mapping depends on
        // this option's label count.
        currentOption = getCurrentIteration<HearTheLetterIteration>()
            .letterLocations.getPickRandomItems(1).first()

        // reset selectedLocation to current seekBar location, read with this option's labels
        selectedLocation = convertProgressToLocation(sbLetterPos.progress)

        val sliderLabels =
            currentOption.sliderLabels.ifEmpty { lesson.sliderLabels }
        initSliderLabels(sliderLabels)

        // Both are shown again first, as an earlier option may have hidden them.
        tvText.visibility = View.VISIBLE
        ivSpeaker.visibility = View.VISIBLE
        // Empty text hides the text but keeps the speaker. Text without a sound path makes the
        // speaker INVISIBLE rather than GONE, so its space is kept.
        if (currentOption.text.isEmpty()) {
            tvText.visibility = View.GONE
        } else {
            tvText.text = currentOption.text
            if (currentOption.soundPath.isEmpty()) {
                ivSpeaker.visibility = View.INVISIBLE
            }
        }

        // don't play task desc for the first iteration (Fragment has just been created)
        // but for each following iteration
        if (lesson.iterations.indexOf(getCurrentIteration<HearTheLetterIteration>()) > 0) {
            this.playTaskDesc()
        }
        fireUserInteracted(true)
    }

    private val accentColor : Int
        get() {
            val typedValue = TypedValue()
            val array = requireContext().obtainStyledAttributes(typedValue.data, intArrayOf(R.attr.colorAccent))
            // A colour of 0 is returned if the attribute cannot be resolved; the array is recycled
            // once the value has been read.
            val color = array.getColor(0, 0)
            array.recycle()
            return color
        }

    /**
     * Even label count: progress 16..30 gives 1 and anything else 0, e.g. 20 → 1, 10 → 0. Odd
     * count: 10..20 gives 1, 21..30 gives 2, and anything else 0, e.g. 5 → 0, 15 → 1, 25 → 2, 40 →
     * 0.
     */
    private fun convertProgressToLocation(p: Int): Int {
        if (isEven()) {
            if (p in 16..30) return 1
        } else {
            if (p >= 10) {
                if (p <= 20) return 1
                if (p <= 30) return 2
            }
        }
        return 0
    }

    /**
     * Counts the labels shown: the option's own, else the lesson's. Zero labels count as even.
     */
    private fun isEven() =
        currentOption.sliderLabels.ifEmpty { lesson.sliderLabels }.size % 2 == 0

    private fun playTaskDesc() {
        MultiMediaPlayer.playSound(currentOption.soundPath, App.get().data.currentAP)
    }

    /**
     * A concept flagged for both success and mistake appears in either result.
     */
    override fun getConceptsToActivateOnCheckSolution(success: Boolean): List<Concept> =
        ArrayList<Concept>().apply {
            currentOption.activateOnCheckSolution.filter {
                if (success) it.activateOnSuccess else it.activateOnMistake
            }.also { addAll(it) }
        }


    /**
     * Without review concepts the answer is judged at once. Otherwise, a correct answer enters
     * review only if solution items could be built and finishes otherwise. A wrong answer always
     * enters review. The next check then finishes using the location selected at that moment, so
     * moving the slider during review changes the result.
     */
    override fun checkSolution() {
        if (currentOption.activateOnCheckSolution.isEmpty()) {
            // there are no additional concepts to review a mistake / or solution:
            finishIteration(selectedLocation == currentOption.location, true)
            return
        }

        if (inReview) {
            inReview = false
            llSolutionItems.visibility = View.GONE

            finishIteration(selectedLocation == currentOption.location, true)
            return
        }

        if (selectedLocation == currentOption.location) {

            if (buildSolutionItems(this.getConceptsToActivateOnCheckSolution(true))) {
                llSolutionItems.visibility = View.VISIBLE
                inReview = true
                fireUserInteracted(true)
            } else {
                finishIteration(true)
            }
        } else {
            if (buildSolutionItems(this.getConceptsToActivateOnCheckSolution(false))) {
                llSolutionItems.visibility = View.VISIBLE
            }
            // Set even when no items were built, so a wrong answer never finishes on its first
            // check.
            inReview = true
            fireUserInteracted(true)
        }
    }
}
