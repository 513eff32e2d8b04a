/*
 * Fills a list with rows for spelling letters. Each row's single TextView is built from the item's
 * prepend, letter and append parts, and each part is a separately colored span. The text is
 * appended only once, when the row is inflated, and is never reset. For that reason getView reuses
 * a recycled row only if its tag is the very same letter object; any other row is rebuilt by
 * inflateView.
 */
package de.pridanex.irmgard.adapters.extra

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.TextAppearanceSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import de.pridanex.irmgard.App
import de.pridanex.irmgard.R
import de.pridanex.irmgard.models.extra.HearMeAbcLetter

class HearMeAbcAdapter(context: Context, resourceId: Int, private val items: List<HearMeAbcLetter>) : ArrayAdapter<HearMeAbcLetter>(context, resourceId, items) {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled row is kept only when it already shows this position's letter.
        return convertView?.takeIf { it.tag === getItem(position) } ?: inflateView(position)
    }

    override fun getItem(position: Int): HearMeAbcLetter {
        return items[position]
    }

    private fun inflateView(position: Int): View {
        val view = LayoutInflater.from(context).inflate(R.layout.hear_me_abc_item, null)
        val item = getItem(position)
        val textView = view.findViewById<TextView>(R.id.tvHearMeAbc)
        // The tag lets getView recognise this row later as showing this exact item.
        view.tag = item

        if (item.prepend.isNotEmpty())
            textView.append(getTextColorized(item.prepend, Color.LTGRAY))

        if (item.letter.isNotEmpty()) {
            // The letter takes the current package's color only when it is framed on both sides.
            // For example, prepend "B", letter "a", append "ll" shows a colored "a" between gray
            // parts, while "A" alone or with only one side is black.
            if (item.prepend.isNotEmpty() && item.append.isNotEmpty()) {
                textView.append(getTextColorized(item.letter, Color.parseColor(App.get().data.currentPackage.color)))
            } else {
                textView.append(getTextColorized(item.letter, Color.BLACK))
            }
        }

        if (item.append.isNotEmpty())
            textView.append(getTextColorized(item.append, Color.LTGRAY))

        return view
    }

    /**
     * Colors content across its full length. Content longer than four characters, such as "Apfel"
     * (5), also gets the device's medium text appearance, while "Ball" (4) keeps the layout's
     * size.
     */
    private fun getTextColorized(content: String, color: Int): Spannable {
        val span = SpannableString(content)

        if (content.length > 4) {
            val textAppearance = android.R.style.TextAppearance_DeviceDefault_Medium

            span.setSpan(
                TextAppearanceSpan(context, textAppearance),
                0,
                content.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        span.setSpan(
            ForegroundColorSpan(color),
            0,
            content.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        return span
    }
}
