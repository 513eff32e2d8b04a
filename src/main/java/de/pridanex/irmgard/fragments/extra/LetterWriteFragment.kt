/*
 * Shows the current iteration's letter-writing animations as a row of tappable images and finishes
 * the iteration on check without grading. initIteration rebuilds the row from the iteration's
 * gifTasks and starts each animation; a tap toggles that one animation on or off.
 * stopAllAnimations clears Glide's load on every shown image, both before finishing the iteration
 * and when the view is destroyed.
 */
package de.pridanex.irmgard.fragments.extra

import android.graphics.drawable.Animatable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import com.bumptech.glide.Glide

import de.pridanex.irmgard.R
import de.pridanex.irmgard.adapters.extra.LetterWriteAdapter
import de.pridanex.irmgard.fragments.LessonFragment
import de.pridanex.irmgard.models.extra.LetterWrite
import de.pridanex.irmgard.models.extra.LetterWriteIteration
import de.pridanex.irmgard.models.extra.LetterWriteTask

class LetterWriteFragment : LessonFragment<LetterWrite>() {

    private lateinit var llGifItems: LinearLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.gif_animation, container, false)
        llGifItems = view.findViewById(R.id.llGifItems)

        initIteration()

        return view
    }

    override fun initIteration() {
        super.initIteration()

        buildGifElements(getCurrentIteration<LetterWriteIteration>().gifTasks)

        fireUserInteracted(true)
    }

    private fun buildGifElements(gifItems: List<LetterWriteTask>) {
        llGifItems.removeAllViews()
        val adapter = LetterWriteAdapter(requireContext(),0, gifItems)

        // For an empty list the range 0..-1 is empty and nothing is added. Each item is built by
        // the adapter against the activity's fragmentContainer, which must be a ViewGroup or the
        // cast throws. Only LinearLayout items whose first child is an ImageView are added.
        for (i in 0..gifItems.lastIndex) {
            val container = requireActivity().findViewById<View>(R.id.fragmentContainer)
            val itemView = adapter.getView(i, null, container as ViewGroup)
            if (itemView is LinearLayout) {
                itemView.getChildAt(0).run {
                    if (this is ImageView) {
                        // start animation
                        (drawable as? Animatable)?.run { if (!isRunning) start() }
                        // add on click action
                        setOnClickListener { imageView -> gifViewItemClicked(imageView as ImageView) }

                        llGifItems.addView(itemView)
                    }
                }
            }
        }
    }

    private fun gifViewItemClicked(imageView: ImageView) {
        // Drawables that are not Animatable are ignored, so a tap on a still image does nothing.
        when(val drawable = imageView.drawable) {
            is Animatable -> if (drawable.isRunning) drawable.stop() else drawable.start()
        }
    }

    /**
     * The casts rely on buildGifElements adding only LinearLayouts whose first child is an
     * ImageView; any other child would throw here.
     */
    private fun stopAllAnimations() {
        for (i in 0 until(llGifItems.childCount)) {
            val linearLayout = llGifItems.getChildAt(i) as LinearLayout
            val imageView = linearLayout.getChildAt(0) as ImageView
            Glide.with(this).clear(imageView)
        }
    }

    override fun checkSolution() {
        // Cleared before finishIteration so no animation keeps running once the iteration ends.
        stopAllAnimations()
        finishIteration(true, true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Also cleared when the view goes. While the fragment is stopped, Glide pauses them itself.
        stopAllAnimations()
    }
}
