package skeleton

import androidx.recyclerview.widget.RecyclerView

/**
 * Entry to [SkeletonScreen]: `bind(list)` starts its builder.
 */
object SkeletonHelper {

    fun bind(recyclerView: RecyclerView): SkeletonScreen.Builder = SkeletonScreen.Builder(recyclerView)
}
