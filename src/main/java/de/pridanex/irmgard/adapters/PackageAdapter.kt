/*
 * Supplies rows for Package objects using the platform's two-line list item layout. The first line
 * shows the package name. The second shows the status text that statusTexts maps to the package's
 * assetPack, and is hidden when there is none. The background uses the package color, dimmed for
 * disabled packages.
 */
package de.pridanex.irmgard.adapters

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import de.pridanex.irmgard.models.Package
import de.pridanex.irmgard.utilities.FontHelper

class PackageAdapter(private val context: Activity, private val items: Array<Package>,
                     private val statusTexts: Map<String, String>) : BaseAdapter() {
    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(position: Int): Any {
        return items[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: context.layoutInflater.inflate(android.R.layout.simple_list_item_2, null)

        view.findViewById<TextView>(android.R.id.text1).apply {
            text = items[position].name
            textSize = 18F
            typeface = FontHelper.get(FontHelper.Font.StandardBold)
            setPadding(paddingLeft, 38, paddingRight, 38)
        }

        view.findViewById<TextView>(android.R.id.text2).apply {
            // The line is hidden before the lookup so a recycled row does not keep another
            // package's status. It is shown only when the map holds non-empty text for this
            // assetPack, so a missing key or null leaves it gone.
            visibility = View.GONE

            if (!statusTexts[items[position].assetPack].isNullOrEmpty()) {
                text = statusTexts[items[position].assetPack]
                textSize = 16F
                typeface = FontHelper.get(FontHelper.Font.StandardBold)
                setPadding(paddingLeft, 38, paddingRight, 38)
                visibility = View.VISIBLE
            }
        }

        // Both branches set background and alpha, 0.2 for disabled and 1.0 otherwise, which resets
        // any state left on a recycled row.
        if (!items[position].isEnabled) {
            view.setBackgroundColor(Color.parseColor(items[position].color))
            view.alpha = 0.2F
        } else {
            view.setBackgroundColor(Color.parseColor(items[position].color))
            view.alpha = 1.0F
        }

        return view
    }
}
