/*
 * Shows each letter-writing task as an image row loaded with Glide. A recycled row is reused for
 * any position, so getView always reloads the image for the item now at that position.
 */
package de.pridanex.irmgard.adapters.extra

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView

import com.bumptech.glide.Glide

import de.pridanex.irmgard.App
import de.pridanex.irmgard.R
import de.pridanex.irmgard.models.extra.LetterWriteTask

class LetterWriteAdapter(
        context: Context,
        resourceId: Int,
        private val items: List<LetterWriteTask>
) : ArrayAdapter<LetterWriteTask>(context, resourceId, items) {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.gif_task, null)
        view.findViewById<ImageView>(R.id.gifImageView)?.let {
            // The path is resolved with App.get().data.currentAP at bind time, so a change to it
            // affects only rows bound afterwards. Glide replaces any earlier load on a recycled
            // ImageView.
            val assetPath = App.get().assetHelper.getAssetPath(App.get().data.currentAP, getItem(position).path)
            Glide.with(view).load(assetPath).into(it)
        }
        return view
    }

    override fun getItem(position: Int): LetterWriteTask {
        return items[position]
    }
}
