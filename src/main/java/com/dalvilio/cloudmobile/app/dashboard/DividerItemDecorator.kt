/*
 * Draws a divider across the RecyclerView's width, inside its padding, below each visible child
 * except the last. It draws in onDrawOver, so it paints on top of the children.
 */
package com.dalvilio.cloudmobile.app.dashboard

import android.graphics.Canvas
import android.graphics.drawable.Drawable
import androidx.recyclerview.widget.RecyclerView

class DividerItemDecorator(divider: Drawable) : RecyclerView.ItemDecoration() {

    private val mDivider: Drawable = divider

    override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val left = parent.paddingLeft
        val right = parent.width - parent.paddingRight

        // No divider is drawn below the last child
        val childCount = parent.childCount - 2
        // With 5 children the range is 0..3, so dividers go under the first four. With 0 or 1
        // child the range is empty.
        for (i in 0..childCount) {
            val child = parent.getChildAt(i)

            val params = child
                    .layoutParams as RecyclerView.LayoutParams

            // The divider starts below the child's bottom margin, so it sits outside the child's
            // own layout space.
            val top = child.bottom + params.bottomMargin
            val bottom = top + mDivider.intrinsicHeight

            mDivider.setBounds(left, top, right, bottom)
            mDivider.draw(canvas)
        }
    }
}
