/*
 * Builds list rows for an array of Module objects, each showing the module name in bold and a row
 * of lesson markers. Every lesson gets one module_progress_item whose visible check box image
 * reflects whether it is completed, dirty or untouched. The row background takes the module color,
 * and alpha distinguishes modules with no lessons, incomplete modules and completed ones. Rows may
 * be recycled, so the lesson markers are rebuilt on every call.
 */
package de.pridanex.irmgard.adapters

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import de.pridanex.irmgard.R
import de.pridanex.irmgard.models.Module
import de.pridanex.irmgard.utilities.FontHelper

class ModuleAdapter(private val context: Activity, private val items: Array<Module>) : BaseAdapter() {
    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(position: Int): Any? {
        return null
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: context.layoutInflater.inflate(R.layout.module_item, null)

        view.findViewById<TextView>(R.id.tvName).apply {
            text = items[position].name
            textSize = 18F
            typeface = FontHelper.get(FontHelper.Font.StandardBold)
        }

        val llLessons = view.findViewById<LinearLayout>(R.id.llLessons)
        // Clearing first matters for recycled rows: without it, markers from the module shown
        // earlier in this row would stay and the new ones would be appended after them.
        llLessons.removeAllViews()

        for (lesson in items[position].lessons) {
            val layout = context.layoutInflater.inflate(R.layout.module_progress_item, null)

            // Exactly one of the three images stays visible per lesson. Completion is tested
            // before isDirty, so a lesson that is both completed and dirty shows success.
            if (lesson.isCompleted()) {
                layout.findViewById<ImageView>(R.id.ivCheckBoxSuccess).apply { visibility = View.VISIBLE }
                layout.findViewById<ImageView>(R.id.ivCheckBoxFailed).apply { visibility = View.GONE }
                layout.findViewById<ImageView>(R.id.ivCheckBoxEmpty).apply { visibility = View.GONE }
            } else if (lesson.isDirty()) {
                layout.findViewById<ImageView>(R.id.ivCheckBoxSuccess).apply { visibility = View.GONE }
                layout.findViewById<ImageView>(R.id.ivCheckBoxFailed).apply { visibility = View.VISIBLE }
                layout.findViewById<ImageView>(R.id.ivCheckBoxEmpty).apply { visibility = View.GONE }
            } else {
                layout.findViewById<ImageView>(R.id.ivCheckBoxSuccess).apply { visibility = View.GONE }
                layout.findViewById<ImageView>(R.id.ivCheckBoxFailed).apply { visibility = View.GONE }
                layout.findViewById<ImageView>(R.id.ivCheckBoxEmpty).apply { visibility = View.VISIBLE }
            }

            llLessons.addView(layout)
        }

        // The order of checks decides the alpha. A module without lessons gets 0.2 even if
        // isCompleted is true, an incomplete module with lessons gets 0.4, and only a completed
        // one gets 1.0. For example, three lessons with isCompleted false give 0.4.
        if (items[position].lessons.isEmpty()) {
            view.setBackgroundColor(Color.parseColor(items[position].color))
            view.alpha = 0.2F
        } else if (!items[position].isCompleted) {
            view.setBackgroundColor(Color.parseColor(items[position].color))
            view.alpha = 0.4F
        } else {
            view.setBackgroundColor(Color.parseColor(items[position].color))
            view.alpha = 1.0F
        }

        return view
    }
}
