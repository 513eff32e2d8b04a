/*
 * Feeds a RecyclerView with one progress_item view per Progress entry. Every ProgressViewHolder it
 * creates shares the same level color, module color and display density. Binding casts the holder
 * back to ProgressViewHolder and passes it the entry at that position.
 */
package de.pridanex.irmgard.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import de.pridanex.irmgard.R
import de.pridanex.irmgard.models.Progress

class ProgressAdapter(private val items: List<Progress>, private val levelColor: Int,
                      private val moduleColor: Int, private val displayDensity: Float)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val progress = items[position]
        val progressVH = holder as ProgressViewHolder
        progressVH.bindProgress(progress)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Passing the parent with attachToRoot false applies the parent's layout params, while
        // RecyclerView itself adds the view later.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.progress_item, parent, false)
        return ProgressViewHolder(view, levelColor, moduleColor, displayDensity)
    }

    override fun getItemCount() = items.size
}
