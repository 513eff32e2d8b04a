/*
 * Supplies list rows for an array of Course objects, one row per course, from the
 * course_select_list_item layout or a recycled row. Each row gets the course icon, the course name
 * in bold, and a background in the course color. The icon bytes are read from the app's asset
 * image directory and handed to Glide. Disabled courses are dimmed, and item ids are simply
 * positions.
 */
package de.pridanex.irmgard.adapters

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide

import de.pridanex.irmgard.App
import de.pridanex.irmgard.R
import de.pridanex.irmgard.models.Course
import de.pridanex.irmgard.utilities.FontHelper

import java.io.File

class CourseAdapter(private val context: Activity, private val items: Array<Course>) : BaseAdapter() {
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
        // Reuses a recycled row when one is passed, so every property below must be set on each
        // call to overwrite values left from another course.
        val view = convertView ?: context.layoutInflater.inflate(R.layout.course_select_list_item, null)

        // The safe call skips the icon when the layout has no courseIcon view. The asset is read
        // fully and closed by use before Glide gets the bytes, and the path joins the asset image
        // dir with iconPath, e.g. "img" and "a.png" give "img/a.png".
        view.findViewById<ImageView>(R.id.courseIcon)?.let {
            Glide.with(view)
                    .load(App.get().assetHelper
                            .open(File(App.get().data.common.assetImageDir, items[position].iconPath).path)
                            .use { stream -> stream.readBytes() })
                    .into(it)
        }

        view.findViewById<TextView>(R.id.courseLabel).apply {
            text = items[position].name
            textSize = 18F
            typeface = FontHelper.get(FontHelper.Font.StandardBold)
            // The 38 top and bottom padding is in raw pixels, while left and right keep the
            // layout's values.
            setPadding(paddingLeft, 38, paddingRight, 38)
        }

        // Only alpha differs between branches, 0.2 when disabled and 1.0 otherwise, so a recycled
        // row never keeps another course's dimming.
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
