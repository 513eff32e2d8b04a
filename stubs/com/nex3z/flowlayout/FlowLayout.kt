// Stand-in for the FlowLayout library, which no registry serves here: lays its children out left
// to right in rows, starting a new row when the next child does not fit.
package com.nex3z.flowlayout

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import kotlin.math.max

/**
 * Wraps visible children into rows from left to right, and each row is as tall as its tallest
 * child. onMeasure and onLayout use a matching wrap rule on widths that include margins, so layout
 * relies on the sizes measured before it. Unlike the library's FlowLayout, this stub reads no
 * child or row spacing attributes.
 */
class FlowLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewGroup(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val maxRowWidth = if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) Int.MAX_VALUE
            else MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        var rowWidth = 0
        var rowHeight = 0
        var usedWidth = 0
        var usedHeight = 0
        for (child in visibleChildren()) {
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
            val width = outerWidth(child)
            if (rowWidth > 0 && rowWidth + width > maxRowWidth) {
                usedHeight += rowHeight
                rowWidth = 0
                rowHeight = 0
            }
            rowWidth += width
            rowHeight = max(rowHeight, outerHeight(child))
            usedWidth = max(usedWidth, rowWidth)
        }
        usedHeight += rowHeight
        setMeasuredDimension(
            resolveSize(usedWidth + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(usedHeight + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val right = r - l - paddingRight
        var x = paddingLeft
        var y = paddingTop
        var rowHeight = 0
        for (child in visibleChildren()) {
            val width = outerWidth(child)
            if (x > paddingLeft && x + width > right) {
                x = paddingLeft
                y += rowHeight
                rowHeight = 0
            }
            val lp = child.layoutParams as MarginLayoutParams
            val left = x + lp.leftMargin
            val top = y + lp.topMargin
            child.layout(left, top, left + child.measuredWidth, top + child.measuredHeight)
            x += width
            rowHeight = max(rowHeight, outerHeight(child))
        }
    }

    private fun visibleChildren() = (0 until childCount).map { getChildAt(it) }.filter { it.visibility != View.GONE }

    private fun outerWidth(child: View): Int =
        (child.layoutParams as MarginLayoutParams).let { child.measuredWidth + it.leftMargin + it.rightMargin }

    private fun outerHeight(child: View): Int =
        (child.layoutParams as MarginLayoutParams).let { child.measuredHeight + it.topMargin + it.bottomMargin }

    override fun checkLayoutParams(p: LayoutParams?): Boolean = p is MarginLayoutParams

    override fun generateDefaultLayoutParams(): LayoutParams =
        MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)

    override fun generateLayoutParams(attrs: AttributeSet?): LayoutParams = MarginLayoutParams(context, attrs)

    override fun generateLayoutParams(p: LayoutParams?): LayoutParams = MarginLayoutParams(p)
}
