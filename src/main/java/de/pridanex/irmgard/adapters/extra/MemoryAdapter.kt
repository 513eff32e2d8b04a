/*
 * Builds memory-game cards whose front shows an image, the option's text or, failing both, its
 * name, in that order of preference. A recycled view is kept only when its tag is the same option
 * object; otherwise a fresh card is inflated, tagged and filled.
 */
package de.pridanex.irmgard.adapters.extra

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatTextView

import de.pridanex.irmgard.R
import de.pridanex.irmgard.models.extra.MemoryOption
import de.pridanex.irmgard.utilities.BitmapLoader

class MemoryAdapter(context: Context, resourceId: Int, private val items: MutableList<MemoryOption>) : ArrayAdapter<MemoryOption>(context, resourceId, items) {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // an existing view is returned as it is when it already shows this position's card
        if (convertView != null && convertView.tag === getItem(position))
            return convertView

        val view = LayoutInflater.from(context).inflate(R.layout.memory_card, null)
        val item = getItem(position)
        view.tag = item

        if (item.media.imagePath.isNotEmpty()) {
            // The pool size is half the card count using integer division: 12 cards give 6, and 7
            // cards give 3.
            val maxPoolSize = (this.count / 2)
            val bitmap = BitmapLoader.loadBitmap(maxPoolSize, item.media.imagePath)
            view.findViewById<ImageView>(R.id.ivCardPictureFront).setImageBitmap(bitmap)
        } else if (item.text.isNotEmpty()) {
            initTextView(view, item.text)
        } else {
            initTextView(view, item.name)
        }

        return view
    }

    /**
     * Shrinks longer labels. Over ten characters, such as "Schmetterling" (13), gets the small
     * appearance at 12 sp, and five to ten characters get the small appearance at its own size.
     * Four or fewer, like "Hund", keep the layout's style. The color is set after the appearance
     * so that black is what stays.
     */
    private fun initTextView(view: View, content: String) {
        view.findViewById<AppCompatTextView>(R.id.tvCardTextFront).apply {
            if (content.length > 10) {
                setTextAppearance(this@MemoryAdapter.context, android.R.style.TextAppearance_DeviceDefault_Small)
                setTextSize(12F)
                setTextColor(Color.BLACK)
            } else if (content.length > 4) {
                setTextAppearance(this@MemoryAdapter.context, android.R.style.TextAppearance_DeviceDefault_Small)
                setTextColor(Color.BLACK)
            }

            text = content
        }
    }

    override fun getItem(position: Int): MemoryOption {
        return items[position]
    }
}
