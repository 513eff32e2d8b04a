/*
 * Runs a memory card game for one lesson iteration. initIteration draws a random set of options,
 * adds a same-named partner card for each, shuffles the deck and binds it to the grid. Each grid
 * click then turns a card face up or face down. Revealed cards are tracked by name, and two with
 * the same name count as a match: they turn green, disappear after 1.5 seconds and bump the pair
 * counter. checkSolution finishes the iteration once every drawn pair is matched.
 */
package de.pridanex.irmgard.fragments.extra

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.coroutineScope

import de.pridanex.irmgard.App
import de.pridanex.irmgard.R
import de.pridanex.irmgard.adapters.extra.MemoryAdapter
import de.pridanex.irmgard.fragments.LessonFragment
import de.pridanex.irmgard.models.Media
import de.pridanex.irmgard.models.extra.Memory
import de.pridanex.irmgard.models.extra.MemoryIteration
import de.pridanex.irmgard.models.extra.MemoryOption
import de.pridanex.irmgard.utilities.BitmapLoader
import de.pridanex.irmgard.utilities.MultiMediaPlayer
import de.pridanex.irmgard.utilities.getPickRandomItems

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MemoryFragment : LessonFragment<Memory>() {
    /**
     * Grid positions index this list directly, because the adapter is built from it.
     */
    private val memoryCards = mutableListOf<MemoryOption>()
    /**
     * Holds face-up cards that are not yet matched, keyed by name, so it never holds more than two
     * entries.
     */
    private val memoryCardsRevealed = mutableMapOf<String, FrameLayout>()
    /**
     * Cards tinted red that are waiting for their tint to be cleared.
     */
    private val memoryCardsMarked = mutableListOf<FrameLayout>()
    private lateinit var gridView: GridView
    var countOfPairsMatched = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.memory, container, false)
        gridView = rootView.findViewById(R.id.gridview)
        gridView.setOnItemClickListener { _, v, position, _ -> gridViewItemClick(v, position) }
        initIteration()
        return rootView
    }

    private fun gridViewItemClick(view: View, position: Int) {
        val frameLayout = view as FrameLayout
        val memoryCard = memoryCards[position]
        val ivCardBack = frameLayout.findViewById<ImageView>(R.id.ivCardBack)
        val ivCardPictureFront = frameLayout.findViewById<ImageView>(R.id.ivCardPictureFront)
        val tvCardTextFront = frameLayout.findViewById<TextView>(R.id.tvCardTextFront)

        // A visible back image means the card is face down, so this click turns it over.
        if(ivCardBack.visibility == View.VISIBLE) { //uncover the card
            // Once two unmatched cards are face up, no third card can be turned.
            if(memoryCardsRevealed.size < 2) {
                ivCardBack.visibility = View.GONE

                if(memoryCard.media.soundPath.isNotEmpty()) {
                    ivCardPictureFront.visibility =  View.VISIBLE
                    MultiMediaPlayer.playSound(memoryCard.media.soundPath, App.get().data.currentAP)
                } else {
                    tvCardTextFront.visibility = View.VISIBLE
                }

                // Example: the player reveals a card named "A", which is stored, then its partner
                // "A"; the map then has size 1 and contains the key, so the pair matches.
                if(memoryCardsRevealed.size == 1 && memoryCardsRevealed.containsKey(memoryCard.name)) { //match found
                    val memoryCardRevealed = memoryCardsRevealed[memoryCard.name] ?: throw IllegalStateException("Key ${memoryCard.name} exists but value is null!")
                    // The map is cleared before the delay, so the next cards can be turned while
                    // the matched pair is still shown.
                    memoryCardsRevealed.clear()
                    frameLayout.setBackgroundResource(R.drawable.rectangle_green)
                    memoryCardRevealed.setBackgroundResource(R.drawable.rectangle_green)
                    // The launch is tied to the fragment lifecycle, so the pending hide is
                    // cancelled if the fragment is destroyed.
                    lifecycle.coroutineScope.launch {
                        delay(1500)
                        frameLayout.visibility = View.GONE
                        memoryCardRevealed.visibility = View.GONE
                        // checkSolution runs only after both cards are hidden, so the final pair
                        // is seen before the iteration ends.
                        countOfPairsMatched++
                        checkSolution()
                    }
                } else { //no match, remember the uncovered card
                    memoryCardsRevealed[memoryCard.name] = frameLayout
                }
            } else { //two cards already uncovered
                // The clicked card stays face down, and both revealed cards flash red; the player
                // must turn them back by hand.
                for(entry in memoryCardsRevealed.entries) {
                    entry.value.setBackgroundResource(R.drawable.rectangle_red)
                    memoryCardsMarked.add(entry.value)
                }
                lifecycle.coroutineScope.launch {
                    delay(1000)
                    for(memoryCardMarked in memoryCardsMarked) {
                        memoryCardMarked.background = null
                    }
                    memoryCardsMarked.clear()
                }
            }
        } else { //coverUp a card
            ivCardPictureFront.visibility =  View.GONE
            tvCardTextFront.visibility = View.GONE
            ivCardBack.visibility = View.VISIBLE
            // Removing by name frees a slot, so another card can be turned over.
            memoryCardsRevealed.remove(memoryCard.name) //coverUp succeeded
        }
    }

    override fun initIteration() {
        super.initIteration()
        memoryCards.clear()
        memoryCardsRevealed.clear()
        // The counter is reset together with both lists, so a new iteration starts from zero
        // matches.
        countOfPairsMatched = 0

        //build double list
        for(option in getCurrentIteration<MemoryIteration>().options.getPickRandomItems(lesson.countOfCardPairs)) {
            memoryCards.add(option)
            // The partner card shares the option's name, and name equality is the only match test.
            memoryCards.add(MemoryOption(option.name, "", Media()))
        }
        // The deck is shuffled before binding, so partners land on random grid positions.
        memoryCards.shuffle()

        //bind list to view
        gridView.adapter = MemoryAdapter(requireContext(), 0, memoryCards)
    }

    override fun checkSolution() {
        if(countOfPairsMatched == lesson.countOfCardPairs) {
            finishIteration(true)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The shared bitmap cache is released when the fragment goes away.
        BitmapLoader.releaseCache()
    }
}
