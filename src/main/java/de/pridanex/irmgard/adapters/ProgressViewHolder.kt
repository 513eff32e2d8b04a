/*
 * Shows one Progress entry as a status image: a success or failed check box icon, or a small
 * rounded square in the module color when the entry is empty. The square is drawn once per holder
 * at construction and reused on every bind. A current entry is framed by a progress-shaped
 * background stroked in the level color. Pixel sizes come from dp values multiplied by the density
 * passed in.
 */
package de.pridanex.irmgard.adapters

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.CornerPathEffect
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.ShapeDrawable
import android.view.View
import android.widget.ImageView

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import de.pridanex.irmgard.R
import de.pridanex.irmgard.models.IterationStatus
import de.pridanex.irmgard.models.Progress

class ProgressViewHolder(view: View, private val levelColor: Int, moduleColor: Int, displayDensity: Float)
    : RecyclerView.ViewHolder(view) {
    private val shapeProgress: Drawable? = ResourcesCompat.getDrawable(view.resources, R.drawable.rectangle_progress, view.context!!.theme)
    /**
     * Converts dp to pixels by truncating. At density 2.75, 2 dp gives 5 px, 3 dp gives 8 px and
     * 24 dp gives 66 px.
     */
    private val dp2: Int = (2 * displayDensity).toInt()
    private val dp3: Int = (3 * displayDensity).toInt()
    private val dp24: Int = (24 * displayDensity).toInt()
    /**
     * Declaration order matters here: createRect reads dp24 and dp3, so they must be initialized
     * above this line or they would still be 0.
     */
    private val shapeModuleColor: Bitmap = createRect(moduleColor)
    private var imageViewStatus: ImageView = view.findViewById(R.id.ivStatus)

    fun bindProgress(progress: Progress) {
        // Each branch replaces the image, so a recycled holder never keeps the previous entry's
        // status.
        when (progress.status) {
            IterationStatus.Success -> {
                imageViewStatus.setImageResource(R.drawable.ic_check_box_success)
            }
            IterationStatus.Failed -> {
                imageViewStatus.setImageResource(R.drawable.ic_check_box_failed)
            }
            IterationStatus.Empty -> {
                imageViewStatus.setImageBitmap(shapeModuleColor)
            }
        }

        // Non-current entries get their background cleared, so a frame set on an earlier bind does
        // not remain.
        if (progress.current) {
            imageViewStatus.background = shapeProgress
            (imageViewStatus.background as GradientDrawable).setStroke(dp2, levelColor)
        } else {
            imageViewStatus.background = null
        }
    }

    private fun createRect(color: Int): Bitmap {
        val bitmap = Bitmap.createBitmap(dp24, dp24, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val shape = ShapeDrawable()
        shape.paint.color = color
        shape.paint.pathEffect = CornerPathEffect(dp3.toFloat())
        // Insetting by dp3 on each side leaves a margin around the square. At 66 px with an 8 px
        // inset, the square spans from 8 to 58 px, with corners rounded at an 8 px radius.
        shape.setBounds(dp3, dp3, canvas.width - dp3, canvas.height - dp3)
        shape.draw(canvas)

        return bitmap
    }

    companion object {
        /**
         * Resolves a color resource with a null theme, so no theme is applied when looking up the
         * value.
         */
        fun getColor(activity: Activity, colorResourceId: Int): Int {
            return ResourcesCompat.getColor(activity.resources, colorResourceId, null)
        }
    }
}
