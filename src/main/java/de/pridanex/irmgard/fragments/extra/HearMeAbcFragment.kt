/*
 * Plays an alphabet listening lesson in which a grid shows the current iteration's letters. A
 * letter tap, a speaker button or the start of a later iteration plays a sound through
 * MultiMediaPlayer with App.get().data.currentAP. onCreateView must assign gridView before calling
 * initIteration, which sets the grid's adapter. The answer is never graded: checkSolution just
 * finishes the iteration.
 */
package de.pridanex.irmgard.fragments.extra

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.ImageButton

import de.pridanex.irmgard.App
import de.pridanex.irmgard.R
import de.pridanex.irmgard.adapters.extra.HearMeAbcAdapter
import de.pridanex.irmgard.fragments.LessonFragment
import de.pridanex.irmgard.models.extra.HearMeAbc
import de.pridanex.irmgard.models.extra.HearMeAbcIteration
import de.pridanex.irmgard.utilities.MultiMediaPlayer

class HearMeAbcFragment : LessonFragment<HearMeAbc>() {

    private lateinit var ibSpeakerABC: ImageButton
    private lateinit var ibSpeaker: ImageButton
    private lateinit var gridView: GridView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.hear_me_abc, container, false)

        ibSpeakerABC = view.findViewById(R.id.ibSpeakerABC)
        ibSpeakerABC.setOnClickListener { playABCSong() }

        ibSpeaker = view.findViewById(R.id.ibSpeaker)
        ibSpeaker.setOnClickListener { playTaskDesc() }

        gridView = view.findViewById(R.id.gridview)
        gridView.setOnItemClickListener { _, _, position, _ -> gridViewItemClick(position) }

        initIteration()

        return view
    }

    override fun initIteration() {
        super.initIteration()

        val iteration = getCurrentIteration<HearMeAbcIteration>()
        gridView.adapter = HearMeAbcAdapter(requireContext(),0, iteration.letters)

        val iterations = lesson.iterations
        // indexOf gives 0 for the first iteration and -1 if it is absent, so the description plays
        // on its own only from the second iteration on; otherwise it waits for the speaker button.
        if (iterations.indexOf(iteration) > 0) playTaskDesc()

        // Marked as interacted at once, since listening needs no user input.
        fireUserInteracted(true)
    }

    private fun playABCSong() {
        MultiMediaPlayer.playSound(lesson.soundPathABC, App.get().data.currentAP)
    }

    private fun playTaskDesc() {
        MultiMediaPlayer.playSound(getCurrentIteration<HearMeAbcIteration>().soundPath, App.get().data.currentAP)
    }

    private fun gridViewItemClick(position: Int) {
        // position indexes the same letters list handed to the adapter in initIteration, so each
        // grid cell plays its own letter's sound.
        val letter = getCurrentIteration<HearMeAbcIteration>().letters[position]
        MultiMediaPlayer.playSound(letter.media.soundPath, App.get().data.currentAP)
    }

    override fun checkSolution() {
        finishIteration(true, false)
    }

}
