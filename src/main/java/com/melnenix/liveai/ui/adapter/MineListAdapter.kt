/*
 * Shows the user's created items in a two-column grid, one holder per cell that resolves its views
 * lazily and refills them on each bind. Each bind sets the name, introduction and message count
 * and loads the background image along with the bottom layout. The statusValue then sets the
 * status label text and colour and whether the mask covers the card. A non-empty statusCnValue is
 * applied last, so it replaces the built-in label text.
 */
package com.melnenix.liveai.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hjq.shape.layout.ShapeRelativeLayout
import com.zhike.naitangai.R
import com.melnenix.liveai.app.BaseListAdapter
import com.melnenix.liveai.http.api.AiMyList
import image.ImageLoader
import extensions.StringUtils

/**
 *  创建内容列表
 */
class MineListAdapter(context: Context) : BaseListAdapter<AiMyList.Data>(context) {
    /**
     * Two spans per row, so the cells are laid out side by side in pairs.
     */
    override fun createLayoutManager(context: Context): RecyclerView.LayoutManager {
        return GridLayoutManager(context, 2)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MineListViewHolder {
        return MineListViewHolder()
    }

    inner class MineListViewHolder : BaseViewHolder(R.layout.mine_list_fragment_item) {
        private val image by lazy { findViewById<ImageView>(R.id.ivImage) }
        private val bottomLayout by lazy { findViewById<ShapeRelativeLayout>(R.id.srlBottom) }
        private val name by lazy { findViewById<TextView>(R.id.tvName) }
        private val content by lazy { findViewById<TextView>(R.id.tvContent) }
        private val num by lazy { findViewById<TextView>(R.id.tvNum) }
        private val maskView by lazy { findViewById<View>(R.id.vMaskView) }
        private val status by lazy { findViewById<TextView>(R.id.tvStatus) }

        @SuppressLint("SetTextI18n")
        override fun onBindView(position: Int) {
            // A null item leaves the cell showing whatever it last displayed.
            getItem(position)?.let {
                content?.text = it.introductionValue
                name?.text = it.nicknameValue
                // An empty or null count shows "0" instead of a blank.
                num?.text = StringUtils.defaultIfEmpty(it.messageNumValue, "0")
                // The bottom layout is passed to the loader together with the image view.
                ImageLoader.loadWithLayout(context, image, it.bgImage, bottomLayout)
                // Only these four codes are handled. "0" shows the label without the mask, "2" and
                // "9" show both, and "1" hides both.
                when (it.statusValue) {
                    "0" -> {
                        status?.setTextColor(ContextCompat.getColor(context, R.color.white))
                        status?.text = "审核中"
                        status?.visibility = View.VISIBLE
                        maskView?.visibility = View.GONE
                    }
                    "2" -> {
                        status?.setTextColor(ContextCompat.getColor(context, R.color.white))
                        status?.text = "审核不通过"
                        status?.visibility = View.VISIBLE
                        maskView?.visibility = View.VISIBLE
                    }
                    "9" -> {
                        // The frozen state uses a red label, while the other visible states use
                        // white.
                        status?.setTextColor(ContextCompat.getColor(context, R.color.cr_fe5151))
                        status?.text = "已冻结"
                        status?.visibility = View.VISIBLE
                        maskView?.visibility = View.VISIBLE
                    }
                    "1" -> {
                        status?.visibility = View.GONE
                        maskView?.visibility = View.GONE
                    }
                }
                // This runs after the when, so server-supplied text wins over the built-in label.
                // For status "1" the label stays hidden, so the new text is not seen.
                if (!it.statusCnValue.isNullOrEmpty()) {
                    status?.text = it.statusCnValue
                }
            }
        }
    }
}
