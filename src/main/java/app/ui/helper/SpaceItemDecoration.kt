/*
 * Adds equal left and bottom spacing and a separate right spacing to every item of a staggered
 * grid. Items in the first row also get top spacing.
 */
package app.ui.helper

import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

class SpaceItemDecoration(
    private val mSpace: Int,
    private val mSpaceRight: Int,
) :
    RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State,
    ) {
        val itemPosition = parent.getChildAdapterPosition(view)
        // The RecyclerView must use a StaggeredGridLayoutManager or this cast fails. With 2 spans,
        // positions 0 and 1 form the first row and get the top gap.
        val columnIndex = (parent.layoutManager as StaggeredGridLayoutManager).spanCount
        if (itemPosition < columnIndex) { //第一行额外设置顶部间距
            outRect.top = mSpace
        }

        outRect.right = mSpaceRight
        outRect.left = mSpace
        outRect.bottom = mSpace
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
    }


}
